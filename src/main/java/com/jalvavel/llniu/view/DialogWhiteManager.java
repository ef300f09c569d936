/*
 * Builds a white alert with a title, a message and two buttons around one inflated view, and shows
 * it in a dialog on demand. The layout methods hide parts or rename buttons on that view; the
 * changes last for the instance's life, as nothing shows those parts again. Either button closes
 * the dialog and then calls its own listener.
 */
package com.jalvavel.llniu.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.teacher.R;

public class DialogWhiteManager implements View.OnClickListener {
    private Context mContext;
    private Dialog mDialog;
    private View v;
    private TextView mTitle, mMsg, mTitleLine, mMsgLine, mNo, mYes, mLine;
    private OnOkClickListener mListener;
    private OnLeftClickListener mLeftListener;
    private LinearLayout mButtonLl;

    public void setmListener(OnOkClickListener listener) {
        mListener = listener;
    }

    public void setmLeftListener(OnLeftClickListener listener) {
        mLeftListener = listener;
    }

    public DialogWhiteManager(Context context) {
        this.mContext = context;
        initView(mContext);
    }

    private void initView(Context context) {
        v = LayoutInflater.from(context).inflate(R.layout.dialog_alert_white, null);
        mTitle = (TextView) v.findViewById(R.id.dialog_alert_white_title);
        mMsg = (TextView) v.findViewById(R.id.dialog_alert_white_msg);
        mNo = (TextView) v.findViewById(R.id.dialog_alert_white_no);
        mYes = (TextView) v.findViewById(R.id.dialog_alert_white_yes);
        mTitleLine = (TextView) v.findViewById(R.id.dialog_alert_white_title_line);
        mMsgLine = (TextView) v.findViewById(R.id.dialog_alert_white_msg_line);
        mLine = (TextView) v.findViewById(R.id.dialog_alert_white_botton_line);
        mButtonLl = (LinearLayout) v.findViewById(R.id.dialog_alert_white_botton_ll);
        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) mButtonLl.getLayoutParams();
        // The button row takes seven eighths of the width stored in BaseActivity, e.g. 1080 px
        // gives 945 px, so that width must be set before construction.
        llParams.width = BaseActivity.mWidth * 7 / 8;
        mButtonLl.setLayoutParams(llParams);
        mNo.setOnClickListener(this);
        mYes.setOnClickListener(this);
    }

    public void showLoadingDialog(String title, String msg) {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.MyDialogStyle);
            // The view outlives each Dialog, so it is detached from the previous one's window
            // before becoming the new content.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            mDialog.setContentView(v);
            mDialog.setCanceledOnTouchOutside(false);
        }
        // A second call while visible updates only the message; the title is kept.
        if (mDialog.isShowing()) {
            mMsg.setText(msg);
        } else {
            mTitle.setText(title);
            mMsg.setText(msg);
            mDialog.show();
        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Nulling the field makes the next show build a new Dialog around the same view,
            // which is first taken out of the old one.
            mDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs, so a listener may show it again.
        switch (v.getId()) {
            case R.id.dialog_alert_white_no:
                dismissDialog();
                if (mLeftListener != null) {
                    mLeftListener.isOk();
                }
                break;
            case R.id.dialog_alert_white_yes:
                dismissDialog();
                if (mListener != null) {
                    mListener.isOk();
                }
                break;
        }
    }

    public void setOneButton(String msg) {
        mLine.setVisibility(View.GONE);
        mNo.setVisibility(View.GONE);
        // An empty or null text keeps the layout's own label.
        if (!TextUtils.isEmpty(msg)) {
            mYes.setText(msg);
        }
    }

    /**
     * Hides title, message and their divider lines, leaving only the buttons; the left one stays
     * unless setOneButton hid it.
     */
    public void setOnlyButton(String msg) {
        mTitle.setVisibility(View.GONE);
        mMsg.setVisibility(View.GONE);
        mTitleLine.setVisibility(View.GONE);
        mMsgLine.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg)) {
            mYes.setText(msg);
        }
    }

    public void setOnlyButton(String msgLeft,String msgRight) {
        mTitle.setVisibility(View.GONE);
        mMsg.setVisibility(View.GONE);
        mTitleLine.setVisibility(View.GONE);
        mMsgLine.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msgLeft)) {
            mNo.setText(msgLeft);
        }
        if (!TextUtils.isEmpty(msgRight)) {
            mYes.setText(msgRight);
        }
    }

    /**
     * Keeps the message but drops the title and its line.
     */
    public void setNullTypeButton(String msg) {
        mTitle.setVisibility(View.GONE);
        mTitleLine.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg)) {
            mYes.setText(msg);
        }
    }

    public void setButton(String msgLeft, String msgRight) {
        // Both labels must be non-empty, or neither is applied.
        if (!TextUtils.isEmpty(msgLeft) && !TextUtils.isEmpty(msgRight)) {
            mNo.setText(msgLeft);
            mYes.setText(msgRight);
        }
    }

    /**
     * Listener for the right button; OnLeftClickListener serves the left one with the same method
     * name.
     */
    public interface OnOkClickListener {
        void isOk();
    }

    public interface OnLeftClickListener {
        void isOk();
    }
}
