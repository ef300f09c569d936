/*
 * Shows one question together with a single person's answer thread, and lets the current teacher
 * reply with text, photos or recorded voice. Startup reads identifiers from the intent and
 * preferences, builds the shared list request, renders the question (loading it first when only an
 * id arrived) and then loads the answer list into AnswerPersonAdapter. Every successful send,
 * delete or resume calls postRequest again, so the list is always rebuilt from the server rather
 * than edited locally. Voice playback state is held in isPlaying, isPlayingItem and mAnimView, and
 * is shared by question and answer audio so that only one clip plays at a time.
 */
package com.jalvavel.llniu.teacher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.AnswerDetailImgAdapter;
import com.jalvavel.llniu.adapter.AnswerPersonAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AnswerInfo;
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.BitmapScaleUtils;
import com.jalvavel.llniu.utils.MediaManager;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.AudioRecorderButton;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.ImgsPopupWindow;
import com.jalvavel.llniu.view.PhotoDialog;
import com.jalvavel.llniu.view.ScrollGridView;
import com.jalvavel.llniu.view.ScrollListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AnswerPersonActivity extends BaseActivity implements PhotoDialog.OnDialogItemListener {
    private TextView question, userName, yyTime, add, send;
    private EditText jianpan;
    private ScrollListView mListViewAd;
    private ScrollGridView mGridView;
    private LinearLayout ad_parent, ad_visiblity, editor, yy;
    private ImageView yuYin, head;
    private ImageOptions mImageOptions;
    private PhotoDialog choiseDialog;
    private CheckedTextView choise;
    private AudioRecorderButton recorderButton;
    private RelativeLayout yyRL;
    private ScrollView scroll;
    private SwipeRefreshLayout mRefresh;
    private AnswerPersonAdapter mAnswerPersonAdapter;

    /**
     * Holds whatever the last list response parsed to; the long-click handler indexes into it by
     * list position, so it must stay in the same order as the adapter's data.
     */
    private List<AnswerInfo> mAnswerInfo;
    /**
     * mParams is built once and reused for every list reload, while askParams is only created when
     * the question itself has to be fetched by id.
     */
    private RequestParams mParams, askParams;
    /**
     * Set when any id passed in differs from the teacher's own stored id; it hides the reply
     * editor, so only the owner of the thread can answer.
     */
    private boolean showBottom;
    /**
     * id is the logged-in teacher's own t_id from preferences, and the other four come from the
     * intent extras and describe whose thread is being shown.
     */
    private String u_id, uid, t_id, id, ask_id;
    /**
     * Keeps the text of a text reply while it is in flight, so onError can put it back into the
     * input box; it stays null for image and voice sends.
     */
    private String unsentText;
    private AskInfo mAskInfo;
    private ReturnResult mReturnResult;
    private ImageView mAnimView;

    /**
     * returnTop decides whether a reload scrolls back to the top, and isAdopt hides the editor and
     * disables long-press on answers.
     */
    private boolean isPlaying, returnTop, isAdopt;
    /**
     * Stays -1 when nothing is playing; the question's own voice is also played with position -1,
     * and isPlaying is what tells those two cases apart.
     */
    private int isPlayingItem = -1;
    private AnswerDetailImgAdapter imgAdapter;

    /**
     * Target file for the camera, set in startCanera and read back when result 272 arrives.
     */
    private String mFilePath;
    private final String TYPE_IMAGES = "images";
    private final String TYPE_VOICE = "voice";
    private final String TYPE_TEXT = "text";
    private boolean haveUserAnswer = false;//用来保存在删除自己回复的时候判断是否需要加提示 true 是 反之 否


    @Override
    protected void setContentLayout() {
        setContentView(R.layout.answer_from_me);

    }

    @Override
    protected void doLogicBeforeInitView() {
        // Empty when no teacher id is stored; the long-press handler then treats every answer as
        // someone else's and only offers reporting.
        id = (String) SharedPreferencesUtils.getParam(this, "t_id", "");
        // getExtras() is used without a null check, so this screen must be started with a bundle
        // carrying either an "ask" object or an "ask_id".
        mAskInfo = (AskInfo) getIntent().getExtras().getSerializable("ask");
        u_id = getIntent().getExtras().getString("u_id");
        t_id = getIntent().getExtras().getString("t_id");
        uid = getIntent().getExtras().getString("uid");
        ask_id = getIntent().getExtras().getString("ask_id");
        isAdopt = getIntent().getExtras().getBoolean("isAdopt");
        Log.i("sss", "u_id=" + u_id + "t_id=" + t_id + "uid=" + uid);
        String name = getIntent().getExtras().getString("name");
        mParams = new RequestParams("https://app.example/TeacherAPP25/AskList/oneToOne");
        mParams.setConnectTimeout(10000);
        // Each non-empty id becomes a request parameter, and any one that differs from the own id
        // hides the editor. For example, with t_id "5" passed in and "7" stored, showBottom
        // becomes true.
        if (u_id != null && !"".equals(u_id)) {
            mParams.addParameter("u_id", u_id);
            if (!u_id.equals(id)) {
                showBottom = true;
            }
        }
        if (t_id != null && !"".equals(t_id)) {
            mParams.addParameter("t_id", t_id);
            if (!t_id.equals(id)) {
                showBottom = true;
            }
        }
        if (uid != null && !"".equals(uid)) {
            // uid is sent under the same "t_id" key as t_id, so a thread opened with uid is
            // queried as a teacher thread.
            mParams.addParameter("t_id", uid);
            if (!uid.equals(id)) {
                showBottom = true;
            }
        }

        initTitles(name + "的回复", 0, 0);
        title_left.setOnClickListener(this);
        mImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(32), DensityUtil.dip2px(32))
                .setUseMemCache(true)
                .setFailureDrawableId(R.drawable.default_0)
                .setLoadingDrawableId(R.drawable.default_0)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCircular(true).setAutoRotate(true)
                .build();

        choiseDialog = new PhotoDialog(this);
        mAnswerInfo = new ArrayList<>();
        // The adapter receives adapterInterface, whose image callback is empty; question media use
        // mAdapterInterface instead.
        mAnswerPersonAdapter = new AnswerPersonAdapter(this, adapterInterface);
    }

    @Override
    protected void initView() {
        question = (TextView) findViewById(R.id.answer_from_me_question);
        userName = (TextView) findViewById(R.id.answer_from_me_wen);
        mListViewAd = (ScrollListView) findViewById(R.id.answer_from_me_lv);
        mGridView = (ScrollGridView) findViewById(R.id.answer_from_me_grid);
        ad_parent = (LinearLayout) findViewById(R.id.answer_from_me_parent);
        ad_visiblity = (LinearLayout) findViewById(R.id.answer_from_me_visiblity);
        editor = (LinearLayout) findViewById(R.id.answer_from_me_editor);
        yyTime = (TextView) findViewById(R.id.answer_from_me_yuyin_time);
        yy = (LinearLayout) findViewById(R.id.answer_from_me_yy);
        yuYin = (ImageView) findViewById(R.id.answer_from_me_yuyin);
        head = (ImageView) findViewById(R.id.answer_from_me_head);
        add = (TextView) findViewById(R.id.answer_from_me_add);
        send = (TextView) findViewById(R.id.answer_from_me_send);
        jianpan = (EditText) findViewById(R.id.answer_from_me_edit);
        recorderButton = (AudioRecorderButton) findViewById(R.id.answer_from_me_recorder);
        choise = (CheckedTextView) findViewById(R.id.answer_from_me_choise);
        yyRL = (RelativeLayout) findViewById(R.id.answer_from_me_yuyin_rl);
        scroll = (ScrollView) findViewById(R.id.answer_from_me_scroll);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.answer_from_me_refresh);

        mListViewAd.setAdapter(mAnswerPersonAdapter);

        // Either of the two conditions alone is enough to hide the reply editor: a thread that
        // belongs to someone else, or one that is already adopted.
        if (showBottom) {
            editor.setVisibility(View.GONE);
        }
        if (isAdopt) editor.setVisibility(View.GONE);

        add.setOnClickListener(this);
        choise.setOnClickListener(this);
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
        send.setOnClickListener(this);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always reloads the list and jumps back to the top.
                returnTop = true;
                postRequest();
            }
        });
        choiseDialog.setOnDialogItemListener(this);

        jianpan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Swaps the add-media button for the send button as soon as the box holds any
                // character, and swaps back when it is emptied.
                if (s != null && s.length() > 0) {
                    send.setVisibility(View.VISIBLE);
                    add.setVisibility(View.GONE);
                } else {
                    send.setVisibility(View.GONE);
                    add.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (!isAdopt)
            mListViewAd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Only answers whose report_state is "0" react to a long press. The teacher's
                    // own answers, matched by element_body_id, offer deletion, and all others
                    // offer a report.
                    if ("0".equals(mAnswerInfo.get(position).getReport_state())) {
                        if (TextUtils.isEmpty(AnswerPersonActivity.this.id)) {
                            showReportDialog(position);
                        } else {
                            if (AnswerPersonActivity.this.id.equals(mAnswerPersonAdapter.getItem(position).getElement_body_id())) {
                                showDeleteDialog(position);
                            } else {
                                showReportDialog(position);
                            }
                        }
                    }
                    // Returning false leaves the long press unconsumed, so a normal click may
                    // still be delivered afterwards.
                    return false;
                }
            });
        recorderButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Below API 23 the audio permission comes from the install, so recording is
                // prepared at once. Otherwise the "recored" flag is set and the permission is
                // requested with code 2, and onRequestPermissionsResult clears the flag.
                if (Build.VERSION.SDK_INT < 23) {
                    recorderButton.prepareRecord();
                } else if (ContextCompat.checkSelfPermission(AnswerPersonActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    Log.i("voice", "未获得权限");
                    SharedPreferencesUtils.setParam(AnswerPersonActivity.this, "recored", true);
                    ActivityCompat.requestPermissions(AnswerPersonActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                } else {
                    Log.i("voice", "获得权限");
                    recorderButton.prepareRecord();
                }
                // Returning false lets AudioRecorderButton's own long-press and touch handling
                // keep working after prepareRecord.
                return false;
            }
        });
    }

    /**
     * Shows a two-button sheet with delete on the left; a second confirmation is added when a user
     * follow-up sits directly below the answer.
     */
    private void showDeleteDialog(final int position) {
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setOnlyButton("删除", "取消");
        dialog.showLoadingDialog("", "");
        dialog.setmLeftListener(new DialogWhiteManager.OnLeftClickListener() {
            @Override
            public void isOk() {
                // The follow-up check looks only at the next item. Deleting index 2 in a list
                // where index 3 has element_body_type "user" shows the extra dialog, while
                // deleting the last item never does.
                if (position == mAnswerInfo.size() - 1) {
                    haveUserAnswer = false;
                } else {
                    haveUserAnswer = "user".equals(mAnswerInfo.get(position + 1).getElement_body_type());
                }
                if (haveUserAnswer) {
                    DialogWhiteManager dialog = new DialogWhiteManager(AnswerPersonActivity.this);
                    dialog.setNullTypeButton("");
                    dialog.setButton("取消", "删除");
                    dialog.showLoadingDialog("", "该回答下面有用户追问，是否确定删除？");
                    dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
                        @Override
                        public void isOk() {
                            deleteAnswer(position);
                        }
                    });
                } else {
                    deleteAnswer(position);
                }
            }
        });
    }

    /**
     * Deletes one answer on the server, identified by the ask id and the element_id of the adapter
     * item at position, and reloads the list from the top on an "ok" result.
     */
    private void deleteAnswer(final int position) {
        showProgressDialog("删除中");
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams params = new RequestParams("https://app.example/TeacherAPP25/Answer/delAnswer");
        params.addParameter("token", token);
        // Prefers the ask id from the loaded AskInfo and falls back to the intent extra when the
        // question object was never received.
        params.addParameter("ask_id", mAskInfo == null ? ask_id : mAskInfo.getAsk_id());
        params.addParameter("element_id", mAnswerPersonAdapter.getItem(position).getElement_id());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    mReturnResult = new Gson().fromJson(result, ReturnResult.class);
                    // The server's message is shown whether or not the delete worked, and the list
                    // is only reloaded when the result is "ok".
                    Toast.makeText(AnswerPersonActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT).show();
                    if ("ok".equals(mReturnResult.getResult())) {
                        returnTop = true;
                        postRequest();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(AnswerPersonActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success and error alike, so the progress dialog opened at
                // the start is always closed.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Opens ReportActivity with the answer's element_id. The bundle carries reportCode 1 when the
     * item has a u_id, 2 when it only has a t_id, and no code when it has neither.
     */
    private void showReportDialog(final int position) {
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setOnlyButton("举报", "取消");
        dialog.showLoadingDialog("", "");
        dialog.setmLeftListener(new DialogWhiteManager.OnLeftClickListener() {
            @Override
            public void isOk() {
                Bundle bundle = new Bundle();
                bundle.putString("id", mAnswerPersonAdapter.getItem(position).getElement_id());
                if (mAnswerPersonAdapter.getItem(position).getU_id() != null) {
                    bundle.putInt("reportCode", 1);
                } else if (mAnswerPersonAdapter.getItem(position).getT_id() != null) {
                    bundle.putInt("reportCode", 2);
                }
                startActivity(ReportActivity.class, bundle);
            }
        });
    }

    /**
     * Callbacks for the answer list adapter: tapping a head shows it full screen and tapping voice
     * plays it through the shared player.
     */
    private AdapterInterface adapterInterface = new AdapterInterface() {
        @Override
        public void showImgHead(String imgPath) {
            ImgsPopupWindow pop = new ImgsPopupWindow(AnswerPersonActivity.this, Arrays.asList(imgPath), 0);
            pop.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
        }


        @Override
        public void showImgs(List<String> imgs, int position) {
        }

        @Override
        public void showVoice(ImageView yuyin, String length, String path, int position) {
            playVoice(yuyin, position, path);
        }

        @Override
        public void jump(String[] labels, int position) {

        }
    };

    /**
     * Before anything else, the icon that is currently animating is reset to the static icon. A
     * second tap on the item that is playing then stops it, and a tap on any other item starts
     * that item's clip in place of the old one.
     */
    private void playVoice(ImageView yuyin, int position, String path) {
        if (mAnimView != null) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }
        if (isPlaying && isPlayingItem == position) {
            resetVoice();
        } else {
            mAnimView = yuyin;
            mAnimView.setImageResource(R.drawable.yuyin_animation);
            // yuyin_animation is expected to be an animation-list drawable, because the cast to
            // AnimationDrawable depends on it.
            AnimationDrawable anim = (AnimationDrawable) mAnimView.getDrawable();
            anim.start();
            //调用MediaManager播放声音
            MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the clip ends by itself, the icon is reset and the player is released,
                    // the same as a manual stop.
                    mAnimView.setImageResource(R.drawable.wifi3);
                    resetVoice();
                }
            });
            isPlaying = true;
            isPlayingItem = position;
        }
    }

    /**
     * Clears both playback markers before releasing the player, so the next tap on any item starts
     * a new clip.
     */
    private void resetVoice() {
        isPlaying = false;
        isPlayingItem = -1;
        MediaManager.release();
    }

    /**
     * Callbacks for the question's own media grid, voice and head image. A list whose first entry
     * ends in ".mp4" opens the video player, and any other list opens the image viewer at the
     * tapped position.
     */
    private AdapterInterface mAdapterInterface = new AdapterInterface() {
        @Override
        public void showImgHead(String imgPath) {
            ImgsPopupWindow pop = new ImgsPopupWindow(AnswerPersonActivity.this, Arrays.asList(imgPath), 0);
            pop.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
        }

        @Override
        public void showImgs(List<String> imgs, int position) {
            if (imgs != null && imgs.size() > 0) {
                if (imgs.get(0).endsWith(".mp4")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("videoPath", imgs.get(0));
                    startActivity(VideoPlayerActivity.class, bundle);
                    return;
                }
            }
            ImgsPopupWindow pop = new ImgsPopupWindow(AnswerPersonActivity.this, imgs, position);
            pop.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
        }

        @Override
        public void showVoice(ImageView yuyin, String length, String path, int position) {
            playVoice(yuyin, position, path);
        }

        @Override
        public void jump(String[] labels, int position) {

        }
    };

    @Override
    protected void doLogicAfterInitView() {
        // When only ask_id arrived, the question is fetched on its own and the list is queried by
        // the same id. ask_id is added to mParams before postRequest below, so the first list
        // request already carries it.
        if (mAskInfo == null) {
            if (ask_id != null) {
                askParams = new RequestParams("https://app.example/TeacherAPP25/AskList/askInfo");
                askParams.setConnectTimeout(10 * 1000);
                askParams.addParameter("ask_id", ask_id);
                postAskInfo();
                mParams.addParameter("ask_id", ask_id);
            }
        } else {
            initQuestion(mAskInfo);
            mParams.addParameter("ask_id", mAskInfo.getAsk_id());
        }
        showProgressDialog("拼命加载中...");
        returnTop = true;
        // The recorder listener is attached after the first load starts, and it uploads every
        // finished recording through sendAnswerMessage.
        postRequest();
        recorderButton.setOnAudioFinishRecorderListener(mRecorderListener);
    }

    /**
     * Reloads the whole answer list with the shared mParams and replaces the adapter data with the
     * parsed result.
     */
    private void postRequest() {
        x.http().post(mParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false means a cached copy is not taken as the result, so the network
                // response is what reaches onSuccess.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("sss", "result:" + result);
                    try {
                        // The response must be a JSON array of AnswerInfo. If parsing throws, the
                        // exception is only printed and the adapter keeps its earlier data.
                        mAnswerInfo = new Gson().fromJson(result, new TypeToken<ArrayList<AnswerInfo>>() {
                        }.getType());
                        mAnswerPersonAdapter.setDatas(mAnswerInfo);
                        // With returnTop set, the view scrolls to the top; otherwise it scrolls to
                        // its current Y, which leaves the reading position where it was.
                        if (returnTop) {
                            scroll.smoothScrollTo(0, 0);
                        } else {
                            scroll.smoothScrollTo(0, scroll.getScrollY());
                        }
                        mRefresh.setRefreshing(false);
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
                // Stops the refresh spinner and closes the loading dialog on every outcome,
                // including errors, where nothing else is done.
                mRefresh.setRefreshing(false);
                dismissProgressDialog();
            }
        });
    }

    private void postAskInfo() {
        x.http().post(askParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // The response is parsed as a single AskInfo and rendered right away, and it
                    // also becomes the source of the ask id for later sends and deletes.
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
     * Fills the question header. Text, voice and media sections are each shown or hidden depending
     * on whether their field is non-empty, and the whole block is only revealed at the end, after
     * all of it is filled in.
     */
    private void initQuestion(final AskInfo mAskInfo) {
        userName.setText(mAskInfo.getUser_name() + "\t问：");
        if (mAskInfo.getAsk_text() != null && !"".equals(mAskInfo.getAsk_text())) {
            if (question.getVisibility() == View.GONE) {
                question.setVisibility(View.VISIBLE);
            }
            // The question text is passed through Utils.getBase64 before it is displayed, rather
            // than shown as stored.
            question.setText(Utils.getBase64(mAskInfo.getAsk_text()));
        } else {
            question.setVisibility(View.GONE);
        }
        if (mAskInfo.getAsk_voice() != null && !"".equals(mAskInfo.getAsk_voice())) {
            if (yy.getVisibility() == View.GONE) {
                yy.setVisibility(View.VISIBLE);
            }
            yyTime.setText(mAskInfo.getAsk_voice_length() + "S");
            ViewGroup.LayoutParams lp = yyRL.getLayoutParams();
            // The bubble width grows linearly with the clip's length: mMinItemWidth plus one
            // sixtieth of mMaxItemWidth per second. A 30-second clip gets mMinItemWidth +
            // mMaxItemWidth / 2.
            lp.width = (int) (mMinItemWidth + mMaxItemWidth / 60f * Float.parseFloat(mAskInfo.getAsk_voice_length()));
            yyRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position -1 marks the question's own clip, so tapping it again while it
                    // plays stops it.
                    mAdapterInterface.showVoice(yuYin, mAskInfo.getAsk_voice_length(), mAskInfo.getAsk_voice(), -1);
                }
            });
        } else {
            yy.setVisibility(View.GONE);
        }
        if (mAskInfo.getAsk_images() != null && !"".equals(mAskInfo.getAsk_images())) {
            if (mGridView.getVisibility() == View.GONE) {
                mGridView.setVisibility(View.VISIBLE);
            }
            // ask_images is a comma-separated list of relative paths, each prefixed with the
            // server host. When images are present they take the grid and any video is not shown.
            String[] img = mAskInfo.getAsk_images().split(",");
            List<String> imgs = new ArrayList<>();
            for (int i = 0; i < img.length; i++) {
                imgs.add("http://app.example/" + img[i]);
            }
            imgAdapter = new AnswerDetailImgAdapter(this, imgs, mAdapterInterface);
            mGridView.setAdapter(imgAdapter);
        } else if (mAskInfo.getAsk_video() != null && !"".equals(mAskInfo.getAsk_video())) {
            if (mGridView.getVisibility() == View.GONE) {
                mGridView.setVisibility(View.VISIBLE);
            }
            List<String> imgs = new ArrayList<>();
            // The video goes into the grid as a one-item list, and mAdapterInterface.showImgs
            // sends an ".mp4" entry to VideoPlayerActivity.
            imgs.add("http://app.example/" + mAskInfo.getAsk_video());
            imgAdapter = new AnswerDetailImgAdapter(this, imgs, mAdapterInterface);
            mGridView.setAdapter(imgAdapter);
        } else {
            mGridView.setVisibility(View.GONE);
        }
        x.image().bind(head, "http://app.example/" + mAskInfo.getHead_image(), mImageOptions);
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterInterface.showImgHead("http://app.example/" + mAskInfo.getHead_image());
            }
        });
        ad_visiblity.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                Toast.makeText(this, "采纳", Toast.LENGTH_SHORT).show();
                break;
            // Switches between the keyboard and the voice recorder. Going back to the keyboard
            // shows the send button again only if text is already in the box, and going to voice
            // always restores the add button.
            case R.id.answer_from_me_choise:
                choise.toggle();
                if (jianpan.getVisibility() == View.GONE) {
                    jianpan.setVisibility(View.VISIBLE);
                    recorderButton.setVisibility(View.GONE);
                    if (jianpan.getText().toString() != null && jianpan.getText().toString().length() > 0) {
                        send.setVisibility(View.VISIBLE);
                        add.setVisibility(View.GONE);
                    }
                } else {
                    if (recorderButton.getVisibility() == View.GONE) {
                        recorderButton.setVisibility(View.VISIBLE);
                        jianpan.setVisibility(View.GONE);
                        send.setVisibility(View.GONE);
                        add.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.answer_from_me_send:
                sendAnswerMessage(TYPE_TEXT, null, 0);
                break;
            case R.id.answer_from_me_add:
                // Offers three choices whose indexes reach onItemClick: 0 for the album, 1 for the
                // camera, and 2 for cancel, which only closes the dialog.
                choiseDialog.showRecordingDialog("选择照片", Arrays.asList("相册", "拍照", "取消"));

                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0:
                // Request code 273 is matched in onActivityResult, where each chosen image is
                // uploaded on its own.
                startActivityForResult(ImgChoiseActivity.class, 273);
                break;
            case 1:
                if (Build.VERSION.SDK_INT < 23) {
                    startCanera();
                } else {
                    // Without the camera permission it is requested with code 1, and the camera is
                    // then started from onRequestPermissionsResult once the permission is granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        startCanera();
                    }
                }

                break;
        }
        choiseDialog.dismissDialog();
    }

    private void startCanera() {
        // The path is kept in a field because the camera result returns no data; EXTRA_OUTPUT
        // makes the camera write the full image to this file, which result 272 then uploads.
        mFilePath = Utils.getImgPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = Uri.fromFile(new File(mFilePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 272);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 belongs to the camera and code 2 to audio recording; only the non-camera branch
        // passes the result on to the superclass.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCanera();
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (requestCode == 2) {
                //语音
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A granted audio permission only clears the "recored" flag. Recording does
                    // not start here, so the user has to long-press the record button again.
                    if ((boolean) SharedPreferencesUtils.getParam(this, "recored", true)) {
                        SharedPreferencesUtils.setParam(this, "recored", false);
                    }
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 272) {//拍照
                sendAnswerMessage(TYPE_IMAGES, mFilePath, 0);
            } else if (requestCode == 273) {//选择九宫格图片
                // Each path from the picker is sent in its own request, so three images produce
                // three uploads and three list reloads.
                List<String> imgs = data.getStringArrayListExtra("imgs");
                for (int i = 0; i < imgs.size(); i++) {
                    sendAnswerMessage(TYPE_IMAGES, imgs.get(i), 0);
                }
            } else if (requestCode == 274) {
                try {
                    Uri originalUri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    sendAnswerMessage(TYPE_IMAGES, path, 0);
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Sends one reply. Text goes to the addAnswer endpoint and images and voice to addFile, and
     * every request ends in commonCallback.
     */
    private void sendAnswerMessage(String type, String filePath, int length) {
        showProgressDialog("正在发送...");
        // The ask id is taken from AskInfo or the intent extra and must parse as an integer, since
        // Integer.parseInt is applied to it.
        int ask_id = Integer.parseInt(mAskInfo == null ? this.ask_id : mAskInfo.getAsk_id());
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        // This local request hides the mParams field, so the parameters used for list reloads are
        // never changed by a send.
        RequestParams mParams = new RequestParams(type.equals(TYPE_TEXT) ?
                "https://app.example/TeacherAPP25/Answer/addAnswer" :
                "https://app.example/TeacherAPP25/Answer/addFile");
        mParams.setConnectTimeout(10 * 1000);
        mParams.addParameter("askid", ask_id);
        mParams.addParameter("token", token);
        if (type.equals(TYPE_TEXT)) {
            // The box is cleared at once and the trimmed text is kept in unsentText, so a failed
            // send can put it back.
            String content = jianpan.getText().toString().trim();
            jianpan.setText("");
            unsentText = content;
            mParams.addParameter("content", content);
            x.http().post(mParams, commonCallback);
        } else if (type.equals(TYPE_IMAGES)) {
            mParams.addParameter("type", "images");
            mParams.addParameter("voicelength", 0);
            // Images are uploaded as scaled JPEG bytes produced by BitmapScaleUtils, with the
            // local path as the part's file name, and voicelength is always 0 for them.
            mParams.addBodyParameter("filename", BitmapScaleUtils.decodeByteBitmapFromFile(filePath), "image/jpeg", filePath);
            x.http().post(mParams, commonCallback);
        } else if (type.equals(TYPE_VOICE)) {
            mParams.addParameter("type", "voice");
            mParams.addParameter("voicelength", length);
            // Voice is uploaded as the raw recorded file, together with its length in whole
            // seconds.
            mParams.addBodyParameter("filename", new File(filePath));
            x.http().post(mParams, commonCallback);
        }

    }

    private AudioRecorderButton.OnAudioFinishRecorderListener mRecorderListener = new AudioRecorderButton.OnAudioFinishRecorderListener() {
        @Override
        public void onFinish(float seconds, String filePath) {
            // The length is cut to whole seconds, so a 3.8-second recording is sent as 3.
            sendAnswerMessage(TYPE_VOICE, filePath, (int) seconds);
        }

        @Override
        public void onStartRecord() {
            // Starting a recording stops any clip that is playing and resets its icon, so playback
            // and recording never overlap.
            if (mAnimView != null) {
                mAnimView.setImageResource(R.drawable.wifi3);
                mAnimView = null;
            }
            if (isPlaying) {
                resetVoice();
            }
        }
    };

    private LinkedList<File> voiceList = new LinkedList<>();

    /**
     * One callback shared by every text, image and voice send. A success with "ok" reloads the
     * list, and the session-expired message opens a dialog that leads to LoginActivity.
     */
    private Callback.CommonCallback<String> commonCallback = new Callback.CacheCallback<String>() {
        @Override
        public boolean onCache(String result) {
            return false;
        }

        @Override
        public void onSuccess(String result) {
            // Any response at all counts as delivered, so the saved text is dropped before the
            // result is checked.
            unsentText = null;
            if (!TextUtils.isEmpty(result)) {
                mReturnResult = new Gson().fromJson(result, ReturnResult.class);
                if ("ok".equals(mReturnResult.getResult())) {
                    Log.i("sss", "result--" + mReturnResult.toString());
                    postRequest();
                }
                if ("请重新登陆".equals(mReturnResult.getMsg())) {
                    DialogWhiteManager dialog = new DialogWhiteManager(AnswerPersonActivity.this);
                    dialog.showLoadingDialog("提示", "登录已过期，请重新登陆");
                    dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
                        @Override
                        public void isOk() {
                            startActivity(LoginActivity.class);
                        }
                    });
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.i("htttttttttttttttttp", "onError");
            ex.printStackTrace();
            // A text that could not be sent goes back into the input box.
            if (unsentText != null) {
                jianpan.setText(unsentText);
                unsentText = null;
                Toast.makeText(AnswerPersonActivity.this, "连接失败，请检查你的网络连接", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
            Log.i("htttttttttttttttttp", "onCancelled");
            cex.printStackTrace();
        }

        @Override
        public void onFinished() {
            // Closes the sending dialog after every outcome.
            dismissProgressDialog();
        }
    };

    private void deleteVoice() {
        while (!voiceList.isEmpty()) {
            File file = voiceList.getFirst();
            file.delete();
        }
    }

    @Override
    public void onPause() {
        // Playback is released whenever the screen leaves the foreground.
        super.onPause();
        MediaManager.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaManager.resume();
        // Coming back to the screen always reloads the list from the top, which picks up answers
        // added elsewhere in the meantime.
        returnTop = true;
        postRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaManager.release();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger down, the soft keyboard is hidden when the focused view is an EditText and
        // the touch is outside its vertical band; the event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // All other actions follow the same order as the default dispatch: the window's views get
        // the event first, and onTouchEvent only gets it if none of them used it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);

    }

    /**
     * Returns true only when the focused view is an EditText and the touch Y is outside the box's
     * top and bottom. For a box between 1200 and 1300, a tap at Y 1250 keeps the keyboard, while
     * one at Y 400 hides it.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


}
