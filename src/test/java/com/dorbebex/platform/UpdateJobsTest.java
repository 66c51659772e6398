/*
 * Robolectric tests of the SDK's force-update, dynamic resource update and OBB paths against the
 * local PlatformServer. Each test sets server.update before calling init, which picks the update
 * type, address, md5 and version the SDK is given; downloads are served from server.files, and
 * each file request is logged with its Range header in server.fileRequests. Progress reaches the
 * record callback and is kept as "success current/total message" strings in seen, and the tests
 * idle the main looper until the last entry or the resource database shows the expected state.
 * Files land under honor/<package> on the shadowed external storage.
 */
package com.dorbebex.platform;

import static com.dorbebex.platform.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.utils.EncryptUtil;
import com.dorbebex.common.utils.FileUtils;
import com.dorbebex.platform.entity.*;
import com.dorbebex.platform.plugin.dynamic.DatabaseManager;
import com.dorbebex.platform.plugin.force.ForceUpdateImpl;
import com.dorbebex.stubs.channel.ChannelNodeImpl;
import com.dorbebex.stubs.server.PlatformServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Force update, dynamic update and OBB. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    /**
     * Base URL for served files, and the storage permission the update paths ask for.
     */
    private static final String URL = PlatformServer.URL + "/files/", WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private PlatformServer server;
    private Activity game;
    private File root;
    /**
     * A copy-on-write list, so waitFor can read it while the download's callbacks append to it
     * without a ConcurrentModificationException.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Sent as the update version; the force-update APK name includes it, e.g.
     * "<package>7update.apk".
     */
    private String version = "7";
    /**
     * A finished 20000-byte download with no message is recorded as "true 20000/20000 null".
     */
    private final Callback<ResultDownload> record =
            r -> seen.add(r.success() + " " + r.getCurrentSize() + "/" + r.getTotalSize() + " " + r.getMessage());

    @Before
    public void setUp() throws Exception {
        // Runs before each test: mounts external storage, sets the download root, runs the game's
        // onCreate through the SDK and grants storage permission, which the permission test later
        // withdraws.
        server = TestSupport.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = TestSupport.activity();
        root = new File(Environment.getExternalStorageDirectory(), "honor/" + game.getPackageName());
        HonorSDK.gameLife().onCreate(game, null);
        shadowOf(game.getApplication()).grantPermissions(WRITE);
    }

    /**
     * Types as used here: 1 downloads an APK from the address, 2 opens the address, 0 is used for
     * dynamic update and OBB.
     */
    private void init(int type, String address, String md5) throws Exception {
        server.update = new JSONObject().put("type", type).put("address", address).put("md5", md5).put("version", version);
        assertTrue(call((Callback<ResultInit> cb) -> HonorSDK.api().init(game, cb)).success());
    }

    /**
     * Seeding Random with the size makes the data repeatable: the same size always gives the same
     * bytes.
     */
    private byte[] serve(String name, int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        server.files.put(name, data);
        return data;
    }

    private String last() {
        return seen.get(seen.size() - 1);
    }

    private ResultGetForce getForce() {
        return call(cb -> HonorSDK.expand().getForceUpdate(game, cb));
    }

    /**
     * Clears progress, then waits until the SDK starts an activity: the install screen for type 1
     * or a view of the address for type 2.
     */
    private Intent downForce() {
        seen.clear();
        HonorSDK.expand().downForceUpdate(game, record);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void forceUpdateInstallsResumesOrOpensAddress() throws Exception {
        byte[] apk = serve("game.apk", 20000);
        init(1, URL + "game.apk", "");
        assertEquals(apk.length, getForce().getTotalSize());
        // The saved APK's name joins the package name and the version, so version 7 gives
        // "<package>7update.apk".
        File file = new File(root, "updateapk/" + game.getPackageName() + "7update.apk");
        Intent install = downForce();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + file, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals("true 20000/20000 null", last());
        // Truncates the APK to 5000 bytes and writes 5000 to the progress file beside it, so the
        // next download must resume with Range bytes=5000- and still produce the whole APK.
        Files.write(file.toPath(), Arrays.copyOf(apk, 5000));
        FileUtils.writeFile(file.getParent() + "/randomAccessFile.txt", "5000", false);
        downForce();
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The first request has no Range and comes from getForceUpdate's size check; the two
        // downloads then ask from byte 0 and from byte 5000.
        assertEquals("[game.apk null, game.apk bytes=0-, game.apk bytes=5000-]", server.fileRequests.toString());
        assertEquals("true 20000/20000 null", last());
        // Type 2 downloads nothing: the activity started views the address itself.
        init(2, "market://game", "");
        assertEquals("market://game", downForce().getDataString());
    }

    @Test
    public void forceUpdateOfALaterVersionStartsFromItsFirstByte() throws Exception {
        serve("game-7.apk", 40000);
        init(1, URL + "game-7.apk", "");
        getForce();
        downForce();
        byte[] apk = serve("game-8.apk", 90000);
        version = "8";
        // A new version gets a new file name, so the 40000-byte version 7 file and its saved
        // offset must not be reused: the request must start at byte 0.
        init(1, URL + "game-8.apk", "");
        assertEquals(apk.length, getForce().getTotalSize());
        downForce();
        assertEquals("game-8.apk bytes=0-", server.fileRequests.get(server.fileRequests.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(new File(root, "updateapk/" + game.getPackageName() + "8update.apk").toPath()));
        assertEquals("true 90000/90000 null", last());
    }

    @Test
    public void forceUpdateFailsWithoutStorageOrPermission() throws Exception {
        init(1, URL + "game.apk", "");
        // With the permission denied, getForceUpdate asks for it; the answer is replayed with -1,
        // PERMISSION_DENIED, and the callback must report SKIP_REQUEST_PERMISSION.
        shadowOf(game.getApplication()).denyPermissions(WRITE);
        var refused = new AtomicReference<ResultGetForce>();
        HonorSDK.expand().getForceUpdate(game, into(refused));
        var asked = shadowOf(game).getLastRequestedPermission();
        HonorSDK.api().onRequestPermissionsResult(game, asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertEquals(ForceUpdateImpl.SKIP_REQUEST_PERMISSION, await(refused).getMessage());
        // With the permission question answered, removed storage must fail with NO_SDCARD.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(ForceUpdateImpl.NO_SDCARD, getForce().getMessage());
    }

    /**
     * Serves the settings text, gives init its md5, and returns how many bytes the SDK says it
     * still has to download; names under "o/" get the address URL + "o", the others their own URL.
     */
    private long getDyn(String name, String settings) throws Exception {
        server.files.put(name, settings.getBytes());
        init(0, URL + (name.startsWith("o/") ? "o" : name), EncryptUtil.md5(settings));
        ResultGetDynamic result = call(cb -> HonorSDK.expand().getDynamicUpdate(game, "res", cb));
        assertTrue(result.getMessage(), result.success());
        return result.getTotalSize();
    }

    /**
     * Waits until a failure is recorded or the database holds the expected hash for the file, then
     * idles once more so progress still queued on the main looper reaches seen.
     */
    private String downDyn(String file, String hash) {
        seen.clear();
        HonorSDK.expand().downDynamicUpdate(game, record);
        waitFor(() -> !seen.isEmpty() && (last().startsWith("false")
                || hash.equals(DatabaseManager.getIntence(game).selectHash(file))));
        shadowOf(Looper.getMainLooper()).idle();
        return last();
    }

    /**
     * Joins the downloaded files under res/ in the order given, to compare with the pack they were
     * cut from.
     */
    private byte[] local(String... names) throws Exception {
        var out = new ByteArrayOutputStream();
        for (String name : names) {
            out.write(Files.readAllBytes(new File(root, "res/" + name).toPath()));
        }
        return out.toByteArray();
    }

    @Test
    public void dynamicUpdateCutsFilesFromOneBigFile() throws Exception {
        byte[] big = serve("res.pak", 11300);
        // Each line is hash|path|offset|length|pack: a.bin 0-5000, img/b.png 5000-5300, c.bin
        // 5300-11300, 11300 bytes in all.
        String v1 = "h1|a.bin|0|5000|res.pak\nh2|img/b.png|5000|300|res.pak\nh3|c.bin|5300|6000|res.pak\n";
        assertEquals(11300, getDyn("v1.settings", v1));
        assertEquals("true 11300/11300 null", downDyn("c.bin", "h3"));
        assertArrayEquals(big, local("a.bin", "img/b.png", "c.bin"));
        // Unchanged settings leave 0 bytes to fetch, and the settings file itself is requested
        // only once.
        assertEquals(0, getDyn("v1.settings", v1));
        assertEquals(1, Collections.frequency(server.fileRequests, "v1.settings null"));
        // Only img/b.png changes hash, so 300 bytes, its slice of the pack, are left to fetch.
        assertEquals(300, getDyn("v2.settings", v1.replace("h2", "h4")));
        assertEquals("true 300/300 null", downDyn("img/b.png", "h4"));
    }

    @Test
    public void dynamicUpdateReportsBytesWrittenFromTheReadBuffer() throws Exception {
        serve("pack.pak", 10016);
        // 10016 = 10000 for a.bin plus 16 for b.txt.
        assertEquals(10016, getDyn("v3.settings", "h5|a.bin|0|10000|pack.pak\nh6|b.txt|10000|16|pack.pak\n"));
        var atFirstFile = new CountDownLatch(1);
        var go = new CountDownLatch(1);
        // The old log stream is kept so the finally block can restore it for later tests.
        PrintStream stream = ShadowLog.stream;
        //拦住下载线程在第一个文件的日志处，像设备的UI线程一样先跑完已发出的进度
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                // The download thread blocks here when it logs the first file's hash, until the
                // test has idled the main looper and counts down go.
                if (line.contains("hash=h5")) {
                    atFirstFile.countDown();
                    try {
                        go.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
        try {
            seen.clear();
            HonorSDK.expand().downDynamicUpdate(game, record);
            assertTrue(atFirstFile.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
            go.countDown();
            waitFor(() -> "h6".equals(DatabaseManager.getIntence(game).selectHash("b.txt")));
        } finally {
            ShadowLog.stream = stream;
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the release the last progress must still be the full 10016 bytes.
        assertEquals("true 10016/10016 null", last());
    }

    @Test
    public void dynamicUpdateOldLayoutMismatchAndRepair() throws Exception {
        byte[] a = serve("o/a.txt", 3000);
        serve("o/b.txt", 500);
        // Old-layout lines are 1|hash|name|size, with each file served under o/.
        String list = "1|ha|a.txt|3000\n";
        assertEquals(3000, getDyn("o/list..settings", list));
        assertEquals("true 3000/3000 null", downDyn("a.txt", "ha"));
        assertArrayEquals(a, local("a.txt"));
        assertEquals(0, getDyn("o/list..settings", list));
        assertEquals(900, getDyn("o/list..settings", list + "1|hb|b.txt|900\n"));
        // The settings claim 900 bytes for b.txt, but the server holds 500, so the download must
        // fail with a message giving both sizes.
        assertTrue(downDyn("b.txt", "hb"), last().matches("false .* fileSize =500&web_filesize = 900"));
        // A launcher filter for the game's own activity lets the relaunch intent from repair
        // resolve to it.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(game.getComponentName(), launcher);
        // Repair must delete the res directory and schedule an alarm that restarts the game's
        // activity.
        HonorSDK.expand().repairDynamicUpdate(game);
        assertFalse(new File(root, "res").exists());
        var alarm = shadowOf(game.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(game.getComponentName(), shadowOf(alarm.operation).getSavedIntent().getComponent());
    }

    @Test
    public void obbMissingUntilInObbDirLicenceRefused() throws Exception {
        init(0, "", "");
        // An external dir is added so an OBB directory exists; no OBB file is in it yet.
        ShadowEnvironment.addExternalDir("sdcard");
        assertTrue(HonorSDK.expand().hasObbUpdate(game));
        ResultObbDownload down = call(cb -> HonorSDK.expand().downObbUpdate(game, cb));
        // The channel refuses the licence, so downObbUpdate reports STATE_FAILED_UNLICENSED
        // instead of downloading.
        assertEquals(ResultObbDownload.STATE_FAILED_UNLICENSED, down.getState());
        HonorSDK.expand().continueUpdateObb(game);
        HonorSDK.expand().reloadObb(game);
        // continueUpdateObb and reloadObb must each reach the channel, in that order, as its log
        // shows.
        assertTrue(ShadowLog.getLogsForTag(ChannelNodeImpl.TAG).toString().matches("(?s).*continue obb.*reload obb.*"));
        // Once an OBB file for the package is in the OBB directory, no OBB update is needed.
        FileUtils.writeFile(game.getObbDir() + "/main.1." + game.getPackageName() + ".obb", "obb", false);
        assertFalse(HonorSDK.expand().hasObbUpdate(game));
    }
}
