/*
 * Fills a media grid from a list of URLs. URLs ending in .mp4 become darkened video thumbnails and
 * all others are loaded as images. A tap on either kind passes the whole list and the tapped index
 * to the listener shared with RatedDetailAdapter. The two view types keep image and video rows in
 * separate recycle pools.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class RatedDetailImgAdapter extends BaseAdapter{
    //attributes
    private Context mContext;
    /**
     * The list is kept by reference, not copied, so setDatas clears and refills the caller's own
     * list.
     */
    private List<String>imgs;
    private LayoutInflater inflater;
    private ImageOptions mImageOptions;
    private static final int ITEM_COUNT=2;
    public static final int ITEM_IMG=0;
    public static final int ITEM_VIDEO=1;
    private RatedDetailAdapter.OnRatedItemClickListener mListener;

    public RatedDetailImgAdapter(Context context, List<String>imgs, RatedDetailAdapter.OnRatedItemClickListener mListener){
        mContext=context;
        this.inflater=LayoutInflater.from(mContext);
        this.imgs=imgs;
        this.mListener=mListener;
        // Thumbnails are square at one fifth of BaseActivity.mWidth per side; for example, a width
        // of 1080 gives 216 by 216.
        mImageOptions = new ImageOptions.Builder()
                .setSize(BaseActivity.mWidth / 5, BaseActivity.mWidth / 5)
                .setCrop(true)
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setAutoRotate(true)
                .build();
    }
    @Override
    public int getItemViewType(int position) {
        // The suffix check is case-sensitive, so a URL ending in ".MP4" is treated as an image.
        return imgs.get(position).endsWith(".mp4")?ITEM_VIDEO:ITEM_IMG;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }
    public void setDatas(List<String> datas){
        //清除数据，更新所有
        imgs.clear();
        imgs.addAll(datas);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return imgs.size();
    }

    @Override
    public Object getItem(int position) {
        return imgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        // A new row gets either the img or the video field filled, never both, according to its
        // type.
        if (convertView==null){
            holder=new ViewHolder();

            if (type==ITEM_IMG){
                //是图片
                convertView= inflater.inflate(R.layout.item_answer_img,parent,false);
                holder.img=(ImageView) convertView.findViewById(R.id.item_answer_img);
            }else if (type==ITEM_VIDEO){
                //是视频
                convertView= inflater.inflate(R.layout.item_photo_video,parent,false);
                holder.video=(ImageView) convertView.findViewById(R.id.item_myself_photo_video);
            }
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        if (type==ITEM_IMG){
            x.image().bind(holder.img,imgs.get(position),mImageOptions);
            //图片放大监听
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener!=null) {
                        mListener.ratedImgs(imgs,position);
                    }
                }
            });
        }else if (type==ITEM_VIDEO){
            // Any exception from the filter, listener or thumbnail step is printed, and the row is
            // still returned in whatever state it reached.
            try {
                // A translucent black color filter darkens the thumbnail to mark it as a video.
                holder.video.setColorFilter(Color.parseColor("#77000000"));
                //视频点击监听
                holder.video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener!=null) {
                            mListener.ratedImgs(imgs,position);
                        }
                    }
                });
                Utils.showVideoBitmap(holder.video, imgs.get(position), 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }
    private class ViewHolder{
        ImageView img;
        ImageView video;
    }
}
