/*
 * Robolectric tests that drive the SDK's local-notification and UDP push tools and check what they
 * leave in the shadowed alarm, notification and activity managers. Local notifications are checked
 * by reading the scheduled alarms, firing their pending intents with the app marked as foreground
 * or background, and reading the request-code list kept in shared preferences. The UDP tests start
 * a local PushServer, build PushService from the start intent the SDK queued, and poll with
 * TestSupport.waitFor until logins, acks or notifications appear. The last test sends datagrams
 * from UDPConnect straight to a local socket.
 */
package com.dorbebex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dorbebex.platform.plugin.push.NotificationReceiver;
import com.dorbebex.platform.plugin.push.PushNodeImpl;
import com.dorbebex.platform.plugin.push.udp.android.service.PushService;
import com.dorbebex.platform.plugin.push.udp.udp.UDPConnect;
import com.dorbebex.stubs.push.PushServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Local notifications and UDP push. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * The shadows wrap the same application the SDK code uses, so alarms it sets and notifications
     * it posts are visible to the assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** The game's launcher activity: a notification opens it. */
    @Before
    public void gameHasLauncher() throws Exception {
        // Runs before every test: registers Activity.class as the package's MAIN/LAUNCHER
        // activity, so code that looks up the game's launch intent finds one.
        ComponentName game = new ComponentName(app, Activity.class);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    /**
     * Replaces the shadow's process list with a single entry for this package; the first test
     * shows that with FOREGROUND a fired alarm posts nothing, while with CACHED it posts a
     * notification.
     */
    private void gameInFront(boolean front) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
    }

    /**
     * Reads the request-code list stored in PushNodeImpl's preferences: each code followed by "_",
     * e.g. "7_8_" after scheduling 7 then 8, and "" once all are cleared; null if never written.
     */
    private String ids() {
        return app.getSharedPreferences(PushNodeImpl.class.getName(), Context.MODE_PRIVATE).getString("request_code", null);
    }

    /**
     * Checks the total count and that the newest notification, at index count - 1, has the fixed
     * title and the given text; count must be at least 1, or get(-1) throws.
     */
    private void assertShown(int count, String text) {
        assertEquals(count, shown.size());
        Notification n = shown.getAllNotifications().get(count - 1);
        assertEquals("HonorGame", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void localNotificationsAreScheduledCancelledAndShownOnlyInBackground() throws Exception {
        Activity activity = TestSupport.activity();
        // before and after bracket the call, so a 60 s delay must give a trigger time in [before +
        // 60000, after + 60000] ms.
        long before = System.currentTimeMillis();
        HonorSDK.tool().pushNotification(activity, "energy is full", 60, 7);
        long after = System.currentTimeMillis();
        HonorSDK.tool().pushNotification(activity, "daily gift", 120, 8);
        // Index 0 is expected to be the 60 s alarm; the content check below confirms it is the
        // first notification.
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= after + 60000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("energy is full", intent.getStringExtra(NotificationReceiver.CONTENT));
        assertEquals(NotificationReceiver.ACTION_PUSH_NOTIFICATION, intent.getAction());
        assertEquals("7_8_", ids());

        gameInFront(true);
        // Firing the pending intent only queues the broadcast; idling the main looper runs the
        // receiver before the count is checked.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown.size());
        gameInFront(false);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(1, "energy is full");

        // Cancelling code 7 must remove only its alarm and leave code 8, turning the stored list
        // from "7_8_" into "8_".
        HonorSDK.tool().cleanNotification(activity, 7);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("daily gift", shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent()
                .getStringExtra(NotificationReceiver.CONTENT));
        assertEquals("8_", ids());
        HonorSDK.tool().cleanAllNotification(activity);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("", ids());
    }

    @Test
    public void udpPushLogsInShowsMessagesOnceAcknowledgesAndKeepsUsersForRestart() throws Exception {
        PushServer server = PushServer.start();
        // Empties the server's recorded logins and acks so only this test's traffic is checked.
        server.reset();
        gameInFront(false);
        Activity activity = TestSupport.activity();
        HonorSDK.tool().udpPush(activity, "127.0.0.1", String.valueOf(PushServer.PORT), "role1");
        // udpPush only queues a service start; Robolectric does not run it, so the test builds
        // PushService from that intent and starts it with startId 1.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        // Waits for both sides: the server has seen the login, and the static PushService.islogin
        // flag is set.
        TestSupport.waitFor(() -> server.logins.contains("role1") && PushService.islogin);

        // The same message id is sent twice: both copies must be acked, but only one notification
        // may be shown.
        server.send(42L, "m1", "gift arrived");
        server.send(42L, "m1", "gift arrived");
        TestSupport.waitFor(() -> server.acked.size() == 2);
        assertEquals(List.of("m1", "m1"), server.acked);
        assertShown(1, "gift arrived");

        // A second role logs in on top of the first; the server must see both names, newest first,
        // joined by "|".
        HonorSDK.tool().udpPush(activity, "127.0.0.1", String.valueOf(PushServer.PORT), "role2");
        Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        TestSupport.waitFor(() -> server.logins.contains("role2|role1"));
        server.reset();
        // A fresh service given a null intent, as after a system restart of the service, must log
        // in again with the names stored under "userName" in the "udp" preferences.
        Robolectric.buildService(PushService.class).create().get().onStartCommand(null, 0, 3);
        TestSupport.waitFor(() -> server.logins.contains("role2|role1"));
        assertEquals("role2|role1", app.getSharedPreferences("udp", Context.MODE_PRIVATE).getString("userName", null));
    }

    @Test
    public void udpPushStillLogsInAfterTwentyStartsThatLoggedIn() throws Exception {
        PushServer server = PushServer.start();
        HonorSDK.tool().udpPush(TestSupport.activity(), "127.0.0.1", String.valueOf(PushServer.PORT), "role3");
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create();
        service.startCommand(0, 1);
        TestSupport.waitFor(() -> PushService.islogin);
        // After the first login the record is cleared, so the 20 further starts must give exactly
        // 20 logins, one per start, and the service must not stop itself.
        server.reset();
        for (int i = 0; i < 20; i++) {
            service.startCommand(0, i + 2);
        }
        TestSupport.waitFor(() -> server.logins.size() == 20 && PushService.islogin);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void quickSendsEachGoOutOnce() throws Exception {
        // Bound to a free loopback port; the 5 s timeout makes a lost packet fail the test instead
        // of blocking it.
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(5000);
            // A 1 MiB receive buffer keeps the OS from dropping datagrams while 1000 are sent
            // before any is read.
            receiver.setReceiveBufferSize(1 << 20);
            UDPConnect connect = new UDPConnect("127.0.0.1", receiver.getLocalPort());
            connect.connect();
            Set<String> received = new HashSet<>();
            for (int i = 0; i < 1000; i++) {
                connect.send(("m" + i).getBytes(StandardCharsets.UTF_8));
            }
            // One 16-byte packet is reused; the longest payload, "m999", is 4 bytes, and getLength
            // gives each message's real size.
            DatagramPacket packet = new DatagramPacket(new byte[16], 16);
            for (int i = 0; i < 1000; i++) {
                receiver.receive(packet);
                received.add(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
            // 1000 reads giving 1000 distinct strings means every message m0 to m999 arrived and
            // none was duplicated.
            assertEquals(1000, received.size());
        }
    }
}
