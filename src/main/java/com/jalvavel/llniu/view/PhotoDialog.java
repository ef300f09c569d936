/*
 * Shows a dialog with a title and one tappable row per string, and reports the tapped row's index
 * to a listener. Each call first dismisses any dialog this instance showed before, so one instance
 * holds at most one open dialog. A tap does not close the dialog; the caller decides when to call
 * dismissDialog.
 */
package com.jalvavel.llniu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavel.llniu.teacher.R;

import java.util.List;

/**
 * 选项对话框：标题加一行一个选项，点击回调选项的序号
 */
public class PhotoDialog {
    private Context mContext;
    private Dialog mDialog;
    private OnDialogItemListener mListener;

    public PhotoDialog(Context context) {
        mContext = context;
    }

    public void setOnDialogItemListener(OnDialogItemListener listener) {
        mListener = listener;
    }

    public void showRecordingDialog(String title, List<String> items) {
        dismissDialog();
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_photo, null);
        ((TextView) v.findViewById(R.id.dialog_photo_title)).setText(title);
        // Rows are added in list order, so a row's index equals its position in items.
        LinearLayout list = (LinearLayout) v.findViewById(R.id.dialog_photo_items);
        for (int i = 0; i < items.size(); i++) {
            TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_dialog_photo, list, false);
            item.setText(items.get(i));
            // A final copy lets each click handler keep its own row index; e.g. the third row
            // reports 2.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });
            list.addView(item);
        }
        mDialog = new Dialog(mContext, R.style.MyDialogStyle);
        mDialog.setContentView(v);
        mDialog.show();
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Clearing the reference here as well makes repeated calls harmless.
        mDialog = null;
    }

    public interface OnDialogItemListener {
        void onItemClick(int position);
    }
}
