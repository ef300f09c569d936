/*
 * Lets the user whose phone arrives in the "userPhone" extra set a new password and then logs in
 * with it. The watcher enables the button only when there is text, and it strips CJK ideographs as
 * the user types. Clicking the button rejects spaces, '<', '>' and '/' and anything shorter than 6
 * characters, then calls testLoginRequst to post resetPwd. On an "ok" result, the digest is stored
 * under "passWord" and under the phone key, and loginRequst posts doLogin. loginRequst saves the
 * teacher info and login flags, and its onFinished always closes with result 0x110. Failures
 * appear through sureDialog, whose OK clears the input.
 */
package com.jalvavel.llniu.teacher;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.beans.TeachersInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @ClassName: ResetPasswordActivity
 * @Description: 重置密码
 */
public class ResetPasswordActivity extends BaseActivity {

	private ImageView title_left, resetting_eye;
	private TextView title_name;
	private Button reset_btn_login;
	private EditText reset_password;
	private Intent intent;
	private String userPhone;
	private ReturnResult returnResult;
	private String passWord, oldPassWord, channelId, android_id;
	private TeachersInfo teachersInfo;
	/**
	 * Starts false, so the first eye tap masks the password and shows eye_no_48; the next tap
	 * shows plain text again.
	 */
	private boolean ischeck;

	@Override
	protected void setContentLayout() {
		// 设置布局文件
		setContentView(R.layout.reset_password);
	}

	@Override
	protected void doLogicBeforeInitView() {
		// 初始化之前的逻辑
		intent = getIntent();
		userPhone = intent.getStringExtra("userPhone");
		oldPassWord = Utils.Base64Decode((String) SharedPreferencesUtils.getParam(this, userPhone, ""));
	}

	@Override
	protected void initView() {
		// 初始化界面
		title_left = (ImageView) findViewById(R.id.title_left);
		resetting_eye = (ImageView) findViewById(R.id.resetting_eye);
		title_name = (TextView) findViewById(R.id.title_name);
		reset_btn_login = (Button) findViewById(R.id.reset_btn_login);
		reset_password = (EditText) findViewById(R.id.reset_password);
		// The button stays disabled until the watcher sees non-empty text.
		reset_btn_login.setEnabled(false);
		title_left.setOnClickListener(this);
		resetting_eye.setOnClickListener(this);
		reset_btn_login.setOnClickListener(this);
		reset_password.addTextChangedListener(watcher);
	}

	@Override
	protected void doLogicAfterInitView() {
		// 初始化之后的逻辑
		title_name.setText("重置密码");
	}

	@Override
	protected void onEventClick(View v) {
		// 点击事件的执行
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.resetting_eye:
			if (ischeck) {
				reset_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				resetting_eye.setImageResource(R.drawable.eye_48);
			} else {
				reset_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				resetting_eye.setImageResource(R.drawable.eye_no_48);
			}
			ischeck = !ischeck;
			reset_password.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequence = reset_password.getText();
			// Changing the transformation method can move the cursor, so it is put back at the end
			// of the text.
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}

