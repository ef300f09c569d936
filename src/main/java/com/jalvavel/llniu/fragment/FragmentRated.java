/*
 * Lists one student's comment records for a course on either the pending or the rated tab, chosen
 * by the title passed to newInstance. onCreateView reads the arguments, builds one request
 * carrying token, u_id and course_name, and creates the adapter. initView binds the adapter to the
 * list, and doLogicAfterInitView loads the data and wires pull-to-refresh. Each load posts the
 * same request, parses an array of RatedDetailInfo and keeps only the records that match the tab.
 * Tapping a record opens IWantToEvaluateActivity, and a return with result code 0x121 reloads the
 * list.
 */
package com.jalvavel.llniu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.RatedDetailAdapter;
import com.jalvavel.llniu.base.BaseFragment;
import com.jalvavel.llniu.beans.RatedDetailInfo;
import com.jalvavel.llniu.teacher.IWantToEvaluateActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.ImgsPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 待评价/已评价 详情
 *
 */
public class FragmentRated extends BaseFragment implements RatedDetailAdapter.OnRatedItemClickListener{
	/**
	 * Argument keys shared by newInstance and onCreateView; the title value also selects the
	 * filter applied in postRequest.
	 */
	public static final String BUNDLE_TITLE = "title";
	public static final String BUNDLE_ID = "id";
	public static final String BUNDLE_COURSE = "course";

    private List<RatedDetailInfo> mRatedDetailInfos;
    private RatedDetailAdapter adapter;
    private ListView mListView;
    private SwipeRefreshLayout mRefresh;
    private View mView;
    private RequestParams mParams;
    private String mTitle;
    private String u_id;
    private String course;
    /**
     * Message 0x110 is posted two seconds after a pull. It hides the refresh spinner and then
     * starts a reload, so the spinner is gone before the reply arrives.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x110:
                    mRefresh.setRefreshing(false);
                    postRequest();
                    break;
            }
        }

    };

    /**
     * Stores the three values as fragment arguments so they are kept when the system recreates the
     * fragment, and onCreateView reads them back.
     */
    public static FragmentRated newInstance(String title,String u_id ,String course) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putString(BUNDLE_ID, u_id);
        bundle.putString(BUNDLE_COURSE, course);
        FragmentRated fragment = new FragmentRated();
        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle!=null){
            mTitle = bundle.getString(BUNDLE_TITLE);
            u_id =bundle.getString(BUNDLE_ID);
            course =bundle.getString(BUNDLE_COURSE);

            String token = (String) SharedPreferencesUtils.getParam(getActivity(),"app_session_key","");

            // The request is built once and reused by every postRequest, so token, u_id and
            // course_name stay fixed for the fragment's life.
            mParams = new RequestParams("https://app.example/TeacherAPP25/Comments/commentList");
            mParams.setConnectTimeout(10000);
            mParams.addParameter("token",token);
            mParams.addParameter("u_id",u_id);//u_id
            mParams.addParameter("course_name",course);
            adapter = new RatedDetailAdapter(getActivity());
            // Both tabs send the same type value, and only the rated tab calls
            // setShowStudent(false); the split between tabs is made later in postRequest.
            if ("待评价".equals(mTitle)){
                mParams.addParameter("type",0);//待评价

            }else if("已评价".equals(mTitle)){
                mParams.addParameter("type",0);//已评价
                adapter.setShowStudent(false);
            }

            Log.i("ssssss","id--"+u_id+";course--"+course);
        }

		mView = inflater.inflate(R.layout.fragment_rated_detail, container, false);
		return mView;
	}

	@Override
	protected void doLogicBeforeInitView() {
	}

	@Override
	protected void initView() {
        mListView = (ListView) mView.findViewById(R.id.fragment_rated_list);
        mRefresh  = (SwipeRefreshLayout) mView.findViewById(R.id.fragment_rated_refresh);
        // The adapter exists from onCreateView, so it is attached here before any data arrives,
        // and item callbacks come back to this fragment.
        mListView.setAdapter(adapter);
        adapter.setOnRatedItemClickListener(this);
	}

	@Override
	protected void onEventClick(View v) {
	}

    @Override
    public void rateding(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("record_id",id);
        startActivityForResult(IWantToEvaluateActivity.class,bundle,0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child returning 0x121 triggers a reload,
        // whatever the request code.
        if (resultCode == 0x121){
            postRequest();
        }
    }

    @Override
    public void ratedImgs(List<String> imgs,int position) {
        // Shows the record's images in a popup centred over the refresh layout, starting at the
        // tapped position.
        ImgsPopupWindow pop = new ImgsPopupWindow(mContext,imgs,position);
        pop.showAtLocation(mRefresh, Gravity.CENTER,0,0);
    }

    @Override
    protected void doLogicAfterInitView() {
        postRequest();
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is deferred through the handler instead of running here, so the
                // spinner stays visible for the two seconds.
                handler.sendEmptyMessageDelayed(0x110, 2000);
            }
        });
    }

    private void postRequest(){
        x.http().post(mParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("ssssss",result);
                    try {
                        mRatedDetailInfos = new Gson().fromJson(result,
                                new TypeToken<ArrayList<RatedDetailInfo>>() {
                                }.getType());
                        List<RatedDetailInfo> mDatas = new ArrayList<RatedDetailInfo>();
                        // Splits records by teacher_evaluate_content: an empty string goes to the
                        // pending tab, and anything else, null included, goes to the rated tab.
                        // For example, contents "", "good" and null show one record on 待评价 and two
                        // on 已评价.
                        for (int i = 0; i < mRatedDetailInfos.size(); i++) {
                            if ("".equals(mRatedDetailInfos.get(i).getTeacher_evaluate_content())) {
                                if ("待评价".equals(mTitle)) {
                                    mDatas.add(mRatedDetailInfos.get(i));
                                }
                            } else {
                                if ("已评价".equals(mTitle)) {
                                    mDatas.add(mRatedDetailInfos.get(i));
                                }
                            }
                        }
                        // Replaces the adapter data with the filtered list; a parse failure is
                        // caught below and leaves the previous list on screen.
                        adapter.setDatas(mDatas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
