/*
 * Records microphone audio to a fresh AMR file in one directory, using a single shared instance.
 * Callers register a listener, call prepareAudio to start, and poll getVoiceLevel while recording
 * runs. They then call release to keep the file, whose path comes from getCurrentFilePath, or
 * cancel to stop and delete it. The recorder and the current path are the state these calls share.
 */
package com.jalvavel.llniu.view;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * 录音管理：录到指定目录下的新文件，准备好后回调
 */
public class AudioManager {

    private static AudioManager mInstance;

    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;
    private AudioStateListener mListener;

    private AudioManager(String dir) {
        mDir = dir;
    }

    /**
     * Only the first call's dir is used; later calls return that same instance whatever dir they
     * pass.
     */
    public static synchronized AudioManager getInstance(String dir) {
        if (mInstance == null) {
            mInstance = new AudioManager(dir);
        }
        return mInstance;
    }

    public void setOnAudioStateListener(AudioStateListener listener) {
        mListener = listener;
    }

    public void prepareAudio() {
        try {
            File dir = new File(mDir);
            dir.mkdirs();
            // A random UUID name gives each recording its own file, so a new one never overwrites
            // an earlier one.
            File file = new File(dir, UUID.randomUUID().toString() + ".amr");
            mCurrentFilePath = file.getAbsolutePath();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            file.createNewFile();
            // Any exception above skips to the catch below, so the listener is told only when
            // recording has really started.
            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 音量等级，1到maxLevel
     */
    public int getVoiceLevel(int maxLevel) {
        if (mMediaRecorder != null) {
            try {
                // getMaxAmplitude tops out at 32767, so with maxLevel 7 the result runs from 1 to
                // 7; e.g. 16384 gives 7*16384/32768 = 3, plus 1 = 4.
                return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * 停止录音，保留文件
     */
    public void release() {
        if (mMediaRecorder != null) {
            try {
                // stop can throw when little or no audio was recorded; catching it lets the
                // recorder still be released and cleared.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 停止录音并删除文件
     */
    public void cancel() {
        // release runs first so the recorder no longer writes to the file that is about to be
        // deleted.
        release();
        if (mCurrentFilePath != null) {
            new File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }

    public interface AudioStateListener {
        void wellPrepared();

        void bufferWrited(int time);
    }
}
