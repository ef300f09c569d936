/*
 * Shows one student's course: its title, used versus total hours, student contact details and
 * address, a list of class times and a list of class records. doLogicBeforeInitView builds the
 * courseInfo request from the stored token and the u_id and course_name extras, and sets the title
 * from the name extra. initView binds the two list adapters, and doLogicAfterInitView sends the
 * request under a progress dialog. On success the JSON is parsed into CourseDetailInfo, and
 * initCourseDetail fills the views and makes the scroll view visible.
 */
package com.jalvavel.llniu.teacher;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvavel.llniu.adapter.CourseDetailAdapter;
import com.jalvavel.llniu.adapter.MyCourseDetailTimeAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.CourseDetailInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 课程详情Acitivty
 */
public class CurseDetailActivity extends BaseActivity{

    /**
     * Built once from the token and two intent extras, then sent by doLogicAfterInitView. It
     * carries no other parameters.
     */
    private RequestParams mParams;
    private TextView className;
    private TextView studentName;
    private TextView classAddress;
    private ListView mCourseTime;
    private MyCourseDetailTimeAdapter adapterTime;
    private ListView mRecordListView;
    private CourseDetailAdapter adapter;
    private TextView studentTel;
    private TextView classHour;
    private CourseDetailInfo mCourseDetailInfo;
    private ScrollView mScrollView;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_curse_detail);
    }

    @Override
    protected void doLogicBeforeInitView() {
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        String u_id = getIntent().getExtras().getString("u_id");
        String course_name = getIntent().getExtras().getString("course_name");
        String name = getIntent().getExtras().getString("name");
        // The student's name from the extras becomes the screen title.
        initTitles(name,0,0);
        title_left.setOnClickListener(this);
        mParams = new RequestParams("https://app.teacher-service.example/TeacherAPP25/CourseManage/courseInfo");
        mParams.setConnectTimeout(10*1000);
        mParams.addParameter("token", token);
        mParams.addParameter("u_id", u_id);
        mParams.addParameter("course_name", course_name);
    }

    @Override
    protected void initView() {
        className = (TextView) findViewById(R.id.curse_detail_cursse_name);
        classHour = (TextView) findViewById(R.id.curse_detail_class_hour);
        studentName = (TextView) findViewById(R.id.curse_detail_student_name);
        studentTel = (TextView) findViewById(R.id.curse_detail_student_tel);
        classAddress = (TextView) findViewById(R.id.curse_detail_class_address);
        mScrollView = (ScrollView) findViewById(R.id.curse_detail_scroll);
        mRecordListView = (ListView) findViewById(R.id.curse_detail_class_record);
        mCourseTime = (ListView) findViewById(R.id.curse_detail_class_time);
        adapterTime = new MyCourseDetailTimeAdapter(this);
        mCourseTime.setAdapter(adapterTime);
        adapter = new CourseDetailAdapter(this);
        mRecordListView.setAdapter(adapter);


    }

    @Override
    protected void doLogicAfterInitView() {
        // The dialog is closed in onFinished, which xUtils calls after success, error or cancel,
        // so it closes on every outcome.
        showProgressDialog("正在加载...");
        x.http().post(mParams, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body skips initCourseDetail entirely, so the scroll view keeps whatever
                // visibility the layout gives it.
                if (!TextUtils.isEmpty(result)) {
                    Log.i("sss",result);
                    mCourseDetailInfo = new Gson().fromJson(result, CourseDetailInfo.class);
                    initCourseDetail(mCourseDetailInfo);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }

            @Override
            public boolean onCache(String result) {
                // Returning false means no cached body is accepted, so the data shown always comes
                // from the network response in onSuccess.
                return false;
            }
        });
    }

    private void initCourseDetail(CourseDetailInfo info) {
        CourseDetailInfo.ClistBean clist = info.getClist();
        List<CourseDetailInfo.ClasslistBean> classlist = info.getClasslist();
        List<CourseDetailInfo.RecordlistBean> recordlist = info.getRecordlist();
        if (clist !=null){
            className.setText(clist.getCourse_name());
            // For example, use_hours 3 and course_hours 10 display as 已上课时：3/10.
            classHour.setText("已上课时："+clist.getUse_hours()+"/"+clist.getCourse_hours());
            studentName.setText(clist.getUser_name());
            studentTel.setText(clist.getUser_phone());
            classAddress.setText(clist.getUser_address());
        }
        // An empty class-time list leaves the adapter's earlier data in place. The record list, by
        // contrast, is set even when it is empty.
        if (classlist != null && classlist.size()>0){
            adapterTime.setDatas(classlist);
        }
        if (recordlist !=null){
            adapter.setDatas(recordlist);
        }
        // The view is reset to the top before it is revealed, so the header fields are what
        // appears first.
        mScrollView.smoothScrollTo(0, 0);
        mScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
        }
    }
}
