/*
 * Lists the teacher's classes with two filters, one by course and one by weekday, along with class
 * counts for today and tomorrow. Two requests are prepared with the stored token: classRecord
 * returns the filtered class list and counts, and index returns the course names. The filter state
 * lives in mClassName and mClassTime. postRequest turns that state into course_name and week
 * parameters on the reused mParams and reloads the list. The course-name response builds both
 * popups, whose selection listeners update the filter state and call postRequest again. Tapping a
 * class opens CurseDetailActivity with its u_id, course name and student name.
 */
package com.jalvavel.llniu.teacher;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.CurseManagementAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AllClassInfo;
import com.jalvavel.llniu.beans.TeacherClassInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.CursePopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CurseManagmentActivity extends BaseActivity{
    /**
     * Holds the course list from the index request. initPopupWindow reads it to build the entries
     * of the course filter.
     */
    private List<AllClassInfo> allClassInfos;
    /**
     * Both popups stay null until the course-name response has been parsed. showPopupWindow checks
     * for null before showing either one.
     */
    private CursePopupWindow mCursePopup;
    private CursePopupWindow mCurseTimePopup;
    private TextView classTv;
    private ImageView classFliterAnim;
    private TextView classTimeTv;
    private ImageView classTimeFliterAnim;
    private RelativeLayout classFliter;
    private RelativeLayout classTimeFliter;
    private TextView course_management_default;
    private LinearLayout linear_course_management;
    private View line;
    private LinearLayout no_message;

    private ListView mClassListView;
    /**
     * Reused for every reload. postRequest adds or removes the filter parameters on it each time,
     * so a filter that has been cleared must have its parameter removed rather than left in place.
     */
    private RequestParams mParams;
    private TeacherClassInfo mTeacherClassInfo;
    private TextView todayClassNum;
    private TextView todayAllClass;
    private TextView tomorrowClassNum;
    private CurseManagementAdapter adapter;
    /**
     * Holds the selected course name. The literal 全部课程 means no course filter is applied.
     */
    private String mClassName;
    /**
     * Holds the weekday sent as week. -1 means no filter, 1 to 6 mean Monday to Saturday, and 0
     * means Sunday, following the mapping in initPopupWindow.
     */
    private int mClassTime;
    private RequestParams mCurseParams;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.myself_course_management);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("课程管理",0,0);
        title_left.setOnClickListener(this);
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        mParams = new RequestParams("https://app.teacher-service.example/TeacherAPP25/CourseManage/classRecord");
        mParams.setConnectTimeout(10*1000);
        mParams.addParameter("token", token);
        mCurseParams = new RequestParams("https://app.teacher-service.example/TeacherAPP25/CourseManage/index");
        mCurseParams.setConnectTimeout(10*1000);
        mCurseParams.addParameter("token", token);
    }

    @Override
    protected void initView() {
        classFliter = (RelativeLayout) findViewById(R.id.myself_course_management_class_rl);
        classTimeFliter = (RelativeLayout) findViewById(R.id.myself_course_management_time_rl);
        classFliterAnim = (ImageView) findViewById(R.id.myself_course_management_class_anim);
        classTimeFliterAnim = (ImageView) findViewById(R.id.myself_course_management_time_anim);
        classTv = (TextView) findViewById(R.id.myself_course_management_class);
        course_management_default= (TextView) findViewById(R.id.course_management_default);
        classTimeTv = (TextView) findViewById(R.id.myself_course_management_time);
        todayClassNum = (TextView) findViewById(R.id.myself_course_management_today_class);
        todayAllClass = (TextView) findViewById(R.id.myself_course_management_today_allclass);
        tomorrowClassNum = (TextView) findViewById(R.id.myself_course_management_tomorrow_class);
        linear_course_management= (LinearLayout) findViewById(R.id.linear_course_management);
        no_message= (LinearLayout) findViewById(R.id.no_message);
        mClassListView = (ListView) findViewById(R.id.myself_course_management_list);
        line = findViewById(R.id.myself_course_management_line);
        adapter = new CurseManagementAdapter(this);
        mClassListView.setAdapter(adapter);

        classFliter.setOnClickListener(this);
        classTimeFliter.setOnClickListener(this);

        mClassListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Rows are read through adapter.getItem, so the extras match what the list
                // currently shows after any filter reload.
                bundle.putString("u_id", adapter.getItem(position).getU_id());
                bundle.putString("course_name", adapter.getItem(position).getCourse_name());
                bundle.putString("name", adapter.getItem(position).getUser_name());
                startActivity(CurseDetailActivity.class, bundle);
            }
        });

    }

    @Override
    protected void doLogicAfterInitView() {
        // The initial filter state matches the first entry of each popup: all courses and all
        // times.
        mClassName = "全部课程";
        mClassTime = -1;
        // The class list and the course names are requested in parallel, and neither handler
        // depends on the other's response.
        postRequest();
        x.http().post(mCurseParams, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)){
                        try {
                            // If the body is not a JSON array of AllClassInfo, the exception is
                            // caught and logged. The popups are then never built, and tapping the
                            // filter headers opens nothing.
                            allClassInfos = new Gson().fromJson(result, new TypeToken<ArrayList<AllClassInfo>>() {
                            }.getType());
                            initPopupWindow();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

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

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }


    private void postRequest() {
        showProgressDialog("正在加载中...");
        // Compared with the same literal that initPopupWindow places at index 0, so choosing that
        // entry clears the course filter.
        if ("全部课程".equals(mClassName)) {
            mParams.removeParameter("course_name");
        } else {
            mParams.addParameter("course_name", mClassName);
        }
        // Sunday is stored as 0 and still passes this check, so week=0 is sent. Only -1 drops the
        // parameter.
        if (mClassTime >= 0) {
            mParams.addParameter("week", mClassTime);
        } else {
            mParams.removeParameter("week");
        }
        x.http().post(mParams, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("11111111111", "onSuccess: "+result);
                if (!TextUtils.isEmpty(result)) {
                    // initClass requires the response's todaycourse field to be present, because
                    // that field is split without a null check.
                    mTeacherClassInfo = new Gson().fromJson(result, TeacherClassInfo.class);
                    initClass(mTeacherClassInfo);
                    Log.i("sss", mTeacherClassInfo.toString());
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
                return false;
            }
        });
    }

    private void initPopupWindow() {
        // In this list, index 0 is all times, 1 to 6 are Monday to Saturday, and 7 is Sunday. The
        // listener below maps these indexes to week values.
        mCurseTimePopup = new CursePopupWindow(this, Arrays.asList("全部时间","每周一","每周二","每周三","每周四","每周五","每周六","每周日"));
        // The array is one slot longer than the course list, so 全部课程 sits at index 0 and course i
        // sits at i+1. For example, two courses give a popup with three entries.
        String[] curse = new String[allClassInfos.size()+1];
        curse[0] = "全部课程";
        for (int i = 0;i< allClassInfos.size();i++){
            curse[i+1] = allClassInfos.get(i).getCourse_name();
        }
        mCursePopup = new CursePopupWindow(this, Arrays.asList(curse));
        mCurseTimePopup.setOnCurseSelectedListener(new CursePopupWindow.OnCurseSelectedListener() {
            @Override
            public void onSelected(int i, String name) {
                // 周日传0，全部时间不传week
                if (i == 7){
                    mClassTime = 0;
                }else if (i == 0){
                    mClassTime = -1;
                }else {
                    mClassTime = i;
                }
                classTimeTv.setText(name);
                // Each selection reloads the list right away using both current filters, then
                // closes the popup, which rotates the arrow back down.
                postRequest();
                mCurseTimePopup.dismiss();
            }
        });
        mCursePopup.setOnCurseSelectedListener(new CursePopupWindow.OnCurseSelectedListener() {
            @Override
            public void onSelected(int i, String name) {
                // The displayed name itself becomes the filter value, so course_name is sent
                // exactly as it appears in the popup.
                mClassName = name;
                classTv.setText(name);
                postRequest();
                mCursePopup.dismiss();

            }
        });


        // Every dismissal rotates the arrow back down, pairing with the startUpAnim call in
        // onEventClick.
        mCurseTimePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                startDownAnim(classTimeFliterAnim);
            }
        });
        mCursePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                startDownAnim(classFliterAnim);
            }
        });
    }

    private void initClass(TeacherClassInfo Info) {
        // todaycourse is expected as two numbers joined by a slash. For example, 2/5 displays 2
        // and /5个. With fewer than two parts, the today fields keep their previous text.
        String[] todayClasses = Info.getTodaycourse().split("/");
        if (todayClasses.length >= 2){
            todayClassNum.setText(todayClasses[0]);
            todayAllClass.setText("/"+todayClasses[1]+"个");
        }
        tomorrowClassNum.setText(Info.getTomorrowcourse());
        // Reads the field mTeacherClassInfo instead of the Info parameter. When called from
        // postRequest, both refer to the same object.
        if (mTeacherClassInfo.getList() == null || mTeacherClassInfo.getList().size()==0) {
            no_message.setVisibility(View.VISIBLE);
            mClassListView.setVisibility(View.GONE);
        }else {
            no_message.setVisibility(View.GONE);
            mClassListView.setVisibility(View.VISIBLE);
        }
        if (mTeacherClassInfo.getList() !=null){
            adapter.setDatas(Info.getList());
        }else {
            // An empty list clears any rows left over from a previous filter when the response
            // contains none.
            adapter.setDatas(new ArrayList<>());
        }
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()){
            case R.id.myself_course_management_class_rl:
                // Rotates this header's arrow up, highlights its label and dims the other label,
                // so only one filter appears active at a time.
                startUpAnim(classFliterAnim);
                showPopupWindow("curse");
                classTv.setTextColor(Color.parseColor("#1799ee"));
                classTimeTv.setTextColor(Color.parseColor("#555555"));
                classFliterAnim.setImageResource(R.drawable.d_up);
                classTimeFliterAnim.setImageResource(R.drawable.d_arrow);
                break;
            case R.id.myself_course_management_time_rl:
                startUpAnim(classTimeFliterAnim);
                showPopupWindow("week");
                classTv.setTextColor(Color.parseColor("#555555"));
                classTimeTv.setTextColor(Color.parseColor("#1799ee"));
                classFliterAnim.setImageResource(R.drawable.d_arrow);
                classTimeFliterAnim.setImageResource(R.drawable.d_up);
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    /**
     * Does nothing for either type while the popups are null, that is, before the course names
     * have loaded or after that load failed.
     */
    private void showPopupWindow(String type) {
        if (type.equals("curse")) {
            if (mCursePopup != null) {
                // Both popups are anchored on the line view.
                mCursePopup.showPopupWindow(line);
            }
        } else if (type.equals("week")) {
            if (mCurseTimePopup != null) {
                mCurseTimePopup.showPopupWindow(line);
            }
        }
    }

    private void startUpAnim(ImageView v) {
        // Rotates the arrow from 0 to 180 degrees over 300 ms. startDownAnim runs the same
        // rotation in reverse.
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotation", 0F, 180f);
        anim.setDuration(300).start();
    }
    private void startDownAnim(ImageView v) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotation", 180F, 0f);
        anim.setDuration(300).start();
    }



}
