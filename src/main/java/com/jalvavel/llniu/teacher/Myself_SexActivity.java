/*
 * Edits the teacher's sex. The stored value "1" shows the male check mark and any other value,
 * including a missing one, shows the female check mark. Tapping a row moves the mark straight away
 * and posts the new value. Only an "ok" reply writes it to preferences and closes the screen.
 */
package com.jalvavel.llniu.teacher;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * @explain  修改老师性别
 */
public class Myself_SexActivity extends BaseActivity {
	private LinearLayout myself_sex_man,myself_sex_woman;
	private ImageView myself_sex_img_man,myself_sex_img_woman,title_left;
	/**
	 * sexId holds "1" or "0"; it starts as the stored value and is overwritten by each tap before
	 * the request is built.
	 */
	private String newName,token,sexId;
	private TextView title_right,title_name;
	private ReturnResult returnResult;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.myself_sex);
	}

	@Override
	protected void doLogicBeforeInitView() {

	}

	@Override
	protected void initView() {
		myself_sex_man = (LinearLayout) findViewById(R.id.myself_sex_man);
		myself_sex_woman = (LinearLayout) findViewById(R.id.myself_sex_woman);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (TextView) findViewById(R.id.title_right);
		title_name = (TextView) findViewById(R.id.title_name);
		myself_sex_img_man = (ImageView) findViewById(R.id.myself_sex_img_man);
		myself_sex_img_woman = (ImageView) findViewById(R.id.myself_sex_img_woman);
		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		myself_sex_man.setOnClickListener(this);
		myself_sex_woman.setOnClickListener(this);
	}

	@Override
	protected void doLogicAfterInitView() {
		title_name.setText("性别");
		// The empty default for a missing preference falls into the else branch, so the female
		// check mark shows.
		sexId = (String) SharedPreferencesUtils.getParam(this, "teacher_sex", "");//获取老师性别
		if("1".equals(sexId)){//男
			myself_sex_img_woman.setVisibility(View.INVISIBLE);
			myself_sex_img_man.setVisibility(View.VISIBLE);
		}else{//女
			myself_sex_img_woman.setVisibility(View.VISIBLE);
			myself_sex_img_man.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.myself_sex_man:
			// The check mark moves before the server replies, while the stored preference keeps
			// the old value until an "ok" result arrives.
			myself_sex_img_woman.setVisibility(View.INVISIBLE);
			myself_sex_img_man.setVisibility(View.VISIBLE);
			// Each tap sends a request at once, even when that row was already selected; there is
			// no separate Save step on this screen.
			sexId = "1";
			modifSexRequst();
			break;
		case R.id.myself_sex_woman:
			myself_sex_img_woman.setVisibility(View.VISIBLE);
			myself_sex_img_man.setVisibility(View.INVISIBLE);
			sexId = "0";
			modifSexRequst();
			break;
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改性别请求
	 */
	private void modifSexRequst(){
		token = (String) SharedPreferencesUtils.getParam(this, "app_session_key",
				"");
		RequestParams params = new RequestParams(
				"https://app.teacher-api.example/TeacherAPP25/TeacherInfo/editSex");
		params.setConnectTimeout(10000);
		params.addParameter("token", token);
		// sex is sent as "1" or "0", as set by the row click handlers.
		params.addParameter("sex", sexId);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Errors are only logged; the check mark stays on the new choice and the screen
				// stays open.
				Log.i("error", "error");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				Log.i("修改性别后返回的数据", result);
				if (!TextUtils.isEmpty(result)) {
					returnResult = new Gson().fromJson(result, ReturnResult.class);
					// Only the exact result "ok" stores sexId and closes the screen; any other
					// result shows the server's msg in a dialog.
					if(returnResult.getResult().equals("ok")){
						SharedPreferencesUtils.setParam(Myself_SexActivity.this,"teacher_sex",sexId);
						finish();
					}else{
						Utils.sureDialog(Myself_SexActivity.this,returnResult.getMsg(),"提示");
					}
				}
			}
		});
	}

}
