/*
 * Runs the login screen: the phone field is regrouped into 3-4-4 digit blocks as the user types,
 * Chinese characters are stripped from the password, and the login button is enabled only while
 * both fields are non-empty. On submit, the phone number must have 11 characters with a leading
 * "1"; it is then posted with the password and client ids through xUtils, and the JSON reply
 * decides the outcome. On "ok", teacher info, a logged-in flag, the phone and a password digest go
 * into SharedPreferences and the activity finishes with result 272. Registration and password
 * recovery are started for a result; their 272 is passed on, and 273 reloads the saved phone.
 */
package com.jalvavel.llniu.teacher;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity {

	private ImageView title_left;
	private ImageView phoneNum_close;
	private TextView title_name;
	private String phoneNum;
	private String passWord;
	private String oldPassWord;
	private EditText login_phoneNum;
	private EditText login_password;
	private TextView login_text_newuser_rigist;
	private TextView login_text_forget_password;
	public boolean isTel;
	private ImageView login_eye;
	private Button login_btn_login;
	private Intent intent;
	private String num;

	private String android_id;

	private String channelId;


	private TeachersInfo teachersInfo;

	private ReturnResult returnResult;

	/**
	 * True while the password is masked; each eye tap flips the transformation and then this flag.
	 */
	private boolean ischick = true;

	/**
	 * Rebuilt from scratch on each formatting pass by the phone watcher.
	 */
	private String inputStr = " ";

	/**
	 * Formatting runs only when this was false, and it then becomes true; the next
	 * single-character change finds it true and only resets it.
	 */
	private boolean isRun = false;

	private int pwdErrorNum = 0;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.login);

	}

	@Override
	protected void doLogicBeforeInitView() {
	}

	@Override
	protected void initView() {
		title_left = (ImageView) findViewById(R.id.title_left);
		title_name = (TextView) findViewById(R.id.title_name);
		login_phoneNum = (EditText) findViewById(R.id.login_phoneNum);
		login_password = (EditText) findViewById(R.id.login_password);

		login_text_newuser_rigist = (TextView) findViewById(R.id.login_text_newuser_rigist);
		login_text_forget_password = (TextView) findViewById(R.id.login_text_forget_password);
		login_eye = (ImageView) findViewById(R.id.logn_eye);
		login_btn_login = (Button) findViewById(R.id.login_btn_login);
		phoneNum_close = (ImageView) findViewById(R.id.phoneNum_close);

		login_phoneNum.addTextChangedListener(watcher);
		login_password.addTextChangedListener(awatcher);

		login_phoneNum.setOnClickListener(this);
		login_password.setOnClickListener(this);
		login_text_newuser_rigist.setOnClickListener(this);
		login_text_forget_password.setOnClickListener(this);
		phoneNum_close.setOnClickListener(this);
		login_eye.setOnClickListener(this);
		login_btn_login.setOnClickListener(this);
		title_left.setOnClickListener(this);
		login_btn_login.setEnabled(false);

		// 13 characters fit 11 digits plus the two spaces of the 3-4-4 grouping.
		login_phoneNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });

	}

	@Override
	protected void doLogicAfterInitView() {
		title_name.setText("登录");
		phoneNum=(String) SharedPreferencesUtils.getParam(LoginActivity.this, "phoneNum", "");
		// The saved number must have at least 11 characters; "12345678901" is shown as "123 4567
		// 8901".
		if (phoneNum.length()==0||TextUtils.isEmpty(phoneNum)){
		}else {
			num=phoneNum.substring(0,3)+" " +phoneNum.substring(3,7)+" " + phoneNum.substring(7,11);
			login_phoneNum.setText(num);
			login_phoneNum.setSelection(num.length());
		}

	}

	private TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// loginIsChecked is symmetric in its two arguments, so the password watcher can pass
			// them in the opposite order.
			loginIsChecked(s.toString(), login_password.getText().toString());
			// Only single-character changes reformat: spaces are dropped, three characters are
			// taken, then groups of four; "12345678" becomes "123 " + "4567 " + "8", and "123"
			// stays as it is with no trailing space.
			if (count == 1) {
				if (isRun) {
					isRun = false;
				} else {
					isRun = true;
					inputStr = "";
					String newStr = s.toString().replace(" ", "");
					int index = 0;
					if (3 < newStr.length()) {
						inputStr += newStr.substring(index, 3) + " ";
						index += 3;
					}

					while (index + 4 < newStr.length()) {
						inputStr += newStr.substring(index, index + 4) + " ";
						index += 4;
					}

					inputStr += newStr.substring(index, newStr.length());
					// Replacing the text fires this watcher again, which is why isRun is toggled.
					login_phoneNum.setText(inputStr);
					login_phoneNum.setSelection(inputStr.length());
				}
			}
		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
	};


	private TextWatcher awatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			loginIsChecked(s.toString(), login_phoneNum.getText().toString());
			String editable = login_password.getText().toString();
			// setText re-enters this watcher, but the filtered text has nothing left to strip, so
			// the second pass makes no change.
			String str = stringFilter(editable);
			if (!editable.equals(str)) {
				login_password.setText(str);
				// 设置新的光标所在位置
				login_password.setSelection(str.length());
			}
		}

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
	};

	private void loginIsChecked(String phoneNum, String passWord) {
		login_btn_login.setBackgroundResource(TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(passWord) ? R.drawable.btn_shape_s : R.drawable.btn_shape_n);
		phoneNum_close.setVisibility(TextUtils.isEmpty(phoneNum) && TextUtils.isEmpty(passWord) ? View.GONE : View.VISIBLE);
		login_btn_login.setEnabled(TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(passWord) ? false : true);
	}

	// 过滤汉字
	public static String stringFilter(String str) throws PatternSyntaxException {
		// Covers U+4E00 to U+9FA5; trim() also removes leading and trailing whitespace from the
		// password.
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
			case R.id.phoneNum_close:
				login_phoneNum.setText("");
				login_password.setText("");
				break;
			case R.id.logn_eye:
				if (ischick) {
					login_password.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					login_eye.setImageResource(R.drawable.eye_48);
				} else {
					login_password
							.setTransformationMethod(PasswordTransformationMethod.getInstance());
					login_eye.setImageResource(R.drawable.eye_no_48);
				}
				ischick = (!ischick) ? true : false;

				login_password.postInvalidate();
				// Changing the transformation method can move the cursor, so it is put back at the
				// end of the text.
				CharSequence t = login_password.getText();
				if (t instanceof Spannable) {
					Spannable spanText = (Spannable) t;
					Selection.setSelection(spanText, t.length());
				}
				break;
			case R.id.login_btn_login:
				// Only the length and the first character are checked here; spaces from the
				// formatting are removed first.
				String userPhone = login_phoneNum.getText().toString().replace(" ", "").trim();
				if (userPhone.length() != 11) {
					loginDialog("手机号码错误", "提示");
					break;
				}
				String phoneNum0 = userPhone.charAt(0) + "";
				if (!phoneNum0.equals("1")) {
					loginDialog("手机号码错误", "提示");
					break;
				}
				// Disabled for the duration of the request; onFinished re-enables it whatever the
				// outcome.
				login_btn_login.setEnabled(false);
				showProgressDialog("登录中...");
				loginRequst();
				break;

			case R.id.login_text_newuser_rigist:
				intent = new Intent(LoginActivity.this, VerTelActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.login_text_forget_password:
				startActivityForResult(FindPasswordActivity.class, 0);
				break;
			case R.id.title_left:
				// Result 272 is also sent on back press and on successful login, and
				// onActivityResult forwards a child's 272.
				setResult(272);
				finish();
				break;

			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 272) {
			setResult(272);
			finish();
		} else if (resultCode == 273) {
			// On 273 the phone number is reloaded from preferences and the password cleared; an
			// empty saved value leaves the fields untouched.
			phoneNum = (String) SharedPreferencesUtils.getParam(LoginActivity.this, "phoneNum", "");
			if (phoneNum.length() == 0 || TextUtils.isEmpty(phoneNum)) {

			} else {
				num = phoneNum.substring(0, 3) + " " + phoneNum.substring(3, 7) + " " + phoneNum.substring(7, 11);
				login_phoneNum.setText(num);
				login_phoneNum.setSelection(num.length());
				login_password.setText("");
			}
		}
	}

	private void loginRequst() {
		phoneNum = login_phoneNum.getText().toString().trim().replace(" ", "");
		passWord = login_password.getText().toString();
		// Both ids come from preferences and are empty strings when they were never stored.
		android_id = (String) SharedPreferencesUtils.getParam(LoginActivity.this, "android_id", "");
		channelId = (String) SharedPreferencesUtils.getParam(LoginActivity.this, "channelId", "");
		RequestParams params = new RequestParams("https://app.teacherapp.example/TeacherAPP25/Login/doLogin");
		// 设置连接超时时间
		params.setConnectTimeout(10000);

		params.addParameter("userPhone", phoneNum);
		params.addParameter("userPwd", passWord);
		params.addParameter("clientKey", android_id);
		params.addParameter("clientType", "android");
		params.addParameter("channelID", channelId);

		// 设置监听
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// 执行成功的返回
				Log.i("请求登录数据", result.toString());
				String resultStatus = null;
				// An empty body does nothing here; onFinished still hides the progress dialog and
				// re-enables the button.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						resultStatus = jsonObject.getString("result");
						if (resultStatus.equals("ok")) {
							Gson gson = new Gson();
							teachersInfo = gson.fromJson(result, TeachersInfo.class);
							// The result field is checked again through the Gson model before any
							// state is saved.
							if (teachersInfo.getResult().equals("ok")) {
								Utils.saveTeachers(LoginActivity.this, teachersInfo);
								SharedPreferencesUtils.setParam(LoginActivity.this, "logined", true);
								SharedPreferencesUtils.setParam(LoginActivity.this, "phoneNum", phoneNum);
								// The digest, not the typed password, is stored, both under
								// "passWord" and under a key equal to the phone number itself.
								String digest = Utils.passwordDigest(phoneNum, passWord);
								SharedPreferencesUtils.setParam(LoginActivity.this, "passWord", digest);
								SharedPreferencesUtils.setParam(LoginActivity.this, phoneNum, digest);

								Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
								setResult(272);
								finish();
							}
						} else {
							loginError(result, resultStatus);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Network failures show the dialog with an empty title.
				loginDialog("连接失败，请检查你的网络设置", "");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// 不管onSuccess,还是onError，或者onCanncelled，都会执行该方法
				dismissProgressDialog();
				login_btn_login.setEnabled(true);
			}
		});

	}

	private void loginError(final String result, String resultStatus) {
		Gson gson = new Gson();
		// A non-ok reply is expected to carry a msg field, which becomes the dialog text.
		returnResult = gson.fromJson(result, ReturnResult.class);
		loginDialog(returnResult.getMsg(), "提示");

	}

	public void loginDialog(String getMsg, String title) {
		DialogWhiteManager dialog = new DialogWhiteManager(LoginActivity.this);
		dialog.setOneButton("确定");
		dialog.setNullTypeButton("确定");
		dialog.showLoadingDialog(title, getMsg);
		// The OK listener does nothing here.
		dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
			public void isOk() {
			}
		});

	}

	@Override
	public void onBackPressed() {
		// 执行返回代码
		setResult(272);
		super.onBackPressed();
	}
}
