/*
 * Collects device and app facts from Android system services and hands them back as plain values
 * or common entity objects. Most methods read once and return, or call the callback before
 * returning. Battery state is the exception: the receiver, the latest BatteryInfo and the queue of
 * waiting callbacks are static state shared under the Utils.class lock. registerBatteryReceiver
 * must run before getBattery can answer; until a battery broadcast arrives, callbacks are queued.
 * unregisterBatteryReceiver drops the queued callbacks, so they are never called.
 */
package com.dorbebex.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.BatteryInfo;
import com.dorbebex.common.entity.HardwareInfo;
import com.dorbebex.common.entity.MemoryInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers only; the three static fields hold the battery state for the whole process.
 */
public class Utils {
    /**
     * Non-null exactly while a battery receiver is registered; it doubles as the "already
     * registered" flag.
     */
    private static BroadcastReceiver batteryReceiver;
    /**
     * Latest battery state, or null until the first battery broadcast after registering, and again
     * after unregistering.
     */
    private static BatteryInfo batteryInfo;
    /**
     * Callbacks waiting for the first battery state; guarded by Utils.class and emptied each time
     * a state arrives.
     */
    private static final List<Callback<BatteryInfo>> batteryCallbacks = new ArrayList<>();

    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        // printStackTrace also writes the causes, so the string holds the whole chain.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package data; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty string rather than null.
            return "";
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        // Checks the permission for this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static MemoryInfo getMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The system fills the MemoryInfo passed in; availMem and totalMem are then copied over in
        // bytes.
        am.getMemoryInfo(info);
        MemoryInfo memoryInfo = new MemoryInfo();
        memoryInfo.setAvailMem(info.availMem);
        memoryInfo.setTotalMem(info.totalMem);
        return memoryInfo;
    }

    /**
     * 监听电池状态(ACTION_BATTERY_CHANGED)，粘性广播立即给出当前状态
     */
    public static void registerBatteryReceiver(Context context) {
        // The check and the assignment share one lock, so concurrent callers create at most one
        // receiver; later calls return early.
        synchronized (Utils.class) {
            if (batteryReceiver != null) {
                return;
            }
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBatteryChanged(intent);
                }
            };
        }
        // Registered on the application context so it does not hold an Activity. The return value
        // is the last sticky battery intent, if any.
        Intent sticky = context.getApplicationContext().registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Reporting the sticky intent here gives getBattery a state at once, without waiting for
        // the next change.
        if (sticky != null) {
            onBatteryChanged(sticky);
        }
    }

    public static void unregisterBatteryReceiver(Context context) {
        BroadcastReceiver receiver;
        // Fields are cleared under the lock, but the system call runs outside it.
        synchronized (Utils.class) {
            receiver = batteryReceiver;
            batteryReceiver = null;
            batteryInfo = null;
            batteryCallbacks.clear();
        }
        // Unregistering is skipped when nothing was registered, so repeated calls are harmless.
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
        }
    }

    /**
     * 给出最新电池状态，尚未收到时等收到后再给出
     */
    public static void getBattery(Callback<BatteryInfo> callback) {
        BatteryInfo info;
        // Reading the cached state and queueing the callback happen under one lock. That way a
        // broadcast cannot slip in between them and leave the callback waiting.
        synchronized (Utils.class) {
            info = batteryInfo;
            if (info == null) {
                batteryCallbacks.add(callback);
                return;
            }
        }
        // Called outside the lock, on the caller's thread, when a state is already cached.
        callback.onFinish(info);
    }

    private static void onBatteryChanged(Intent intent) {
        // A missing status extra counts as unknown, so charging is then false.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        BatteryInfo info = new BatteryInfo();
        info.success(true);
        // Level and scale fall back to -1 when the extra is missing. Example: level 42 and scale
        // 100 with status CHARGING give level 42, scale 100 and charging true.
        info.setLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
        info.setScale(intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
        // A full battery counts as charging, as well as one that is charging.
        info.setCharging(status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
        List<Callback<BatteryInfo>> callbacks;
        synchronized (Utils.class) {
            batteryInfo = info;
            // The waiting list is copied and cleared under the lock, then called outside it. A
            // callback that calls getBattery again then gets the cached state instead of being
            // queued.
            callbacks = new ArrayList<>(batteryCallbacks);
            batteryCallbacks.clear();
        }
        for (Callback<BatteryInfo> callback : callbacks) {
            callback.onFinish(info);
        }
    }

    /**
     * SIM卡国家码，没有时取系统地区
     */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        // An empty or missing SIM country falls back to the country of the configuration locale.
        // Example: locale fr_CA with no SIM gives "CA".
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        // Upper-casing with Locale.US keeps the result independent of the default locale; "jp"
        // becomes "JP".
        return country.toUpperCase(Locale.US);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void getHardwareInfo(Activity activity, Callback<HardwareInfo> callback) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics measures the whole display, including the area of the system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        HardwareInfo info = new HardwareInfo();
        info.success(true);
        info.setModel(Build.MODEL);
        info.setBrand(Build.BRAND);
        info.setManufacturer(Build.MANUFACTURER);
        // From Lollipop on, the first supported ABI is the preferred one; older versions use the
        // single CPU_ABI field.
        info.setCpuAbi(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI);
        info.setSdkInt(Build.VERSION.SDK_INT);
        info.setOsVersion(Build.VERSION.RELEASE);
        info.setScreenWidth(dm.widthPixels);
        info.setScreenHeight(dm.heightPixels);
        info.setDensityDpi(dm.densityDpi);
        // The callback is called synchronously, before this method returns.
        callback.onFinish(info);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing id becomes an empty string.
        return id == null ? "" : id;
    }

    public static String getIMEI(Context context) {
        // Without READ_PHONE_STATE an empty string is returned, and the telephony service is not
        // touched.
        if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm == null ? null : tm.getDeviceId();
        return imei == null ? "" : imei;
    }

    public static String getIMSI(Context context) {
        if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm == null ? null : tm.getSubscriberId();
        return imsi == null ? "" : imsi;
    }

    public static int getAppIconId(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * 文件md5(小写十六进制)，文件不存在返回null
     */
    public static String getFileMD5(File file) {
        // Null, missing paths and directories all give null.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is hashed in 8192-byte chunks, so it is never read into memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // try-with-resources closes the stream on both the return and the exception path.
            return EncryptUtil.hex(digest.digest());
        } catch (Exception e) {
            // Any read or digest failure is printed and turned into null, the same result as a
            // missing file.
            e.printStackTrace();
            return null;
        }
    }
}
