/*
 * Replacement for the LAME JNI wrapper (com.pocketdigi.utils.FLameUtils, outside code):
 * same constructor and raw2mp3 call, the encoding is handed to jump3r
 * (de.sciss:jump3r, a Java port of LAME) instead of the native library.
 */
package com.pocketdigi.utils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class FLameUtils {
    private final int channels;
    private final int sampleRate;
    private final int bitRate;//kbps

    public FLameUtils(int channels, int sampleRate, int bitRate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
    }

    /**
     * raw: 16位小端PCM；失败返回false
     */
    public boolean raw2mp3(String rawPath, String mp3Path) {
        AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
        LameEncoder encoder = null;
        try (InputStream in = new BufferedInputStream(new FileInputStream(rawPath));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3Path))) {
            encoder = new LameEncoder(format, bitRate,
                    channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_AUTO,
                    LameEncoder.QUALITY_MIDDLE, false);
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int frame = 2 * channels;
            int filled = 0;
            int read;
            while ((read = in.read(pcm, filled, pcm.length - filled)) != -1) {
                filled += read;
                if (filled == pcm.length) {
                    out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, filled, mp3));
                    filled = 0;
                }
            }
            // 不足一块的余下部分（按整帧）
            filled -= filled % frame;
            if (filled > 0) {
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, filled, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (encoder != null) {
                encoder.close();
            }
        }
    }
}
