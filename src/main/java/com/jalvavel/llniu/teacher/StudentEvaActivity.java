/*
 * Loads the comments students left for the logged-in teacher, one page at a time, using the stored
 * token and t_id, and shows them in a ListView inside a SwipeRefreshLayout. Pull-to-refresh goes
 * back to page 0, and scrolling to the last row while the list is idle asks for the next page. The
 * fields index, isLoadMore and isEnd are shared by the scroll listener, the refresh listener and
 * the request callback, and they decide which page is asked for and whether a reply replaces the
 * rows or is added to them.
 */
package com.jalvavel.llniu.teacher;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.RatedStudentAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.StudentEvaInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StudentEvaActivity extends BaseActivity {

	private ListView student_eva_list;
	private TextView student_eva_default;
	private SwipeRefreshLayout mRefresh;
	private RatedStudentAdapter adapter;
	private List<StudentEvaInfo> stuList;
	/**
	 * index is the page number sent as pageId and starts at 0. isLoadMore says whether the next
	 * reply is appended (true) or replaces the rows (false). isEnd stops scroll paging once a
	 * short page arrives.
	 */
	private int index;
	private boolean isLoadMore;
	private boolean isEnd;
	private RequestParams mParams;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_student_eva);
	}

	@Override
	protected void doLogicBeforeInitView() {
		initTitles("学生评价", 0, 0);
		title_left.setOnClickListener(this);
		String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
		String t_id = (String) SharedPreferencesUtils.getParam(this, "t_id", "");
		// The params are built once and reused for every page. Each request only replaces
		// pageId.
		mParams = new RequestParams("https://app.tutor.example/TeacherAPP25/Comments/userComments");
		mParams.setConnectTimeout(10000);
		mParams.addParameter("token", token);
		mParams.addParameter("teacherId", t_id);
		stuList = new ArrayList<>();
	}

	@Override
	protected void initView() {
		student_eva_list = (ListView) findViewById(R.id.student_eva_list);
		mRefresh = (SwipeRefreshLayout) findViewById(R.id.student_eva_refresh);
		student_eva_default = (TextView) findViewById(R.id.student_eva_default);
		adapter = new RatedStudentAdapter(this);
		student_eva_list.setAdapter(adapter);
		mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh goes back to the first page and clears isLoadMore, so the reply replaces
				// the adapter data instead of being appended.
				index = 0;
				isLoadMore =false;
				postRequest();
			}
		});
	}

	@Override
	protected void doLogicAfterInitView() {
		//给listview设置滑动监听，以便用户继续加载
		student_eva_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			private int currentItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 25 comments and pages of 10, pages 0 and 1 return 10 rows each and leave
				// isEnd false. Page 2 returns 5 and sets it true, so later scrolls to the bottom
				// send nothing. A refresh sets isEnd again from its own reply.
				if(!isEnd){
					//当第二个参数是SCROLL_STATE_IDLE的时候表明是静止状态
					//当lisitview的滑动位置达到最后一个条目的时候就让加载下一页
					if(AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState && currentItem == view.getCount() -1){
						// index is raised before postRequest reads it into pageId.
						index++;
						showProgressDialog("加载更多...");
						postRequest();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//记录最后一个可见条目的位置
				currentItem = firstVisibleItem + visibleItemCount -1;
			}
		});
		// The first page is fetched once the scroll listener is attached, with isLoadMore still
		// false so that its reply fills the adapter.
		showProgressDialog("正在加载...");
		postRequest();
	}
	private void postRequest() {
		mParams.removeParameter("pageId");
		mParams.addParameter("pageId", index);
		x.http().post(mParams, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if(!TextUtils.isEmpty(result)){
					Log.i("s", "ss"+result);
					try {
						stuList = new Gson().fromJson(result, new TypeToken<ArrayList<StudentEvaInfo>>(){}.getType());
						//这里设置每页只能加载10条，那么至少分页的时候有的页是没有满的，即小于10的，那么就将他看成分页的结束
						if(stuList.size() < 10){
							isEnd = true;
						}else{
							isEnd = false;
						}
						
						// The empty hint replaces the list only for a first-page reply. An empty
						// later page leaves the rows already shown as they are.
						if(stuList.size() == 0 && !isLoadMore){//如果为空的话，则显示默认提示
							student_eva_default.setVisibility(View.VISIBLE);
							mRefresh.setVisibility(View.GONE);
						}else{
							student_eva_default.setVisibility(View.GONE);
							mRefresh.setVisibility(View.VISIBLE);
						}
						//如果是首次加载，就直接将数据set进去，如果是滑动到底部加载更多，就将数据累加起来
						if(!isLoadMore){
							adapter.setDatas(stuList);
							// After the first reply is set, isLoadMore turns true, so later pages
							// are appended until a refresh clears it.
							isLoadMore = true;
						}else{
							adapter.addDatas(stuList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A page that failed to load more is asked for again on the next scroll.
				if (isLoadMore) {
					index--;
				}
				Toast.makeText(StudentEvaActivity.this, "连接失败，请检查你的网络连接", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onCancelled(CancelledException cex) {}

			@Override
			public void onFinished() {
				// onFinished follows both success and error, so the progress dialog and the swipe
				// spinner are cleared in either case.
				dismissProgressDialog();
				if(mRefresh.isRefreshing()){
					mRefresh.setRefreshing(false);
				}
			}
		});
		
	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}

}
