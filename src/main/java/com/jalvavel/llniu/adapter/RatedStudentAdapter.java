/*
 * Binds student evaluations to rows showing course, star rating, content and time, and reuses rows
 * through a ViewHolder kept in each row's tag. setDatas replaces the whole list while addDatas
 * appends, so a caller can load a first page and then add further pages.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalvavel.llniu.beans.StudentEvaInfo;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生评价：课程、星级、评价内容、时间
 */
public class RatedStudentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<StudentEvaInfo> mDatas = new ArrayList<StudentEvaInfo>();

    public RatedStudentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the entries into the adapter's own list, so the caller may reuse or clear its list
     * afterwards.
     */
    public void setDatas(List<StudentEvaInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows without clearing, so passing the same list twice shows those
     * items twice.
     */
    public void addDatas(List<StudentEvaInfo> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public StudentEvaInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The four child views are looked up only when a row is first inflated; recycled rows get
        // them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_student_eva, parent, false);
            holder.course = (TextView) convertView.findViewById(R.id.item_student_eva_course);
            holder.star = (RatingBar) convertView.findViewById(R.id.item_student_eva_star);
            holder.content = (TextView) convertView.findViewById(R.id.item_student_eva_content);
            holder.time = (TextView) convertView.findViewById(R.id.item_student_eva_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StudentEvaInfo info = mDatas.get(position);
        holder.course.setText(info.getCourse_name());
        // The star value arrives as a string, so "4" becomes 4.0 stars; a value that is not a
        // number makes parseFloat throw NumberFormatException.
        holder.star.setRating(Float.parseFloat(info.getUser_evaluate_star()));
        // The content text goes through Utils.getBase64 before it is shown.
        holder.content.setText(Utils.getBase64(info.getUser_evaluate_content()));
        holder.time.setText(info.getUser_evaluate_time());
        return convertView;
    }

    private class ViewHolder {
        TextView course;
        RatingBar star;
        TextView content;
        TextView time;
    }
}
