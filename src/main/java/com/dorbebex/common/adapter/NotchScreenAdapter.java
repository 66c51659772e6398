/*
 * Adapts an Activity's window to display cutouts on API 28 and above, and reports whether a cutout
 * exists and its size through a Callback. closeNotchFeature picks a cutout layout mode from the
 * window's fullscreen flag. getNotchScreenSize reads the decor view's root insets, either at once
 * or after a post, and readNotch turns them into a NotchScreenInfo. Below API 28 neither method
 * changes anything about cutouts.
 */
package com.dorbebex.common.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.NotchScreenInfo;

import java.util.List;

public class NotchScreenAdapter {

    /**
     * API 28+：全屏窗口铺满刘海两侧(SHORT_EDGES)，非全屏窗口不进入刘海区(NEVER)
     */
    public static void closeNotchFeature(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        boolean fullscreen = (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        params.layoutInDisplayCutoutMode = fullscreen
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        // Changing the object returned by getAttributes has no effect until it is set back on the
        // window.
        window.setAttributes(params);
    }

    /**
     * 从根视图的WindowInsets取刘海(DisplayCutout)，insets未就绪时等视图附着后再取
     */
    public static void getNotchScreenSize(Activity activity, final Callback<NotchScreenInfo> callback) {
        final View decorView = activity.getWindow().getDecorView();
        // Below API 28, or when insets already exist, the callback runs synchronously on the
        // caller's thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || decorView.getRootWindowInsets() != null) {
            callback.onFinish(readNotch(decorView));
            return;
        }
        // The posted runnable runs once the view is attached. If insets are still null then,
        // readNotch reports no notch.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(readNotch(decorView));
            }
        });
    }

    private static NotchScreenInfo readNotch(View decorView) {
        NotchScreenInfo info = new NotchScreenInfo();
        // Always a success, even when nothing could be read; hasNotch stays false and the sizes
        // stay 0.
        info.success(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return info;
        }
        WindowInsets insets = decorView.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return info;
        }
        info.setHasNotch(true);
        List<Rect> rects = cutout.getBoundingRects();
        if (!rects.isEmpty()) {
            info.setWidth(rects.get(0).width());
            info.setHeight(rects.get(0).height());
        } else {
            // With no bounding rects, width stays 0 and height is the larger safe inset. For
            // example, top 80 and bottom 0 give height 80.
            info.setHeight(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()));
        }
        return info;
    }
}
