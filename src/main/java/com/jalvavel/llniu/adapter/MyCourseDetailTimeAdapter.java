/*
 * Shows a course's class schedule, one row per ClasslistBean, with its weekday label, start time
 * and number of class hours. setDatas replaces the data and addDatas appends to it. getView binds
 * each item into a recycled row through a ViewHolder, converting the day index with getWeek and
 * suffixing the hour count.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavel.llniu.beans.CourseDetailInfo;
import com.jalvavel.llniu.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class MyCourseDetailTimeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CourseDetailInfo.ClasslistBean> mDatas;
  private UpdateListener mListener;

    public void setmListener(UpdateListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Callback shape for passing a single schedule entry back to a caller through setmListener.
     */
    public interface UpdateListener{
        void update(CourseDetailInfo.ClasslistBean classlistBean);
    }

    public MyCourseDetailTimeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    /**
     * Clears the list, copies in the new entries and redraws.
     */
    public void setDatas(List<CourseDetailInfo.ClasslistBean> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing entries and redraws.
     */
    public void addDatas(List<CourseDetailInfo.ClasslistBean> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public CourseDetailInfo.ClasslistBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates once per new row and caches the three text views in the tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_curse_detail_class_time, parent, false);
            holder.week= (TextView) convertView.findViewById(R.id.item_curse_detail_class_time1);
            holder.beginTime= (TextView) convertView.findViewById(R.id.item_curse_detail_class_time2);
            holder.hours= (TextView) convertView.findViewById(R.id.item_curse_detail_class_time3);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Null entries are skipped, so that row's views keep their earlier text.
        final CourseDetailInfo.ClasslistBean bean = mDatas.get(position);

        if (bean!=null){
            // day_index is a string code, and getWeek turns it into a weekday label.
            holder.week.setText(getWeek(bean.getDay_index()));
            holder.beginTime.setText(bean.getBegin_time());
            // A fixed suffix is appended to the hour count, so "2" displays as "2课时".
            holder.hours.setText(bean.getInclude_hours()+"课时");
        }

        return convertView;

    }

    /**
     * Maps "0" to Sunday and "1" through "6" to Monday through Saturday. Any other string returns
     * the empty label. A null index throws NullPointerException, because a switch on a String
     * calls hashCode.
     */
    private String getWeek(String dayIndex) {
        String week = "";
        switch (dayIndex) {
            case "1":
                week = "每周一";
                break;
            case "2":
                week = "每周二";
                break;
            case "3":
                week = "每周三";
                break;
            case "4":
                week = "每周四";
                break;
            case "5":
                week = "每周五";
                break;
            case "6":
                week = "每周六";
                break;
            case "0":
                week = "每周日";
                break;
        }
        return week;
    }

    private class ViewHolder {
        TextView week,beginTime,hours;

    }


}
