/*
 * Shows evaluation records in two row layouts. A finished row has a teacher section (name, text,
 * time and an optional media grid) and a student section (text, time and star rating). A waiting
 * row shows course, hours and a time range, and tapping it reports the record id. The row type
 * depends only on whether the teacher evaluation content is an empty string. The single
 * OnRatedItemClickListener serves both waiting-row taps and media taps, because it is passed into
 * each RatedDetailImgAdapter built for a media grid. showTeacher and showStudent can hide either
 * section.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavel.llniu.beans.RatedDetailInfo;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

/*
 *评价详情列表适配器
 */
public class RatedDetailAdapter extends BaseAdapter{
    //attributes
    private Context mContext;
    private LayoutInflater inflater;
    private List<RatedDetailInfo>mDatas;
    //所有图片的配置文件
    private ImageOptions mImageOptions;
    /**
     * Telling the list there are two types makes it keep a separate recycle pool per type, so a
     * convertView always matches the layout for its position.
     */
    private static final int TYPE_COUNT=2;
    private static final int RATEDED=0;
    private static final int RATEDING=1;
    /**
     * Holds only the most recently built media adapter; each finished row with media gets its own
     * new instance on its grid.
     */
    private RatedDetailImgAdapter adapter;
    private OnRatedItemClickListener mListener;
    /**
     * Both flags start true in the constructor. Their setters do not call notifyDataSetChanged, so
     * a change only affects rows bound afterwards.
     */
    private boolean showTeacher;
    private boolean showStudent;

    public void setShowStudent(boolean showStudent) {
        this.showStudent = showStudent;
    }

    public void setShowTeacher(boolean showTeacher) {
        this.showTeacher = showTeacher;
    }

    /**
     * The listener is handed to each media adapter at bind time, so replacing it later does not
     * reach grids that are already bound.
     */
    public void setOnRatedItemClickListener(OnRatedItemClickListener mListener) {
        this.mListener = mListener;
    }

