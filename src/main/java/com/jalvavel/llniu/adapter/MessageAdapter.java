/*
 * Lists messages, one row per MessageInfo. Each row shows the title, the content, a time text from
 * Utils.getDatas, an icon chosen by matching the title against three notice titles, and a new-mark
 * for unread entries. Rows are recycled through a ViewHolder in the row tag. setDatas replaces the
 * rows and empties selectMsg, while addDatas only appends.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavel.llniu.beans.MessageInfo;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.image.ImageOptions;

/**
 * 说明  消息界面lv适配器
 */


public class MessageAdapter extends BaseAdapter {

    private ImageOptions mImageOptions;
    private LayoutInflater inflater;
    private List<MessageInfo> mDatas;
    /**
     * Integer set emptied on every setDatas.
     */
    private Set<Integer> selectMsg;

    /**
     * Sets the MessageInterface callback, whose messageJump takes a MessageInfo.
     */
    public void setmListener(MessageInterface mListener) {
        this.mListener = mListener;
    }

    private MessageInterface mListener;

    public MessageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.mDatas = new ArrayList<MessageInfo>();
        selectMsg = new HashSet<Integer>();
    }


    /**
     * Replaces all rows and also empties selectMsg, so a fresh list starts with nothing in that
     * set; addDatas leaves it as is.
     */
    public void setDatas(List<MessageInfo> data) {

        mDatas.clear();
        mDatas.addAll(data);
        selectMsg.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without touching selectMsg.
     */
    public void addDatas(List<MessageInfo> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public MessageInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and cache child views only when there is no row to recycle.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_message, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.item_message_title);
            holder.content = (TextView) convertView.findViewById(R.id.item_message_content);
            holder.data = (TextView) convertView.findViewById(R.id.item_message_time);
            holder.item = (LinearLayout) convertView.findViewById(R.id.item_message_parent);
            holder.image = (ImageView) convertView.findViewById(R.id.item_message_img);
            holder.newMsg = (ImageView) convertView.findViewById(R.id.item_message_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageInfo bean = mDatas.get(position);
        if (bean != null) {
            // The new-mark is hidden first and shown again below only for unread entries, so a
            // recycled row never keeps the mark of an earlier entry.
            holder.newMsg.setVisibility(View.GONE);
            holder.title.setText(bean.getMsgTitle());
            holder.content.setText(bean.getMsgContent());
            // msgTime must be a numeric string; it is parsed as a long and passed to
            // Utils.getDatas. A non-numeric value throws NumberFormatException.
            holder.data.setText(Utils.getDatas(Long.parseLong(bean.getMsgTime())));
            // The icon is picked by exact title match on 问答通知, 系统通知 or 课程通知. Any other title
            // leaves the icon the recycled row already had, or the layout default on a new row.
            if ("问答通知".equals(bean.getMsgTitle())) {
                holder.image.setImageResource(R.drawable.ask11);
            } else if ("系统通知".equals(bean.getMsgTitle())) {
                holder.image.setImageResource(R.drawable.system11);
            } else if ("课程通知".equals(bean.getMsgTitle())) {
                holder.image.setImageResource(R.drawable.course11);
            }
            // Only an isRead of exactly n marks the entry as new; any other value, null included,
            // keeps the mark hidden.
            if ("n".equals(bean.getIsRead())) {
                holder.newMsg.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView content;
        TextView data;
        LinearLayout item;
        ImageView image;
        ImageView newMsg;
    }

    /**
     * Callback that receives a MessageInfo through messageJump.
     */
    public interface MessageInterface {
        void messageJump(MessageInfo bean);
    }
}
