/*
 * Shows the teacher's experience entries, opens an editor to add or change one, and deletes an
 * entry with a swipe. mBeans is the list this screen owns and hands to the adapter; it is replaced
 * on every load and shrunk in place on delete. A deleted row disappears at once, and the list is
 * reloaded from the server only if the delete call fails. Any editor that comes back with
 * RESULT_OK causes a reload.
 */
package com.jalvavel.llniu.teacher;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.PersonalExperenceAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.PersonalExperienceBean;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人经历：列表，添加、修改，左滑删除
 */
public class PersonalExperienceActivity extends BaseActivity {

    private SwipeMenuListView mListView;
    private TextView experience_default;
    private PersonalExperenceAdapter mAdapter;
    /**
     * Starts empty, so a swipe or tap before the first load finds no rows; postRequest swaps in a
     * new list rather than filling this one.
     */
    private List<PersonalExperienceBean> mBeans = new ArrayList<>();

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_personal_experience);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("个人经历", 0, 0);
        title_left.setOnClickListener(this);
        title_right.setVisibility(View.VISIBLE);
        title_right.setText("添加");
        title_right.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        experience_default = (TextView) findViewById(R.id.experience_default);
        mListView = (SwipeMenuListView) findViewById(R.id.experience_listView);
        mAdapter = new PersonalExperenceAdapter(this);
        mListView.setAdapter(mAdapter);
        // Every row gets the same single red "删除" item, 90 dp wide, converted to pixels for the
        // screen density.
        mListView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.BLACK);
                menu.addMenuItem(deleteItem);
            }
        });
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The entry is removed locally before the request goes out, so showList redraws
                // without it right away; position is the row index in mBeans.
                deleteRequest(mBeans.remove(position).getHistory_id());
                showList();
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Editing passes the whole bean and key 2 with request code 2; adding passes key 1
                // with request code 102, and onActivityResult treats both the same.
                bundle.putSerializable("personalExperienceBean", mBeans.get(position));
                bundle.putInt("key", 2);
                startActivityForResult(PersonalExperienceAddActivity.class, bundle, 2);
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        postRequest();
    }

    private void showList() {
        experience_default.setVisibility(mBeans.size() == 0 ? View.VISIBLE : View.GONE);
        mAdapter.setDatas(mBeans);
    }

    /**
     * Builds a request for one endpoint under the same base path, with a 10 s connect timeout and
     * the session token, so every call here sends the token the same way.
     */
    private RequestParams params(String path) {
        RequestParams params = new RequestParams("https://api.teacher-app.example/TeacherAPP25/History/" + path);
        params.setConnectTimeout(10000);
        params.addParameter("token", SharedPreferencesUtils.getParam(this, "app_session_key", ""));
        return params;
    }

    private void postRequest() {
        showProgressDialog("正在加载中...");
        x.http().post(params("index"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Errors and empty bodies leave mBeans and the rows as they were; the error
                // callback shows nothing.
                if (!TextUtils.isEmpty(result)) {
                    mBeans = new Gson().fromJson(result, new TypeToken<ArrayList<PersonalExperienceBean>>() {
                    }.getType());
                    showList();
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
        });
    }

    private void deleteRequest(String id) {
        RequestParams params = params("delHistory");
        params.addParameter("id", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ReturnResult returnResult = new Gson().fromJson(result, ReturnResult.class);
                Toast.makeText(PersonalExperienceActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                // A reply other than "ok" means the server kept the entry, so the list is fetched
                // again to bring back the row removed locally.
                if (!"ok".equals(returnResult.getResult())) {
                    postRequest();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(PersonalExperienceActivity.this, "连接失败，请检查你的网络连接", Toast.LENGTH_SHORT).show();
                // A failed connection brings the row back the same way.
                postRequest();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; whichever editor returns RESULT_OK triggers a full
        // reload.
        if (resultCode == RESULT_OK) {
            postRequest();
        }
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                Bundle bundle = new Bundle();
                bundle.putInt("key", 1);
                startActivityForResult(PersonalExperienceAddActivity.class, bundle, 102);
                break;
        }
    }
}
