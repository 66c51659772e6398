/*
 * Checks that FileDownloadResponse.writeFile returns false when the body's stream fails after 100
 * bytes, and that it still closes its target, for both an OutputStream and a RandomAccessFile.
 */
package com.dorbebex.platform.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbebex.common.net.Body;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;

/** The downloads' writer (force update, dynamic update, voice playback): a body that breaks off. */
public class FileDownloadResponseTest {

    /** 100 bytes, then the connection is reset. */
    private static FileDownloadResponse brokenDownload() {
        FileDownloadResponse response = new FileDownloadResponse();
        response.parseBody(new Body(new InputStream() {
            private int read;

            @Override
            public int read() throws IOException {
                // Returns the byte 1 for the first 100 calls, then throws on every later call.
                if (read++ < 100) {
                    return 1;
                }
                throw new IOException("connection reset");
            }
        }, 1000, null));
        return response;
    }

    @Test
    public void brokenDownloadFailsAndClosesWhatItWrote() throws Exception {
        AtomicBoolean closed = new AtomicBoolean();
        // Overriding close records the call, since a ByteArrayOutputStream keeps no closed state
        // to check afterwards.
        assertFalse(brokenDownload().writeFile(new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed.set(true);
            }
        }));
        assertTrue(closed.get());

        File apk = File.createTempFile("update", ".apk");
        apk.deleteOnExit();
        RandomAccessFile file = new RandomAccessFile(apk, "rwd");
        assertFalse(brokenDownload().writeFile(file));
        // A file descriptor stops being valid only once the RandomAccessFile is closed, so this
        // proves writeFile closed it on failure.
        assertFalse(file.getFD().valid());
    }
}
