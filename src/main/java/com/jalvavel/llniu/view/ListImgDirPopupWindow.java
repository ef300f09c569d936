/*
 * Shows a popup listing image folders, each row with the folder's first image, its name and its
 * image count, and reports the tapped folder to a listener. The adapter and the click handler read
 * the same folders list, so a row's position maps straight to the bean passed to onSelected. The
 * listener can be set after construction, because the click handler reads mListener only at tap
 * time.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvavel.llniu.beans.FolderBean;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.ImageLoader;

import java.util.List;

/**
 * 图片文件夹列表：第一张图片、文件夹名、图片数，点击选择文件夹
 */
public class ListImgDirPopupWindow extends PopupWindow {

    private OnDirSelectedListener mListener;

    public ListImgDirPopupWindow(Context context, final List<FolderBean> folders) {
        // The height is 70% of the screen; e.g. a screen 1920 px high gives 1920*7/10 = 1344 px.
        super(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDisplayMetrics().heightPixels * 7 / 10);
        final LayoutInflater inflater = LayoutInflater.from(context);
        ListView list = new ListView(context);
        // Resource id 0 is never used, because getView below inflates its own row layout.
        list.setAdapter(new ArrayAdapter<FolderBean>(context, 0, folders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_popup_dir, parent, false);
                }
                FolderBean bean = getItem(position);
                ImageView image = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
                // Rows are reused, so the placeholder clears the previous folder's image before
                // the new one loads.
                image.setImageResource(R.drawable.default_1);
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(bean.getFirstImgPath(), image);
                ((TextView) convertView.findViewById(R.id.id_dir_item_name)).setText(bean.getName());
                ((TextView) convertView.findViewById(R.id.id_dir_item_count)).setText(bean.getCount() + "张");
                return convertView;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onSelected(folders.get(position));
                }
            }
        });
        setContentView(list);
        setFocusable(true);
        // Outside touches together with the background drawable let a tap outside close the popup.
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    public void setOnDirSelectedListener(OnDirSelectedListener listener) {
        mListener = listener;
    }

    public interface OnDirSelectedListener {
        void onSelected(FolderBean folderBean);
    }
}
