/*
 * Lists the teacher's artistic achievements loaded from the server, and lets the user delete one
 * by swiping or open one for editing. On start, and after the add/edit screen returns RESULT_OK,
 * postRequst posts the session token and replaces artisticAchievementBeans with the parsed JSON
 * array. It also toggles the empty-state text and hands the list to the adapter. A swipe delete
 * removes the row locally first and then posts the delete; a rejected or failed delete triggers a
 * full reload. Adding and editing both open ArtisticAchievementAddActivity, with the "key" extra
 * choosing the mode (1 add, 2 edit).
 */
package com.jalvavel.llniu.teacher;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.ArtisticAchievementAdpter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ArtisticAchievementBean;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class ArtisticAchievementActivity extends BaseActivity {
    private TextView title_name, title_right, artstic_default;
    private ImageView title_left;
    private SwipeMenuListView mListView;
    private ArtisticAchievementAdpter mAdapter;
    private ArtisticAchievementBean artisticAchievementBean;
    /**
     * Rows currently shown; each successful load replaces it as a whole, and swipe delete shrinks
     * it in place.
     */
    private ArrayList<ArtisticAchievementBean> artisticAchievementBeans;
    private String token;
    private Bundle bundle;
    private String id;
    /**
     * Last parsed reply of a delete request; its result and msg drive the toast and the reload
     * decision.
     */
    private ReturnResult returnResult;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_artistic_achievement_show);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Loading starts here, before initView; the reply arrives asynchronously through the
        // callback set up in postRequst.
        postRequst();
    }

    @Override
    protected void initView() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_right = (TextView) findViewById(R.id.title_right);
        artstic_default = (TextView) findViewById(R.id.artstic_default);
        title_left = (ImageView) findViewById(R.id.title_left);
        mListView = (SwipeMenuListView) findViewById(R.id.artstic_listView);
        artisticAchievementBeans = new ArrayList<>();
        // The adapter starts empty; rows reach it only through setDatas in the load callback or
        // after a delete.
        mAdapter = new ArtisticAchievementAdpter(this);

        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);


    }

    @Override
    protected void doLogicAfterInitView() {
        title_name.setText("艺术成就");
        title_right.setText("添加");
        mListView.setAdapter(mAdapter);
        initMenu();

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                // Mode 1 tells the form to start blank; request code 102 is never checked, since
                // onActivityResult reacts only to the result code.
                bundle = new Bundle();
                bundle.putInt("key", 1);
                startActivityForResult(ArtisticAchievementAddActivity.class, bundle, 102);
                break;

        }
    }
    /**
     * Gives every row one red delete action 90dp wide, and wires both that action and plain row
     * taps.
     */
    private void initMenu() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());// 删除
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // Width is converted from dp so the button keeps the same physical size on any
                // screen density.
                openItem.setWidth(dp2px(90));
                openItem.setTitle("删除");

                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.BLACK);
                menu.addMenuItem(openItem);

            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // Index 0 is the only item the creator adds, the delete button.
                    case 0:
                        // The row is dropped locally before the server answers; if the server does
                        // not reply "ok", or the request fails, removeRequst reloads the whole
                        // list, which brings the row back.
                        artisticAchievementBeans.remove(position);
                        removeRequst(position);
                        // The empty-state text appears once the last row is deleted.
                        if (artisticAchievementBeans.size() == 0){

                            artstic_default.setVisibility(View.VISIBLE);
                        }else {

                            artstic_default.setVisibility(View.GONE);
                        }
                        mAdapter.setDatas(artisticAchievementBeans);
                        mAdapter.notifyDataSetChanged();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        //设置item可以点击
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Edit mode passes the tapped bean as a Serializable under "teachingResultsBean"
                // with key 2 and request code 2; the form reads its id, time and content from it.
                artisticAchievementBean = (ArtisticAchievementBean) mAdapter.getItem(position);
                bundle = new Bundle();
                bundle.putSerializable("teachingResultsBean", artisticAchievementBean);
                bundle.putInt("key", 2);
                startActivityForResult(ArtisticAchievementAddActivity.class, bundle, 2);


            }
        });
    }

    /**
     * Example: at a display density of 3.0, 90dp becomes 270 px; the cast drops any fractional
     * pixel.
     */
    private int dp2px(int dp) {
        return (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", resultCode + "");
        if (resultCode == 0x110) {
            if (data == null) {

            }
        } else if (resultCode == RESULT_OK) {

            artstic_default.setVisibility(View.GONE);
            postRequst();


        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The progress dialog shown here is dismissed in onFinished, which runs after success, error
     * or cancel alike. The token comes from shared preferences under "app_session_key", with an
     * empty string when absent, and the connect timeout is 10 seconds.
     */
    private void postRequst() {
        showProgressDialog("正在加载中...");
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams params = new RequestParams("https://app.example/TeacherAPP25/Successes/index");
        params.setConnectTimeout(10000);
        params.addParameter("token", token);

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("artistic", result.toString());
                // An empty reply leaves the current list untouched. The body must be a top-level
                // JSON array; a parse failure is caught and logged, and the previous list stays in
                // the adapter.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        artisticAchievementBeans = new Gson().fromJson(result, new TypeToken<ArrayList<ArtisticAchievementBean>>() {
                        }.getType());
                        if (artisticAchievementBeans.size() == 0){

                            artstic_default.setVisibility(View.VISIBLE);
                        }else {

                            artstic_default.setVisibility(View.GONE);
                        }
                        // The adapter receives this same list object, which later swipe deletes
                        // mutate.
                        mAdapter.setDatas(artisticAchievementBeans);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }
        });


    }
    /**
     * Looks up the row through the adapter at the given position and posts its successe_id with
     * the token; unlike loading, it shows no progress dialog.
     */
    private void removeRequst(int position) {
        artisticAchievementBean = (ArtisticAchievementBean) mAdapter.getItem(position);
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        id = artisticAchievementBean.getSuccesse_id();
        Log.i(id,"removeRequst: "+ id);
        RequestParams params = new RequestParams("https://app.example/TeacherAPP25/Successes/delSuccesses");
        params.addParameter("token", token);
        params.addParameter("id", id);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("fadfasf", result.toString());
                if (!TextUtils.isEmpty(result)){
                    returnResult = new Gson().fromJson(result, ReturnResult.class);
                    // Only an "ok" result keeps the local removal; any other result shows the
                    // server message and reloads, so the list matches the server again.
                    if (returnResult.getResult().equals("ok")){
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(ArtisticAchievementActivity.this,returnResult.getMsg(),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ArtisticAchievementActivity.this,returnResult.getMsg(),Toast.LENGTH_SHORT).show();
                        postRequst();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");
                Toast.makeText(ArtisticAchievementActivity.this, "连接失败，请检查你的网络连接", Toast.LENGTH_SHORT).show();
                // A network failure also reloads, restoring the row that was removed locally.
                postRequst();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    protected void onResume() {
        Log.i("onResume: ", "onResume: ");
        super.onResume();
        // Returning to this screen only redraws the current rows; fresh data is fetched only when
        // a RESULT_OK result arrives.
        mAdapter.notifyDataSetChanged();
    }
}
