/*
 * Feeds personal-experience beans to an AdapterView as one row each, showing begin day, end day
 * and content text. setDatas replaces the rows and addDatas appends to them, and both trigger a
 * redraw. getView reuses recycled rows by reading back the ViewHolder that each row stores as its
 * own tag.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvavel.llniu.beans.PersonalExperienceBean;
import com.jalvavel.llniu.teacher.R;

import java.util.ArrayList;
import java.util.List;

/*
 *个人经历适配器
 */
public class PersonalExperenceAdapter extends BaseAdapter{
    //attributes
    private Context mContext;
    private LayoutInflater inflater;
    private List<PersonalExperienceBean> mDatas;

    public PersonalExperenceAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.mDatas = new ArrayList<>();
    }
    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter until this is called again.
     */
    public void setDatas(List<PersonalExperienceBean> data){
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }
    /**
     * New beans go after the existing rows, so positions already shown keep their beans.
     */
    public void addDatas(List<PersonalExperienceBean> data){
        mDatas.addAll(data);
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
        // The id is just the position, so after setDatas the same id can name a different bean.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated only when nothing is recycled; a recycled row already carries
        // its holder as its tag.
        if (convertView==null) {
            convertView = View.inflate(mContext, R.layout.item_personal_experience, null);
            //构造时会把自身设为convertView的tag
            new ViewHolder(convertView);
        }
        // The holder always comes from the tag, which works because the ViewHolder constructor
        // puts itself there.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        PersonalExperienceBean personalExperienceBean = mDatas.get(position);
        // A null bean leaves a recycled row still showing the text of whatever bean it held
        // before.
        if (personalExperienceBean!=null){
            Log.i("adafda", String.valueOf(personalExperienceBean.getBegin_day()));
            Log.i("adafdasss", String.valueOf(personalExperienceBean.getEnd_day()));
            String start = personalExperienceBean.getBegin_day();
            String end = personalExperienceBean.getEnd_day();
            holder.start.setText(start);
            holder.end.setText(end);
            holder.content.setText(personalExperienceBean.getHistory_content());
        }
        return convertView;
    }

    class ViewHolder {

        /**
         * Looks up the three text views once and stores itself as the view's tag, so getView can
         * discard the reference it gets from the constructor.
         */
        public ViewHolder(View view) {
            start = (TextView) view.findViewById(R.id.item_personal_ex_start);
            end = (TextView) view.findViewById(R.id.item_personal_ex_end);
            content = (TextView) view.findViewById(R.id.item_personal_ex_message);
            view.setTag(this);
        }

        TextView start;
        TextView end;
        TextView content;

    }
}
