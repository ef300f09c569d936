/*
 * Backs a picture picker grid. Each cell shows one local image path loaded through ImageLoader,
 * and a tap toggles that path in the static mImgSelect set. Selection is capped at
 * Constants.imageNums; a tap beyond the cap calls ToastInterface.showToast instead. Because
 * mImgSelect is public and static, the chosen paths are shared by every instance and outlive the
 * adapter.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.ImageLoader;
import com.jalvavel.llniu.video.Constants;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 图片适配器
 */
public class ImageAdapter extends BaseAdapter {

    private String mDirPath;
    private List<String> mImgPaths;
    private LayoutInflater inflater;
    /**
     * Screen width in pixels, read once in the constructor; each cell's image is capped at a third
     * of it.
     */
    private int screenWidth;
    //已选图片
    public static Set<String> mImgSelect = new HashSet<String>();

    private ToastInterface mListener;


    public void setToastInterface(ToastInterface mListener) {
        this.mListener = mListener;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it appear after
     * notifyDataSetChanged.
     */
    public ImageAdapter(Context context, List<String> mDatas, String dirPath) {
        this.mImgPaths = mDatas;
        this.mDirPath = dirPath;
        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
    }

    @Override
    public int getCount() {
        return mImgPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mImgPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_gridview, parent, false);
            holder.mImg = (ImageView) convertView.findViewById(R.id.id_item_image);
            holder.selected = (ImageView) convertView.findViewById(R.id.id_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset the cell to unselected with a placeholder before loading, because a recycled cell
        // still shows the previous image and selection mark; the selected look is reapplied below
        // when this path is in the set.
        holder.selected.setVisibility(View.GONE);
        holder.mImg.setImageResource(R.drawable.default_1);
        holder.mImg.setColorFilter(null);
        // Caps the image at one third of the screen width, e.g. 360 px on a 1080 px screen.
        holder.mImg.setMaxWidth(screenWidth / 3);

        // Loads the file at this path into the cell; the loader is fetched with the same arguments
        // on every bind.
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(mImgPaths.get(position), holder.mImg);
        final String filePath = mImgPaths.get(position);
        holder.mImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on a selected path unselects it and clears both the tint and the mark.
                if (mImgSelect.contains(filePath)) {
                    mImgSelect.remove(filePath);
                    holder.mImg.setColorFilter(null);
                    holder.selected.setVisibility(View.GONE);
                } else {
                    // The cap blocks new additions: with imageNums at 9 and 9 paths chosen, the
                    // tap only calls showToast, and only if a listener is set.
                    if (mImgSelect.size() >= Constants.imageNums) {
                        if (mListener != null) {
                            mListener.showToast();
                        }
                    } else {
                        mImgSelect.add(filePath);
                        // Tint the image with a translucent dark filter and show the selected
                        // mark.
                        holder.mImg.setColorFilter(Color.parseColor("#77000000"));
                        holder.selected.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Restores the selected look for a path picked earlier, since the reset above cleared it.
        if (mImgSelect.contains(filePath)) {
            holder.mImg.setColorFilter(Color.parseColor("#77000000"));
            holder.selected.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView mImg;
        ImageView selected;
    }


    /**
     * Callback for a tap past the selection cap; the adapter shows no message itself.
     */
    public interface ToastInterface {
        void showToast();

    }
}
