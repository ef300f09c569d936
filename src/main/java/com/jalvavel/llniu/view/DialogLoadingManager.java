/*
 * Shows one modal loading dialog with a message and an optional progress spinner, built on first
 * use and rebuilt after each dismissal.
 */
package com.jalvavel.llniu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvavel.llniu.teacher.R;

public class DialogLoadingManager {
    private Context mContext;
    private Dialog mDialog;
    private TextView mMsg;
    private ProgressBar mProgress;

    public DialogLoadingManager(Context context) {
        this.mContext = context;
    }


    public void showLoadingDialog(String msg, boolean progress) {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.MyDialogStyle);
            View v = LayoutInflater.from(mContext).inflate(R.layout.translate_dialog, null);
            mDialog.setContentView(v);
            mDialog.setCanceledOnTouchOutside(false);
            mProgress = (ProgressBar) v.findViewById(R.id.dialog_progress);
            mMsg = (TextView) v.findViewById(R.id.dialog_msg);
        }
        // While the dialog shows, only the text changes; the progress flag is ignored until it is
        // shown again.
        if (mDialog.isShowing()) {
            mMsg.setText(msg);
        } else {
            if (progress) {
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mProgress.setVisibility(View.GONE);
            }
            mMsg.setText(msg);
            if (!mDialog.isShowing())
                mDialog.show();
        }


    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Dropping the dialog makes the next show inflate a fresh layout.
            mDialog = null;
        }
    }

    /**
     * Builds the dialog without showing it and makes it non-cancelable, so a following
     * showLoadingDialog reuses it and the back key cannot close it.
     */
    public void dialogGravity() {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.MyDialogStyle);
            View v = LayoutInflater.from(mContext).inflate(R.layout.translate_dialog, null);
            mDialog.setContentView(v);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mProgress = (ProgressBar) v.findViewById(R.id.dialog_progress);
            mMsg = (TextView) v.findViewById(R.id.dialog_msg);
        }
    }
}
