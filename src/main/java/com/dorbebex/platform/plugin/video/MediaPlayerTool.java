/*
 * Plays an audio file from a path, one file at a time per instance. A new call releases the
 * previous player first. Each player is released when playback completes, or when preparing or
 * starting fails.
 */
package com.dorbebex.platform.plugin.video;

import android.media.MediaPlayer;

/**
 * 播放录音文件
 */
public class MediaPlayerTool {
    private MediaPlayer mediaPlayer;

    public void playVideo(String path) {
        // 释放上一个播放器
        if (mediaPlayer != null) {
            // Playback that is still running is cut off here.
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // 播放完即释放
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The finished player is released, and the field no longer points at it.
                mp.release();
                mediaPlayer = null;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // prepare is synchronous and blocks until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            NodeManager.log("playVideo exception:" + e.getMessage());
            // On any failure the half-built player is released, so no native resources stay held.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
