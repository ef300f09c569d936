/*
 * Shows one question with its answers and lets a teacher answer it, report it or play its media.
 * The incoming extras carry either a serialized AskInfo or only an ask_id. doLogicBeforeInitView
 * builds two POST requests from that. Every onResume sends both, plus a refresh of the stored
 * teacher state. The answer-list reply fills the adapter with the adopted answer first, and the
 * question reply is drawn by initQuestion. Two AdapterInterface objects route taps from answer
 * rows and from the question's own media to image popups, the video player or playVoice; playVoice
 * shares isPlaying, isPlayingItem and mAnimView with onPause so that one clip and one animation
 * are tracked at a time.
 */
package com.jalvavel.llniu.teacher;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.AnswerDetailAdapter;
import com.jalvavel.llniu.adapter.AnswerDetailImgAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AskDetailInfo;
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.beans.MySelfBean;
import com.jalvavel.llniu.utils.MediaManager;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.ImgsPopupWindow;
import com.jalvavel.llniu.view.ScrollGridView;
import com.jalvavel.llniu.view.ScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AnswerDetailActivity extends BaseActivity{

    private SwipeRefreshLayout mRefresh;
    private LinearLayout ad_visiblity;
    private TextView question;
    private TextView answerNum;
    private TextView userName;
    private TextView time;
    private ScrollListView mListViewAd;
    private RelativeLayout imAnswer;
    private RequestParams mParams;
    private RequestParams askParams;
    private List<AskDetailInfo> mAskDetailInfo;
    private AnswerDetailAdapter adAdapter;
    private ScrollGridView mGridView;
    private AnswerDetailImgAdapter imgAdapter;
    private LinearLayout ad_parent;
    private AskInfo mAskInfo;
    private LinearLayout yy;
    private ImageView yuYin;
    private TextView yyTime;
    private RelativeLayout yyRL;
    private ScrollView scroll;
    // 正在播放语音的动画视图
    private ImageView mAnimView;
    /**
     * Together these name the clip that is playing. isPlayingItem is the answer row position, or
     * -1 for the question's own clip or for nothing, and it only counts while isPlaying is true.
     */
    private boolean isPlaying;
    private int isPlayingItem = -1;
    /**
     * Read from the "answered" extra. 0 gives the first-answer label and any other value the
     * follow-up label. A later answer-list reply can still switch the label when the stored t_id
     * appears among the answers.
     */
    private int answered;
    private TextView anwsered;
    private String ask_id;
    private String name;
    /**
     * Set when the adapter reports an adopted answer, and copied into every bundle built by
     * getBundle so the answering screen receives it.
     */
    private boolean isAdopt;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_anwser_detail);
    }

    @Override
    protected void doLogicBeforeInitView() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mAskInfo = (AskInfo) bundle.getSerializable("ask");
            answered = bundle.getInt("answered");
        }
        //没有传入提问信息时只凭 ask_id 请求
        if (mAskInfo == null) {
            ask_id = bundle.getString("ask_id");
            Log.i("answer", "ask_id--" + ask_id + ";name--" + name);

            // With only an id, the title lacks the asker's name until the askInfo reply reaches
            // initQuestion and rewrites title_name.
            initTitles("的提问", 0, 0);
            // Both requests carry the same ask_id. They are built once here and reused by every
            // postRequest call, on resume and on pull-to-refresh.
            mParams = new RequestParams("https://app.tutor.example/TeacherAPP25/AskList/answerList");
            mParams.setConnectTimeout(10 * 1000);
            mParams.addParameter("ask_id", ask_id);

            askParams = new RequestParams("https://app.tutor.example/TeacherAPP25/AskList/askInfo");
            askParams.setConnectTimeout(10 * 1000);
            askParams.addParameter("ask_id", ask_id);
        } else {
            Log.i("answer", "ask_id--" + mAskInfo.getAsk_id() + ";name--" + mAskInfo.getUser_name());
            initTitles(mAskInfo.getUser_name() + "的提问", 0, 0);
            mParams = new RequestParams("https://app.tutor.example/TeacherAPP25/AskList/answerList");
            mParams.setConnectTimeout(10 * 1000);
            mParams.addParameter("ask_id", mAskInfo.getAsk_id());

            askParams = new RequestParams("https://app.tutor.example/TeacherAPP25/AskList/askInfo");
            askParams.setConnectTimeout(10 * 1000);
            askParams.addParameter("ask_id", mAskInfo.getAsk_id());
        }

        title_left.setOnClickListener(this);

        title_right.setVisibility(View.VISIBLE);
        title_right.setText("举报");
        title_right.setTextColor(Color.parseColor("#ffffff"));
        title_right.setOnClickListener(this);

        // Starts empty so the field is never null before the first reply; the answer-list callback
        // replaces it.
        mAskDetailInfo = new ArrayList<>();

        // adapterInterface is a field initializer, so it is already assigned when this setup step
        // runs.
        adAdapter = new AnswerDetailAdapter(this, adapterInterface);

    }

    /**
     * Callbacks for rows in the answer list: avatar popup, voice playback, image gallery and the
     * per-answer reply action.
     */
    private AdapterInterface adapterInterface = new AdapterInterface() {
        @Override
        public void showImgHead(String imgPath) {
            ImgsPopupWindow pop = new ImgsPopupWindow(AnswerDetailActivity.this, Arrays.asList(imgPath), 0);
            pop.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
        }

        @Override
        public void showVoice(ImageView yuyin, String length, String path, int position) {
            playVoice(yuyin, path, position);
        }

        @Override
        public void jump(String[] labels, int position) {
            // teacher_state is refreshed asynchronously by postStateNum, so this check uses
            // whatever value is stored at the moment of the tap; "1" blocks answering.
            String uIsTeacher = (String) SharedPreferencesUtils.getParam(AnswerDetailActivity.this, "teacher_state", "");

            if("1".equals(uIsTeacher)){
                Toast.makeText(AnswerDetailActivity.this,"您还未通过审核，不能回答",Toast.LENGTH_SHORT).show();
            }else {
                // labels must hold at least four entries, passed in order as getBundle's u_id,
                // t_id, uid and name, together with the current question.
                startActivity(AnswerPersonActivity.class, getBundle(labels[0], labels[1], labels[2], labels[3], mAskInfo));
            }
        }

        @Override
        public void showImgs(List<String> imgs, int position) {
            ImgsPopupWindow pop = new ImgsPopupWindow(AnswerDetailActivity.this, imgs, position);
            pop.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
        }
    };

    /**
     * Callbacks for the question's own media built in initQuestion. jump is empty because the
     * header has no reply target, and showImgs also handles video.
     */
    private AdapterInterface mAdapterInterface = new AdapterInterface() {
        @Override
        public void showImgHead(String imgPath) {
            ImgsPopupWindow pop = new ImgsPopupWindow(AnswerDetailActivity.this, Arrays.asList(imgPath), 0);
            pop.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
        }

        @Override
        public void showVoice(ImageView yuyin, String length, String path, int position) {
            playVoice(yuyin, path, position);
        }

        @Override
        public void jump(String[] labels, int position) {

        }

        @Override
        public void showImgs(List<String> imgs, int position) {
            // The question grid holds a single video entry only when there are no images. So a
            // first entry ending in .mp4 opens the player with that URL, and anything else opens
            // the popup at the tapped position.
            if(imgs!=null&&imgs.size()>0&&imgs.get(0).endsWith(".mp4")){
                Bundle bundle = new Bundle();
                bundle.putString("videoPath",imgs.get(0));
                startActivity(VideoPlayerActivity.class, bundle);
            }else{
                ImgsPopupWindow pop = new ImgsPopupWindow(AnswerDetailActivity.this, imgs, position);
                pop.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
            }
        }
    };

    @Override
    protected void initView() {
        question = (TextView) findViewById(R.id.id_ad_question);
        answerNum = (TextView) findViewById(R.id.id_ad_anwser_num);
        userName = (TextView) findViewById(R.id.id_ad_user_name);
        time = (TextView) findViewById(R.id.id_ad_time);
        anwsered = (TextView) findViewById(R.id.id_ad_anwsered);
        mListViewAd = (ScrollListView) findViewById(R.id.id_ad_lv);
        imAnswer = (RelativeLayout) findViewById(R.id.id_ad_anwser);
        mGridView = (ScrollGridView) findViewById(R.id.id_ad_grid);
        ad_parent = (LinearLayout) findViewById(R.id.ad_parent);
        ad_visiblity = (LinearLayout) findViewById(R.id.id_ad_visibility);
        yyTime = (TextView) findViewById(R.id.id_ad_yuyin_time);
        yy = (LinearLayout) findViewById(R.id.id_ad_yy);
        yuYin = (ImageView) findViewById(R.id.id_ad_yuyin);
        yyRL = (RelativeLayout) findViewById(R.id.id_ad_yuyin_rl);
        scroll = (ScrollView) findViewById(R.id.id_ad_scroll);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.id_ad_refresh);

        // The adapter is attached while still empty; later replies only swap its data through
        // setDatas.
        mListViewAd.setAdapter(adAdapter);

        imAnswer.setOnClickListener(this);

        // The initial label depends on the extra alone, before any server data arrives.
        if (answered == 0) {
            anwsered.setText("我来回答");
        } else {
            anwsered.setText("继续回答");
        }
        // With no stored t_id the answer button is hidden entirely, and the adoption callback
        // hides it as well.
        if ("".equals(SharedPreferencesUtils.getParam(AnswerDetailActivity.this, "t_id", ""))) {
            imAnswer.setVisibility(View.GONE);
        }
        // Hiding the button and setting isAdopt happen together, so any later bundle reports the
        // question as adopted.
        adAdapter.setAdoptInterface(new AnswerDetailAdapter.AdoptInterface() {
            @Override
            public void isAdopted() {
                imAnswer.setVisibility(View.GONE);
                isAdopt = true;
            }
        });

        // Pull-to-refresh reruns all requests. The spinner is cleared in the answer-list
        // onFinished.
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                postRequest();
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {

    }

    /**
     * Sends three independent async requests whose replies can arrive in any order. Only the
     * answer-list callback dismisses the progress dialog and stops the refresh spinner, so the
     * askInfo and teacher-state calls never affect those.
     */
    private void postRequest() {
        //刷新老师审核状态
        postStateNum();


        x.http().post(mParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false declines any cached copy, so the rows come from the server
                // reply.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {

                    try {
                        // A malformed body or a JSON null makes this or the loop below throw. The
                        // catch then leaves the adapter with its previous rows.
                        mAskDetailInfo = new Gson().fromJson(result, new TypeToken<ArrayList<AskDetailInfo>>() {
                        }.getType());

                        // The adopted answer is inserted at index 0 and the others keep their
                        // order. For example, [A, B(best), C] becomes [B, A, C]. If several were
                        // marked, the last one found would end up first.
                        ArrayList<AskDetailInfo> mDatas = new ArrayList<>();
                        for (int i = 0; i < mAskDetailInfo.size(); i++) {
                            if ("1".equals(mAskDetailInfo.get(i).getBest_answer())) {
                                //有被采纳的回复
                                mDatas.add(0, mAskDetailInfo.get(i));
                            } else {
                                mDatas.add(mAskDetailInfo.get(i));
                            }
                        }
                        adAdapter.setDatas(mDatas);

                        // If any answer's t_id equals the stored t_id, this teacher has already
                        // answered, and the label switches to the follow-up text regardless of the
                        // "answered" extra.
                        for (AskDetailInfo info : mAskDetailInfo) {
                            //判断是不是已经回答过了
                            if (info.getT_id() != null && info.getT_id().equals(SharedPreferencesUtils.getParam(AnswerDetailActivity.this, "t_id", ""))) {
                                anwsered.setText("继续回答");
                            }
                        }
                        //回到顶部
                        scroll.smoothScrollTo(0, 0);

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
                // Runs after success, error or cancel alike, so the dialog and the spinner never
                // stay on.
                dismissProgressDialog();
                mRefresh.setRefreshing(false);
            }
        });

        x.http().post(askParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // Replacing mAskInfo means later bundles and reports use the fresh server copy
                    // rather than the one from the extras.
                    mAskInfo = new Gson().fromJson(result, AskInfo.class);
                    initQuestion(mAskInfo);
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

    /**
     * Resets the play state so that a resume starts with nothing marked as playing. MediaManager
     * is released in both branches, so playback stops whenever the screen is left.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAnimView != null) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }
        if (isPlaying) {
            isPlaying = false;
            isPlayingItem = -1;
            MediaManager.release();
        } else {
            MediaManager.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the dialog and reloads everything, including the first start right
        // after initView.
        MediaManager.resume();
        showProgressDialog("拼命加载中...");

        //执行网络请求
        postRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaManager.release();
    }

    // 播放音频
    private void playVoice(ImageView yuyin, String path, int position) {
        if (mAnimView != null) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }

        if (isPlaying && isPlayingItem == position) {
            isPlaying = false;
            isPlayingItem = -1;
            MediaManager.release();
        } else {
            // 播放
            mAnimView = yuyin;
            mAnimView.setImageResource(R.drawable.yuyin_animation);
            // The cast requires yuyin_animation to be an AnimationDrawable; the image resource is
            // set just above so the drawable exists here.
            AnimationDrawable anim = (AnimationDrawable) mAnimView.getDrawable();
            anim.start();
            MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On natural completion the static icon returns and the state clears, so the
                    // next tap on the same row plays it again instead of stopping it.
                    mAnimView.setImageResource(R.drawable.wifi3);
                    isPlaying = false;
                    isPlayingItem = -1;
                }
            });
            isPlaying = true;
            isPlayingItem = position;
        }
    }

    /**
     * Fills the question header from the server copy. It is rerun on every askInfo reply, so each
     * block both hides and re-shows its views.
     */
    private void initQuestion(final AskInfo mAskInfo) {
        title_name.setText(mAskInfo.getUser_name() + "的提问");
        userName.setText(mAskInfo.getUser_name() + "\t问：");
        answerNum.setText(mAskInfo.getAnswer_count());
        try {
            // ask_time is parsed as a long and compared with the current time in seconds. If
            // parsing fails, the time view keeps its previous text.
            time.setText(Utils.translateDate(Long.parseLong(mAskInfo.getAsk_time()), System.currentTimeMillis() / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mAskInfo.getAsk_text() == null || "".equals(mAskInfo.getAsk_text())) {
            question.setVisibility(View.GONE);
        } else {
            // An earlier call may have hidden this view, so it is shown again when text comes
            // back.
            if (question.getVisibility() == View.GONE) {
                question.setVisibility(View.VISIBLE);
            }
            question.setText(Utils.getBase64(mAskInfo.getAsk_text()));
        }

        if (mAskInfo.getAsk_voice() == null || "".equals(mAskInfo.getAsk_voice())) {
            yy.setVisibility(View.GONE);
        } else {
            if (yy.getVisibility() == View.GONE) {
                yy.setVisibility(View.VISIBLE);
            }
            yyTime.setText(mAskInfo.getAsk_voice_length() + "S");
            ViewGroup.LayoutParams lp = yyRL.getLayoutParams();
            // The bubble grows with the clip length. For example, a length of "30" gives
            // mMinItemWidth + mMaxItemWidth / 60 × 30, which is the minimum plus half the maximum.
            // A non-numeric length throws here.
            lp.width = (int) (mMinItemWidth + mMaxItemWidth / 60f * Float.parseFloat(mAskInfo.getAsk_voice_length()));
            yyRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position -1 marks the question's own clip, so playVoice never confuses it
                    // with an answer row at index 0 or above.
                    mAdapterInterface.showVoice(yuYin, mAskInfo.getAsk_voice_length(), mAskInfo.getAsk_voice(), -1);
                }
            });
        }

        // Images take precedence. The video is shown only when the images field is null or empty.
        if (mAskInfo.getAsk_images() == null || "".equals(mAskInfo.getAsk_images())) {
            if (mAskInfo.getAsk_video() == null || "".equals(mAskInfo.getAsk_video())) {
                mGridView.setVisibility(View.GONE);
            } else {
                if (mGridView.getVisibility() == View.GONE) {
                    mGridView.setVisibility(View.VISIBLE);
                }

                List<String> imgs = new ArrayList<>();
                imgs.add("http://app.tutor.example/" + mAskInfo.getAsk_video());
                imgAdapter = new AnswerDetailImgAdapter(AnswerDetailActivity.this, imgs, mAdapterInterface);
                mGridView.setAdapter(imgAdapter);
            }
        } else {
            if (mGridView.getVisibility() == View.GONE) {
                mGridView.setVisibility(View.VISIBLE);
            }
            // Comma-separated names each become one grid entry with the server base prefixed. For
            // example, "a.jpg,b.jpg" gives two entries in the same order.
            String[] img = mAskInfo.getAsk_images().split(",");
            List<String> imgs = new ArrayList<>();
            for (int i = 0; i < img.length; i++) {
                imgs.add("http://app.tutor.example/" + img[i]);
            }
            imgAdapter = new AnswerDetailImgAdapter(AnswerDetailActivity.this, imgs, mAdapterInterface);
            mGridView.setAdapter(imgAdapter);
        }

        // The header block is revealed only after the question data has been applied, so it never
        // shows empty fields.
        ad_visiblity.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onEventClick(View v) {
        // Click handler for the title buttons and the answer button registered in
        // doLogicBeforeInitView and initView.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.id_ad_anwser:
                //审核状态
                String uIsTeacher = (String) SharedPreferencesUtils.getParam(this, "teacher_state", "");

                if("1".equals(uIsTeacher)){
                    Toast.makeText(this,"您还未通过审核，不能回答",Toast.LENGTH_SHORT).show();
                }else {
                    // Answering as oneself passes null u_id and t_id, the stored t_id as uid, and
                    // the fixed self label as name.
                    startActivity(AnswerPersonActivity.class, getBundle(null, null, (String) SharedPreferencesUtils.getParam(this,"t_id",""), "我", mAskInfo));
                }
                break;
            case R.id.title_right:
                Bundle bundle = new Bundle();
                bundle.putInt("reportCode",0);
                // Falls back to the raw ask_id when neither the extras nor a server reply supplied
                // an AskInfo.
                bundle.putString("id", mAskInfo == null ? ask_id : mAskInfo.getAsk_id());
                startActivity(ReportActivity.class, bundle);
                break;
        }
    }

    /**
     * Packs the question and the answer target for AnswerPersonActivity, together with the current
     * isAdopt value at call time.
     */
    public Bundle getBundle(String u_id, String t_id, String uid, String name, AskInfo mAskInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ask", mAskInfo);
        bundle.putString("u_id", u_id);
        bundle.putString("t_id", t_id);
        bundle.putString("uid", uid);
        bundle.putString("name", name);
        bundle.putBoolean("isAdopt", isAdopt);
        return bundle;
    }

    /**
     * Builds a two-button prompt whose confirm action opens LoginActivity.
     */
    private void loginDialog() {
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setNullTypeButton("");
        dialog.setButton("取消", "前去登录");
        dialog.showLoadingDialog("提示", "您尚未登录，前去登录？");
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                startActivity(LoginActivity.class);
            }
        });
    }

    /**
     * Fetches the teacher profile with the stored session token and writes its teacher_state into
     * preferences. That value is what the answer-button checks in jump and onEventClick read.
     */
    private void postStateNum() {

        final String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");

        //网络请求
        RequestParams params = new RequestParams("https://app.tutor.example/TeacherAPP25/TeacherInfo/index");
        params.addParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                if (!TextUtils.isEmpty(result)) {
                    MySelfBean mySelfBean = new Gson().fromJson(result, MySelfBean.class);
                    Log.i("name", "onSuccess: " + mySelfBean.getTeacher_name());
                    String stateNum = mySelfBean.getTeacher_state();
                    Log.i("teacherState", stateNum);

                    SharedPreferencesUtils.setParam(AnswerDetailActivity.this, "teacher_state", stateNum);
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
}
