/*
 * Shows the signed-in teacher's profile: name, masked phone number, rating and a round head image,
 * plus entries that open the related activities. onCreateView inflates the layout into mView, and
 * initView looks up every view from it, so that view must exist first. postRequst posts the stored
 * session token, parses the reply into MySelfBean and fills the views. It runs from
 * doLogicAfterInitView, whenever the fragment is shown again, and when a child started with
 * request code 0 returns result code 291. A non-empty msg in the reply skips the fill and opens a
 * dialog that leads to LoginActivity.
 */
package com.jalvavel.llniu.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseFragment;
import com.jalvavel.llniu.beans.MySelfBean;
import com.jalvavel.llniu.teacher.ArtisticAchievementActivity;
import com.jalvavel.llniu.teacher.CurseManagmentActivity;
import com.jalvavel.llniu.teacher.LoginActivity;
import com.jalvavel.llniu.teacher.MyAnswerActivity;
import com.jalvavel.llniu.teacher.MyRatingActivity;
import com.jalvavel.llniu.teacher.MySelfActivity;
import com.jalvavel.llniu.teacher.PersonalExperienceActivity;
import com.jalvavel.llniu.teacher.PersonalPhotoAlbumActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.teacher.SettingActivity;
import com.jalvavel.llniu.teacher.StudentEvaActivity;
import com.jalvavel.llniu.teacher.TeachingResultsActivity;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的所有信息
 *
 */
public class FragmentMine extends BaseFragment {
	/**
	 * Root view inflated in onCreateView; every findViewById in initView reads from it, so it is
	 * null until then.
	 */
	private View mView;
	
