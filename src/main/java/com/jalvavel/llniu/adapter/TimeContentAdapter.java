/*
 * Base for two-line lists. Subclasses only state how to read a time string and a content string
 * from a bean, and getView inflates item_time_content and writes those two strings into it.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavel.llniu.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间和内容两行的列表；保存传入列表的副本
 */
abstract class TimeContentAdapter<T> extends BaseAdapter {

    private LayoutInflater inflater;
    private List<T> mDatas = new ArrayList<>();

    TimeContentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Called once per row bind, together with content, to get the text to show.
     */
    abstract String time(T bean);

    abstract String content(T bean);

    public void setDatas(List<T> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when none can be reused; the two TextViews are found again on
        // each bind because no holder is kept.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_time_content, parent, false);
        }
        T bean = mDatas.get(position);
        ((TextView) convertView.findViewById(R.id.item_time)).setText(time(bean));
        ((TextView) convertView.findViewById(R.id.item_content)).setText(content(bean));
        return convertView;
    }
}
