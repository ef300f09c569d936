/*
 * Feeds a list view with question rows built from AskInfo records: setDatas replaces and addDatas
 * appends to the backing list, and each change triggers a redraw through notifyDataSetChanged.
 * getView reuses row views through a tagged ViewHolder, then fills in the time, answer count,
 * asker name, decoded question text, a voice bar, an image or video grid and a state label. Any
 * part whose field is null or empty is hidden. Clicks are not handled here but passed to the
 * AdapterInterface given at construction: voice playback, avatar preview, opening the detail page
 * and answering. Media keys from the record are joined to a fixed host prefix before use.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.teacher.AdapterInterface;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AnswerAdapter extends BaseAdapter {
	
	/**
	 * Backing list owned by the adapter; callers' lists are copied into it, so later changes to a
	 * passed list do not show until setDatas or addDatas runs again.
	 */
	private List<AskInfo> mDatas;
	private LayoutInflater inflater;
	private AdapterInterface mAdapterInterface;
	private AnswerImgAdapter imgAdapter;
	private ImageOptions mImageOptions;
	private Context mContext;
	private List<String> imgs;
	public AnswerAdapter(Context context,AdapterInterface adapterInterface){
		mContext=context;
		inflater=LayoutInflater.from(mContext);
		this.mAdapterInterface=adapterInterface;
		mDatas=new ArrayList<AskInfo>();
		 // Avatar options: a 32 dp square converted to pixels, cut to a circle, with the same
		 // placeholder drawable shown while loading and on failure.
		 mImageOptions=new ImageOptions.Builder()
	        .setSize(DensityUtil.dip2px(32), DensityUtil.dip2px(32))
	        .setCircular(true)
	        .setUseMemCache(true)
	        .setFailureDrawableId(R.drawable.default_0)
	        .setLoadingDrawableId(R.drawable.default_0)
	        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
	        .setAutoRotate(true)
	        .build();
	}
	
	/**
	 * Replaces every row. A null list makes addAll throw after clear has already emptied the
	 * adapter's list.
	 */
	public void setDatas(List<AskInfo> data){
		mDatas.clear();
		mDatas.addAll(data);
		notifyDataSetChanged();
	}
	/**
	 * Appends after the existing rows; duplicates are not filtered out.
	 */
	public void addDatas(List<AskInfo> data) {
		mDatas.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public AskInfo getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with a record across setDatas.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			// Views are looked up only when a row is first inflated; recycled rows reuse the
			// holder stored in the tag.
			convertView=inflater.inflate(R.layout.item_anwser, parent, false);
			holder.time=(TextView) convertView.findViewById(R.id.id_anwser_time);
			holder.person=(TextView) convertView.findViewById(R.id.id_anwser_person);
			holder.question=(TextView) convertView.findViewById(R.id.id_anwser_question);
			holder.yyTime=(TextView) convertView.findViewById(R.id.id_anwser_yuyin_time);
			holder.name=(TextView) convertView.findViewById(R.id.id_anwser_name);
			holder.ans=(TextView) convertView.findViewById(R.id.id_anwser_ans);
			holder.yuYin=(ImageView) convertView.findViewById(R.id.id_anwser_yuyin);
			holder.head=(ImageView) convertView.findViewById(R.id.id_anwser_head);
			holder.grid=(GridView) convertView.findViewById(R.id.id_anwser_grid);
			holder.yy=(LinearLayout) convertView.findViewById(R.id.id_anwser_yy);
			holder.yyRL=(RelativeLayout) convertView.findViewById(R.id.id_anwser_yuyin_rl);
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) holder.grid.getLayoutParams();
			// Grid height is a fifth of BaseActivity.mWidth, the same size AnswerImgAdapter
			// requests for each thumbnail.
			lp.height=BaseActivity.mWidth/5;
			holder.grid.setLayoutParams(lp);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final AskInfo askInfo = mDatas.get(position);
		if (askInfo != null) {
			// The ask time is a seconds value held as a string and is compared with the current
			// time in seconds; a non-numeric value is caught, and the time view keeps whatever
			// text the recycled row already had.
			try {
				holder.time.setText(Utils.translateDate(Long.parseLong(askInfo.getAsk_time()),System.currentTimeMillis()/1000));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.person.setText(askInfo.getAnswer_count()+"人回答");
			holder.name.setText(askInfo.getUser_name());
			if (askInfo.getAsk_text() != null && !"".equals(askInfo.getAsk_text())) {
				// Each optional part is hidden when its field is null or empty and shown again
				// otherwise, because a recycled row may carry the previous item's visibility.
				if(holder.question.getVisibility()==View.GONE){
					holder.question.setVisibility(View.VISIBLE);
				}
				holder.question.setText(Utils.getBase64(askInfo.getAsk_text()));
			} else {
				holder.question.setVisibility(View.GONE);
			}
			if (askInfo.getAsk_voice() != null && !"".equals(askInfo.getAsk_voice())) {
				if(holder.yy.getVisibility()==View.GONE){
					holder.yy.setVisibility(View.VISIBLE);
				}
				final ViewHolder finalHolder = holder;
				String length = askInfo.getAsk_voice_length();
				holder.yyTime.setText(length+"S");
				ViewGroup.LayoutParams lp = holder.yyRL.getLayoutParams();
				// Bar width grows linearly with the clip length: mMinItemWidth plus a sixtieth of
				// mMaxItemWidth per second, so a 30 second clip gets min + max/2. The length
				// string must parse as a float.
				lp.width = (int) (BaseActivity.mMinItemWidth + BaseActivity.mMaxItemWidth / 60f * Float.parseFloat(length));
				// A new listener replaces the old one on each bind, so a recycled row always plays
				// the current item's clip.
				holder.yyRL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAdapterInterface.showVoice(finalHolder.yuYin, askInfo.getAsk_voice_length(), askInfo.getAsk_voice(), position);
					}
				});
			} else {
				holder.yy.setVisibility(View.GONE);
			}
			// Images take priority: if ask_images is set, the grid shows them and any video is
			// ignored; a video fills the grid as a single cell only when there are no images.
			if(askInfo.getAsk_images()!=null && !"".equals(askInfo.getAsk_images())){
				if(holder.grid.getVisibility()==View.GONE){
					holder.grid.setVisibility(View.VISIBLE);
				}
			// The image field is a comma-separated list of keys, each given the host prefix. For
			// "a.jpg,b.mp4" the grid gets two entries, and AnswerImgAdapter shows the second as a
			// video because of its .mp4 ending.
			String[] img=askInfo.getAsk_images().split(",");
			imgs = new ArrayList<String>();
			for(int i=0;i<img.length;i++){
				imgs.add("http://media.example/"+img[i]);
			}
			// A fresh AnswerImgAdapter is built on every bind; the field only keeps the last one
			// created.
			imgAdapter = new AnswerImgAdapter(mContext, imgs, mAdapterInterface);
			holder.grid.setAdapter(imgAdapter);}
			else if(askInfo.getAsk_video()!=null&&!"".equals(askInfo.getAsk_video())){
				if(holder.grid.getVisibility()==View.GONE){
					holder.grid.setVisibility(View.VISIBLE);
				}
				List<String> imgs = new ArrayList<String>();
				imgs.add("http://media.example/"+askInfo.getAsk_video());
				imgAdapter = new AnswerImgAdapter(mContext, imgs, mAdapterInterface);
				holder.grid.setAdapter(imgAdapter);
			} else {
				holder.grid.setVisibility(View.GONE);
			}
			x.image().bind(holder.head, "http://media.example/"+askInfo.getHead_image(), mImageOptions);
			holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAdapterInterface.showImgHead("http://media.example/"+askInfo.getHead_image());
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row calls jump with a one-string array naming the target and the
					// row position.
					mAdapterInterface.jump(new  String[]{"问答详情"}, position);
				}
			});
			
			// Ask state "2" switches the label and icon, and it also makes the answer button below
			// ignore taps.
			if("2".equals(askInfo.getAsk_state())){
				holder.ans.setText("已解决");
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.solved);
				// setCompoundDrawables draws nothing without bounds, so the icon is sized to its
				// minimum width and height.
				drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
				holder.ans.setCompoundDrawables(drawable, null, null, null);
			}else{
				holder.ans.setText("回答");
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.pencil);
				drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
				holder.ans.setCompoundDrawables(drawable, null, null, null);
			}
			holder.ans.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked again at click time against the same record, so the jump only
					// happens for rows whose state is not "2".
					if(!"2".equals(askInfo.getAsk_state())){
						mAdapterInterface.jump(new  String[]{"一对一"}, position);
					}
				}
			});
		}
		return convertView;
	}
	
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder{
		TextView time,ans;
		TextView question,person;
		TextView name;
		TextView yyTime;
		ImageView yuYin;
		ImageView head;
		LinearLayout yy;
		RelativeLayout yyRL;
		GridView grid;
	}
}
