/*
 * Feeds the list of replies to one question from AskDetailInfo records, using the same replace and
 * append methods and the same recycled ViewHolder pattern as AnswerAdapter. Each row shows the
 * time, author name, a best-answer badge, decoded text, a voice bar and a marker that images
 * exist; the images themselves are not bound here. When an author's t_id matches the one saved in
 * shared preferences, the name is drawn in a highlight color instead of grey. Clicks go to the
 * AdapterInterface, and binding a best-answer row also notifies the optional AdoptInterface
 * listener.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.jalvavel.llniu.beans.AskDetailInfo;
import com.jalvavel.llniu.teacher.AdapterInterface;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AnswerDetailAdapter extends BaseAdapter {
	
	private List<AskDetailInfo> mDatas;
	private LayoutInflater inflater;
	private AdapterInterface mAdapterInterface;
	private AnswerImgAdapter imgAdapter;
	private ImageOptions mImageOptions;
	private Context mContext;
	private List<String> imgs;
	private AdoptInterface mListener;
	
	/**
	 * Fired from getView each time a row whose best_answer is "1" is bound, so it can run many
	 * times as the list scrolls and rebinds; implementations must tolerate repeats.
	 */
	public interface AdoptInterface{
		void isAdopted();
	}
	/**
	 * Optional; with no listener set, best-answer rows are still badged.
	 */
	public void setAdoptInterface(AdoptInterface l){
		mListener=l;
	}
	public AnswerDetailAdapter(Context context,AdapterInterface adapterInterface){
		mContext=context;
		inflater=LayoutInflater.from(mContext);
		this.mAdapterInterface=adapterInterface;
		mDatas=new ArrayList<AskDetailInfo>();
		// Same avatar options as AnswerAdapter except that no explicit size is set.
		mImageOptions=new ImageOptions.Builder()
	        .setCircular(true)
	        .setUseMemCache(true)
	        .setFailureDrawableId(R.drawable.default_0)
	        .setLoadingDrawableId(R.drawable.default_0)
	        .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
	        .setAutoRotate(true)
	        .build();
	}
	
	public void setDatas(List<AskDetailInfo> data){
		mDatas.clear();
		mDatas.addAll(data);
		notifyDataSetChanged();
	}
	public void addDatas(List<AskDetailInfo> data) {
		mDatas.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public AskDetailInfo getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_answer_detail, parent, false);
			holder.time=(TextView) convertView.findViewById(R.id.item_ad_time);
			holder.question=(TextView) convertView.findViewById(R.id.item_ad_msg);
			holder.yyTime=(TextView) convertView.findViewById(R.id.item_ad_yuyin_time);
			holder.name=(TextView) convertView.findViewById(R.id.item_ad_name);
			holder.imgtext=(TextView) convertView.findViewById(R.id.item_ad_imgtext);
			holder.yuYin=(ImageView) convertView.findViewById(R.id.item_ad_yuyin);
			holder.head=(ImageView) convertView.findViewById(R.id.item_ad_head);
			holder.grid=(GridView) convertView.findViewById(R.id.item_ad_grid);
			holder.yy=(LinearLayout) convertView.findViewById(R.id.item_ad_yy);
			holder.accept=(ImageView) convertView.findViewById(R.id.item_ad_accept);
			holder.yyRL=(RelativeLayout) convertView.findViewById(R.id.item_ad_yuyin_rl);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		final AskDetailInfo askDetailInfo = mDatas.get(position);
		if (askDetailInfo != null) {
			try {
				// Same seconds-string handling as the question list; bad input leaves the recycled
				// time text unchanged.
				holder.time.setText(Utils.translateDate(Long.parseLong(askDetailInfo.getElement_time()),System.currentTimeMillis()/1000));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.name.setText(askDetailInfo.getUser_name());
			String t_id = askDetailInfo.getT_id();
			// Reset to grey on every bind, because a recycled row may still hold the highlight
			// from a previous item.
			holder.name.setTextColor(Color.parseColor("#555555"));
			// Compares the row's t_id with the value saved under the key "t_id"; a null t_id never
			// matches.
			if(t_id!=null&&t_id.equals(SharedPreferencesUtils.getParam(mContext, "t_id", "0x00"))){
				holder.name.setTextColor(Color.parseColor("#239ded"));
			}
			// Badge visibility is set both ways so a recycled row does not keep another item's
			// badge.
			if("1".equals(askDetailInfo.getBest_answer())){
				holder.accept.setVisibility(View.VISIBLE);
				if(mListener!=null){
					mListener.isAdopted();
				}
			}else{
				if(holder.accept.getVisibility()==View.VISIBLE){
					holder.accept.setVisibility(View.GONE);
				}
			}
			if (askDetailInfo.getElement_text() != null && !"".equals(askDetailInfo.getElement_text())) {
				if(holder.question.getVisibility()==View.GONE){
					holder.question.setVisibility(View.VISIBLE);
				}
				holder.question.setText(Utils.getBase64(askDetailInfo.getElement_text()));
			} else {
				holder.question.setVisibility(View.GONE);
			}
			if (askDetailInfo.getElement_voice() != null && !"".equals(askDetailInfo.getElement_voice())) {
				if(holder.yy.getVisibility()==View.GONE){
					holder.yy.setVisibility(View.VISIBLE);
				}
				String length = askDetailInfo.getElement_voice_length();
				holder.yyTime.setText(length+"S");
				final ViewHolder finalHolder = holder;
				ViewGroup.LayoutParams lp = holder.yyRL.getLayoutParams();
				// Same linear width as the question list, but capped at mMinItemWidth +
				// mMaxItemWidth: a 90 second clip would compute min + 1.5 × max and is clamped to
				// min + max, which is reached at 60 seconds.
				lp.width = Math.min((int) (BaseActivity.mMinItemWidth + BaseActivity.mMaxItemWidth / 60f * Float.parseFloat(length)), BaseActivity.mMinItemWidth+BaseActivity.mMaxItemWidth);
				holder.yyRL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAdapterInterface.showVoice(finalHolder.yuYin, askDetailInfo.getElement_voice_length(), askDetailInfo.getElement_voice(), position);
					}
				});
			} else {
				holder.yy.setVisibility(View.GONE);
			}
			// For rows with images, only the imgtext marker is toggled.
			if(askDetailInfo.getElement_images()!=null && !"".equals(askDetailInfo.getElement_images())){
				if(holder.imgtext.getVisibility()==View.GONE){
					holder.imgtext.setVisibility(View.VISIBLE);
				}
			} else {
				holder.imgtext.setVisibility(View.GONE);
			}
			x.image().bind(holder.head, "http://media.example/"+askDetailInfo.getHead_image(), mImageOptions);
			holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAdapterInterface.showImgHead("http://media.example/"+askDetailInfo.getHead_image());
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row taps pass u_id, t_id, a null third slot and user_name, so the host
					// receives the identity of the reply's author along with the position.
					mAdapterInterface.jump(new String[]{askDetailInfo.getU_id(),askDetailInfo.getT_id(),null,askDetailInfo.getUser_name()}, position);
				}
			});
		}
		return convertView;
	}
	
	
	private class ViewHolder{
		TextView time;
		TextView question,imgtext;
		TextView name;
		TextView yyTime;
		ImageView yuYin;
		ImageView head;
		ImageView accept;
		LinearLayout yy;
		RelativeLayout yyRL;
		GridView grid;
	}
}
