/*
 * Records microphone audio as 16-bit mono PCM at 8000 Hz into a raw file with no header, encodes
 * that file to MP3 through FLameUtils, and plays files through MediaPlayerTool. startVideoRecord
 * builds the AudioRecord once, sets isRecording and starts a ThreadRecord, which opens the file,
 * starts the recorder and copies each buffer it reads into the file. stopVideoRecord clears the
 * flag, waits for that thread, stops and releases the recorder, and returns the elapsed
 * milliseconds. Because stopVideoRecord joins the writer thread, a raw2mp3 call made after it
 * returns reads a closed, complete file.
 */
package com.dorbebex.platform.plugin.video;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecordTool {

    /**
     * The calling thread writes this in start and stop and ThreadRecord's loop polls it, so
     * volatile lets the loop see a stop without locking.
     */
    private volatile boolean isRecording = false;

    private static final int mAudioSource = MediaRecorder.AudioSource.MIC;
    private static final int mSampleRateInHz = 8000;
    private static final int mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * The minimum size AudioRecord reports, used both to size the recorder and as the chunk length
     * of each read in ThreadRecord.
     */
    private int mBufferSizeInBytes;
    private AudioRecord mAudioRecord;
    private long startTime;
    private String rawFilePath;
    private MediaPlayerTool mediaPlayerTool = new MediaPlayerTool();
    private boolean initRecord = false;
    private ThreadRecord threadRecord;

    public void startVideoRecord(String rawFilePath) {
        if (isRecording) {
            NodeManager.log("Can't record,Audio is recording");
            return;
        }
        if (!initRecord) {
            mBufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);
            // getMinBufferSize returns a negative error code for unsupported settings; returning
            // here leaves isRecording false, so a later stop returns 0.
            if (AudioRecord.ERROR_BAD_VALUE == mBufferSizeInBytes || AudioRecord.ERROR == mBufferSizeInBytes) {
                NodeManager.log("Unable to getMinBufferSize");
                return;
            }
            mAudioRecord =
                    new AudioRecord(mAudioSource, mSampleRateInHz, mChannelConfig, mAudioFormat, mBufferSizeInBytes);
            if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                NodeManager.log("The AudioRecord is not uninitialized");
                return;
            }
            initRecord = true;
        }
        this.rawFilePath = rawFilePath;
        isRecording = true;
        // Elapsed time is counted from here, before the thread starts the recorder, so it measures
        // wall-clock time rather than captured samples.
        startTime = System.currentTimeMillis();
        threadRecord = new ThreadRecord();
        threadRecord.start();
    }

    public long stopVideoRecord() {
        // Zero means nothing was recording, for example a second stop after the timeout has
        // already stopped it; VideoNodeImpl relies on this value.
        if (!isRecording)
            return 0L;
        isRecording = false;
        // wait until the record thread has written and closed the raw file before stopping, releasing and encoding
        if (threadRecord != null && threadRecord != Thread.currentThread()) {
            try {
                threadRecord.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (mAudioRecord != null) {
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudioRecord.release();
                // a released recorder cannot be reused, so the next recording creates a new one
                initRecord = false;
            }
        }
        // Example: a start at 1000 ms and a stop at 4500 ms return 3500.
        return System.currentTimeMillis() - startTime;
    }

    private class ThreadRecord extends Thread {
        @Override
        public void run() {
            File file = new File(rawFilePath);
            File parentDir = file.getParentFile();
            if (!parentDir.exists())
                parentDir.mkdirs();
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // try-with-resources flushes and closes the stream when the loop ends or fails, before
            // the join in stopVideoRecord returns.
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
                byte[] buffer = new byte[mBufferSizeInBytes];
                mAudioRecord.startRecording();
                // The loop ends once stop clears isRecording or the recorder leaves the recording
                // state.
                while (isRecording && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    int bufferReadResult = mAudioRecord.read(buffer, 0, mBufferSizeInBytes);
                    // read returns a byte count or a negative error code; a negative count writes
                    // nothing and the loop reads again.
                    for (int i = 0; i < bufferReadResult; i++) {
                        out.write(buffer[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Calling stop from inside this thread works because stopVideoRecord skips the
                // join when it runs on ThreadRecord itself.
                stopVideoRecord();
                NodeManager.log("Start record exception:" + e.getMessage());
            }
        }
    }

    public void playVideoRecord(String videoRecordPath) {
        mediaPlayerTool.playVideo(videoRecordPath);
    }

    /**
     * Maps bitType 1, 2 and 3 to 12, 24 and 48; any other value, such as 0 or 5, falls back to 12.
     */
    private int getBitRate(int bit) {
        switch (bit) {
            case 1:
                return 12;
            case 2:
                return 24;
            case 3:
                return 48;
            default:
                return 12;
        }
    }

    @SuppressWarnings("static-access")
    public boolean raw2mp3(String rawFilePath, String mp3FilePath, int bitType) {
        FLameUtils lameUtils = new FLameUtils(1, mSampleRateInHz, getBitRate(bitType));
        return lameUtils.raw2mp3(rawFilePath, mp3FilePath);
    }
}
