/*
 * Lists a user's asked questions as rows showing the asker's name, avatar, relative time, optional
 * text and optional voice clip, and forwards taps to the owning screen. Callers fill the list with
 * setDatas or addDatas. getView then binds one AskInfo into each recycled row through a
 * ViewHolder. Because a reused row keeps the previous item's visibility, it shows or hides the
 * text and voice sections for every item. Taps on the voice bar, the avatar and the whole row go
 * to the AdapterInterface together with the row position.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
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

public class MyAnswerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Receives every click from the rows: voice playback, avatar preview and row jumps.
     */
    private AdapterInterface mAdapterInterface;
    private List<AskInfo> mDatas;
    private AnswerImgAdapter imgAdapter;
    private ImageOptions mImageOptions;
    private Context mContext;
    private List<String> imgs;


    public MyAnswerAdapter(Context context, AdapterInterface adapterInterface) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mAdapterInterface = adapterInterface;
        mDatas = new ArrayList<>();
        // Avatar options are a 48dp square cropped to a circle, with the same default drawable
        // while loading and on failure.
        mImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px( 48),DensityUtil.dip2px( 48))
                .setCircular(true)
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_0)
                .setLoadingDrawableId(R.drawable.default_0)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)
                .build();
    }

    /**
     * Replaces the whole list. The passed list's elements are added to mDatas, so later adds to or
     * removals from that list don't reach the adapter.
     */
    public void setDatas(List<AskInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends for paging and keeps the existing rows.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A fresh row inflates the layout and caches its views in a holder stored as the tag. A
        // recycled row reuses that holder, so every view below must be set again for each item.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_answer, parent, false);
            holder.time = (TextView) convertView.findViewById(R.id.item_my_answer_time);
            holder.question = (TextView) convertView.findViewById(R.id.item_my_answer_msg);
            holder.yyTime = (TextView) convertView.findViewById(R.id.item_my_answer_yuyin_time);
            holder.name = (TextView) convertView.findViewById(R.id.item_my_answer_name);
            holder.yuYin = (ImageView) convertView.findViewById(R.id.item_my_answer_yuyin);
            holder.head = (ImageView) convertView.findViewById(R.id.item_my_answer_head);
            holder.grid = (GridView) convertView.findViewById(R.id.item_my_answer_grid);
            holder.yy = (LinearLayout) convertView.findViewById(R.id.item_my_answer_yy);
            holder.accept = (ImageView) convertView.findViewById(R.id.item_my_answer_accept);
            holder.yyRL = (RelativeLayout) convertView.findViewById(R.id.item_my_answer_yuyin_rl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AskInfo askInfo= mDatas.get(position);

        if (askInfo!=null){
            // ask_time must be a numeric string, or Long.parseLong throws. It is passed with the
            // current time in seconds, so both are expected in the same unit.
            holder.time.setText(Utils.translateDate(Long.parseLong(askInfo.getAsk_time()), System.currentTimeMillis() / 1000));
            final String userName=askInfo.getUser_name();
            holder.name.setText(userName);

            // Null and empty text both hide the question view. Otherwise the view is shown again
            // in case a recycled row had it hidden.
            if (askInfo.getAsk_text()!=null&&!"".equals(askInfo.getAsk_text())){
                if (holder.question.getVisibility()==View.GONE){
                    holder.question.setVisibility(View.VISIBLE);
                }
                holder.question.setText(Utils.getBase64(askInfo.getAsk_text()));
            }else {
                holder.question.setVisibility(View.GONE);
            }

            if (askInfo.getAsk_voice()!=null&&!"".equals(askInfo.getAsk_voice())){
                if (holder.yy.getVisibility()==View.GONE){
                    holder.yy.setVisibility(View.VISIBLE);
                }
                final ViewHolder finalHolder = holder;
                String voiceLength=askInfo.getAsk_voice_length();
                holder.yyTime.setText(voiceLength+"S");
                ViewGroup.LayoutParams lp=holder.yyRL.getLayoutParams();
                // The bar grows linearly with clip length: the minimum width plus one sixtieth of
                // the maximum for each second. A 30-second clip gets mMinItemWidth +
                // mMaxItemWidth/2, and a 60-second clip gets the full sum. A non-numeric length
                // throws NumberFormatException.
                lp.width=(int)(BaseActivity.mMinItemWidth+BaseActivity.mMaxItemWidth/60.0f*Float.parseFloat(voiceLength));
                // The listener is replaced on each bind, so a recycled row plays its current
                // item's clip.
                holder.yyRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapterInterface.showVoice(finalHolder.yuYin,askInfo.getAsk_voice_length(),askInfo.getAsk_voice(),position);
                    }
                });
            }else {
                holder.yy.setVisibility(View.GONE);
            }
            // The grid is hidden for every item, and the accept icon is never changed here.
            holder.grid.setVisibility(View.GONE);

            // The avatar URL is the fixed host prefix followed by getHead_image(). The avatar tap
            // passes the same string.
            x.image().bind(holder.head,"http://app.example/"+askInfo.getHead_image(),mImageOptions);

            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapterInterface.showImgHead("http://app.example/"+askInfo.getHead_image());
                }
            });

            // Whole-row taps pass null and the position to jump.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapterInterface.jump(null,position);
                }
            });

        }

        return convertView;

    }


    private class ViewHolder{

        TextView question,yyTime,name,time;
        ImageView yuYin,head,accept;
        GridView grid;
        LinearLayout yy;
        RelativeLayout yyRL;


    }

}
