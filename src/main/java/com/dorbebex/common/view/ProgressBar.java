package com.dorbebex.common.view;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

/**
 * 网络请求时的转圈提示，每个Activity一个，在UI线程显示/关闭
 */
public class ProgressBar {
    private static final WeakHashMap<Activity, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                ProgressDialog dialog = dialogs.get(activity);
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialogs.put(activity, dialog);
                }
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
                ProgressDialog dialog = dialogs.remove(activity);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
