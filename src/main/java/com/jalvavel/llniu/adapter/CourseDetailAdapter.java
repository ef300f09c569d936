/*
 * Lists course records, one row per CourseDetailInfo.RecordlistBean, showing the course name, the
 * length with a 课时 unit suffix and the begin time. Data is replaced or appended through setDatas
 * and addDatas. getView reuses rows through a ViewHolder kept in each row's tag.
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

/**
 * 课程列表
 */
public class CourseDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CourseDetailInfo.RecordlistBean> mDatas;

    public CourseDetailAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.mDatas = new ArrayList<CourseDetailInfo.RecordlistBean>();
    }

    /**
     * Clears before copying, so the adapter never holds the caller's list and an empty input
     * empties the view.
     */
    public void setDatas(List<CourseDetailInfo.RecordlistBean> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows and refreshes the list.
     */
    public void addDatas(List<CourseDetailInfo.RecordlistBean> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public CourseDetailInfo.RecordlistBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position stands in as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflate and cache child views only when there is no row to recycle.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_curse_detail, parent, false);
            holder.className = (TextView) convertView.findViewById(R.id.item_curse_detail_name);
            //课时数
            holder.hour = (TextView) convertView.findViewById(R.id.item_curse_detail_hour);
            holder.hours = (TextView) convertView.findViewById(R.id.item_curse_detail_hours);
            //日期
            holder.data = (TextView) convertView.findViewById(R.id.item_curse_detail_data);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CourseDetailInfo.RecordlistBean bean = mDatas.get(position);

        if (bean != null) {
            holder.className.setText(bean.getCourse_name());
            // The time length is shown as stored, followed by the 课时 unit.
            holder.hour.setText(bean.getTime_length()+"课时");
            // The second hours field is hidden on every bind, so only the single hour label shows.
            holder.hours.setVisibility(View.GONE );
            holder.data.setText(bean.getBegin_time());
        }
        return convertView;
    }

    /**
     * 计算课程开始时间和结束时间
     *
     * @param begin  开始时间
     * @param length 课程时长
     * @return 日期和时间段
     */
    private String[] getCourseData(String begin, String length) {
        String[] date = new String[2];
        // The length is a whole number of hours added to the begin hour; a non-integer string
        // throws NumberFormatException.
        int lengths = Integer.parseInt(length);
        // begin must hold a date part and a time part split by a space, with the time written as
        // hour:minute.
        String[] beginDate = begin.split(" ");
        String[] beginData = beginDate[1].split(":");
        // Example: begin "day 09:30" with length "2" gives hour 9 + 2 = 11, so end is "11:30" and
        // the result is ["day", "09:30-11:30"]. The new hour is not zero-padded.
        String end = (Integer.parseInt(beginData[0]) + lengths) + ":" + beginData[1];
        date[1] = beginDate[1] + "-" + end;
        date[0] = beginDate[0];
        return date;
    }

    private class ViewHolder {
        TextView className;
        TextView hour;
        TextView hours;
        TextView data;
    }
}
