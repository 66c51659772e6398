/*
 * Exposes one static Logger with the platform tag, shared by all callers, and lets them toggle its
 * debug flag.
 */
package com.dorbebex.platform.utils;

import com.dorbebex.common.utils.Logger;

public class HpLog {
    private static String TAG = "com.dorbebex.platform";
    private static Logger logger = new Logger(true, TAG);

    public static Logger getLog() {
        return logger;
    }

    public static void debug(boolean debug) {
        logger.debug(debug);
    }
}
