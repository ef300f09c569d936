/*
 * Lists rated records, one row each, showing course name, user name and a circular avatar. The
 * avatar is loaded over the network through xUtils. setDatas or addDatas fill the list and trigger
 * a redraw. getView builds a holder for each new row and reuses it through the row's tag. A single
 * ImageOptions built in the constructor is shared by every avatar load.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavel.llniu.beans.RatedInfo;
import com.jalvavel.llniu.teacher.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/*
 *待获得评价列表适配器
 */
public class RatedAdapter extends BaseAdapter {
    //attributes

    private LayoutInflater inflater;
    private List<RatedInfo>mDatas;
    //所有图片的方式
    private ImageOptions mImageOptions;

    /**
     * Builds the image options once, so every row gets circular, center-cropped avatars from the
     * memory cache, with default_0 shown both while loading and on failure.
     */
    public RatedAdapter( Context context) {

        this.inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
        //所有图片的配置
        mImageOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_0)
                .setLoadingDrawableId(R.drawable.default_0)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .build();
    }
    /**
     * Clears the list and refills it from the argument; a null argument throws from addAll after
     * the list has already been cleared.
     */
    public void setDatas(List<RatedInfo> data){
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }
    /**
     * Appends without clearing, for loading further pages after the first.
     */
    public void addDatas(List<RatedInfo> data){
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public RatedInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows get their views looked up; recycled rows reuse the holder stored in their
        // tag.
        if( convertView == null ) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_myself_rated, parent, false);
            holder.className = (TextView) convertView.findViewById(R.id.item_myself_rated_class_name);
            holder.studentName = (TextView) convertView.findViewById(R.id.item_myself_rated_student_name);
            holder.img = (ImageView) convertView.findViewById(R.id.item_myself_rated_img);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        RatedInfo bean = mDatas.get(position);
        // A null bean leaves a recycled row showing the previous record's text and image.
        if(bean!=null){
            holder.className.setText(bean.getCourse_name());
            holder.studentName.setText(bean.getUser_name());
            // The bean holds only a path, which is appended to the fixed host to form the URL.
            // bind loads into the holder's view using the shared options.
            x.image().bind(holder.img,"http://app.llniu.com/"+bean.getHead_image(),mImageOptions);
        }
        return convertView;
    }
    private class ViewHolder{
        TextView className;
        TextView studentName;
        ImageView img;
    }
}
