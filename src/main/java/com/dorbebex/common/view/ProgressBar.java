/*
 * Shows a spinning, non-cancelable ProgressDialog over an Activity and hides it again, with at
 * most one dialog remembered per Activity. show and hide post their work to the UI thread, so they
 * can be called from any thread and run in the order posted. A later show after hide builds a new
 * dialog.
 */
package com.dorbebex.common.view;

import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * 网络请求时的转圈提示，每个Activity一个，在UI线程显示/关闭
 */
public class ProgressBar {
    // 值用弱引用：对话框持有Activity，强引用会让键永远不被回收
    private static final WeakHashMap<Activity, WeakReference<ProgressDialog>> dialogs = new WeakHashMap<>();

    public static void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing Activity gets no dialog.
                if (activity.isFinishing()) {
                    return;
                }
                WeakReference<ProgressDialog> shown = dialogs.get(activity);
                // A dialog whose weak reference has been cleared counts as absent, and a new one
                // replaces it.
                ProgressDialog dialog = shown == null ? null : shown.get();
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialogs.put(activity, new WeakReference<>(dialog));
                }
                // Repeated show calls leave a dialog that is already visible alone.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public static void hide(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The entry is removed even if its dialog is gone or hidden, so the next show
                // starts fresh.
                WeakReference<ProgressDialog> shown = dialogs.remove(activity);
                ProgressDialog dialog = shown == null ? null : shown.get();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
