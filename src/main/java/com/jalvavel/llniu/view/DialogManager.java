/*
 * Shows the recording hint dialog and switches its content between four states: the volume bar
 * with the slide-up hint, the release-to-cancel hint, the too-short notice and a seconds-left
 * countdown. showRecordingDialog must come first. Every other call checks isShowing and does
 * nothing once the dialog is gone, and dismissDialog clears the reference so later updates stay
 * no-ops.
 */
package com.jalvavel.llniu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvavel.llniu.teacher.R;

/**
 * 录音时的提示框：音量、上滑取消、时间过短、最后10秒倒计时
 */
public class DialogManager {

    private Context mContext;
    private Dialog mDialog;
    private ProgressBar mLevel;
    private TextView mLabel;

    public DialogManager(Context context) {
        mContext = context;
    }

    public void showRecordingDialog() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_recorder, null);
        mLevel = (ProgressBar) v.findViewById(R.id.dialog_recorder_level);
        mLabel = (TextView) v.findViewById(R.id.dialog_recorder_label);
        mDialog = new Dialog(mContext, R.style.MyDialogStyle);
        mDialog.setContentView(v);
        mDialog.show();
        // Opens in the normal recording state with the volume bar visible.
        recording();
    }

    public void recording() {
        if (isShowing()) {
            mLevel.setVisibility(View.VISIBLE);
            mLabel.setText("手指上滑，取消发送");
        }
    }

    public void wantToCancel() {
        if (isShowing()) {
            // The volume bar is hidden in the cancel and too-short states and shown again only by
            // recording().
            mLevel.setVisibility(View.GONE);
            mLabel.setText("松开手指，取消发送");
        }
    }

    public void tooShort() {
        if (isShowing()) {
            mLevel.setVisibility(View.GONE);
            mLabel.setText("录音时间过短");
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * 音量等级 1-7
     */
    public void upDateVoiceLevel(int level) {
        if (isShowing()) {
            mLevel.setProgress(level);
        }
    }

    public void upDateVoiceLevel(int level, int secondsLeft) {
        if (isShowing()) {
            mLevel.setProgress(level);
            // Replaces the slide-up hint with a countdown; e.g. secondsLeft 3 reads "还可以说3秒".
            mLabel.setText("还可以说" + secondsLeft + "秒");
        }
    }

    private boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
