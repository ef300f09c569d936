/*
 * Backs a grid of photos and videos that ends in an "add" cell and can be switched into a delete
 * mode. The list always ends with the fileAdd sentinel: the constructor and setDatas append it,
 * and addDatas inserts before it. Each position's class picks one of three view types, so recycled
 * rows are reused only for the same kind of cell. In delete mode, image and video cells show a
 * delete icon and the add cell is hidden. A tap on the icon drops the item from the list and
 * reports its id and full URL to the OnClickPhotoListener.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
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
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyPhotoAdapter extends BaseAdapter {

    /**
     * Must equal the number of distinct values getItemViewType returns, or recycling could hand a
     * row of one layout to another type.
     */
    private static final int ITEM_COUNT = 3;
    public static final int ITEM_IMG = 0;
    public static final int ITEM_VIDEO = 1;
    public static final int ITEM_ADD = 2;
    private LayoutInflater inflater;
    private List<Object> mDatas;
    private boolean showDelete; //是否可编辑
    /**
     * Sentinel compared by identity. As a plain Object it is neither an image nor a video bean,
     * which makes it ITEM_ADD.
     */
    private Object fileAdd;
    private OnClickPhotoListener mListener;
    private ImageOptions mImageOptions;

    public void setOnClickPhotoListener(OnClickPhotoListener listener) {
        mListener = listener;
    }

    /**
     * Implemented by the screen to carry out deletions. Each call gets the item's id and its full
     * URL.
     */
    public interface OnClickPhotoListener {

        void deletePhotos(String pic_id, String imgUrl);

        void deleteVideo(String video_id, String videoUrl);

    }

    public MyPhotoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
        fileAdd = new Object();
        mDatas.add(fileAdd);
        // Thumbnails are sized to a quarter of BaseActivity.mWidth and stretched with FIT_XY.
        mImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .setSize(BaseActivity.mWidth / 4, BaseActivity.mWidth / 4)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setAutoRotate(true)
                .build();
    }

    public void setDatas(List<Object> data) {
        mDatas.clear();
        mDatas.addAll(data);
        mDatas.add(fileAdd);
        notifyDataSetChanged();
    }

    public void addDatas(List<Object> data) {
        // New items go in before the sentinel. With [a, b, add], adding [c] gives [a, b, c, add].
        mDatas.addAll(mDatas.indexOf(fileAdd), data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks for the image bean first, then the video bean. Anything else, in practice only
        // the sentinel, is the add cell.
        return mDatas.get(position) instanceof PhotoInfo.IlistBean ? ITEM_IMG : mDatas.get(position) instanceof PhotoInfo.VlistBean ? ITEM_VIDEO : ITEM_ADD;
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

        // Each layout holds different views. The add cell's holder fills only photo, so select and
        // play stay null there.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == ITEM_IMG) {
                convertView = inflater.inflate(R.layout.item_photo_img, parent, false);
                holder.photo = (ImageView) convertView.findViewById(R.id.item_myself_photo_img);
                holder.select = (ImageView) convertView.findViewById(R.id.item_myself_photo_img_select);
            } else if (type == ITEM_VIDEO) {
                convertView = inflater.inflate(R.layout.item_photo_video, parent, false);
                holder.photo = (ImageView) convertView.findViewById(R.id.item_myself_photo_video);
                holder.select = (ImageView) convertView.findViewById(R.id.item_myself_photo_video_select);
                holder.play = (ImageView) convertView.findViewById(R.id.item_myself_photo_play);
            } else {
                convertView = inflater.inflate(R.layout.item_photo_add, parent, false);
                holder.photo = (ImageView) convertView.findViewById(R.id.item_myself_add_img);
            }

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (type == ITEM_IMG) {
            // select is hidden before its listener is set and shown again only in delete mode, so
            // a recycled cell never keeps an old delete icon.
            holder.select.setVisibility(View.GONE);
            final PhotoInfo.IlistBean imgBean = (PhotoInfo.IlistBean) mDatas.get(position);
            x.image().bind(holder.photo, "http://app.example/" + imgBean.getMini_pic_url(), mImageOptions);
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a tap does nothing. Otherwise the position captured at
                    // bind time is removed from the list before the listener is told.
                    if (mListener != null) {
                        mDatas.remove(position);
                        mListener.deletePhotos(imgBean.getPic_id(), "http://app.example/" + imgBean.getPic_url());
                    }
                }
            });
            if (showDelete) {
                holder.select.setVisibility(View.VISIBLE);
            }
        } else if (type == ITEM_VIDEO) {
            holder.select.setVisibility(View.GONE);
            final PhotoInfo.VlistBean videoBean = (PhotoInfo.VlistBean) mDatas.get(position);
            try {
                Log.i("video", videoBean.getVideo_url());
                // Darkens the frame with a translucent black filter. Any exception while showing
                // the frame is caught and printed, so one failing video doesn't stop the rest of
                // the grid from binding.
                holder.photo.setColorFilter(Color.parseColor("#77000000"));
                Utils.showVideoBitmap(holder.photo, "http://app.example/" + videoBean.getVideo_url(), 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mDatas.remove(position);
                        mListener.deleteVideo(videoBean.getVideo_id(), "http://app.example/" + videoBean.getVideo_url());
                    }
                }
            });
            if (showDelete) {
                holder.select.setVisibility(View.VISIBLE);
            }
        }else {
            // The add cell hides in delete mode and reappears when delete mode ends.
            if (showDelete){
                holder.photo.setVisibility(View.GONE);
            }else if (holder.photo.getVisibility()==View.GONE){
                holder.photo.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Redraws all cells so the delete icons and the add cell follow the new flag.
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
