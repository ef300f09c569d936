/*
 * Shows teaching-feature tags, each a TextView whose look depends on whether has equals 1;
 * setDatas swaps in the list and redraws.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavel.llniu.beans.TeachingCharacteristicsBean;
import com.jalvavel.llniu.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学特点标签，已选的标签高亮
 */
public class TeachingCharacteristicsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<TeachingCharacteristicsBean> mDatas = new ArrayList<>();

    public TeachingCharacteristicsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<TeachingCharacteristicsBean> data) {
        // Holds the caller's list itself, so changing has on a bean and calling
        // notifyDataSetChanged is enough to restyle that tag.
        mDatas = data;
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
        // The item_teach_charac layout's root must be a TextView, since rows are cast to one
        // directly.
        TextView tag = (TextView) (convertView == null ? inflater.inflate(R.layout.item_teach_charac, parent, false) : convertView);
        TeachingCharacteristicsBean bean = mDatas.get(position);
        boolean selected = bean.getHas() == 1;
        tag.setText(bean.getFeature_name());
        // The activated state lets the row's drawable pick its selected look; the text is white
        // when selected and #555555 otherwise, so has 0 gives grey text.
        tag.setActivated(selected);
        tag.setTextColor(selected ? Color.WHITE : Color.parseColor("#555555"));
        return tag;
    }
}
