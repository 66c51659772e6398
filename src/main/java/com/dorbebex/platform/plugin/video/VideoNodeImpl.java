/*
 * Records microphone audio through AudioRecordTool, converts it to MP3, uploads it and reports a
 * ResultVideoRecord, and downloads and plays recordings on request. onCreate must run first,
 * because rootPath stays null until then and every file path is built from it. Starting a
 * recording names both files after one timestamp and schedules stopVideoRecordRunnable on the
 * Handler to end it at the maximum length. That runnable saves the elapsed time in
 * timeoutRecordTime, which nodeStopRecordVideo uses when its own stop call finds nothing
 * recording.
 */
package com.dorbebex.platform.plugin.video;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.Result;
import com.dorbebex.common.net.HttpClient;
import com.dorbebex.common.net.ResponseHandler;
import com.dorbebex.platform.entity.ResultVideoRecord;
import com.dorbebex.platform.impl.FileDownloadResponse;
import com.dorbebex.platform.node.INodeGameLife;
import com.dorbebex.platform.node.INodeVideoRecord;

import java.io.File;

public class VideoNodeImpl implements INodeVideoRecord,INodeGameLife.OnCreate {
    /**
     * Message codes placed in the result for each failure case.
     */
    private static final String NET_ERROR = "networkAnomaly";
    private static final String EMPTY_RECORD = "emptyRecord";
    private static final String CONVERT_RECORD_FAILED = "convertRecordFailed";
    private AudioRecordTool audioRecordTool = new AudioRecordTool();
    /**
     * The no-argument Handler binds to the Looper of the creating thread, so the timeout runnable
     * runs on that thread.
     */
    private Handler handler = new Handler();
    private String rootPath;
    private String rawFilePath;
    private String mp3FilePath;
    private int bitType;
    private String serverURL;
    private long timeoutRecordTime;// 录音到最长时间时自动停止的录音时长

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // The path ends with a separator, so file names are appended directly.
        rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "honor" + File.separator
                + activity.getPackageName() + File.separator + "video" + File.separator;
    }
    @Override
    public void nodeStartRecordVideo(Activity activity, String serverURL, int bitType, long recordMaxTime) {
        long time = System.currentTimeMillis();
        // Both files share the timestamp, so time 12345 gives "12345.raw" and "12345.mp3".
        rawFilePath = rootPath + time + ".raw";
        mp3FilePath = rootPath + time + ".mp3";
        this.bitType = bitType;
        this.serverURL = serverURL;
        // Cleared so a duration from an earlier timeout cannot be reported for this recording.
        timeoutRecordTime = 0;
        // Posted even if the recorder then fails to start; in that case the runnable's stop
        // returns 0.
        handler.postDelayed(stopVideoRecordRunnable, recordMaxTime);
        audioRecordTool.startVideoRecord(rawFilePath);
    }

    private Runnable stopVideoRecordRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps the duration, because the later nodeStopRecordVideo stop call returns 0 once
            // recording has already ended.
            timeoutRecordTime = audioRecordTool.stopVideoRecord();
        }
    };

    @Override
    public void nodeStopRecordVideo(Activity activity, final Callback<ResultVideoRecord> callback) {
        final ResultVideoRecord resultVideoRecord = new ResultVideoRecord();
        // Cancels a pending timeout so it cannot fire after this stop.
        handler.removeCallbacks(stopVideoRecordRunnable);
        try {
            long stopRecordTime = audioRecordTool.stopVideoRecord();
            // Example: the timeout stopped at 60000 ms, so this stop returns 0 and recordTime
            // becomes 60000.
            final long recordTime = stopRecordTime != 0 ? stopRecordTime : timeoutRecordTime;
            timeoutRecordTime = 0;
            resultVideoRecord.setTime(recordTime);
            // Zero means neither stop call measured a recording, so nothing is converted or
            // uploaded.
            if (recordTime == 0) {
                resultVideoRecord.success(false);
                resultVideoRecord.setMessage(EMPTY_RECORD);
                callback.onFinish(resultVideoRecord);
                return;
            }
            // Conversion runs synchronously on the calling thread before the upload starts.
            boolean convertOk = audioRecordTool.raw2mp3(rawFilePath, mp3FilePath, bitType);
            if (!convertOk) {
                resultVideoRecord.success(false);
                resultVideoRecord.setMessage(CONVERT_RECORD_FAILED);
                callback.onFinish(resultVideoRecord);
                return;
            }
            // The upload completes asynchronously, and the callback receives its result from
            // onFinish.
            HttpClient.getFileHttpClient().uploadFile(serverURL, mp3FilePath, new ResponseHandler<FileUploadResponse>() {
                @Override
                public void onFinish(FileUploadResponse result) {
                    if (result.success()) {
                        resultVideoRecord.success(true);
                        resultVideoRecord.setUrl(result.getDownUrl());
                        // On success the time is reported in whole seconds, so 3500 ms becomes 3;
                        // the failure paths keep the millisecond value set earlier.
                        resultVideoRecord.setTime(recordTime / 1000);
                    } else {
                        resultVideoRecord.success(false);
                        resultVideoRecord.setMessage(NET_ERROR);
                    }
                    callback.onFinish(resultVideoRecord);
                }
            });
        } catch (Exception e) {
            NodeManager.log("stopRecordVideo Exception:" + e.getMessage());
            resultVideoRecord.success(false);
            resultVideoRecord.setMessage(e.getMessage());
            callback.onFinish(resultVideoRecord);
        }
    }

    @Override
    public void nodePlayRecordVideo(Activity activity, String videoUrl, final Callback<Result> callback) {
        final Result playVideoResult = new Result();
        // The name keeps its leading "/", so "a/b.mp3" yields "/b.mp3". A URL with no "/" makes
        // substring(-1) throw.
        final String fileName = videoUrl.substring(videoUrl.lastIndexOf("/"));
        HttpClient.getFileHttpClient().downloadFile(videoUrl, new ResponseHandler<FileDownloadResponse>() {
            @Override
            public void onFinish(FileDownloadResponse result) {
                if (result.success()) {
                    // Success is whether writeFile reports that the file was stored.
                    playVideoResult.success(result.writeFile(rootPath + fileName));
                } else {
                    playVideoResult.success(false);
                    playVideoResult.setMessage(result.getErrorMessage());
                }
                 // The callback is notified before playback starts, and playback runs only when
                 // the file was written.
                 callback.onFinish(playVideoResult);
                 if (playVideoResult.success()) {
                     audioRecordTool.playVideoRecord(rootPath + fileName);
                 }
            }
        });
    }
}
