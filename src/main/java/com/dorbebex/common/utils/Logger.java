/*
 * Wraps android.util.Log with a settable tag and an on/off switch. d and e write only while debug
 * is true, and the no-argument constructor leaves it false, so nothing is logged until debug(true)
 * is called.
 */
package com.dorbebex.common.utils;

import android.util.Log;

/**
 * 日志：debug打开时输出到android.util.Log
 */
public class Logger {
    private boolean debug;
    private String tag;

    public Logger() {
        this(false, "Logger");
    }

    public Logger(boolean debug, String tag) {
        this.debug = debug;
        this.tag = tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void debug(boolean debug) {
        this.debug = debug;
    }

    public void d(String msg) {
        if (debug) {
            // String.valueOf turns a null message into "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public void e(String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
