/*
 * Shows every course with a check state and saves the chosen course ids. The selection lives in
 * the static Constants.selectedCurse collection. It is cleared before the list loads, filled with
 * the courses the server marks with has == 1, and then kept in step with each tap. saveCourses
 * sends it joined with commas. The has flag on each bean drives the check state the adapter draws,
 * so the bean and the collection must change together.
 */
package com.jalvavel.llniu.teacher;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.adapter.OpenCurseAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.OpenCurseInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.video.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 开设课程：勾选开设的课程后保存
 */
public class OpenCurseActivity extends BaseActivity {

    private ListView open_curse_list;
    private OpenCurseAdapter mAdapter;
    private String token;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_open_curse);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("开设课程", 0, 0);
        title_left.setOnClickListener(this);
        title_right.setVisibility(View.VISIBLE);
        title_right.setText("保存");
        title_right.setTextColor(Color.parseColor("#ffffff"));
        title_right.setOnClickListener(this);
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        // Cleared here because the collection is static and would otherwise still hold ids from an
        // earlier visit.
        Constants.selectedCurse.clear();
    }

    @Override
    protected void initView() {
        open_curse_list = (ListView) findViewById(R.id.open_curse_list);
        mAdapter = new OpenCurseAdapter(this);
        open_curse_list.setAdapter(mAdapter);
        open_curse_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OpenCurseInfo.ClistBean bean = mAdapter.getItem(position);
                // has flips between 0 and 1 (1 - 1 = 0, 1 - 0 = 1), the id is added or removed to
                // match, and the list is redrawn to show the new state.
                bean.setHas(1 - bean.getHas());
                if (bean.getHas() == 1) {
                    Constants.selectedCurse.add(bean.getC_id());
                } else {
                    Constants.selectedCurse.remove(bean.getC_id());
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        RequestParams params = new RequestParams("https://app.teacher-service.example/TeacherAPP25/TeacherInfo/course");
        params.setConnectTimeout(10 * 1000);
        params.addParameter("token", token);
        showProgressDialog("正在加载中...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    OpenCurseInfo info = new Gson().fromJson(result, OpenCurseInfo.class);
                    // Courses already opened on the server start selected, so saving without any
                    // tap sends the same set back.
                    for (OpenCurseInfo.ClistBean bean : info.getClist()) {
                        if (bean.getHas() == 1) {
                            Constants.selectedCurse.add(bean.getC_id());
                        }
                    }
                    mAdapter.setDatas(info.getClist());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(OpenCurseActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }
        });
    }

    private void saveCourses() {
        RequestParams params = new RequestParams("https://app.teacher-service.example/TeacherAPP25/TeacherInfo/editCourse");
        params.setConnectTimeout(10 * 1000);
        params.addParameter("token", token);
        // Example: selected ids 3 and 7 are sent as "3,7"; with nothing selected an empty string
        // is sent.
        params.addParameter("courses", TextUtils.join(",", Constants.selectedCurse));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ReturnResult returnResult = new Gson().fromJson(result, ReturnResult.class);
                Toast.makeText(OpenCurseActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                // The server message is shown either way; only "ok" closes the screen, and
                // otherwise the selection stays for another try.
                if ("ok".equals(returnResult.getResult())) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(OpenCurseActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                saveCourses();
                break;
        }
    }
}
