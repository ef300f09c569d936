/*
 * Turns a press-and-hold on the button into a voice recording, with a dialog showing the level and
 * a countdown. prepareRecord starts the AudioManager; its wellPrepared callback posts
 * MSG_AUDIO_PREPARED to the handler, which shows the dialog and starts a background thread. That
 * thread ticks mTime every 200 ms and posts level or countdown messages back. onTouchEvent tracks
 * dragging out to cancel and, on release, reports, cancels or rejects the take; reset then clears
 * isRecording, mReady and mTime. A listener must be set before prepareRecord runs, as mListener is
 * called directly.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

/**
 * 录音自定义按钮
 */
public class AudioRecorderButton extends Button implements AudioManager.AudioStateListener {
    /**
     * Codes the handler dispatches on: the level thread sends VOICE_CHANGED and DIALOG_SIXTY, the
     * prepared callback sends AUDIO_PREPARED, and a too-short release sends DIALOG_DISMISS after a
     * delay.
     */
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGED = 0x111;
    private static final int MSG_DIALOG_DISMISS = 0x112;
    private static final int MSG_DIALOG_SIXTY = 0x113;

    /**
     * Pixels the finger may move above or below the button before a drag counts as wanting to
     * cancel; sideways there is no margin.
     */
    private static final int DISTANCE_Y_CANCLE = 50;

    private Context mContext;
    /**
     * 显示Dialog的管理类
     */
    private DialogManager mDialogManager;
    /**
     * 音频的管理类
     */
    private AudioManager mAudioManager;

    private static final int MAX_VOICE_LEVEL = 7;

    private static final int STATE_NORMAL = 1;

    private static final int STATE_RECORDER = 2;

    private static final int STATE_WANT_TO_CANCEL = 3;

    /**
     * 当前状态
     */
    private int mCurState = STATE_NORMAL;

    /**
     * 是否正在录音
     */
    private boolean isRecording = false;

    /**
     * Seconds since the dialog appeared, counted by the level thread in 0.2 steps rather than read
     * from a clock; 1.0 is the shortest take kept, and the take ends as it nears 60.
     */
    private float mTime;
    // The level thread of the current recording; an older one that wakes up after a new recording
    // began sees it is no longer this one and ends.
    private volatile Thread mLevelThread;

    /**
     * 是否已准备录音
     */
    private boolean mReady;


    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDialogManager = new DialogManager(context);

