/*
 * Backs a grid of the user's own images and videos that ends in an add cell, with a delete mode
 * for images. The sentinel here is an empty IlistBean, so it shares the image view type and is
 * told apart only by being at the last position. showSelect is a static set of image URLs that
 * fills as image cells are bound and loses a URL on delete. Delete icons appear only for URLs in
 * the set, and only while delete mode is on. A delete removes the item at its bound position and
 * reports the picture id and URL through OnClickPhotoListener.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.PhotoInfo;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyselfPhotoAdapter extends BaseAdapter {

    private static final int ITEM_COUNT = 2;
    public static final int ITEM_IMG = 0;
    public static final int ITEM_VIDEO = 1;
    private LayoutInflater inflater;
    private List<Object> mDatas;
    private boolean showDelete; //是否可编辑
    /**
     * Always the last element, because setDatas appends it and addDatas inserts before it.
     */
    private PhotoInfo.IlistBean fileAdd;
    private OnClickPhotoListener mListener;
    private ImageOptions mImageOptions;
    /**
     * Static, so every instance shares it, and it is reset to an empty set whenever a new adapter
     * is built.
     */
    public static Set<String> showSelect;

    public void setOnClickPhotoListener(OnClickPhotoListener listener) {
        mListener = listener;
    }

    public interface OnClickPhotoListener {

        void playVideo(String id);

        void deletePhotos(String id, String imgUrl);

    }

    public MyselfPhotoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
        fileAdd = new PhotoInfo.IlistBean();
        mDatas.add(fileAdd);
        mImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .setSize(BaseActivity.mWidth / 4, BaseActivity.mWidth / 4)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .build();
        showSelect = new HashSet<>();
    }

    public void setDatas(List<Object> data) {
        mDatas.clear();
        mDatas.addAll(data);
        mDatas.add(fileAdd);
        notifyDataSetChanged();
    }

    public void addDatas(List<Object> data) {
        // Inserts before the placeholder, so it stays last and keeps being drawn as the add cell.
        mDatas.addAll(mDatas.indexOf(fileAdd), data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not an IlistBean, meaning the video beans, is treated as a video.
        // The placeholder counts as an image.
        return mDatas.get(position) instanceof PhotoInfo.IlistBean ? ITEM_IMG : ITEM_VIDEO;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final int type = getItemViewType(position);
        ViewHolder holder;

        // A holder caches photo and select for images, plus play for videos.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == ITEM_IMG) {
                convertView = inflater.inflate(R.layout.item_photo_img, parent, false);
                holder.photo = (ImageView) convertView.findViewById(R.id.item_myself_photo_img);
                holder.select = (ImageView) convertView.findViewById(R.id.item_myself_photo_img_select);

            } else {
                convertView = inflater.inflate(R.layout.item_photo_video, parent, false);
                holder.photo = (ImageView) convertView.findViewById(R.id.item_myself_photo_video);
                holder.select = (ImageView) convertView.findViewById(R.id.item_myself_photo_video_select);
                holder.play = (ImageView) convertView.findViewById(R.id.item_myself_photo_play);
            }

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Caps every cell's image at a quarter of the screen width, the same size the images are
        // loaded at.
        holder.photo.setMaxWidth(BaseActivity.mWidth / 4);

        if (type == ITEM_IMG) {
            holder.select.setVisibility(View.GONE);
            // the last item is the "add" placeholder
            if (position == mDatas.size() - 1) {
                holder.photo.setImageResource(R.drawable.addtu);
                if (showDelete) {
                    holder.photo.setVisibility(View.GONE);
                } else {
                    holder.photo.setVisibility(View.VISIBLE);
                }
            } else {
                final PhotoInfo.IlistBean imgBean = (PhotoInfo.IlistBean) mDatas.get(position);
                // Images load from getPic_url() under the fixed host prefix, and the same full URL
                // is the key in showSelect.
                x.image().bind(holder.photo, "http://app.example/" + imgBean.getPic_url(), mImageOptions);
                showSelect.add("http://app.example/" + imgBean.getPic_url());
                holder.select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, a tap changes nothing. Otherwise the URL leaves
                        // showSelect and the item leaves the list before the listener hears of it.
                        if (mListener != null) {
                            showSelect.remove("http://app.example/" + imgBean.getPic_url());
                            mDatas.remove(position);
                            mListener.deletePhotos(imgBean.getPic_id(), "http://app.example/" + imgBean.getPic_url());
                        }
                    }
                });
                // If the placeholder's cell was hidden and is reused for an image, its photo view
                // is made visible again, in delete mode or not.
                if (showDelete && showSelect.contains("http://app.example/" + imgBean.getPic_url())) {
                    holder.select.setVisibility(View.VISIBLE);
                }
                if (holder.photo.getVisibility()==View.GONE){
                    holder.photo.setVisibility(View.VISIBLE);
                }
            }
        } else if (type == ITEM_VIDEO) {
            // Video cells get only a frame preview. Failures while showing it are caught and
            // printed.
            final PhotoInfo.VlistBean videoBean = (PhotoInfo.VlistBean) mDatas.get(position);
            try {
                Log.i("video:",videoBean.getVideo_url());
                Utils.showVideoBitmap(holder.photo, "http://app.example/" + videoBean.getVideo_url() ,4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    /**
     * Triggers a full redraw so the delete icons and the add cell follow the flag.
     */
    public void setShowDelete(boolean flag) {
        showDelete = flag;
        notifyDataSetChanged();
    }

    private class ViewHolder {

        ImageView photo;
        ImageView select;
        ImageView play;

    }


}
