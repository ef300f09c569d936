/*
 * Lists a teacher's courses, one row per TeacherClassInfo.ListBean. Each row shows the course
 * name, the student's name after a 学生： label, and a course picture fetched by the xUtils image
 * loader. Rows are recycled through a ViewHolder stored in the row tag. setDatas replaces the list
 * and addDatas extends it.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.beans.TeacherClassInfo;
import com.jalvavel.llniu.teacher.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * ListView 课程管理
 */

public class CurseManagementAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Adapter-owned list; callers' lists are copied into it, never kept.
     */
    private List<TeacherClassInfo.ListBean> mDatas;


    public CurseManagementAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);

        this.mDatas = new ArrayList<TeacherClassInfo.ListBean>();

        // Picture options: memory cache on, default_1 while loading and on failure, and
        // CENTER_CROP so the picture fills its view.
        this.mImageOptions = new ImageOptions.Builder()
                //是否要使用内存缓存
                .setUseMemCache(true)
                //动态的占位pic
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .build();
    }

    /**
     * Clears and refills, so an empty input leaves an empty list.
     */
    public void setDatas(List<TeacherClassInfo.ListBean> data) {

        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends without removing duplicates, then refreshes.
     */
    public void addDatas(List<TeacherClassInfo.ListBean> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public TeacherClassInfo.ListBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are inflated only when none can be recycled; otherwise the cached holder comes from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_myself_course_management, parent, false);
            holder.className = (TextView) convertView.findViewById(R.id.item_myself_course_management_class_name);
            holder.studentName = (TextView) convertView.findViewById(R.id.item_myself_course_management_student_name);
            holder.img = (ImageView) convertView.findViewById(R.id.item_myself_course_management_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TeacherClassInfo.ListBean bean = mDatas.get(position);
        if (bean != null) {
            holder.className.setText(bean.getCourse_name());
            // The student name is prefixed with the 学生： label.
            holder.studentName.setText("学生：" + bean.getUser_name());
            // The course image path is relative and is prefixed with the fixed host to form the
            // URL loaded into this row's image view.
            x.image().bind(holder.img, "http://app.example/" + bean.getCourse_image(), mImageOptions);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView className;
        TextView studentName;
        ImageView img;
    }

    /**
     * One option set shared by every row, built in the constructor.
     */
    private ImageOptions mImageOptions;
}
