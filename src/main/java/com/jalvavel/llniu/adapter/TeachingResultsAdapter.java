package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavel.llniu.beans.TeachingResultsBean;
import com.jalvavel.llniu.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学成果：时间和内容；保存传入列表的副本
 */
public class TeachingResultsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<TeachingResultsBean> mDatas = new ArrayList<>();

    public TeachingResultsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<TeachingResultsBean> data) {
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_time_content, parent, false);
        }
        TeachingResultsBean bean = mDatas.get(position);
        ((TextView) convertView.findViewById(R.id.item_time)).setText(bean.getResult_day());
        ((TextView) convertView.findViewById(R.id.item_content)).setText(bean.getResult_content());
        return convertView;
    }
}
