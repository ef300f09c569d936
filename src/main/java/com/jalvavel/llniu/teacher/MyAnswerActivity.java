/*
 * Lists the questions this teacher has answered and lets each row show its images, video or voice
 * clip, or open the one-to-one answer thread. The list is fetched again on every onResume, so it
 * reflects changes made in the thread screen, and any voice playback is stopped in onPause.
 * MyAnswerAdapter reports row taps through mAdapterInterface. The voice callbacks share mAnimView
 * and isPlayingItem with stopVoice, which is the one place where playback state is reset.
 */
package com.jalvavel.llniu.teacher;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.MyAnswerAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.utils.MediaManager;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.ImgsPopupWindow;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的回答：我回答过的问题，点击进入与提问者的一对一回答
 */
public class MyAnswerActivity extends BaseActivity {

    private LinearLayout my_answer_parent;
    private ListView my_answer_lv;
    private TextView my_answer_default;
    private MyAnswerAdapter mAdapter;
    /**
     * The icon of the row whose voice clip is playing, kept so stopVoice can put back its still
     * image; null when nothing plays.
     */
    private ImageView mAnimView;
    /**
     * Adapter position of the playing clip, or -1 when none; showVoice compares against it to
     * decide between stopping and switching.
     */
    private int isPlayingItem = -1;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_answer);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("我的回答", 0, 0);
        title_left.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        my_answer_parent = (LinearLayout) findViewById(R.id.my_answer_parent);
        my_answer_lv = (ListView) findViewById(R.id.my_answer_lv);
        my_answer_default = (TextView) findViewById(R.id.my_answer_default);
        mAdapter = new MyAnswerAdapter(this, mAdapterInterface);
        my_answer_lv.setAdapter(mAdapter);
    }

    @Override
    protected void doLogicAfterInitView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        postRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopVoice();
    }

    private void postRequest() {
        RequestParams params = new RequestParams("https://app.example/TeacherAPP25/AskList/myAnswer");
        params.setConnectTimeout(10 * 1000);
        // The session token saved at login by Utils.saveTeachers identifies the teacher; an empty
        // string is sent if none is stored.
        params.addParameter("token", SharedPreferencesUtils.getParam(this, "app_session_key", ""));
        showProgressDialog("正在加载中...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body leaves the current rows untouched; a JSON array of AskInfo
                // replaces them, and an empty array shows the placeholder text instead.
                if (!TextUtils.isEmpty(result)) {
                    List<AskInfo> asks = new Gson().fromJson(result, new TypeToken<ArrayList<AskInfo>>() {
                    }.getType());
                    my_answer_default.setVisibility(asks.size() == 0 ? View.VISIBLE : View.GONE);
                    mAdapter.setDatas(asks);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MyAnswerActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error and cancel alike, so the progress dialog is
                // always dismissed here rather than in each branch.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Resets the row icon to its still drawable, clears the playing position and releases the
     * player; it runs on pause, before every new clip, and when a clip ends or fails through the
     * completion listener.
     */
    private void stopVoice() {
        if (mAnimView != null) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }
        isPlayingItem = -1;
        MediaManager.release();
    }

    private AdapterInterface mAdapterInterface = new AdapterInterface() {
        @Override
        public void showImgHead(String img_url) {
            new ImgsPopupWindow(MyAnswerActivity.this, Arrays.asList(img_url), 0)
                    .showAtLocation(my_answer_parent, Gravity.CENTER, 0, 0);
        }

        @Override
        public void showImgs(List<String> imgs, int position) {
            // Only the first entry is checked: when it ends in ".mp4" that file opens in
            // VideoPlayerActivity and position is not used; otherwise all entries open in the
            // image pager at position.
            if (imgs.get(0).endsWith(".mp4")) {
                Bundle bundle = new Bundle();
                bundle.putString("videoPath", imgs.get(0));
                startActivity(VideoPlayerActivity.class, bundle);
            } else {
                new ImgsPopupWindow(MyAnswerActivity.this, imgs, position)
                        .showAtLocation(my_answer_parent, Gravity.CENTER, 0, 0);
            }
        }

        /**
         * 播放语音，再次点击同一条停止
         */
        @Override
        public void showVoice(ImageView yuyin, String length, String path, final int position) {
            // same must be read before stopVoice resets isPlayingItem. Example: with clip 2
            // playing, tapping row 2 stops it and nothing restarts; tapping row 5 stops clip 2 and
            // starts clip 5.
            boolean same = isPlayingItem == position;
            stopVoice();
            if (!same) {
                mAnimView = yuyin;
                // The animation drawable is started by hand and keeps running until stopVoice
                // replaces the image.
                mAnimView.setImageResource(R.drawable.yuyin_animation);
                ((AnimationDrawable) mAnimView.getDrawable()).start();
                isPlayingItem = position;
                // The completion listener resets the icon and state when the clip ends by itself.
                MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopVoice();
                    }
                });
            }
        }

        /**
         * 进入该问题与提问者的一对一回答
         */
        @Override
        public void jump(String[] labels, int position) {
            Bundle bundle = new Bundle();
            // The clicked AskInfo goes along whole as a Serializable, with the teacher id from
            // preferences as uid and "我" as the display name.
            bundle.putSerializable("ask", mAdapter.getItem(position));
            bundle.putString("uid", (String) SharedPreferencesUtils.getParam(MyAnswerActivity.this, "t_id", ""));
            bundle.putString("name", "我");
            startActivity(AnswerPersonActivity.class, bundle);
        }
    };

    @Override
    protected void onEventClick(View v) {
        if (v.getId() == R.id.title_left) {
            finish();
        }
    }
}