    public RatedDetailAdapter( Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
        //所有图片配置
        mImageOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_0)
                .setLoadingDrawableId(R.drawable.default_0)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        showTeacher=true;
        showStudent=true;
    }
    public void setDatas(List<RatedDetailInfo> data){
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
    }
    public void addDatas(List<RatedDetailInfo> data){
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Only an exact empty string gives a waiting row. A null content gives a finished row, and
        // getView then hides that row's teacher section. For example, "" gives RATEDING and null
        // gives RATEDED.
        return  "".equals(mDatas.get(position).getTeacher_evaluate_content())?RATEDING:RATEDED;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public RatedDetailInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The type is computed once and drives both which layout is inflated and which fields are
        // bound.
        int type = getItemViewType(position);
        if( convertView == null ) {
            // Each branch fills only the holder fields of its own layout; the other layout's
            // fields stay null, which is safe because binding is split by the same type.
            if (type==RATEDED) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_rated_detail_rateded, parent, false);
                holder.item = (LinearLayout) convertView.findViewById(R.id.item_rated_detail_item);
                holder.itemT = (RelativeLayout) convertView.findViewById(R.id.item_rated_detail_rl_t);
                holder.nameT = (TextView) convertView.findViewById(R.id.item_rated_detail_name_t);
                holder.questionT = (TextView) convertView.findViewById(R.id.item_rated_detail_question_t);
                holder.timeT = (TextView) convertView.findViewById(R.id.item_rated_detail_time_t);
                holder.imgsT = (ScrollGridView) convertView.findViewById(R.id.item_rated_detail_grid_t);
                holder.itemS = (RelativeLayout) convertView.findViewById(R.id.item_rated_detail_rl_s);
                holder.rated = (RatingBar) convertView.findViewById(R.id.item_rated_detail_rated);
                holder.questionS = (TextView) convertView.findViewById(R.id.item_rated_detail_question_s);
                holder.timeS = (TextView) convertView.findViewById(R.id.item_rated_detail_time_s);
                convertView.setTag(holder);}
            else if (type==RATEDING) {
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.item_rated_detail_wait,parent,false);
                holder.course=(TextView) convertView.findViewById(R.id.item_rated_detail_course);
                holder.hour=(TextView) convertView.findViewById(R.id.item_rated_detail_hour);
                holder.hours=(TextView) convertView.findViewById(R.id.item_rated_detail_hours);
                holder.goRated=(TextView) convertView.findViewById(R.id.item_rated_detail_gorated);
                holder.time=(TextView) convertView.findViewById(R.id.item_rated_detail_data);
                holder.itemW=(RelativeLayout) convertView.findViewById(R.id.item_rated_detail_item_wait);
                convertView.setTag(holder);
            }
        }else {
            // Recycling per type guarantees that the tagged holder has the fields this type's
            // binding uses.
            holder = (ViewHolder) convertView.getTag();
        }
        final RatedDetailInfo bean = mDatas.get(position);
        if(bean!=null){
            if (type==RATEDED) {
                //老师评价内容
                if (showTeacher && bean.getTeacher_evaluate_content() != null && !("".equals(bean.getTeacher_evaluate_content()))) {
                    if (!("0x00".equals(bean.getTeacher_evaluate_content()))) {
                        //显示
                        holder.itemT.setVisibility(View.VISIBLE);
                        holder.nameT.setText(bean.getTeacher_name());
                        //base64解码
                        holder.questionT.setText(Utils.getBase64(bean.getTeacher_evaluate_content()));
                        holder.timeT.setText(bean.getTeacher_evaluate_time() + "");
                        // The grid is hidden first so that a recycled row whose old record had
                        // media does not keep showing it when this record has none.
                        holder.imgsT.setVisibility(View.GONE);
                        //图片video不为空
                        if (bean.getTeacher_evaluate_images() != null && !"".equals(bean.getTeacher_evaluate_images())) {
                            if (holder.imgsT.getVisibility() == View.GONE) {
                                holder.imgsT.setVisibility(View.VISIBLE);
                            }
                            // The media field is a semicolon-separated list of paths, each
                            // prefixed with the host. For example, "a.jpg;b.mp4" gives two URLs,
                            // and the inner adapter shows the .mp4 one as a video.
                            String[] img = bean.getTeacher_evaluate_images().split(";");
                            List<String> imgs = new ArrayList<>();
                            for (int i = 0; i < img.length; i++) {
                                imgs.add("http://app.llniu.com/" + img[i]);
                            }
                            //设置adapter
                            adapter = new RatedDetailImgAdapter(mContext, imgs, mListener);
                            holder.imgsT.setAdapter(adapter);
                        }
                    } else {
                        if (holder.itemT.getVisibility() == View.VISIBLE) {
                            holder.itemT.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (holder.itemT.getVisibility() == View.VISIBLE) {
                        holder.itemT.setVisibility(View.GONE);
                    }
                }
                //学生评价内容
                if (showStudent && bean.getUser_evaluate_content() != null&&!"".equals(bean.getUser_evaluate_content())) {
                    holder.itemS.setVisibility(View.VISIBLE);
                    //base64解码
                    holder.questionS.setText(Utils.getBase64(bean.getUser_evaluate_content()));
                    holder.timeS.setText(bean.getUser_evaluate_time() + "");
                    // The star value is a string parsed as a float. A null value throws
                    // NullPointerException and a non-numeric one throws NumberFormatException,
                    // both out of getView.
                    holder.rated.setRating(Float.parseFloat(bean.getUser_evaluate_star()));
                } else {
                    if (holder.itemS.getVisibility() == View.VISIBLE) {
                        holder.itemS.setVisibility(View.GONE);
                    }
                }
            }
            else if (type==RATEDING) {
                holder.course.setText(bean.getCourse_name());
                holder.hour.setText(bean.getTime_length()+"课时");
                // Begin and end times are numeric strings parsed with Long.parseLong before
                // formatting; a non-numeric value throws here.
                holder.hours.setText(Utils.formatDatas(Long.parseLong(bean.getBegin_time()))+"--"+Utils.formatDatas(Long.parseLong(bean.getEnd_time())));
                holder.time.setText(Utils.getDatas(Long.parseLong(bean.getBegin_time())));
                // The click listener is replaced on every bind, so a recycled row reports the
                // record id of the bean it shows now.
                holder.itemW.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener!=null) {
                            mListener.rateding(bean.getRecord_id());
                        }
                    }
                });
            }
        }
        return convertView;
    }
    /**
     * One holder class covers both layouts; each row uses only the subset of fields filled for its
     * type.
     */
    private class ViewHolder{
        LinearLayout item;
        RelativeLayout itemT;
        TextView nameT;
        TextView timeT;
        ScrollGridView imgsT;
        RelativeLayout itemS;
        RatingBar rated;
        TextView questionT;
        TextView questionS;
        TextView timeS;
        TextView course;
        TextView hour;
        TextView hours;
        TextView time;
        TextView goRated;
        RelativeLayout itemW;
    }
    /**
     * ratedImgs receives the full media URL list and the tapped index from the media grid;
     * rateding receives the record id of a tapped waiting row.
     */
    public interface OnRatedItemClickListener{
        void ratedImgs( List<String> imgs,int position);
        void rateding(String id);
    }
}
