/*
 * Records video through a VideoRecordView and returns the file's absolute path to the caller as
 * the "video" extra with RESULT_OK. The "time" extra, in seconds, sets the record view's maximum
 * to one second more, in milliseconds, and its minimum to 30% of that maximum; the progress view
 * uses the same figures. Recording starts from the Start button or a press in onTouch, and End
 * unlocks 18 seconds after Start. Takes shorter than the minimum are rejected in onRecordFinish;
 * longer ones reveal the next-step button.
 */
package com.jalvavel.llniu.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.view.RecordProgressView;
import com.jalvavel.llniu.view.VideoRecordView;

import java.io.File;

public class VideoRecoderActivity extends BaseActivity implements View.OnTouchListener, VideoRecordView.OnRecordListener {

    private VideoRecordView mRecordView;
    private TextView mStartBtn;
    private TextView mEndBtn;
    private RecordProgressView mProgressView;
    private View mNextStepBtn;

    /**
     * Length in seconds: 60 when the intent has no extras, and 0 when there are extras without a
     * "time" key.
     */
    private int mRecordTime;

    /**
     * Any message enables End and sets its stop label; onEventClick posts message 0 when recording
     * starts, and onPause removes it.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override

        public boolean handleMessage(Message msg) {
            mEndBtn.setEnabled(true);
            mEndBtn.setText("停止拍摄");
            return false;
        }

    });

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_video_record);
    }

    @Override
    protected void doLogicBeforeInitView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mRecordTime = bundle.getInt("time");
        } else {
            mRecordTime = 60;
        }
    }

    @Override
    protected void initView() {
        showProgressDialog("初始化录制控件...");
        mRecordView = (VideoRecordView) findViewById(R.id.movieRecorderView);
        mStartBtn = (TextView) findViewById(R.id.startBtn);
        mEndBtn = (TextView) findViewById(R.id.endBtn);
        mStartBtn.setOnClickListener(this);
        mEndBtn.setOnClickListener(this);
        mRecordView.setOnRecordListener(this);

        // With the default 60 seconds this gives a maximum of 61000 and a minimum of 61000*3/10 =
        // 18300.
        mRecordView.setRecordMaxTime((mRecordTime + 1) * 1000);
        mRecordView.setRecordMinTime((mRecordTime + 1) * 1000 * 3 / 10);

        mProgressView = (RecordProgressView) findViewById(R.id.progressView);
        // The progress bar flickers while idle; each start of recording stops the flicker.
        mProgressView.startFlickr();
        mProgressView.setMax(mRecordView.getRecordMaxTime());
        mProgressView.setMinProgress(mRecordView.getRecordMaxTime() * 3 / 10);
        mNextStepBtn = findViewById(R.id.nextStepBtn);
        mNextStepBtn.setOnClickListener(this);

    }

    @Override
    protected void doLogicAfterInitView() {
        // Closes the dialog opened at the start of initView.
        dismissProgressDialog();
    }

    /**
     * A take under the record view's minimum resets the progress bar to 0 and restarts the idle
     * flicker; any other take shows the next-step button.
     */
    @Override
    public void onRecordFinish(File recordFile, int passTime) {
        Log.i("time", "passTime=" + passTime + ";RecordMinTime=" + mRecordView.getRecordMinTime());
        if (passTime < mRecordView.getRecordMinTime()) {
            Log.i("time", "timeToShort");
            Toast.makeText(this, "录制时间太短！", Toast.LENGTH_SHORT).show();
            mProgressView.startFlickr();
            mProgressView.setProgress(0);
        } else {
            showNextStep();
        }

    }

    @Override
    public void onRecording(int max, int progress) {
        mProgressView.setProgress(progress);

    }

    /**
     * Press starts and release or cancel stops, as a hold-to-record gesture; returning false lets
     * the event go on to other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mProgressView.stopFlickr();
                mRecordView.record();
                hideNextStep();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mRecordView.stop();
                break;
        }
        return false;
    }

    /**
     * Returns the buttons to their idle layout and resets End's label to its recording text for
     * the next take.
     */
    private void showNextStep() {
        mNextStepBtn.setVisibility(View.VISIBLE);
        mStartBtn.setVisibility(View.VISIBLE);
        mEndBtn.setVisibility(View.GONE);
        mEndBtn.setText("录制中");
    }

    private void hideNextStep() {
        mNextStepBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onEventClick(View v) {
        // Hands the recorded file's absolute path back under the "video" key with RESULT_OK and
        // closes the screen.
        if (v == mNextStepBtn) {
            File recordFile = mRecordView.getRecordFile();

            Intent resultIntent = new Intent();
            resultIntent.putExtra("video", recordFile.getAbsolutePath());
            setResult(RESULT_OK, resultIntent);
            finish();

        } else if (v == mStartBtn) {

            // End stays disabled until the handler message fires 18000 ms later.
            mProgressView.stopFlickr();
            mRecordView.record();
            hideNextStep();
            mStartBtn.setVisibility(View.GONE);
            mEndBtn.setVisibility(View.VISIBLE);
            mEndBtn.setEnabled(false);
            handler.sendEmptyMessageDelayed(0, 18000);

        } else if (v == mEndBtn) {
            // Stopping puts the Start button back in place of End.
            mRecordView.stop();

            mStartBtn.setVisibility(View.VISIBLE);
            mEndBtn.setVisibility(View.GONE);

        }
    }

    @Override
    public void onBackPressed() {
        // Asks the record view to delete its file before leaving without a result.
        mRecordView.deleteFile();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops recording when paused and resets the buttons, so Start is shown on return. The
        // pending unlock of End belongs to that recording and goes with it.
        mRecordView.stop();
        handler.removeMessages(0);

        mStartBtn.setVisibility(View.VISIBLE);
        mEndBtn.setVisibility(View.GONE);
    }
}
