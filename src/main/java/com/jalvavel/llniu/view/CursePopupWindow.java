/*
 * Shows a full-screen drop-down list of strings under an anchor view and reports the tapped row.
 * The constructor sizes the window to the screen, makes it focusable and closes it on outside
 * touches or taps on the transparent area of its layout. initView binds the list to an adapter
 * over the caller's list, and initEvent sends item clicks to the listener. The index in selected
 * is shared with the adapter, which highlights that row; -1 means none.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvavel.llniu.teacher.R;

import java.util.List;

/**
 * 可以用于自定义的选项dialog
 * 或者导入xml 控制
 */
public class CursePopupWindow extends PopupWindow {
    /**
     * Screen width and height in pixels, filled by callWidthAndHeight before setWidth and
     * setHeight use them.
     */
    private int mWidth;
    private int mHeight;
    private View contentView;
    private ListView mListView;
    private List<String> mDatas;
    private ListDirAdapter adapter;
    private OnCurseSelectedListener onCurseSelectedListener;
    private View transparent;

    public void setOnCurseSelectedListener(OnCurseSelectedListener onCurseSelectedListener) {
        this.onCurseSelectedListener = onCurseSelectedListener;
    }

    public CursePopupWindow(Context context, List<String> mDatas) {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_curse, null);
        this.mDatas = mDatas;
        callWidthAndHeight(context);

        setContentView(contentView);
        setWidth(mWidth);
        setHeight(mHeight);

        setFocusable(true);

        setTouchable(true);

        setOutsideTouchable(true);
        // Some platform versions only dismiss a PopupWindow on outside touches when it has a
        // background, hence the empty drawable.
        setBackgroundDrawable(new BitmapDrawable());

        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the window close it and are consumed; all others go on to the
                // content.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    dismiss();

                    return true;
                }
                return false;
            }
        });

        initView(context);

        initEvent();
    }

    /**
     * Row to highlight; it is kept across dismissals, so reopening shows the last choice.
     */
    private int selected = -1;

    private void initView(Context context) {
        mListView = (ListView) contentView.findViewById(R.id.id_popup_curse_list);
        adapter = new ListDirAdapter(context, mDatas);
        mListView.setAdapter(adapter);
        transparent = contentView.findViewById(R.id.id_transparent);
        transparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The listener gets the position and the string at that position in the list given
                // to the constructor.
                if (onCurseSelectedListener != null) {
                    onCurseSelectedListener.onSelected(position, mDatas.get(position));
                }

                // The redraw requested here runs on a later layout pass, after selected is updated
                // below, so the new row is the one highlighted.
                adapter.notifyDataSetChanged();
                selected = position;
            }
        });
    }

    private class ListDirAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        public ListDirAdapter(Context context, List<String> objects) {
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_open_curse, parent,
                        false);
                holder.mSelected = (ImageView) convertView
                        .findViewById(R.id.item_open_curse_selected);
                holder.item = (LinearLayout) convertView
                        .findViewById(R.id.item_open_curse_item);
                holder.mName = (TextView) convertView
                        .findViewById(R.id.item_open_curse_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled, so a view highlighted for another position is cleared first and
            // highlighted again only if this position is selected.
            if (holder.mSelected.getVisibility() == View.VISIBLE) {
                holder.mSelected.setVisibility(View.GONE);
                holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            if (selected == position) {
                holder.mSelected.setVisibility(View.VISIBLE);
                holder.item.setBackgroundColor(Color.parseColor("#f0f9fe"));
            }
            holder.mName.setText(mDatas.get(position));
            return convertView;
        }

        private class ViewHolder {
            ImageView mSelected;
            LinearLayout item;
            TextView mName;
        }
    }

    public interface OnCurseSelectedListener {
        void onSelected(int position, String name);
    }

    /**
     * 弹出列表
     */
    public void showPopupWindow(View v) {
        // Does nothing while showing; otherwise the list replays its layout animation and scrolls
        // back to the first row.
        if (!isShowing()) {
            this.showAsDropDown(v);
            mListView.startLayoutAnimation();
            mListView.setSelection(0);
        }
    }

    /**
     * 获得屏幕宽高
     *
     * @param context
     */
    private void callWidthAndHeight(Context context) {
        // Full size of the default display, so the popup covers the screen below the anchor rather
        // than wrapping its list.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mWidth = outMetrics.widthPixels;
        mHeight = outMetrics.heightPixels;

    }
}