	private ImageView fragment_myself_roundImg;//图片
	private RelativeLayout fragment_myself_re_teacher;//老师资料修改
	private TextView fragment_myself_name,fragment_myself_phoneNum,fragment_myself_rate;
	private LinearLayout fragment_myself_re_lesson;//课程管理
	private LinearLayout fragment_myself_re_myEva;//我的评级
	private LinearLayout fragment_myself_re_myAnswer;//我的答疑
	private LinearLayout fragment_myself_re_personal_exper;//个人经历
	private LinearLayout fragment_myself_re_art_ach;//艺术成果
	private LinearLayout fragment_myself_re_StuEva;//学员评级
	private LinearLayout fragment_myself_re_teach_ach;//教学成果
	private LinearLayout fragment_myself_re_personal_photo;//个人相册
	private LinearLayout fragment_myself_re_setting;//设置
	/**
	 * Last parsed reply, replaced on each successful request.
	 */
	private MySelfBean mySelfBean;
	private String teachName;//老师名字
	private String phoneNum;
	private ImageOptions mImageOptions;
	private String headImgUrl;
	/**
	 * Reread from SharedPreferences on every request, so a login made in between is used on the
	 * next fetch.
	 */
	private String token;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_myself, container, false);
		return mView;
	}

	@Override
	protected void doLogicBeforeInitView() {
		// Built once before the views are looked up: head images are decoded at 32dp square in
		// pixels, cropped to a circle and kept in the memory cache, and default_0 is used while
		// loading and on failure.
		mImageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(32), DensityUtil.dip2px(32))
				.setCircular(true)
				.setUseMemCache(true)
				.setFailureDrawableId(R.drawable.default_0)
				.setLoadingDrawableId(R.drawable.default_0)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setAutoRotate(true)
				.build();

	}

	@Override
	protected void initView() {
		//获取控件id
		fragment_myself_name = (TextView) mView
				.findViewById(R.id.fragment_myself_name);
		fragment_myself_phoneNum = (TextView) mView
				.findViewById(R.id.fragment_myself_phoneNum);
		fragment_myself_rate = (TextView) mView
				.findViewById(R.id.fragment_myself_rate);
		fragment_myself_roundImg = (ImageView) mView
				.findViewById(R.id.fragment_myself_roundImg);
		fragment_myself_re_teacher = (RelativeLayout) mView
				.findViewById(R.id.fragment_myself_re_teacher);
		fragment_myself_re_lesson =(LinearLayout) mView
				.findViewById(R.id.fragment_myself_re_lesson);
		fragment_myself_re_myEva =(LinearLayout) mView
				.findViewById(R.id.fragment_myself_re_myEva);
		fragment_myself_re_myAnswer =(LinearLayout) mView
				.findViewById(R.id.fragment_myself_re_myAnswer);
		fragment_myself_re_personal_exper =(LinearLayout) mView
				.findViewById(R.id.fragment_myself_re_personal_exper);
		fragment_myself_re_art_ach =(LinearLayout) mView
				.findViewById(R.id.fragment_myself_re_art_ach);
		fragment_myself_re_teach_ach = (LinearLayout) mView
				.findViewById(R.id.fragment_myself_re_teach_ach);
		fragment_myself_re_personal_photo = (LinearLayout) mView
				.findViewById(R.id.fragment_myself_re_personal_photo);
		fragment_myself_re_setting = (LinearLayout) mView
				.findViewById(R.id.fragment_myself_re_setting);
		fragment_myself_re_StuEva =(LinearLayout) mView
				.findViewById(R.id.fragment_myself_re_StuEva);
		//点击监听
		fragment_myself_re_teacher.setOnClickListener(this);
		fragment_myself_re_lesson.setOnClickListener(this);
		fragment_myself_re_myEva.setOnClickListener(this);
		fragment_myself_re_myAnswer.setOnClickListener(this);
		fragment_myself_re_personal_exper.setOnClickListener(this);
		fragment_myself_re_art_ach.setOnClickListener(this);
		fragment_myself_re_teach_ach.setOnClickListener(this);
		fragment_myself_re_personal_photo.setOnClickListener(this);
		fragment_myself_re_setting.setOnClickListener(this);
		fragment_myself_re_StuEva.setOnClickListener(this);

	}

	@Override
	protected void doLogicAfterInitView() {
		// The profile is loaded only once the views exist, because the callback writes straight
		// into them.
		postRequst();//获取老师信息；
	}

	@Override
	protected void onEventClick(View v) {
		// Dispatches on the clicked view's id. Only the profile and settings entries start for a
		// result, both with request code 0, so only their return can trigger a reload in
		// onActivityResult; the other entries never refresh this page.
		switch (v.getId()) {
		case R.id.fragment_myself_re_teacher:
			startActivityForResult(MySelfActivity.class, 0);
			break;
		case R.id.fragment_myself_re_lesson:
			startActivity(CurseManagmentActivity.class);
			break;
		case R.id.fragment_myself_re_myEva:
			startActivity(MyRatingActivity.class);
			break;
		case R.id.fragment_myself_re_StuEva:
			startActivity(StudentEvaActivity.class);
			break;
		case R.id.fragment_myself_re_myAnswer:
			startActivity(MyAnswerActivity.class);
			break;
		case R.id.fragment_myself_re_personal_exper:
			startActivity(PersonalExperienceActivity.class);
			break;
		case R.id.fragment_myself_re_art_ach:
			startActivity(ArtisticAchievementActivity.class);
			break;
		case R.id.fragment_myself_re_teach_ach:
			startActivity(TeachingResultsActivity.class);
			break;
		case R.id.fragment_myself_re_personal_photo:
			startActivity(PersonalPhotoAlbumActivity.class);
			break;
		case R.id.fragment_myself_re_setting:
			startActivityForResult(SettingActivity.class, 0);
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("onResume","onResume: ");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reload happens only for request code 0 with result code 291, and any other result
		// leaves the views as they are. LoginActivity started from loginDialog also uses request
		// code 0.
		if (requestCode==0&&resultCode==291){
			postRequst();//获取老师信息
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refetches the profile each time the fragment is switched back into view; hiding it does
		// nothing.
		if (!hidden){
			postRequst();
		}
	}

	/**
	 * 获取老师信息
	 */
	private void postRequst() {
		token = (String) SharedPreferencesUtils.getParam(getActivity(),"app_session_key","");
		RequestParams params = new RequestParams("https://app.example/TeacherAPP25/TeacherInfo/index");
		params.setConnectTimeout(10000);
		Log.e("token","postRequst");
		params.addParameter("token", token);

		// The reply is handled in the callback; a failed request is only logged, so the views keep
		// whatever they showed before.
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("myself", result.toString());
				// An empty reply is ignored and leaves the views unchanged.
				if (!TextUtils.isEmpty(result)) {
					
					Gson gson = new Gson();
					mySelfBean = gson.fromJson(result, MySelfBean.class);
					// An empty msg counts as success and fills the views; any other msg is shown
					// in the login dialog instead.
					if (TextUtils.isEmpty(mySelfBean.getMsg())){

					Log.i("name", "onSuccess: " + mySelfBean.getTeacher_name());
					fragment_myself_name.setText(mySelfBean.getTeacher_name());
					
					phoneNum = mySelfBean.getTeacher_phone();
					if (!TextUtils.isEmpty(phoneNum)){
						// Masks the middle of the number by keeping characters 0-2 and 7-10, e.g.
						// 12345678901 becomes 123****8901; it expects at least 11 characters.
						String phoneTel=phoneNum.substring(0, 3)+"****"+phoneNum.substring(7,11);
						fragment_myself_phoneNum.setText("手机:"+phoneTel);
					}
					// The level name is shown only when teacher_state equals the string "2"; any
					// other state, null included, shows the no-rating text.
					if ("2".equals(mySelfBean.getTeacher_state())){
						fragment_myself_rate.setText(mySelfBean.getLev_name());
					}else {
						fragment_myself_rate.setText("无评级");
					}
					// The stored path is appended to a fixed host to form the image address, and
					// the drawable arrives already sized and circular through mImageOptions.
					headImgUrl = mySelfBean.getHead_image();
					//用xUtis加载网络图片
					x.image().loadDrawable(
							"http://app.example/"+headImgUrl,
							mImageOptions, new Callback.CommonCallback<Drawable>() {

								@Override
								public void onSuccess(Drawable result) {

									fragment_myself_roundImg.setImageDrawable(result);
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
					}else{
					loginDialog(mySelfBean.getMsg());
				}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.i("error", "error");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	/**
	 * Shows the server message in a dialog; pressing OK opens LoginActivity with request code 0,
	 * whose result is checked in onActivityResult.
	 */
	private void loginDialog(String type){
		DialogWhiteManager dialog = new DialogWhiteManager(getActivity());
		dialog.showLoadingDialog("提示", type);
		dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
			@Override
			public void isOk() {
				startActivityForResult(LoginActivity.class, 0);
			}
		});
	}
	
}
