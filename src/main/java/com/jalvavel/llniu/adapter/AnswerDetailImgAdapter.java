/*
 * Shows up to eight media URLs in a grid, using an image cell or a darkened video-preview cell for
 * each entry depending on whether the URL ends in ".mp4". Two view types are declared so the list
 * only recycles a cell into a slot of the same kind, which lets getView rely on the holder field
 * it needs. Taps on either kind hand the whole list and the tapped position to
 * AdapterInterface.showImgs. The list passed in is kept by reference, so setDatas also clears and
 * refills the caller's own list.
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
import com.jalvavel.llniu.teacher.AdapterInterface;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AnswerDetailImgAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private List<String> imgs;
	private AdapterInterface mAdapterInterface;
	private ImageOptions mImageOptions;
	
	/**
	 * 图片
	 */
	public static final int ITEM_IMG = 0;
	/**
	 * 视频
	 */
	public static final int ITEM_VIDEO = 1;
	/**
	 * item的总数
	 */
	private static final int ITEM_COUNT = 2;
	
	/**
	 * The suffix test is case-sensitive: "clip.MP4" is treated as an image.
	 */
	@Override
	public int getItemViewType(int position) {
		if(imgs.get(position).endsWith(".mp4")){
			return ITEM_VIDEO;
		}else{
			return ITEM_IMG;
		}
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_COUNT;
	}

	
	/**
	 * Thumbnails are requested as squares a fifth of BaseActivity.mWidth wide, cropped, then
	 * stretched with FIT_XY.
	 */
	public AnswerDetailImgAdapter(Context mContext, List<String> imgs,AdapterInterface adapterInterface) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.imgs = imgs;
		this.mAdapterInterface=adapterInterface;
		mImageOptions=new ImageOptions.Builder()
        .setSize(BaseActivity.mWidth/5, BaseActivity.mWidth/5)
		.setCrop(true)
        .setUseMemCache(true)
        .setFailureDrawableId(R.drawable.default_1)
        .setLoadingDrawableId(R.drawable.default_1)
        .setImageScaleType(ImageView.ScaleType.FIT_XY)
         .setAutoRotate(true)
        .build();
	}

	/**
	 * imgs is the constructor's list, so passing that same list here would clear it before addAll
	 * and leave it empty.
	 */
	public void setDatas(List<String> data) {
		imgs.clear();
		imgs.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		// Caps the grid at eight cells; with ten URLs only positions 0 to 7 are shown, though
		// showImgs still receives all ten.
		return imgs.size()<=8?imgs.size():8;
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
		
		// The type is computed first because a recycled view of the other layout would lack the
		// holder field used below; declaring two view types keeps that from happening.
		int type = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if(type==ITEM_IMG){
			convertView = inflater.inflate(R.layout.item_answer_img, parent,false);
			holder.img = (ImageView) convertView.findViewById(R.id.item_answer_img);
			}else if(type==ITEM_VIDEO){
				convertView = inflater.inflate(R.layout.item_photo_video, parent,false);
				holder.video=(ImageView) convertView.findViewById(R.id.item_myself_photo_video);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(type==ITEM_IMG){
			// Image cells load the full URL directly, with no host prefix added here.
			x.image().bind(holder.img, imgs.get(position),mImageOptions);
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAdapterInterface != null) {
						mAdapterInterface.showImgs(imgs, position);
					}
				}
			});
		}else if(type==ITEM_VIDEO){
			try {
				// A semi-transparent black filter darkens the video preview. The click listener is
				// attached first, so it is this bind's even if showVideoBitmap throws.
				holder.video.setColorFilter(Color.parseColor("#77000000"));
					holder.video.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mAdapterInterface != null) {
								mAdapterInterface.showImgs(imgs, position);
							}
						}
					});
				Utils.showVideoBitmap(holder.video,imgs.get(position),4);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
	/**
	 * Only one of the two fields is set per cell, matching the layout inflated for its type.
	 */
	private class ViewHolder {
		ImageView img,video;
	}

}
