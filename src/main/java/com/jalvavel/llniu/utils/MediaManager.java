/*
 * Plays one voice clip at a time through a single static MediaPlayer, releasing any earlier player
 * before starting a new one.
 */
package com.jalvavel.llniu.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放语音：同一时间只播放一段
 */
public class MediaManager {

    private static MediaPlayer mPlayer;

    public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false after reset makes MediaPlayer call the completion listener, so
                // callers clean up after an error just as after a normal end.
                mp.reset();
                return false;
            }
        });
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(onCompletionListener);
            mPlayer.setDataSource(path);
            // Preparation is asynchronous and playback begins in onPrepared; an IOException from
            // setDataSource is only logged, and the new player is kept until the next release.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有暂停中的语音可恢复：调用方在onPause中都已release
     */
    public static void resume() {
    }

    public static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
