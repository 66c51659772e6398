/*
 * Runs the SDK's voice recording end to end under Robolectric. A fake AudioRecord source generates
 * a sine tone and keeps a copy of every byte it hands over. The SDK records, encodes and uploads
 * to the local PlatformServer. The tests then compare the uploaded MP3 with a local encoding of
 * that copy and play it back through ShadowMediaPlayer. Each test waits on how much audio was fed,
 * not on a fixed time, and the last test covers the failure paths.
 */
package com.dorbebex.platform;

import static com.dorbebex.platform.TestSupport.await;
import static com.dorbebex.platform.TestSupport.call;
import static com.dorbebex.platform.TestSupport.into;
import static com.dorbebex.platform.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.Result;
import com.dorbebex.platform.entity.ResultVideoRecord;
import com.dorbebex.stubs.server.PlatformServer;
import com.pocketdigi.utils.FLameUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** Voice record: record through the AudioRecord shadow, MP3 upload to the stand-in, download and play. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {
    /**
     * Holds every byte the fake source returned, in order. JUnit builds a fresh instance per test,
     * so each test starts from zero.
     */
    private final ByteArrayOutputStream fed = new ByteArrayOutputStream();
    private Activity activity;
    private File folder;

    @Before
    public void setUp() {
        activity = TestSupport.activity();
        HonorSDK.gameLife().onCreate(activity, null);
        folder = new File(Environment.getExternalStorageDirectory(), "honor/" + activity.getPackageName() + "/video");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int n;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples (low byte first) of a sine that advances
                // 440/8000 of a cycle per sample, at amplitude 8000. n survives across calls, so
                // the tone stays continuous between reads. The i + 1 < size test skips an odd last
                // byte.
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                // The recording thread appends here while the test thread polls fedSize, both
                // under the same lock. size & ~1 keeps only whole two-byte samples, e.g. a size of
                // 4097 records and returns 4096.
                synchronized (fed) {
                    fed.write(data, offset, size & ~1);
                }
                try {
                    // Sleeps 1 ms per 16 bytes, so 16000 bytes take about a second and 24000 about
                    // 1.5 s. This gives the byte-count waits below a real duration.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return size & ~1;
            }
        });
    }

    private int fedSize() {
        synchronized (fed) {
            return fed.size();
        }
    }

    @Test
    public void recordIsEncodedUploadedAndPlayed() throws Exception {
        PlatformServer server = TestSupport.server();
        long before = System.currentTimeMillis();
        HonorSDK.tool().startRecordVideo(activity, PlatformServer.URL + "/upload", 1, 60000);
        waitFor(() -> fedSize() >= 24000);
        AtomicReference<ResultVideoRecord> record = new AtomicReference<>();
        HonorSDK.tool().stopRecordVideo(activity, into(record));
        long elapsed = System.currentTimeMillis() - before;
        ResultVideoRecord result = await(record);
        assertTrue(result.getMessage(), result.success());
        // getTime is in whole seconds. It must be at least 1, because of the 24000-byte wait, and
        // no more than the wall time up to the stop call, e.g. 1700 ms allows only 1.
        assertTrue(result.getTime() >= 1 && result.getTime() <= elapsed / 1000);
        // The name is the URL's last segment, which PlatformServer's upload handler also uses as
        // the key in files.
        String name = result.getUrl().substring(result.getUrl().lastIndexOf('/') + 1);
        byte[] mp3 = server.files.get(name);
        // 0xFF followed by the top three bits set is the MPEG audio frame sync, so the upload must
        // start on a frame.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
        File raw = File.createTempFile("fed", ".raw");
        File expected = File.createTempFile("fed", ".mp3");
        Files.write(raw.toPath(), fed.toByteArray());
        // Encodes exactly the fed bytes with the same FLameUtils settings. The byte-for-byte match
        // below therefore requires the SDK to encode all the fed audio and nothing more.
        assertTrue(new FLameUtils(1, 8000, 12).raw2mp3(raw.getPath(), expected.getPath()));
        assertArrayEquals(Files.readAllBytes(expected.toPath()), mp3);

        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // Captures the shadow of whichever player the SDK creates, and gives every source a 1500
        // ms duration with no preparation delay, so it can reach STARTED at once.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        assertTrue(call((Callback<Result> cb) -> HonorSDK.tool().playRecordVideo(activity, result.getUrl(), cb)).success());
        waitFor(() -> player.get() != null && player.get().getState() == ShadowMediaPlayer.State.STARTED);
        // Playback must also have saved the downloaded bytes in the video folder under the name
        // taken from the URL.
        assertArrayEquals(mp3, Files.readAllBytes(new File(folder, name).toPath()));
    }

    @Test
    public void recordStoppedAtItsMaxTimeIsStillUploaded() throws Exception {
        TestSupport.server();
        HonorSDK.tool().startRecordVideo(activity, PlatformServer.URL + "/upload", 1, 1000);
        waitFor(() -> fedSize() >= 16000);
        // 16000 fed bytes mean the 1000 ms limit has passed in real time. Idling the main looper
        // one more second runs anything posted there with a delay up to that limit before stop is
        // called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ResultVideoRecord result = call(cb -> HonorSDK.tool().stopRecordVideo(activity, cb));
        assertTrue(result.getMessage(), result.success());
        assertTrue(result.getTime() >= 1);
        assertNotNull(result.getUrl());
    }

    @Test
    public void emptyRecordUnreachableServerAndMissingFileFail() throws Exception {
        ResultVideoRecord empty = call(cb -> HonorSDK.tool().stopRecordVideo(activity, cb));
        assertFalse(empty.success());
        assertEquals("emptyRecord", empty.getMessage());

        int port;
        // Binding port 0 picks a free loopback port, and closing it at once leaves nothing
        // listening, so the upload cannot connect.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        HonorSDK.tool().startRecordVideo(activity, "http://127.0.0.1:" + port + "/upload", 2, 60000);
        waitFor(() -> fedSize() > 0);
        ResultVideoRecord unsent = call(cb -> HonorSDK.tool().stopRecordVideo(activity, cb));
        assertFalse(unsent.success());
        assertEquals("networkAnomaly", unsent.getMessage());

        TestSupport.server();
        // PlatformServer answers 404 for an unknown file name, so playback must fail and leave no
        // file behind in the folder.
        assertFalse(call((Callback<Result> cb) -> HonorSDK.tool().playRecordVideo(activity, PlatformServer.URL + "/files/missing.mp3", cb)).success());
        assertFalse(new File(folder, "missing.mp3").exists());
    }
}
