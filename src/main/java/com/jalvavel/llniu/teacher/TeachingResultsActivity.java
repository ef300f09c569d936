/*
 * Shows the teacher's teaching results as a swipe-to-delete list that is loaded from the server.
 * postRequst fetches the list when the screen starts and again whenever the add or edit screen
 * returns RESULT_OK. The title's right button opens TeachingResultsAddActivity in add mode (key
 * 1), and tapping a row opens it in edit mode (key 2) with that row's bean. Swiping a row and
 * tapping delete removes the row at once and then sends removeRequst. The screen shares
 * teachingResultsBeans, mAdapter and the placeholder text teach_results_default across all of
 * these callbacks.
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
import com.jalvavel.llniu.adapter.TeachingResultsAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.beans.TeachingResultsBean;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 教学成果
 */
public class TeachingResultsActivity extends BaseActivity {

    private ImageView title_left;
    private TextView title_right, title_name, teach_results_default;
    private SwipeMenuListView mListView;
    private Bundle bundle;
    /**
     * Holds the rows the list shows. postRequst replaces it with each parsed response, and the
     * delete handler removes from it by position before handing it back to the adapter.
     */
    private ArrayList<TeachingResultsBean> teachingResultsBeans;
    private TeachingResultsAdapter mAdapter;
    private String token,id, start, content;
    private ReturnResult returnResult;
    private TeachingResultsBean teachingResultsBean;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_teaching_results);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Starts the first load from the server. The response comes back later through a callback,
        // and that callback fills mAdapter and teach_results_default.
        postRequst();
    }

    @Override
    protected void initView() {
        title_left = (ImageView) findViewById(R.id.title_left);
        title_right = (TextView) findViewById(R.id.title_right);
        title_name = (TextView) findViewById(R.id.title_name);
        teach_results_default = (TextView) findViewById(R.id.teach_results_default);
        mListView = (SwipeMenuListView) findViewById(R.id.teach_results_listView);
        teachingResultsBeans = new ArrayList<TeachingResultsBean>();
        mAdapter = new TeachingResultsAdapter(this);

        title_right.setOnClickListener(this);
        title_left.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        title_name.setText("教学成果");
        title_right.setText("添加");
        mListView.setAdapter(mAdapter);
        // The swipe menu and the row click handlers can only be set up once mListView has been
        // found in initView.
        initMenu();

    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                // A fresh Bundle is built for each launch. key 1 tells TeachingResultsAddActivity
                // to start with an empty form and use the add request, and request code 102 keeps
                // this launch apart from edits, which use request code 2.
                bundle = new Bundle();
                bundle.putInt("key", 1);
                startActivityForResult(TeachingResultsAddActivity.class, bundle, 102);
                break;
        }
    }

    private void initMenu() {

        // Each row gets a single swipe item, so the menu item index 0 in the click listener below
        // always means delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.BLACK);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {

                switch (index) {
                    case 0: // delete

                        // The row disappears before the server answers, so removal feels instant.
                        // removeRequst reloads the whole list if the server rejects the delete or
                        // cannot be reached.
                        teachingResultsBeans.remove(position);
                        removeRequst(position);

                        // The placeholder text is shown only while the list is empty. For example,
                        // deleting the last of one row leaves size 0 and turns it on.
                        if (teachingResultsBeans.size() == 0) {
                            teach_results_default.setVisibility(View.VISIBLE);
                        } else {
                            teach_results_default.setVisibility(View.GONE);
                        }
                        mAdapter.setDatas(teachingResultsBeans);
                        mAdapter.notifyDataSetChanged();
                        break;
                }

                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean is taken from the adapter, not from teachingResultsBeans, and it is
                // shared through the teachingResultsBean field. It is serialized into the Bundle
                // so that the edit screen can fill its form.
                teachingResultsBean = (TeachingResultsBean) mAdapter.getItem(position);
                bundle = new Bundle();
                bundle.putSerializable("teachingResultsBean", teachingResultsBean);
                bundle.putInt("key", 2);
                Log.i("teachingResultsBean", teachingResultsBean.getResult_content());

                // Request code 2 together with key 2 puts TeachingResultsAddActivity into edit
                // mode.
                startActivityForResult(TeachingResultsAddActivity.class, bundle, 2);
            }
        });
    }

    /**
     * Converts density-independent pixels to physical pixels using the display density. For
     * example, 90 dp on a screen with density 3.0 gives 270 px for the delete button's width.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", resultCode + "");
        if (resultCode == 272 && data != null) {


        } else if (resultCode == RESULT_OK) {

            // Both the add launch (102) and the edit launch (2) end up here once the other screen
            // saves and finishes with RESULT_OK. The whole list is then fetched again instead of
            // being patched locally.
            teach_results_default.setVisibility(View.GONE);
            postRequst();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //查询
    private void postRequst() {

        // The progress dialog shown here is dismissed in onFinished, which runs after either
        // onSuccess or onError.
        showProgressDialog("正在加载中...");
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");

        RequestParams params = new RequestParams("https://app.example/TeacherAPP25/Results/index");
        params.setConnectTimeout(10000);
        params.addParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("teach", result.toString());

                if (!TextUtils.isEmpty(result)) {
                    try {
                        Gson gson = new Gson();
                        // The response is expected to be a bare JSON array of results. It replaces
                        // the list object as a whole, so any local edits made earlier are thrown
                        // away.
                        teachingResultsBeans = gson.fromJson(result, new TypeToken<ArrayList<TeachingResultsBean>>() {
                        }.getType());
                        if (teachingResultsBeans.size() == 0) {
                            teach_results_default.setVisibility(View.VISIBLE);
                        } else {
                            teach_results_default.setVisibility(View.GONE);
                        }
                        mAdapter.setDatas(teachingResultsBeans);

                    } catch (Exception e) {

                        // If parsing throws, the exception is only printed. teachingResultsBeans
                        // keeps its previous contents and the placeholder keeps its previous
                        // visibility.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");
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

    //删除
    private void removeRequst(int postion) {
        // Reads the id of the row to delete from the adapter at the same position as the removed
        // row.
        teachingResultsBean = (TeachingResultsBean) mAdapter.getItem(postion);
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        id = teachingResultsBean.getResult_id();

        Log.i(id, "removeRequst: "+id);

        RequestParams params = new RequestParams("https://app.example/TeacherAPP25/Results/delResults");
        params.setConnectTimeout(10000);
        params.addParameter("token", token);
        params.addParameter("id", id);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("exper", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    returnResult = gson.fromJson(result, ReturnResult.class);
                    // A result value of "ok" means the server accepted the delete. In that case
                    // the local removal stands, and the server's message is shown as a toast.
                    if (returnResult.getResult().equals("ok")) {
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(TeachingResultsActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TeachingResultsActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                        // The server refused the delete, so the list is reloaded from the server
                        // to bring the removed row back.
                        postRequst();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", "error");
                Toast.makeText(TeachingResultsActivity.this, "连接失败，请检查你的网络连接", Toast.LENGTH_SHORT).show();
                // On a network failure the same reload puts the row back, so the list again
                // matches the server.
                postRequst();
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
    protected void onResume() {
        Log.i("onResume: ", "onResume: ");
        super.onResume();
        // Redraws the rows each time the screen comes back into view, using whatever data the
        // adapter holds at that moment.
        mAdapter.notifyDataSetChanged();
    }
}
