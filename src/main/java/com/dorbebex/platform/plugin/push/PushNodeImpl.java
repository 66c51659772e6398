/*
 * Schedules local notifications as exact alarms that deliver NotificationReceiver broadcasts, and
 * cancels them by request code. Each pushId doubles as the PendingIntent request code and is kept
 * both in requestCodeList and in SharedPreferences as an underscore-joined string, so
 * nodeCleanAllNotification can cancel every one. onCreate reloads the saved codes into the list;
 * until then the list holds only codes added on this instance. nodeUdpPush starts PushService with
 * the server address, port and user name.
 */
package com.dorbebex.platform.plugin.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorbebex.common.utils.Utils;
import com.dorbebex.platform.node.INodeGameLife;
import com.dorbebex.platform.node.INodePush;
import com.dorbebex.platform.plugin.push.udp.android.service.PushService;

import java.util.ArrayList;

public class PushNodeImpl implements INodePush, INodeGameLife.OnCreate {

    @Override
    public void nodePushNotification(Context context, String content, int delayTime, int pushId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ComponentName componentName = new ComponentName(context.getPackageName(), NotificationReceiver.class.getName());
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setAction(NotificationReceiver.ACTION_PUSH_NOTIFICATION);
        String title = Utils.getAppName(context);
        intent.putExtra(NotificationReceiver.TITLE, title);
        intent.putExtra(NotificationReceiver.CONTENT, content);
        // With pushId as the request code and FLAG_UPDATE_CURRENT, scheduling the same pushId
        // again updates the extras of the existing PendingIntent, and its alarm is replaced rather
        // than added.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //记录请求码，以便之后取消
        putRequestCode(context, pushId);
        // delayTime is in seconds; the long literal keeps the product from int overflow, e.g.
        // 3,000,000 s becomes 3,000,000,000 ms, past the int range.
        long time = System.currentTimeMillis() + delayTime * 1000L;
        // From M an alarm can fire in Doze; from KitKat plain set may be batched, so setExact is
        // used there; below KitKat set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    @Override
    public void nodeCleanNotification(Context context, int pushId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), NotificationReceiver.class.getName()));
        intent.setAction(NotificationReceiver.ACTION_PUSH_NOTIFICATION);
        // The cancel matches because component, action and request code equal those used when
        // scheduling; extras are not part of the match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushId, intent, 0);
        alarmManager.cancel(pendingIntent);
        clearRequestCode(context, pushId);
    }

    @Override
    public void nodeCleanAllNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), NotificationReceiver.class.getName()));
        intent.setAction(NotificationReceiver.ACTION_PUSH_NOTIFICATION);
        // Only codes in requestCodeList are cancelled, so alarms from earlier runs are covered
        // only after onCreate has restored them.
        for (int requestCode : requestCodeList) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
            alarmManager.cancel(pendingIntent);
        }
        clearRequestCodes(context);
    }

    @Override
    public void nodeUdpPush(Context context, String serverIp, String port, String userName) {
        Intent intent = new Intent(context, PushService.class);
        intent.putExtra(PushService.SERVERIP, serverIp);
        intent.putExtra(PushService.SERVERPROT, port);
        intent.putExtra(PushService.USERNAME, userName);
        intent.putExtra("CMD", "START");
        context.startService(intent);
    }

    /**
     * In-memory scheduled request codes without duplicates; every change rewrites the saved
     * string.
     */
    private ArrayList<Integer> requestCodeList = new ArrayList<>();
    /**
     * The preferences file is named after this class.
     */
    private final String KEY_SP = getClass().getName();
    private static final String REQUEST_CODE = "request_code";

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        String codes = getRequestCodes(activity);
        if (!TextUtils.isEmpty(codes)) {
            // Each stored code is followed by "_", e.g. "3_7_"; split drops the trailing empty
            // piece, giving 3 and 7, and a non-numeric piece is logged and skipped.
            String[] codeArray = codes.split("_");
            for (String code : codeArray) {
                try {
                    int intCode = Integer.parseInt(code);
                    if (!requestCodeList.contains(intCode)) {
                        requestCodeList.add(intCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(KEY_SP, Context.MODE_PRIVATE);
    }

    private String getRequestCodes(Context context) {
        return getSharedPreferences(context).getString(REQUEST_CODE, "");
    }

    private void putRequestCodes(Context context, String codes) {
        // commit writes the preferences synchronously on the calling thread.
        getSharedPreferences(context).edit().putString(REQUEST_CODE, codes).commit();
    }


    /**
     * A duplicate code leaves the list and the preferences unchanged; otherwise the whole list is
     * saved again, e.g. [3] plus 7 saves "3_7_".
     */
    private void putRequestCode(Context context, int code) {
        if (requestCodeList.contains(code)) {
            return;
        }
        requestCodeList.add(code);
        StringBuilder builder = new StringBuilder();
        for (int request : requestCodeList) {
            builder.append(request).append("_");
        }
        putRequestCodes(context, builder.toString());
    }

    private void clearRequestCodes(Context context) {
        requestCodeList.clear();
        putRequestCodes(context, "");
    }

    private void clearRequestCode(Context context, int code) {
        if (!requestCodeList.contains(code)) {
            return;
        }
        // Integer.valueOf selects remove(Object); remove(int) would treat code as an index.
        requestCodeList.remove(Integer.valueOf(code));
        StringBuilder builder = new StringBuilder();
        for (int request : requestCodeList) {
            builder.append(request).append("_");
        }
        putRequestCodes(context, builder.toString());
    }
}
