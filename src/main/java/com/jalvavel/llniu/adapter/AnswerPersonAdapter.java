/*
 * Shows a list of answer entries, each row holding an optional text block, an optional voice clip
 * bar and an optional picture, plus a round avatar. Callers fill it through setDatas or addDatas.
 * getView binds each AnswerInfo to a recycled row through a ViewHolder and loads pictures with the
 * xUtils image loader using one of two ImageOptions. Taps on the voice bar, the picture and the
 * avatar go to the AdapterInterface given at construction, which may be null.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AnswerInfo;
import com.jalvavel.llniu.teacher.AdapterInterface;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * ListView 适配器
 */
public class AnswerPersonAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Backing list owned by the adapter; setDatas and addDatas copy entries into it rather than
     * keeping the caller's list.
     */
    private List<AnswerInfo> mDatas;
    private AnswerImgAdapter imgAdapter;
    private List<String> imgs;
    /**
     * Two option sets: one for the round avatar, one for content pictures inside the row.
     */
    private ImageOptions mImageOptions;
    private ImageOptions mContentImageOptions;
    //回调接口
    private AdapterInterface mAdapterInterface;

    /**
     * Builds both image option sets once, so every getView call reuses them instead of rebuilding
     * them per row.
     */
    public AnswerPersonAdapter(Context mContext,AdapterInterface mAdapterInterface) {

        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.mAdapterInterface=mAdapterInterface;

        mDatas = new ArrayList<AnswerInfo>();

        // Avatar options: 32x32 dp, cropped to a circle, with default_0 shown while loading and on
        // failure.
        mImageOptions = new ImageOptions.Builder()
               .setSize(DensityUtil.dip2px(32), DensityUtil.dip2px(32))
               //是否要圆形
               .setCircular(true)
               //是否要使用内存缓存
               .setUseMemCache(true)
               //动态的占位pic
               .setFailureDrawableId(R.drawable.default_0)
               .setLoadingDrawableId(R.drawable.default_0)
               .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
               .setAutoRotate(true)
               .build();

        // Content picture options: 170x200 dp, scaled with FIT_CENTER so the whole image fits,
        // with default_1 as the loading and failure placeholder.
        mContentImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(170), DensityUtil.dip2px(200))
                //是否要使用内存缓存
                .setUseMemCache(true)
                //动态的占位pic
                .setFailureDrawableId(R.drawable.default_1)
                .setLoadingDrawableId(R.drawable.default_1)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setAutoRotate(true)
                .build();
    }


    /**
     * Replaces all rows. Clearing first means an empty input empties the view, and
     * notifyDataSetChanged makes the ListView re-query getCount and getView.
     */
    public void setDatas(List<AnswerInfo> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows; passing the same entries twice shows them twice.
     */
    public void addDatas(List<AnswerInfo> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public AnswerInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id names a slot, not an entry, across setDatas
        // calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder finalHolder;
        // A null convertView means there is no row to recycle. Inflate one and cache its child
        // views in a ViewHolder stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            finalHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.answer_from_me_item, parent, false);

            //头像
            finalHolder.head = (ImageView) convertView.findViewById(R.id.answer_from_me_item_head);
            //语音控件
            finalHolder.yuYin = (ImageView) convertView.findViewById(R.id.answer_from_me_item_yuyin);
            //图片
            finalHolder.img = (ImageView) convertView.findViewById(R.id.answer_from_me_item_img);
            //文字
            finalHolder.msg = (TextView) convertView.findViewById(R.id.answer_from_me_item_tv);
            //录音时长
            finalHolder.yyTime = (TextView) convertView.findViewById(R.id.answer_from_me_item_yuyin_time);
            //语音layout
            finalHolder.yy = (LinearLayout) convertView.findViewById(R.id.answer_from_me_item_yy);
            //语音RelativeLayout
            finalHolder.yyRL = (RelativeLayout) convertView.findViewById(R.id.answer_from_me_item_yuyin_rl);
            //文字RelativeLayout
            finalHolder.tvRL = (RelativeLayout) convertView.findViewById(R.id.answer_from_me_item_tv_rl);
            convertView.setTag(finalHolder);
        } else {
            finalHolder = (ViewHolder) convertView.getTag();
        }
        // Each section below is set to GONE or VISIBLE on every bind, because a recycled row still
        // carries the visibility left by the entry it showed before.
        final AnswerInfo answerInfo = mDatas.get(position);
        if (answerInfo != null) {
            //文字内容
            if (answerInfo.getElement_text() == null || "".equals(answerInfo.getElement_text())) {
                finalHolder.tvRL.setVisibility(View.GONE);
            } else {
                if (finalHolder.tvRL.getVisibility() == View.GONE) {
                    finalHolder.tvRL.setVisibility(View.VISIBLE);
                }
                // The stored text goes through Utils.getBase64 before it is shown.
                finalHolder.msg.setText(Utils.getBase64(answerInfo.getElement_text()));
            }
            //语音
            if (answerInfo.getElement_voice() == null || "".equals(answerInfo.getElement_voice())) {
                finalHolder.yy.setVisibility(View.GONE);

            } else {
                if (finalHolder.yy.getVisibility() == View.GONE) {
                    finalHolder.yy.setVisibility(View.VISIBLE);
                }
                // A missing or empty length counts as 0 s. Width grows linearly
                // with the number of seconds. For example, with a min of 100, a max of 600 and a
                // length of 30, the width is 100 + 600/60 * 30 = 400 px. Lengths over 60 go past
                // min + max.
                String length = answerInfo.getElement_voice_length();
                // The raw length string is shown with an S suffix.
                finalHolder.yyTime.setText(length + "S");
                ViewGroup.LayoutParams lp = finalHolder.yyRL.getLayoutParams();
                lp.width = (int) (BaseActivity.mMinItemWidth + BaseActivity.mMaxItemWidth / 60f * Float.parseFloat(TextUtils.isEmpty(length) ? "0" : length));

                // The listener is replaced on each bind and captures this row's answerInfo and
                // position, so the callback gets the entry now shown rather than one from an
                // earlier bind.
                finalHolder.yyRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mAdapterInterface!=null){
                            mAdapterInterface.showVoice(finalHolder.yuYin,answerInfo.getElement_voice_length(),answerInfo.getElement_voice(),position);
                        }
                    }
                });

                // Returning false leaves long presses on the voice bar unconsumed.
                finalHolder.yyRL.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
            //图片
            if (answerInfo.getElement_images() == null || "".equals(answerInfo.getElement_images())) {
                finalHolder.img.setVisibility(View.GONE);

            } else {
                if (finalHolder.img.getVisibility() == View.GONE) {
                    finalHolder.img.setVisibility(View.VISIBLE);
                }
                // A tap passes showImgHead the same full URL that is loaded into the picture, so
                // the callback gets the address of the image on screen.
                finalHolder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdapterInterface != null) {
                            mAdapterInterface.showImgHead("http://app.example/" + answerInfo.getElement_images());
                        }
                    }
                });
                // The image path is relative; prefixing the fixed host forms the URL the loader
                // fetches with the content options.
                x.image().bind(finalHolder.img, "http://app.example/" + answerInfo.getElement_images(), mContentImageOptions);

                // Returning false leaves long presses on the picture unconsumed.
                finalHolder.img.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
            // The avatar is bound for every non-null entry, whatever the other sections hold.
            x.image().bind(finalHolder.head, "http://app.example/" + answerInfo.getBody_head(), mImageOptions);

            // Like the picture tap, this hands showImgHead the full avatar URL.
            finalHolder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapterInterface != null) {
                        mAdapterInterface.showImgHead("http://app.example/" + answerInfo.getBody_head());
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Child views of one inflated row, cached through setTag so rebinding a recycled row finds
     * them directly.
     */
    private class ViewHolder {
        ImageView head;
        ImageView yuYin;
        ImageView img;
        TextView msg;
        TextView yyTime;
        LinearLayout yy;
        RelativeLayout yyRL;
        RelativeLayout tvRL;
    }
}
