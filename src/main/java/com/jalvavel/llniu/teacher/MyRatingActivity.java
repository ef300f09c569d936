/*
 * Shows the teacher's course evaluations as a list and lets the user filter it with three
 * drop-down popups: evaluation status, course and student. The evaluation list request and the
 * course list request start together once the views exist. The student request only starts after
 * the course list has been parsed, and the popups are built only after both lists are in. Every
 * filter choice changes the shared mParams and posts it again, so filters picked in different
 * popups add up. Tapping a row opens RatedDetailActivity for that student and course.
 */
package com.jalvavel.llniu.teacher;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.RatedAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AllClassInfo;
import com.jalvavel.llniu.beans.RatedInfo;
import com.jalvavel.llniu.beans.StudentsInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.CursePopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 课程评价
 */
public class MyRatingActivity extends BaseActivity {

	private RelativeLayout ratedRl, courseRl, studentRl;
	private ListView mRatedListView;
	private CursePopupWindow mRatedPopup, mCoursePopup, mStudentPopup;
	private View line;
	/**
	 * my_rate_default takes the list's place whenever the evaluation request returns an empty
	 * array.
	 */
	private TextView rated, course, student, my_rate_default;
	private ImageView ratedAnim, courseAnim, studentAnim;
	private RatedAdapter adapter;
	/**
	 * Replaced on every successful evaluation load and read by the row click handler, so positions
	 * always refer to the latest response.
	 */
	private List<RatedInfo> mRatedInfos;
	private List<AllClassInfo> allClassInfos;
	private List<StudentsInfo> studentsInfos;
	/**
	 * mParams is the one request reused by every filter popup; parameters added or removed by one
	 * popup stay in place for later reloads.
	 */
	private RequestParams mParams, mCurseParams, mStudentParams;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_my_rating);
	}

	@Override
	protected void doLogicBeforeInitView() {
		initTitles("课程评价", 0, 0);
		title_left.setOnClickListener(this);
		// The same session token from shared preferences goes into all three requests; an empty
		// string is sent if none is stored.
		String token = (String) SharedPreferencesUtils.getParam(this,
				"app_session_key", "");
		mParams = new RequestParams("https://app.teacher-api.example/TeacherAPP25/Comments/index");
		mParams.setConnectTimeout(10000);
		mParams.addParameter("token", token);
		// The first load is sent with evaluation set to "1"; only choosing position 0 in the
		// status popup removes the parameter.
		mParams.addParameter("evaluation", "1");
		mCurseParams = new RequestParams(
				"https://app.teacher-api.example/TeacherAPP25/CourseManage/index");
		mCurseParams.setConnectTimeout(10000);
		mCurseParams.addParameter("token", token);
		mStudentParams = new RequestParams(
				"https://app.teacher-api.example/TeacherAPP25/Comments/myStudents");
		mStudentParams.setConnectTimeout(10000);
		mStudentParams.addParameter("token", token);
	}

	@Override
	protected void initView() {
		ratedRl = (RelativeLayout) findViewById(R.id.myself_rated_allrated_rl);
		courseRl = (RelativeLayout) findViewById(R.id.myself_rated_allcourse_rl);
		studentRl = (RelativeLayout) findViewById(R.id.myself_rated_allstudent_rl);
		rated = (TextView) findViewById(R.id.myself_rated_allrated);
		course = (TextView) findViewById(R.id.myself_rated_allcourse);
		student = (TextView) findViewById(R.id.myself_rated_allstudent);
		my_rate_default = (TextView) findViewById(R.id.my_rate_default);
		ratedAnim = (ImageView) findViewById(R.id.myself_rated_allrated_anim);
		courseAnim = (ImageView) findViewById(R.id.myself_rated_allcourse_anim);
		studentAnim = (ImageView) findViewById(R.id.myself_rated_allstudent_anim);
		line = findViewById(R.id.myself_rated_line);
		mRatedListView = (ListView) findViewById(R.id.myself_rated_list);
		adapter = new RatedAdapter(this);
		mRatedListView.setAdapter(adapter);
		ratedRl.setOnClickListener(this);
		courseRl.setOnClickListener(this);
		studentRl.setOnClickListener(this);
		mRatedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mRatedInfos directly, which lines up with the rows because
				// adapter.setDatas is given that same list.
				Bundle bundle = new Bundle();
				bundle.putString("name", mRatedInfos.get(position)
						.getUser_name());
				bundle.putString("u_id",mRatedInfos.get(position).getU_id());
				bundle.putString("course_name",mRatedInfos.get(position).getCourse_name());
				startActivity(RatedDetailActivity.class, bundle);
			}
		});
	}

	@Override
	protected void doLogicAfterInitView() {
		// The evaluation list and the course list are requested in parallel; neither waits for the
		// other.
		postRequest();
		x.http().post(mCurseParams, new CacheCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					Log.i("rated", "rated=" + result);
					try {
						allClassInfos = new Gson().fromJson(result,
								new TypeToken<ArrayList<AllClassInfo>>() {
								}.getType());
						// Chaining the student request here means initPopupWindow always finds
						// allClassInfos already parsed. If either request fails, the popups are
						// never built.
						initStudents();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public boolean onCache(String result) {
				// Returning false means a cached copy is not accepted in place of the network
				// reply.
				return false;
			}
		});
	}

	private void initStudents() {
		x.http().post(mStudentParams, new CacheCallback<String>() {

			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						studentsInfos = new Gson().fromJson(result,
								new TypeToken<ArrayList<StudentsInfo>>() {
								}.getType());
						// Popups are created only once both the course and student lists are
						// parsed, because initPopupWindow sizes its arrays from them.
						initPopupWindow();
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

			}
		});
	}

	private void postRequest() {
		// The dialog opens on every reload, including each filter change, and closes in
		// onFinished, whatever the outcome.
		showProgressDialog("正在加载中...");
		x.http().post(mParams, new CacheCallback<String>() {

			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						mRatedInfos = new Gson().fromJson(result,
								new TypeToken<ArrayList<RatedInfo>>() {
								}.getType());
						// An empty array hides the list and shows the default text; any rows
						// reverse that, so the view is correct after each reload.
						if (mRatedInfos.size() == 0) {
							my_rate_default.setVisibility(View.VISIBLE);
							mRatedListView.setVisibility(View.GONE);
						}else {
							my_rate_default.setVisibility(View.GONE);
							mRatedListView.setVisibility(View.VISIBLE);
						}
						adapter.setDatas(mRatedInfos);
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
				// onFinished runs after success, error or cancel, so the progress dialog never
				// stays open.
				dismissProgressDialog();
			}
		});
	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.myself_rated_allrated_rl:
			// Each header tap rotates its arrow up, opens its popup below line, highlights its own
			// label and resets the other two labels and arrows.
			startUpAnim(ratedAnim);
			showPopupWindow("rated");
			rated.setTextColor(Color.parseColor("#1799ee"));
			course.setTextColor(Color.parseColor("#555555"));
			student.setTextColor(Color.parseColor("#555555"));
			ratedAnim.setImageResource(R.drawable.d_up);
			courseAnim.setImageResource(R.drawable.d_arrow);
			studentAnim.setImageResource(R.drawable.d_arrow);
			break;
		case R.id.myself_rated_allcourse_rl:
			startUpAnim(courseAnim);
			showPopupWindow("course");
			rated.setTextColor(Color.parseColor("#555555"));
			course.setTextColor(Color.parseColor("#1799ee"));
			student.setTextColor(Color.parseColor("#555555"));
			ratedAnim.setImageResource(R.drawable.d_arrow);
			courseAnim.setImageResource(R.drawable.d_up);
			studentAnim.setImageResource(R.drawable.d_arrow);
			break;
		case R.id.myself_rated_allstudent_rl:
			startUpAnim(studentAnim);
			showPopupWindow("student");
			rated.setTextColor(Color.parseColor("#555555"));
			course.setTextColor(Color.parseColor("#555555"));
			student.setTextColor(Color.parseColor("#1799ee"));
			ratedAnim.setImageResource(R.drawable.d_arrow);
			courseAnim.setImageResource(R.drawable.d_arrow);
			studentAnim.setImageResource(R.drawable.d_up);
			break;
		// Opens the detail screen with no bundle, unlike the row click, which passes the student
		// and course.
		case R.id.title_name:
			startActivity(RatedDetailActivity.class);
			break;
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

	public void initPopupWindow() {
		// The status popup has fixed entries; their positions 0, 1 and 2 are the values the
		// listener sends as evaluation.
		mRatedPopup = new CursePopupWindow(this, Arrays.asList("全部评价",
				"待评价", "已评价")
		);
		// One extra slot holds the "all" entry. For example, 3 courses give an array of 4: index 0
		// is 全部课程 and course i sits at i + 1.
		String[] curse = new String[allClassInfos.size()+1];
		curse[0] = "全部课程";
		for (int i = 0; i < allClassInfos.size(); i++) {
			curse[i + 1] = allClassInfos.get(i).getCourse_name();
		}
		mCoursePopup = new CursePopupWindow(this, Arrays.asList(curse));
		String[] students = new String[studentsInfos.size()+1];
		students[0]="全部学生";
		for (int i = 0; i < studentsInfos.size(); i++) {
			students[i + 1] = studentsInfos.get(i).getUser_name();
		}
		mStudentPopup = new CursePopupWindow(this, Arrays.asList(students));
		mRatedPopup.setOnCurseSelectedListener(new CursePopupWindow.OnCurseSelectedListener() {

			@Override
			public void onSelected(int position, String name) {
				rated.setText(name);
				// Position 0 (全部评价) drops the filter. Any other position is sent as is; for
				// example, 已评价 at position 2 sends evaluation=2.
				if(position<1){
					mParams.removeParameter("evaluation");
				}else {
					mParams.addParameter("evaluation", position);
				}
				postRequest();
				mRatedPopup.dismiss();
			}
		});
		mCoursePopup.setOnCurseSelectedListener(new CursePopupWindow.OnCurseSelectedListener() {

			@Override
			public void onSelected(int position, String name) {
				course.setText(name);
				// Matches on the label rather than the position, and sends the chosen course name
				// itself as course_name.
				if ("全部课程".equals(name)) {
					mParams.removeParameter("course_name");
				} else {
					mParams.addParameter("course_name", name);
				}
				postRequest();
				mCoursePopup.dismiss();
			}
		});
		mStudentPopup.setOnCurseSelectedListener(new CursePopupWindow.OnCurseSelectedListener() {

			@Override
			public void onSelected(int position, String name) {
				student.setText(name);
				// Position 0 is 全部学生, so student entries are shifted by one. For example, position
				// 3 sends the u_id of studentsInfos.get(2).
				if(position<1){
					mParams.removeParameter("u_id");
				}else {
					mParams.addParameter("u_id", studentsInfos.get(position-1).getU_id());
				}
				postRequest();
				mStudentPopup.dismiss();
			}
		});

		// Dismiss fires both after a selection and when the popup is closed by touching outside,
		// so the arrow always rotates back.
		mRatedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				startDownAnim(ratedAnim);
			}
		});
		mCoursePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				startDownAnim(courseAnim);
			}
		});
		mStudentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				startDownAnim(studentAnim);
			}
		});
	}

	private void showPopupWindow(String type) {
		// The null checks keep header taps from failing before the course and student requests
		// have built the popups; in that case only the arrow and colours change.
		if (type.equals("rated")) {
			if (mRatedPopup != null)
				mRatedPopup.showPopupWindow(line);
		} else if (type.equals("course")) {
			if (mCoursePopup != null)
				mCoursePopup.showPopupWindow(line);
		} else if (type.equals("student")) {
			if (mStudentPopup != null)
				mStudentPopup.showPopupWindow(line);
		}
	}

	private void startUpAnim(ImageView v) {
		// Turns the arrow half a turn over 300 ms; startDownAnim plays the same rotation in
		// reverse when the popup closes.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "rotation",
				0f, 180f);
		objectAnimator.setDuration(300);
		objectAnimator.start();
	}

	private void startDownAnim(ImageView v) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "rotation",
				180f, 0f);
		objectAnimator.setDuration(300);
		objectAnimator.start();
	}
}
