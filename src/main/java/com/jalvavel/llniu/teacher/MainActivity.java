/*
 * Hosts three tab fragments in one container and switches between them by hiding and showing
 * rather than replacing, so each tab keeps its state. It starts push work and shows the message
 * tab when opened from a push. It keeps the unread badge in step with the local message table
 * through a broadcast and through callbacks from the message fragment, and it asks the server
 * whether a different version exists. mCurrent tracks the visible tab and drives both switching
 * and tab colours.
 */
package com.jalvavel.llniu.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.jalvavel.llniu.MyAppliction;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.MessageInfo;
import com.jalvavel.llniu.fragment.FragmentAnwser;
import com.jalvavel.llniu.fragment.FragmentInfor;
import com.jalvavel.llniu.fragment.FragmentMine;
import com.jalvavel.llniu.utils.AppUpdateService;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 主界面：答疑、消息、我的三个标签页
 */
public class MainActivity extends BaseActivity implements FragmentInfor.MsgClickListener {

    /**
     * Indices into mTabs and mTabViews; both arrays hold answer, message and mine in that order,
     * so index 2 is the mine tab.
     */
    private static final int TAB_ANSWER = 0;
    private static final int TAB_MESSAGE = 1;

    private Fragment[] mTabs;
    private TextView[] mTabViews;
    private TextView main_msg_num;
    /**
     * Index of the tab shown now; showTab hides this tab before showing the next one.
     */
    private int mCurrent;

    /**
     * Listens for the start_refresh_message action. It asks the message fragment to reload only
     * once that fragment has been added, because before then it has never been shown, and then
     * recounts unread messages.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTabs[TAB_MESSAGE].isAdded()) {
                ((FragmentInfor) mTabs[TAB_MESSAGE]).updateMessage();
            }
            refreshMsgNum();
        }
    };

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Starts push work with the application context, so it is not tied to this activity.
        PushManager.startWork(getApplicationContext());
    }

    @Override
    protected void initView() {
        main_msg_num = (TextView) findViewById(R.id.main_msg_num);
        mTabViews = new TextView[]{(TextView) findViewById(R.id.main_tab_answer),
                (TextView) findViewById(R.id.main_tab_message), (TextView) findViewById(R.id.main_tab_mine)};
        for (TextView tab : mTabViews) {
            tab.setOnClickListener(this);
        }
        FragmentInfor infor = new FragmentInfor();
        infor.setMsgClickListener(this);
        // The message fragment gets this activity as its click listener before it is shown, so
        // clicks on messages can update the badge.
        mTabs = new Fragment[]{new FragmentAnwser(), infor, new FragmentMine()};
        //推送消息打开时显示消息页，其余标签页第一次显示时再添加
        mCurrent = getIntent().hasExtra("isPush") ? TAB_MESSAGE : TAB_ANSWER;
        // commitNow adds the first tab at once, so it is attached before colorTabs and the later
        // hooks run.
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, mTabs[mCurrent]).commitNow();
        colorTabs();
    }

    @Override
    protected void doLogicAfterInitView() {
        // Registered only after mTabs exists, because onReceive reads it; it is unregistered in
        // onDestroy.
        registerReceiver(mRefreshReceiver, new IntentFilter("start_refresh_message"));
        refreshMsgNum();
        checkVersion();
    }

    /**
     * 检查新版本，与当前版本不同时询问是否下载更新
     */
    private void checkVersion() {
        // The reply is read as JSON; a missing version key or any other failure throws inside
        // onSuccess and is only printed.
        RequestParams params = new RequestParams("https://app.example/TeacherAPP25/Version/index");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final JSONObject answer = new JSONObject(result);
                    final String version = answer.getString("version");
                    // Any difference from the installed versionName counts, including an older
                    // server version; "1.2" and "1.2.0" also count as different.
                    if (version.equals(getPackageManager().getPackageInfo(getPackageName(), 0).versionName)) {
                        return;
                    }
                    DialogWhiteManager dialog = new DialogWhiteManager(MainActivity.this);
                    dialog.setNullTypeButton("");
                    dialog.setButton("取消", "更新");
                    dialog.showLoadingDialog("提示", "发现新版本" + version + "，是否更新？");
                    dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
                        @Override
                        public void isOk() {
                            // When the user confirms, the version and its download url are handed
                            // to AppUpdateService, which runs apart from this dialog.
                            startService(new Intent(MainActivity.this, AppUpdateService.class)
                                    .putExtra("version", version)
                                    .putExtra("version_url", answer.optString("version_url")));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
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
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers a push opened while this activity already exists; the tab switch uses the new
        // intent, not getIntent.
        if (intent.hasExtra("isPush")) {
            showTab(TAB_MESSAGE);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mRefreshReceiver);
        super.onDestroy();
    }

    /**
     * Hides the current tab and then shows the target, or adds it the first time, all in one
     * transaction committed at once. If index equals mCurrent, the same fragment is hidden and
     * shown again and stays visible. mCurrent changes only after the commit.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(mTabs[mCurrent]);
        if (mTabs[index].isAdded()) {
            transaction.show(mTabs[index]);
        } else {
            transaction.add(R.id.main_content, mTabs[index]);
        }
        transaction.commitNow();
        mCurrent = index;
        colorTabs();
    }

    private void colorTabs() {
        for (int i = 0; i < mTabViews.length; i++) {
            // The current tab is coloured #1799ee and the others #555555.
            mTabViews[i].setTextColor(i == mCurrent ? Color.parseColor("#1799ee") : Color.parseColor("#555555"));
        }
    }

    /**
     * 未读消息数
     */
    private void refreshMsgNum() {
        // Stays 0 when the query fails, which hides the badge.
        long num = 0;
        try {
            String t_id = (String) SharedPreferencesUtils.getParam(this, "t_id", "");
            // Counts rows with msgIsRead "n" whose teacherId is the stored t_id or empty; three
            // unread rows for this teacher plus one with no teacherId give 4.
            num = x.getDb(MyAppliction.getDaoConfig()).selector(MessageInfo.class).where("msgIsRead", "=", "n")
                    .and(WhereBuilder.b("teacherId", "=", t_id).or("teacherId", "=", "")).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        main_msg_num.setText(String.valueOf(num));
        // The badge is shown only for a positive count.
        main_msg_num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 点击一条消息后，该消息标为已读，再刷新未读数
     */
    @Override
    public void changeMsgNum(int p) {
        // Posting moves the recount to a later pass of the main thread, after the current click
        // handling has finished.
        main_msg_num.post(new Runnable() {
            @Override
            public void run() {
                refreshMsgNum();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //登录或退出后，重新显示当前标签页以刷新其内容
        if (resultCode == 272) {
            // Hiding and committing first leaves the current fragment hidden, so showTab's show of
            // the same fragment is a real change from hidden to visible.
            getSupportFragmentManager().beginTransaction().hide(mTabs[mCurrent]).commitNow();
            showTab(mCurrent);
            refreshMsgNum();
        }
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_answer:
                showTab(TAB_ANSWER);
                break;
            case R.id.main_tab_message:
                showTab(TAB_MESSAGE);
                break;
            case R.id.main_tab_mine:
                showTab(2);
                break;
        }
    }
}
