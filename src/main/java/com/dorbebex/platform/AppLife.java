/*
 * Relays application-level lifecycle events to the installed nodes and records crashes to a file
 * on external storage. attachBaseContext has to run first: it initialises the node installer with
 * the shared config and sets the debug-log flag before any nodes are walked. onCreate then fixes
 * the crash-log path and wraps the process-wide uncaught exception handler, so each crash is
 * appended to that file before the previous handler sees it.
 */
package com.dorbebex.platform;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.dorbebex.common.utils.FileUtils;
import com.dorbebex.common.utils.Utils;
import com.dorbebex.platform.node.INodeAppLife;
import com.dorbebex.platform.utils.HpLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppLife {
    /**
     * Single shared instance; the crash-log path lives on this object.
     */
    static AppLife appLife = new AppLife();

    public String errorLogPath;

    public void attachBaseContext(final Application app, final Context base) {
        // The installer is initialised before loadNodes is called on it below, and the other
        // lifecycle methods here rely on this having run.
        NodeInstaller.getInstaller().init(app, HpConfig.getConfig());
        HpLog.debug(HpConfig.getConfig().getBooleanValue(HpConfig.K_LOG_DEBUG));
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeAppLife.AttachBaseContext>() {
            @Override
            public void iterator(INodeAppLife.AttachBaseContext node, boolean isChannelNode) {
                node.attachBaseContext(app, base);
            }
        });
    }

    public void onCreate(final Application app) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeAppLife.OnCreate>() {
            @Override
            public void iterator(INodeAppLife.OnCreate node, boolean isChannelNode) {
                node.onCreate(app);
            }
        });
        // Only filled in while still null, so a path assigned to the public field before onCreate
        // is kept.
        if (errorLogPath == null) {
            errorLogPath = Environment.getExternalStorageDirectory() + "/honor/" + app.getPackageName() + "/error_log.txt";
        }

        // The previous handler is captured so the wrapper can pass each crash on after logging it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                saveErrorLog(e);
                defaultHandler.uncaughtException(t, e);
            }
        });
    }

    private void saveErrorLog(Throwable e) {
        String errorMsg = Utils.getStackTrace(e);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        String date = dateFormat.format(new Date());
        errorMsg += "\ndate:   " + date;
        // Appends, so the file collects every crash until something deletes it; each entry is a
        // stack trace followed by a date line.
        FileUtils.writeFile(errorLogPath, errorMsg, true);
    }

    public void onTerminate(final Application app) {
        NodeInstaller.getInstaller().loadNodes(new NodeInstaller.IteratorListener<INodeAppLife.OnTerminate>() {
            @Override
            public void iterator(INodeAppLife.OnTerminate node, boolean isChannelNode) {
                node.onTerminate(app);
            }
        });
    }
}
