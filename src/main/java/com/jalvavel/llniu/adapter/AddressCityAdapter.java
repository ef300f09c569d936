/*
 * Shows a list of regions as one TextView per row holding the region name; setDatas swaps in a new
 * list and redraws.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavel.llniu.beans.AddressInfo;
import com.jalvavel.llniu.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市列表
 */
public class AddressCityAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 before any data is set.
     */
    private List<AddressInfo> mDatas = new ArrayList<>();

    public AddressCityAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setDatas(List<AddressInfo> data) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // after the next redraw.
        mDatas = data;
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item_address layout's root must be a TextView, since both a new row and a recycled
        // row are cast to one directly.
        TextView name = (TextView) (convertView == null ? inflater.inflate(R.layout.item_address, parent, false) : convertView);
        name.setText(mDatas.get(position).getRegion_name());
        return name;
    }
}