        mContext = context;
        String dir = Utils.DIR_VOICE_CACHE;
        mAudioManager = AudioManager.getInstance(dir);
        mAudioManager.setOnAudioStateListener(this);

    }

    /**
     * 录音就绪
     */
    public void prepareRecord() {
        mListener.onStartRecord();
        // mReady is what lets a later ACTION_UP report or cancel the take instead of only
        // resetting the button.
        mReady = true;
        mAudioManager.prepareAudio();
    }

    /**
     * 获取录音权限
     */
    public void getPermission() {
        // Opens the microphone once with a recorder writing to a fixed file in the voice cache,
        // then releases it; any exception from setup or start is ignored.
        MediaRecorder recorder = null;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(Utils.DIR_VOICE_CACHE + "getPermission");
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
        } finally {
            recorder.release();
        }
    }

    /**
     * 获取音量大小的Runnable
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends once isRecording is cleared or a newer recording has its own thread.
            // Each pass sleeps 200 ms, so mTime rises by 0.2 per pass.
            while (isRecording && Thread.currentThread() == mLevelThread) {
                try {
                    Thread.sleep(200);
                    if (Thread.currentThread() != mLevelThread) {
                        break;
                    }
                    mTime += 0.2f;
                    Message msg = Message.obtain();
                    // From 50 s on the dialog shows a countdown: at mTime 50, arg1 is (250 % 7) +
                    // 1 = 6, a level that only cycles 1 to 7 with the pass count, and arg2 is 10,
                    // the whole seconds left before 60.
                    if (mTime >= 50) {
                        msg.what = MSG_DIALOG_SIXTY;
                        msg.arg1 = (int) ((mTime * 5) % MAX_VOICE_LEVEL) + 1;
                        msg.arg2 = (int) (60 - mTime);
                    } else {
                        msg.what = MSG_VOICE_CHANGED;
                        msg.arg1 = (int) ((mTime * 5) % MAX_VOICE_LEVEL) + 1;
                    }
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Created without a Looper, so it runs on the thread that builds the view, normally the UI
     * thread; the level thread only posts here, and every dialog and state change happens in
     * handleMessage.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    mDialogManager.showRecordingDialog();
                    isRecording = true;
                    mTime = 0;
                    // 调用方法,开启线程,去获取音量变化
                    mLevelThread = new Thread(mGetVoiceLevelRunnable);
                    mLevelThread.start();
                    break;
                case MSG_VOICE_CHANGED:
                    // Unlike the countdown, the normal level comes from the AudioManager, not from
                    // arg1.
                    mDialogManager.upDateVoiceLevel(mAudioManager.getVoiceLevel(MAX_VOICE_LEVEL));
                    break;
                case MSG_DIALOG_SIXTY:
                    mDialogManager.upDateVoiceLevel(msg.arg1, msg.arg2);
                    // arg2 reaches 0 once mTime passes 59 (60 - 59.2 truncates to 0), so the take
                    // is finished and reported without a release; reset then stops the level
                    // thread by clearing isRecording.
                    if (msg.arg2 == 0) {
                        mDialogManager.dismissDialog();
                        mAudioManager.release();
                        mListener.onFinish(mTime + 1, mAudioManager.getCurrentFilePath());

                        reset();
                    }
                    break;
                case MSG_DIALOG_DISMISS:
                    mDialogManager.dismissDialog();
                    break;
            }
        }
    };

    @Override
    public void wellPrepared() {
        // Flag in shared preferences, true when absent: the first prepared callback with it set
        // stores false and cancels that recording, so no dialog or thread starts; later callbacks
        // go ahead.
        Boolean recored = (Boolean) SharedPreferencesUtils.getParam(mContext, "recored", true);
        if (recored) {
            SharedPreferencesUtils.setParam(mContext, "recored", false);
            mAudioManager.cancel();
        } else {
            handler.sendEmptyMessage(MSG_AUDIO_PREPARED);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press only changes the button's look; recording starts when prepareRecord is
                // called.
                changeState(STATE_RECORDER);
                break;
            case MotionEvent.ACTION_MOVE:
                // 已经开始录音 根据x y 的坐标,判断是否想要取消
                if (isRecording) {
                    // 根据x, y的坐标判断是否想要取消
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDER);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // A release with no prepareRecord since the last reset just restores the normal
                // look.
                if (!mReady) {
                    reset();
                    return super.onTouchEvent(event);
                }
                // Under 1 s (five level passes) or never prepared: the take is dropped and the
                // too-short hint stays 1300 ms until MSG_DIALOG_DISMISS closes it.
                if (!isRecording || mTime < 1.0f) {
                    mDialogManager.tooShort();
                    mAudioManager.cancel();
                    handler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);// 延迟关闭
                } else if (mCurState == STATE_RECORDER) {// 正常录制结束
                    mDialogManager.dismissDialog();
                    mAudioManager.release();
                    // Reported length is mTime + 1, e.g. a release at mTime 3.4 reports 4.4 s.
                    mListener.onFinish(mTime + 1, mAudioManager.getCurrentFilePath());// 回调应用的方法
                } else if (mCurState == STATE_WANT_TO_CANCEL) {
                    mDialogManager.dismissDialog();
                    mAudioManager.cancel();
                }
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, such as a parent taking the touch, discards the take like a
                // drag-out does.
                Log.i("sssss","取消动画2");
                mDialogManager.dismissDialog();
                mAudioManager.cancel();
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 恢复状态及标识位
     */
    private void reset() {
        // Clearing isRecording ends the level thread's loop at its next check.
        isRecording = false;
        mReady = false;
        mTime = 0;
        changeState(STATE_NORMAL);
    }

    private boolean wantToCancel(int x, int y) {
        // Any point left or right of the button cancels; with a height of 100, y from -50 to 150
        // still keeps recording.
        if (x < 0 || x > getWidth()) {// 判断是否在左边右边
            return true;
        }
        // 判断是否在上边和下边
        if (y < -DISTANCE_Y_CANCLE || y > getHeight() + DISTANCE_Y_CANCLE) {
            return true;
        }
        return false;
    }


    private void changeState(int stateRecorder) {
        // Repeated moves within one zone do nothing, so background, text and dialog change only on
        // a real state change.
        if (mCurState != stateRecorder) {
            mCurState = stateRecorder;
            switch (stateRecorder) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.btn_shape_normal);
                    setText("按住说话");
                    break;
                case STATE_RECORDER:
                    setBackgroundResource(R.drawable.btn_shape_passed);
                    setText("松开结束");
                    // The dialog's recording view is shown only once recording has begun.
                    if (isRecording) {
                        mDialogManager.recording();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.drawable.btn_shape_passed);
                    setText("松开手指，取消发送");
                    mDialogManager.wantToCancel();
                    break;
            }
        }
    }

    // 录音完成后的回调
    public interface OnAudioFinishRecorderListener {
        void onStartRecord();

        void onFinish(float second, String filePath);
    }

    private OnAudioFinishRecorderListener mListener;

    public void setOnAudioFinishRecorderListener(
            OnAudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public void bufferWrited(int time) {

    }
}
