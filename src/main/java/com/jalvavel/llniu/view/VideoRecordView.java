/*
 * Shows a camera preview on a SurfaceView and records it with sound to an MP4, stopping on its own
 * at mRecordMaxTime milliseconds. The surface callbacks own the camera: it opens when the surface
 * is created and is released when the surface is destroyed, after any recording is stopped. record
 * starts the recorder and a 100 ms tick that reports elapsed time through onRecording. stop ends
 * the recording, whether the caller or the tick calls it, and hands the file and duration to
 * onRecordFinish. isRecording guards both calls, so repeating either does nothing.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

/**
 * 录制视频：相机预览加MediaRecorder，到最长时间自动停止
 */
public class VideoRecordView extends FrameLayout implements SurfaceHolder.Callback {

    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private File mRecordFile;
    private OnRecordListener mOnRecordListener;
    /**
     * In milliseconds; the default stops recording after 10 seconds.
     */
    private int mRecordMaxTime = 10000;
    private int mRecordMinTime;
    private long mStartTime;
    private boolean isRecording;
    private Handler mHandler = new Handler();

    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time since record; e.g. 2350 ms in, the listener gets (10000, 2350) with the
            // default maximum.
            int passTime = (int) (SystemClock.uptimeMillis() - mStartTime);
            if (mOnRecordListener != null) {
                mOnRecordListener.onRecording(mRecordMaxTime, passTime);
            }
            if (passTime >= mRecordMaxTime) {
                // With the default 10000 ms maximum this fires after about 100 ticks; stop clears
                // isRecording, so the tick is not posted again.
                stop();
            } else {
                mHandler.postDelayed(this, 100);
            }
        }
    };

    public VideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceView.getHolder().addCallback(this);
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
    }

    public int getRecordMaxTime() {
        return mRecordMaxTime;
    }

    public void setRecordMaxTime(int recordMaxTime) {
        mRecordMaxTime = recordMaxTime;
    }

    public int getRecordMinTime() {
        return mRecordMinTime;
    }

    public void setRecordMinTime(int recordMinTime) {
        mRecordMinTime = recordMinTime;
    }

    public File getRecordFile() {
        return mRecordFile;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Recording must stop before the camera it uses is released.
        stop();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void openCamera() {
        // If the camera is already open, a second call from record after surfaceCreated does
        // nothing.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Rotates the preview 90 degrees so it shows upright in portrait.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void record() {
        if (isRecording) {
            return;
        }
        openCamera();
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "llniu/video");
            dir.mkdirs();
            // createTempFile gives each recording a new, unique file name in the video directory.
            mRecordFile = File.createTempFile("VID_", ".mp4", dir);
            // The camera must be unlocked so MediaRecorder can use it; releaseRecorder locks it
            // again afterwards.
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            // MediaRecorder requires this order: sources first, then the output format, then size,
            // bit rate and encoders, then the output file, prepare and start.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoSize(640, 480);
            mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            // Marks the video to play rotated 90 degrees, matching the preview orientation.
            mMediaRecorder.setOrientationHint(90);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
            mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Any failure frees the recorder and relocks the camera, and isRecording stays false.
            releaseRecorder();
            return;
        }
        isRecording = true;
        // The start time is taken only after start has succeeded, so elapsed time counts only real
        // recording.
        mStartTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTick, 100);
    }

    /**
     * 停止录制并回调录制时长，未在录制时不做任何事
     */
    public void stop() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        mHandler.removeCallbacks(mTick);
        // Taken before stopping, so the duration leaves out the time spent inside stop.
        int passTime = (int) (SystemClock.uptimeMillis() - mStartTime);
        try {
            // stop throws when too little was recorded; catching it lets cleanup and the callback
            // still happen.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        releaseRecorder();
        if (mOnRecordListener != null) {
            mOnRecordListener.onRecordFinish(mRecordFile, passTime);
        }
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            // Hands the camera back to this view for preview once the recorder is done with it.
            mCamera.lock();
        }
    }

    public void deleteFile() {
        if (mRecordFile != null) {
            // Deletes the most recent recording only, since each record call replaces mRecordFile.
            mRecordFile.delete();
        }
    }

    public interface OnRecordListener {
        void onRecordFinish(File recordFile, int passTime);

        void onRecording(int max, int progress);
    }
}
