/*
 * Shows attached files as a grid that always ends with an "add" tile. Images and videos come
 * first, in list order, and are rendered by type. One sentinel AskFileInfo is kept last: setDatas
 * appends it again after new data, and addDatas inserts in front of it. Image tiles can show a
 * delete badge; tapping it removes the file and reports the removal to OnClickPhotoListener.
 * setShowDelete and setShowAdd change how tiles are drawn and redraw at once.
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
import com.jalvavel.llniu.beans.AskFileInfo;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RatedImgAdapter extends BaseAdapter{
    //attributes
    private List<AskFileInfo> mDatas;
    private LayoutInflater inflater;
    public static final int ITEM_IMG = 0;
    public static final int ITEM_VIDEO = 1;
    public static final int ITEM_ADD = 2;
    private static final int ITEM_COUNT = 3;
    //所有图片的方式
    private ImageOptions mImageOptions;
    private OnClickPhotoListener mListener;
    //列表末尾的添加项
    private AskFileInfo fileAdd;
    private boolean showDelete;
    private boolean showAdd;
    public void setOnClickPhotoListener(OnClickPhotoListener mListener){
        this.mListener=mListener;
    }
    public RatedImgAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
        // Its type "add" is neither "images" nor "videos", so it always maps to the add layout.
        fileAdd = new AskFileInfo(0L, "add", "");
        mDatas.add(fileAdd);
        mImageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .setSize(BaseActivity.mWidth /4, BaseActivity.mWidth / 4)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setAutoRotate(true)
                .build();
        // Delete badges are on by default, while showAdd starts false from its field default.
        showDelete=true;
    }
    /**
     * After this call the row count is data.size() plus one; for example, three files give four
     * rows, with the add tile last.
     */
    public void setDatas(List<AskFileInfo> data){
        mDatas.clear();
        mDatas.addAll(data);
        mDatas.add(fileAdd);
        notifyDataSetChanged();
    }
    public void addDatas(List<AskFileInfo>data){
        // Inserts before the sentinel's index; for example, [img, add] plus two new files becomes
        // [img, new1, new2, add].
        mDatas.addAll(mDatas.indexOf(fileAdd),data);
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // Any type other than exactly "images" or "videos", including null, gets the add layout.
        return "images".equals(mDatas.get(position).getType()) ? ITEM_IMG : ("videos".equals(mDatas.get(position).getType()) ? ITEM_VIDEO : ITEM_ADD);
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
    public AskFileInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        if (convertView==null){
            holder=new ViewHolder();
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
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        if (type==ITEM_IMG){
            // While showAdd is true, the image tile's photo is hidden, the same as for the add
            // tile.
            if (showAdd){
                holder.photo.setVisibility(View.GONE);
            }else {
                if (holder.photo.getVisibility() == View.GONE) {
                    holder.photo.setVisibility(View.VISIBLE);
                }
            }
            // The badge is hidden first and shown again only when showDelete is set, so a recycled
            // tile never keeps a stale badge.
            holder.select.setVisibility(View.GONE);
            final AskFileInfo imgBean = mDatas.get(position);
            x.image().bind(holder.photo, "http://app.llniu.com/"+imgBean.getUrl(),mImageOptions);
            // The badge does nothing without a listener. With one, it removes the entry at the
            // position captured at bind time, reports that position and URL, and then refreshes,
            // so every later tile shifts down by one.
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mDatas.remove(position);
                        mListener.deletePhotos(position, imgBean.getUrl());
                        notifyDataSetChanged();
                    }
                }
            });
            if (showDelete) {
                holder.select.setVisibility(View.VISIBLE);
            }
        } else if (type == ITEM_VIDEO) {
            // Video tiles never show the delete badge.
            holder.select.setVisibility(View.GONE);
            final AskFileInfo videoBean = mDatas.get(position);
            // Thumbnail failures are printed and otherwise ignored, leaving the tile darkened but
            // possibly empty.
            try {
                Log.i("video",videoBean.getUrl());
                holder.photo.setColorFilter(Color.parseColor("#77000000"));
                Utils.showVideoBitmap(holder.photo,"http://app.llniu.com/"+videoBean.getUrl(), 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            if(showAdd){
                holder.photo.setVisibility(View.GONE);
            }else{
                if (holder.photo.getVisibility()==View.GONE){
                    holder.photo.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    /**
     * Unlike the flags in RatedDetailAdapter, this setter redraws right away.
     */
    public void setShowDelete(boolean b) {
        showDelete=b;
        notifyDataSetChanged();
    }

    public void setShowAdd(boolean b) {
        showAdd=b;
        notifyDataSetChanged();
    }

    private class ViewHolder{
        ImageView photo;
        ImageView select;
        ImageView play;
    }
    /**
     * deletePhotos receives the position that has already been removed and the file's relative
     * URL.
     */
    public interface OnClickPhotoListener{
        void deletePhotos(int position,String img);
        void deleteVideo( long id);
    }
}
