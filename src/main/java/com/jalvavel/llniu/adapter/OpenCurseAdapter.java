/*
 * Lists courses by name and marks the ones whose getHas() is 1 with a tick and a tinted
 * background. Each bind also keeps Constants.selectedCurse in step with the item's flag. This
 * adapter therefore updates that shared collection only as rows are drawn, so courses never
 * scrolled into view are not added by it. setDatas replaces the data and addDatas appends to it.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavel.llniu.beans.OpenCurseInfo;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.video.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

public class OpenCurseAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<OpenCurseInfo.ClistBean> mDatas;
    private ImageOptions mImageOptions;

    public OpenCurseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    /**
     * Clears the list, copies in the new courses and redraws every row.
     */
    public void setDatas(List<OpenCurseInfo.ClistBean> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends the next page after the existing courses.
     */
    public void addDatas(List<OpenCurseInfo.ClistBean> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public OpenCurseInfo.ClistBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates once per new row and keeps the name, the container and the tick in a holder
        // stored as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_open_curse, parent, false);
            holder.className= (TextView) convertView.findViewById(R.id.item_open_curse_tv);
            holder.item= (LinearLayout) convertView.findViewById(R.id.item_open_curse_item);
            holder.selected= (ImageView) convertView.findViewById(R.id.item_open_curse_selected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches below set the tick, the colour and the shared collection.
        OpenCurseInfo.ClistBean bean= mDatas.get(position);
        holder.className.setText(bean.getCourse_name());
        // A selected course gets the tick, a light background and its `c_id` in
        // `Constants.selectedCurse`; any other course, on a recycled row too, loses all three.
        if (1==bean.getHas()){
            holder.selected.setVisibility(View.VISIBLE);
            holder.item.setBackgroundColor(Color.parseColor("#f0f9fe"));
            Constants.selectedCurse.add(bean.getC_id());
        } else {
            holder.selected.setVisibility(View.GONE);
            holder.item.setBackgroundColor(Color.parseColor("#ffffff"));
            Constants.selectedCurse.remove(bean.getC_id());
        }


        return convertView;

    }

    /**
     * Caches the three views of one inflated row so rebinding skips findViewById.
     */
    private class ViewHolder {

        TextView className;
        LinearLayout item;
        ImageView selected;
    }


}
