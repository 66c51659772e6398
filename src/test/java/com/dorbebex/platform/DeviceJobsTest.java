/*
 * Checks the device facts that HonorSDK.tool() gives and the SDK's permission requests, with
 * device state set through Robolectric shadows before each call. Tests that register receivers end
 * with gameLife().onDestroy; several then check that no receiver remains. TestSupport.call returns
 * the value handed to the callback, and await returns the value stored through into.
 */
package com.dorbebex.platform;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.os.BatteryManager.*;
import static com.dorbebex.platform.TestSupport.await;
import static com.dorbebex.platform.TestSupport.call;
import static com.dorbebex.platform.TestSupport.into;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;

import com.dorbebex.common.entity.BatteryInfo;
import com.dorbebex.common.entity.HardwareInfo;
import com.dorbebex.common.entity.MemoryInfo;
import com.dorbebex.common.entity.NotchScreenInfo;
import com.dorbebex.platform.compnent.NetStateInfo;
import com.dorbebex.platform.entity.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** tool() device facts and permissions. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * Each test gets a fresh instance and so its own Activity from TestSupport.
     */
    private final Activity activity = TestSupport.activity();
    private final Application app = RuntimeEnvironment.getApplication();
    private final HonorTool tool = HonorSDK.tool();

    @Test
    public void memoryFromActivityManager() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 512;
        info.totalMem = 4096;
        // The values set on the shadow are passed through unchanged.
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        MemoryInfo memory = tool.getMemory(activity);
        assertEquals(512, memory.getAvailMem());
        assertEquals(4096, memory.getTotalMem());
    }

    @Test
    public void batteryFromStickyBroadcastReleasedOnDestroy() {
        // The sticky broadcast is sent first, so registering returns it at once and the callback
        // needs no later broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, 42)
                .putExtra(EXTRA_SCALE, 100).putExtra(EXTRA_STATUS, BATTERY_STATUS_CHARGING));
        BatteryInfo battery = call(cb -> tool.getBattery(activity, cb));
        assertEquals(42, battery.getLevel());
        assertTrue(battery.isCharging());
        HonorSDK.gameLife().onDestroy(activity);
        // onDestroy unregisters the battery receiver.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }

    @Test
    public void headsetStateThenChangesOnlyWhenFollowed() {
        List<Integer> states = new ArrayList<>();
        // With no state known yet, a call with follow false waits for the next broadcast and
        // answers just once. So plug(1) is reported and plug(0) is not.
        tool.getHeadsetState(activity, false, r -> states.add(r.getHeadsetState()));
        plug(1);
        plug(0);
        assertEquals(Arrays.asList(1), states);
        // Now the last state, 0, is known and is given at once.
        tool.getHeadsetState(activity, false, r -> states.add(r.getHeadsetState()));
        assertEquals(Arrays.asList(1, 0), states);
        // With follow true, the current 0 is given and then each change: 1, then 0.
        tool.getHeadsetState(activity, true, r -> states.add(r.getHeadsetState()));
        plug(1);
        plug(0);
        assertEquals(Arrays.asList(1, 0, 0, 1, 0), states);
        HonorSDK.gameLife().onDestroy(activity);
        // A second onDestroy is harmless, and after it no headset receiver is left.
        HonorSDK.gameLife().onDestroy(activity);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
    }

    private void plug(int state) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        // Idling the main looper delivers the broadcast to the receivers before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void netStateNowAndOnChange() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(net(ConnectivityManager.TYPE_WIFI));
        NetStateInfo now = tool.getNetStateInfo(activity);
        assertEquals(NetStateInfo.TYPE_WIFI, now.getType());
        assertTrue(now.isConnected());
        AtomicReference<NetStateInfo> changed = new AtomicReference<>();
        // The callback form keeps listening; the Wi-Fi state broadcast below makes it re-read the
        // active network.
        tool.getNetStateInfo(activity, into(changed));
        shadowOf(cm).setActiveNetworkInfo(net(ConnectivityManager.TYPE_MOBILE));
        app.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        assertEquals(NetStateInfo.TYPE_MOBILE, await(changed).getType());
        // No active network gives type none and not connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        now = tool.getNetStateInfo(activity);
        assertEquals(NetStateInfo.TYPE_NONE, now.getType());
        assertFalse(now.isConnected());
        HonorSDK.gameLife().onDestroy(activity);
    }

    private static NetworkInfo net(int type) {
        // A connected, available network of the given type.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    @Config(qualifiers = "fr-rCA-w360dp-h640dp-xhdpi")
    public void countryLanguageAndHardwareOfTheDevice() {
        assertEquals("CA", tool.getCountry(activity));
        assertEquals("fr", tool.getLanguage());
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("jp");
        // A SIM country takes precedence over the locale and is upper-cased.
        assertEquals("JP", tool.getCountry(activity));
        HardwareInfo hardware = call(cb -> tool.getHardwareInfo(activity, cb));
        assertEquals(Build.MODEL, hardware.getModel());
        assertEquals(720, hardware.getScreenWidth());
        assertEquals(1280, hardware.getScreenHeight());
        assertEquals(320, hardware.getDensityDpi());
    }

    @Test
    public void notchNoneThenCutoutSize() {
        NotchScreenInfo plain = call(cb -> tool.getNotchScreenInfo(activity, cb));
        assertFalse(plain.hasNotch());
        InsetsController controller = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        InsetsState state = new InsetsState(controller.getState(), true);
        // The cutout's bounding rect spans x 300 to 420 and y 0 to 80, so the notch should be 120
        // by 80.
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(300, 0, 420, 80), null, null));
        controller.onStateChanged(state);
        // Idling lets the new insets reach the window before the notch is read again.
        shadowOf(Looper.getMainLooper()).idle();
        NotchScreenInfo notch = call(cb -> tool.getNotchScreenInfo(activity, cb));
        assertTrue(notch.hasNotch());
        assertEquals(120, notch.getWidth());
        assertEquals(80, notch.getHeight());
    }

    @Test
    public void appInfoAndClipboard() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        AppInfo info = tool.getAppInfo(activity);
        // Id, name and version come from the test app's manifest and resources; the device id is
        // the ANDROID_ID set above.
        assertEquals("com.dorbebex.platform", info.getAppId());
        assertEquals("HonorGame", info.getAppName());
        assertEquals("a1b2c3", info.getDeviceId());
        assertEquals("1.0.0", info.getVersion());
        // Leading and trailing whitespace is trimmed before copying: "  GIFT-2024 \n" becomes
        // "GIFT-2024".
        tool.setClipboard(activity, "  GIFT-2024 \n");
        assertEquals("GIFT-2024", app.getSystemService(ClipboardManager.class).getText().toString());
    }

    @Test
    public void permissionsGrantedAtOnceOthersAskedAndMappedBack() {
        // CAMERA is already granted, and READ_CONTACTS will report that it may be asked again.
        shadowOf(app).grantPermissions(CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        List<String> answers = new ArrayList<>();
        HonorSDK.api().requestPermission(activity, (ok, i, p, again) -> answers.add(ok + " " + i + " " + p + " " + again),
                RECORD_AUDIO, CAMERA, READ_CONTACTS);
        // The granted permission is answered at once, with its index in the original request and
        // requestAgain false.
        assertEquals(Arrays.asList("true 1 " + CAMERA + " false"), answers);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        List<String> perms = Arrays.asList(asked.requestedPermissions);
        // Only the two permissions not yet granted go to the system, in one request.
        assertEquals(2, perms.size());
        // A new int array holds 0, which is PERMISSION_GRANTED, so only READ_CONTACTS is marked
        // denied.
        int[] grants = new int[2];
        grants[perms.indexOf(READ_CONTACTS)] = PackageManager.PERMISSION_DENIED;
        answers.clear();
        HonorSDK.api().onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions, grants);
        // Results are mapped back to their indexes in the original call, 0 and 2, not their places
        // in the system request.
        assertTrue(answers.contains("true 0 " + RECORD_AUDIO + " false"));
        assertTrue(answers.contains("false 2 " + READ_CONTACTS + " true"));
        answers.clear();
        HonorSDK.api().onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions, grants);
        // A second result for the same request code reaches no callback, so each request is
        // answered only once.
        assertTrue(answers.isEmpty());
    }
}
