/*
 * Shows a paged list of asked questions loaded from a server, with pull-to-refresh and load-more,
 * and lets the user open details, view images or video, and play a question's voice clip with an
 * animated icon. initView needs the mView inflated in onCreateView, and doLogicAfterInitView needs
 * the views that initView finds. Paging state is shared by the refresh listener, the scroll
 * listener and the request callbacks: index is the page sent as "p", isLoadMore chooses between
 * replacing and appending, and isEnd stops further loading. Every list request also starts
 * postStateNum, which caches the teacher state that jump checks before opening the one-to-one
 * answer screen.
 */
package com.jalvavel.llniu.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.AnswerAdapter;
import com.jalvavel.llniu.base.BaseFragment;
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.beans.MySelfBean;
import com.jalvavel.llniu.teacher.AdapterInterface;
import com.jalvavel.llniu.teacher.AnswerDetailActivity;
import com.jalvavel.llniu.teacher.AnswerPersonActivity;
import com.jalvavel.llniu.teacher.LoginActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.MediaManager;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.ImgsPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FragmentAnwser extends BaseFragment {
    private View mView;
    private ListView mListViewAnswer;
    private AnswerAdapter mAnswerAdapter;
    private SwipeRefreshLayout mRefresh;
    private RequestParams mParams;
    private List<AskInfo> mAskList;
    /**
     * Set when a page returns fewer than 10 items; while true the scroll listener requests nothing
     * more.
     */
    private boolean isEnd;
    /**
     * Measured only in the first global layout pass; the scroll listener compares it with the last
     * child's bottom to tell that the list rests exactly at its end.
     */
    private int mListViewHeight;
    /**
     * Page number sent as "p": refresh resets it to 1, load-more adds one, and a failed request
     * made in append mode takes the one back.
     */
    private int index = 1;
    private RelativeLayout anwser_parent;
    private String token;
    /**
     * Used with isPlayingItem to decide whether a voice tap starts a clip or stops the one already
     * playing.
     */
    private boolean isPlaying;
    /**
     * Icon that is currently animating; it is reset to the still wifi3 image when another clip
     * starts, when playback is stopped, or when a clip completes.
     */
    private ImageView mAnimView;
    /**
     * Adapter position of the item whose clip is playing, or -1 when none is.
     */
    private int isPlayingItem = -1;
    private TextView fragment_answer_default;
    /**
     * False means the next successful response replaces the adapter data. After that response it
     * turns true, so later pages are appended until a refresh clears it.
     */
    private boolean isLoadMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragmen_anwser, container, false);
        return mView;
    }

    @Override
    protected void doLogicBeforeInitView() {
        // One params object is reused for every page request; only the "p" parameter changes
        // between calls. The connect timeout is 10 000 ms.
        mParams = new RequestParams("https://app.example/TeacherAPP25/AskList/index");
        mParams.setConnectTimeout(10 * 1000);
        mAskList = new ArrayList<>();
        mAnswerAdapter = new AnswerAdapter(getActivity(), mAdapterInterface);
        token= (String)SharedPreferencesUtils.getParam(getActivity(),"app_session_key","");
    }

    @Override
    protected void initView() {
        mListViewAnswer = (ListView) mView.findViewById(R.id.id_fg_anwser_lv);
        mRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.id_fg_anwser_refresh);
        anwser_parent = (RelativeLayout) mView.findViewById(R.id.anwser_parent);
        mListViewAnswer.setAdapter(mAnswerAdapter);
        fragment_answer_default = (TextView) mView.findViewById(R.id.fragment_answer_default);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 in replace mode, so pages loaded earlier are dropped
                // rather than appended to.
                index=1;
                isLoadMore=false;
                postRequest();
            }
        });

    }

    @Override
    protected void doLogicAfterInitView() {
        // The dialog is closed in onFinished after the request ends, or at once when there is no
        // network.
        showProgressDialog("正在加载中...");
        postRequest();
        mListViewAnswer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height is only known after layout, so it is read in this callback instead of
                // in initView; later size changes are not picked up.
                mListViewHeight = mListViewAnswer.getHeight();
                //加载完后移除Layout监听器，防止多次重复执行该方法
                if (Build.VERSION.SDK_INT > 16)
                    mListViewAnswer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    mListViewAnswer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mListViewAnswer.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //如果已经到底，就不在发送请求了
                if (isEnd)
                    return;
                //滚动状态为停止状态并且显示的最后一个item为最后一个时开始加载更多
                if (scrollState == SCROLL_STATE_IDLE) {
                    // currentItem is the index of the last visible row, so the row must be the
                    // adapter's last item. For example, with 10 items, 6 as first visible and 4
                    // visible rows, currentItem is 9, which equals getCount() - 1.
                    if (currentItem == view.getCount() - 1) {
                        View lastVisibleItemView = mListViewAnswer.getChildAt(mListViewAnswer.getChildCount() - 1);
                        // A bottom equal to the list height means the last row is fully shown
                        // rather than only partly in view.
                        if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == mListViewHeight) {
                            // The page is advanced before the request; onError subtracts it again
                            // if the request fails.
                            index = index + 1;
                            showProgressDialog("加载更多...");
                            postRequest();
                        }
                    }
                }
            }

            /**
             * 记录当前最后一项的所在的索引
             * @param view
             * @param firstVisibleItem
             * @param visibleItemCount
             * @param totalItemCount
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: a first visible position of 3 with 5 visible rows gives 7.
                currentItem = firstVisibleItem + visibleItemCount - 1;
            }
        });

    }

    /**
     * 发送post请求
     */
    private void postRequest() {
        //设置请求参数， 页数
        mParams.removeParameter("p");
        // The old value is removed first because the params object is reused and would otherwise
        // carry several "p" values.
        mParams.addParameter("p", index);
        // Runs on every list request, before the network check and independent of the list result.
        postStateNum();
        //判断网络状况，如果没有网络，停止显示加载进度和刷新进度
        if (Utils.isNetworkAvailable(mContext)) {
            x.http().post(mParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // An empty body skips parsing and leaves the refresh spinner as it is;
                    // onFinished still closes the progress dialog.
                    if (!TextUtils.isEmpty(result)) {
                        Log.i("sss", result);
                        try {
                            //解析JSON
                            mAskList = new Gson().fromJson(result, new TypeToken<ArrayList<AskInfo>>() {
                            }.getType());
                            //根据返回数据的长度判断是否已经到最后一项
                            if (mAskList.size() < 10) {
                                //到最后一项，不再加载更多
                                isEnd = true;
                            } else {
                                isEnd = false;
                            }
                            // Only a replacing load decides between the empty-state text and the
                            // list; appended pages never switch the list back to the empty view.
                            if (!isLoadMore) {
                                //判断是否返回了数据，如果没有则显示默认界面
                                if (mAskList.size() == 0) {
                                    fragment_answer_default.setVisibility(View.VISIBLE);
                                    mRefresh.setVisibility(View.GONE);
                                } else {
                                    fragment_answer_default.setVisibility(View.GONE);
                                    mRefresh.setVisibility(View.VISIBLE);
                                }
                                //如果是刷新界面，就将数据替换
                                mAnswerAdapter.setDatas(mAskList);
                                // Later successful responses are appended until a refresh sets
                                // this back to false.
                                isLoadMore = true;
                            } else {
                                //不然就把数据添加进去
                                mAnswerAdapter.addDatas(mAskList);
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged, so the adapter keeps the data it
                            // had.
                            e.printStackTrace();
                        }

                        //停止刷新
                        if (mRefresh.isRefreshing()) {
                            mRefresh.setRefreshing(false);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    // A page that failed to load more is asked for again on the next scroll.
                    if (isLoadMore) {
                        // Only in append mode; a failed first or refreshed page leaves index at 1.
                        index = index - 1;
                    }
                    if (mRefresh.isRefreshing()) {
                        mRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // Runs after either success or error, so it closes the dialog of both the
                    // first load and load-more.
                    dismissProgressDialog();
                }
            });
        } else {
            // Without a network no request is sent; only the dialog and the refresh spinner are
            // closed.
            dismissProgressDialog();
            if (mRefresh.isRefreshing())
                mRefresh.setRefreshing(false);
        }
    }


    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Callbacks the adapter calls for taps inside a row. Positions are adapter positions, which
     * are used to read the tapped AskInfo back from mAnswerAdapter.
     */
    private AdapterInterface mAdapterInterface = new AdapterInterface() {
        /**
         * 点击头像显示图片
         */
        @Override
        public void showImgHead(String imgPath) {
            // A single head image is wrapped in a one-item list and shown from index 0.
            ImgsPopupWindow pop = new ImgsPopupWindow(getActivity(), Arrays.asList(imgPath), 0);
            pop.showAtLocation(anwser_parent, Gravity.CENTER, 0, 0);
        }

        /**
         * 播放语音
         */
        @Override
        public void showVoice(ImageView yuyin, String length, String path, int position) {
            //如果有其他item在播放，那么取消
            if (mAnimView != null) {
                // Any icon still animating is returned to the still image first, so only one row
                // animates at a time.
                mAnimView.setImageResource(R.drawable.wifi3);
                mAnimView = null;
            }
            //如果当前item没有在播放
            if (!isPlaying || isPlayingItem != position) {
                //生成一个AnimationDrawable对象
                mAnimView = yuyin;
                // Start branch: nothing is playing, or a different row was tapped. For example,
                // with row 2 playing, a tap on row 5 resets row 2's icon, starts row 5's clip and
                // sets isPlayingItem to 5; a second tap on row 5 takes the else branch and
                // releases the player.
                mAnimView.setImageResource(R.drawable.yuyin_animation);
                AnimationDrawable anim = (AnimationDrawable) mAnimView
                        .getDrawable();
                anim.start();
                // The clip comes from the AskInfo at position in the adapter.
                MediaManager.playSound(
                        mAnswerAdapter.getItem(position).getAsk_voice(),
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Resets whichever icon mAnimView refers to when playback
                                // completes.
                                mAnimView.setImageResource(R.drawable.wifi3);
                                isPlaying = false;
                                isPlayingItem = -1;
                            }
                        });
                isPlaying = true;
                isPlayingItem = position;
            } else {
                isPlaying = false;
                isPlayingItem = -1;
                MediaManager.release();
            }
        }

        /**
         * 设置跳转到问题详情页面和我一定问题的回答页面
         * @param labels
         * @param position
         */
        @Override
        public void jump(String[] labels, int position) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ask", mAnswerAdapter.getItem(position));
            // labels[0] chooses the target; the detail screen receives the AskInfo under "ask" and
            // 0 under "answered".
            if ("问答详情".equals(labels[0])) {
                bundle.putInt("answered", 0);
                startActivity(AnswerDetailActivity.class, bundle);
            } else if ("一对一".equals(labels[0])) {
                // The one-to-one screen opens only with a non-empty session key and a cached
                // teacher_state other than "1"; it receives the user's own t_id and the name "我".
                if (TextUtils.isEmpty((String)SharedPreferencesUtils.getParam(getActivity(),"app_session_key",""))) {
                    Toast.makeText(getActivity(),"您尚未登录，请登录后回答",Toast.LENGTH_SHORT).show();
                }else if("1".equals(SharedPreferencesUtils.getParam(getActivity(),"teacher_state",""))){
                    Toast.makeText(getActivity(),"您还未通过审核，不能回答",Toast.LENGTH_SHORT).show();
                }else {
                    bundle.putString("uid",(String) SharedPreferencesUtils.getParam(getActivity(),"t_id",""));
                    bundle.putString("name","我");
                    startActivity(AnswerPersonActivity.class, bundle);
                }
            }
        }

        @Override
        public void showImgs(List<String> imgs, int position) {
            // When the first entry ends in ".mp4", only that entry is played as a video; otherwise
            // the list is shown as images starting at position.
            if(imgs!=null&&imgs.size()>0&&imgs.get(0).endsWith(".mp4")) {
                Bundle bundle=new Bundle();
                bundle.putString("videoPath",imgs.get(0));
                startActivity(VideoPlayerActivity.class,bundle);
            }else {
                ImgsPopupWindow pop = new ImgsPopupWindow(getActivity(), imgs, position);
                pop.showAtLocation(anwser_parent, Gravity.CENTER, 0, 0);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // stopVoice already releases the player when a clip is playing, so release is called here
        // only when it was not.
        if (!stopVoice())
            MediaManager.release();
    }

    /**
     * Resets the animating icon in every case. It returns true only when a clip was playing and
     * has been released, and clears the playing state in that case.
     */
    public boolean stopVoice() {
        boolean res = false;
        if (mAnimView != null) {
            mAnimView.setImageResource(R.drawable.wifi3);
            mAnimView = null;
        }
        if (isPlaying) {
            isPlaying = false;
            isPlayingItem = -1;
            MediaManager.release();
            res = true;
        }
        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaManager.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaManager.release();
    }

    private void loginDialog() {
        // Confirmation dialog whose confirm action opens LoginActivity; cancelling does nothing.
        DialogWhiteManager dialog=new DialogWhiteManager(mContext);
        dialog.setNullTypeButton("");
        dialog.setButton("取消","前去登录");
        dialog.showLoadingDialog("提示","您尚未登录，前去登录？");
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                startActivity(LoginActivity.class);
            }
        });
    }

    private void postStateNum() {
        // Fetches the teacher profile with the stored session token and saves its teacher_state in
        // shared preferences for jump to read. Failures are ignored, so the previously cached
        // state stays in place.
        String token=(String)SharedPreferencesUtils.getParam(getActivity(),"app_session_key","");
        RequestParams params=new RequestParams("https://app.example/TeacherAPP25/TeacherInfo/index");
        params.addParameter("token",token);
        x.http().post(params,new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    MySelfBean mySelfBean=new Gson().fromJson(result,MySelfBean.class);
                   Log.i("name","onSuccess: "+mySelfBean.getTeacher_name());
                    String stateNum=mySelfBean.getTeacher_state();
                    Log.i("teacherState",stateNum);
                    SharedPreferencesUtils.setParam(getActivity(),"teacher_state",stateNum);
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