			break;
		case R.id.reset_btn_login:
			passWord = reset_password.getText().toString();
			int passLength = passWord.length();
			int spaceIndex = passWord.indexOf(" ");
			int one_ltIndex = passWord.indexOf("<");
			int two_gtIndex = passWord.indexOf(">");
			int three_sprIndex = passWord.indexOf("/");
			boolean boo = three_sprIndex != -1;
			// The non-short-circuit | evaluates every check; any one of the four characters being
			// present shows the dialog and stops here.
			boo |= (spaceIndex != -1) | (one_ltIndex != -1) | (two_gtIndex != -1);
			if (boo) {
				sureDialog("输入内容不能包含空格<>/", "提示");
				return;
			}
			if (passLength < 6) {
				sureDialog("你的输入密码太短", "提示");
			} else {
				// The button is disabled to block a second submit; testLoginRequst's onFinished
				// enables it again.
				reset_btn_login.setEnabled(false);
				showProgressDialog("设置密码中...");
				testLoginRequst();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removes every character in U+4E00–U+9FA5 and then trims. Example: "ab中c " becomes "abc".
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// 清除掉所有汉字
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	// 在这里发送服务器请求，判断设置密码是否成功。
	private void testLoginRequst() {
		// The digest is stored under "passWord" before the server answers, while the request
		// itself sends the raw passWord.
		final String digest = Utils.passwordDigest(userPhone, passWord);
		SharedPreferencesUtils.setParam(this, "passWord", digest);

		RequestParams rp = new RequestParams("https://app.teacher-service.example/TeacherAPP25/Login/resetPwd");
		rp.setConnectTimeout(10000);
		rp.addParameter("userPhone", userPhone);
		rp.addParameter("userPwd", passWord);

		x.http().post(rp, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("从新设置密码后返回的数据", result);
				if (!TextUtils.isEmpty(result)) {
					returnResult = new Gson().fromJson(result, ReturnResult.class);
					if (returnResult.getResult().equals("ok")) {
						Toast.makeText(ResetPasswordActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
						SharedPreferencesUtils.setParam(ResetPasswordActivity.this, "passWord", digest);
						SharedPreferencesUtils.setParam(ResetPasswordActivity.this, userPhone, digest);
						// Logging in happens only after the reset reports "ok", using the same
						// phone and new password.
						loginRequst(digest);
					} else {
						sureDialog(returnResult.getMsg(), "提示");

					}
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sureDialog("连接失败，请检查你的网络设置", "");
			}

			@Override
			public void onFinished() {
				// onFinished runs after both success and error, so the dialog is dismissed and the
				// button re-enabled on either path.
				dismissProgressDialog();
				reset_btn_login.setEnabled(true);
			}

		});
	}

	private void loginRequst(final String digest) {
		// Both values come from preferences and default to "" when they were never saved.
		android_id = (String) SharedPreferencesUtils.getParam(this, "android_id", "");
		channelId = (String) SharedPreferencesUtils.getParam(this, "channelId", "");
		RequestParams rp = new RequestParams("https://app.teacher-service.example/TeacherAPP25/Login/doLogin");
		rp.setConnectTimeout(10000);
		rp.addParameter("userPhone", userPhone);
		rp.addParameter("userPwd", passWord);
		rp.addParameter("clientKey", android_id);
		rp.addParameter("clientType", "android");
		rp.addParameter("channelID", channelId);

		x.http().post(rp, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("result", result.toString());
				if (!TextUtils.isEmpty(result)) {
					teachersInfo = new Gson().fromJson(result, TeachersInfo.class);
					if (teachersInfo.getResult().equals("ok")) {
						Utils.saveTeachers(ResetPasswordActivity.this, teachersInfo);
						SharedPreferencesUtils.setParam(ResetPasswordActivity.this, "phoneNum", userPhone);
						SharedPreferencesUtils.setParam(ResetPasswordActivity.this, "passWord", digest);
						SharedPreferencesUtils.setParam(ResetPasswordActivity.this, "logined", true);

					}
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sureDialog("连接失败，请检查你的网络设置", "");
			}

			@Override
			public void onFinished() {
				// This runs whatever the login outcome was, so the caller always receives 0x110
				// and this screen closes.
				setResult(0x110);
				finish();
			}

		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	};

	/**
	 * The first parameter is the message and the second the title; they are passed in reverse
	 * order to showLoadingDialog, and OK clears the password field.
	 */
	public void sureDialog(String type, String str) {
		DialogWhiteManager dialog = new DialogWhiteManager(ResetPasswordActivity.this);
		dialog.setOneButton("确定");
		dialog.setNullTypeButton("确定");
		dialog.showLoadingDialog(str, type);
		dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
			@Override
			public void isOk() {
				reset_password.setText("");
			}
		});
	}

	/**
	 * Confirming the dialog closes the screen without resetting the password.
	 */
	public void backDialog() {
		DialogWhiteManager dialog = new DialogWhiteManager(ResetPasswordActivity.this);
		dialog.setNullTypeButton("确定");
		dialog.showLoadingDialog("", "您还未设置密码，确定返回？");
		dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
			@Override
			public void isOk() {
				finish();
			}
		});
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The button state follows whether there is any text at all; the 6-character minimum
			// is only checked on click.
			if (s == null || s.length() == 0) {
				reset_btn_login.setBackgroundResource(R.drawable.btn_shape_s);
				reset_btn_login.setEnabled(false);
			} else {
				reset_btn_login.setBackgroundResource(R.drawable.btn_shape_n);
				reset_btn_login.setEnabled(true);
			}

			String editable = reset_password.getText().toString();
			String str = stringFilter(editable);
			// setText from inside onTextChanged calls this watcher again. The second pass finds
			// the text already filtered and stops, and the cursor is moved to the end.
			if (!editable.equals(str)) {
				reset_password.setText(str);
				reset_password.setSelection(str.length());
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
