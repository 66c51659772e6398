/*
 * Receives the scheduled push broadcasts and turns them into system notifications unless the app
 * is already in the foreground. onReceive checks the action and isTopActivity, then
 * sendNotification builds a notification that opens the launcher activity. On Android O and later
 * it first creates a channel named after the app and keyed by the package name. sendNotification
 * and isTopActivity are static, so they can also be called without a receiver.
 */
package com.dorbebex.platform.plugin.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.dorbebex.common.utils.Utils;

import java.util.List;

@SuppressLint("NewApi")
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Action set on the alarms PushNodeImpl schedules; TITLE and CONTENT are the keys of the
     * extras it fills.
     */
    public static final String ACTION_PUSH_NOTIFICATION = "com.dorbebex.notification";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION_PUSH_NOTIFICATION)) {
            // No notification is shown while the app's process is in the foreground.
            if (isTopActivity(context)) {
                return;
            }
            sendNotification(context, intent.getStringExtra(TITLE), intent.getStringExtra(CONTENT));
        }
    }

    // 发送消息通知
    public static void sendNotification(Context context, String title, String content) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        String appName = Utils.getAppName(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, the same id passed to the builder below.
            createNotificationChannel(context, notificationManager, appName);
            builder = new Notification.Builder(context, context.getPackageName());
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentText(content);
        // A null or empty title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = appName;
        }
        builder.setContentTitle(title);
        int resId = Utils.getAppIconId(context);
        // The launcher icon id serves as the small icon and, decoded to a bitmap, as the large
        // icon.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resId);
        builder.setSmallIcon(resId);
        builder.setLargeIcon(icon);
        builder.setAutoCancel(true);
        // Tapping the notification relaunches the app's launcher activity in a new task.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        long[] vibrate = {0, 100, 200, 300};
        builder.setVibrate(vibrate);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // The id is the current time cut to int, so each call posts a separate notification
        // instead of replacing an earlier one.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private static void createNotificationChannel(Context context, NotificationManager notificationManager, String appName) {
        // On O and later these channel settings, not the builder's vibrate and defaults, decide
        // sound, vibration and lights: high importance, badge, private lock screen visibility and
        // bypassing Do Not Disturb.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(context.getPackageName(), appName, importance);
        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        mChannel.setLightColor(Color.RED);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mChannel.setShowBadge(true);
        mChannel.setBypassDnd(true);
        mChannel.setVibrationPattern(new long[]{0, 100, 200, 300});
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * On Lollipop and later, checks the first entry of getRunningAppProcesses for foreground
     * importance and a process name equal to the package name; on older versions, compares the
     * package of the top activity of the first running task.
     */
    public static boolean isTopActivity(Context context) {
        String packageName = context.getApplicationInfo().packageName;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> pis = activityManager.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo topAppProcess = pis.get(0);
            if (topAppProcess != null && topAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (packageName.equals(topAppProcess.processName)) {
                    return true;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
            if (tasksInfo.size() > 0) {
                if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName()))
                    return true;
            }
        }
        return false;
    }
}
