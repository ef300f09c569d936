/*
 * Final registration step: the user picks a password for the number in the "userPhone" extra, the
 * app registers it with the server and, on success, logs in at once and saves the session. A
 * device identifier is built from telephony and Android IDs before the views exist, stored under
 * "android_id", and sent as clientKey with both requests. As the user types, the password field
 * strips CJK ideographs, and the eye icon toggles whether it is masked. Submit checks the
 * characters and the length, then calls testLoginRequst, whose "ok" result leads to loginRequst.
 * That in turn saves the user info and closes with result 272.
 */
package com.jalvavel.llniu.teacher;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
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
import com.jalvavel.llniu.beans.Teacher;
import com.jalvavel.llniu.beans.TeachersInfo;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SetPasswordActivity extends BaseActivity {
    private TextView title_name;
    private ImageView title_left;
    private ImageView setting_eye;
    private Button set_btn_login;
    private EditText set_password;
    private String userPhone;
    private String passWord;
    private String oldPassWord;
    /**
     * False at first, so the first eye tap masks the text; each tap applies the mode and then
     * flips this flag.
     */
    private boolean ischeck;
    private Intent intent;

    /**
     * Generated in doLogicBeforeInitView and read back from preferences in loginRequst.
     */
    private String android_ID;
    private Teacher teacher;
    private TeachersInfo teachersInfo;
    private String channelId;
    private ReturnResult returnResult;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.setpassword);
    }

    @Override
    protected void doLogicBeforeInitView() {
        intent = getIntent();
        // Null if the launching Intent did not supply the extra.
        userPhone = intent.getStringExtra("userPhone");// 注册

        // 设备标识
        android_ID = getMyUUID();
        // Saved so loginRequst can read it back under the same key.
        SharedPreferencesUtils.setParam(this, "android_id", android_ID);

    }

    @Override
    protected void initView() {
        title_name = findViewById(R.id.title_name);
        title_left = findViewById(R.id.title_left);
        setting_eye = findViewById(R.id.setting_eye);
        set_btn_login = findViewById(R.id.set_btn_login);
        set_password = findViewById(R.id.set_password);
    }

    @Override
    protected void doLogicAfterInitView() {
        title_name.setText("设置密码");

        setting_eye.setOnClickListener(this);
        set_btn_login.setOnClickListener(this);
        title_left.setOnClickListener(this);
        set_password.addTextChangedListener(watcher);

        // Stays disabled until the watcher sees text in the field.
        set_btn_login.setEnabled(false);
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.setting_eye:// 眼睛
                if (ischeck) {
                    // HideReturnsTransformationMethod shows the password as plain text.
                    set_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    setting_eye.setImageResource(R.drawable.eye_48);

                } else {
                    set_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    setting_eye.setImageResource(R.drawable.eye_no_48);
                }
                ischeck = !ischeck;
                set_password.postInvalidate();
                // Moves the cursor after the last character once the transformation has changed,
                // so typing continues at the end.
                CharSequence t = set_password.getText();
                if (t instanceof Spannable) {
                    Spannable spanText = (Spannable) t;
                    Selection.setSelection(spanText, t.length());
                }
                break;
            case R.id.set_btn_login:
                passWord = set_password.getText().toString();
                int passLenth = passWord.length();
                int a = passWord.indexOf(" ");
                int b = passWord.indexOf("<");
                int c = passWord.indexOf(">");
                int d = passWord.indexOf("/");
                // Every check is evaluated and OR-ed together. For example, "abc def" gives a = 3,
                // so flag is true.
                boolean flag = (a != -1 | b != -1 | c != -1 | d != -1);
                // Forbidden characters are checked before length, so "a b" reports the character
                // rule rather than "too short".
                if (flag) {
                    sureDialog("输入内容不能包含空格<>/", "提示");
                } else if (passLenth < 6) {
                    sureDialog("你的输入密码太短", "提示");
                } else {
                    // testLoginRequst's onFinished enables it again and dismisses the progress
                    // dialog.
                    set_btn_login.setEnabled(false);
                    showProgressDialog("设置密码中...");
                    testLoginRequst();
                }
                break;
        }
    }

    // 密码过滤，不能输入中文
    public static String stringFilter(String str) throws PatternSyntaxException {
        // The range U+4E00 to U+9FA5 covers the common CJK ideographs. trim also drops leading and
        // trailing whitespace, so "ab中c " becomes "abc".
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 注册，成功后自动登录
     */
    private void testLoginRequst() {
        // The digest is saved under both "passWord" and the phone-number key before the request is
        // sent, and is passed on to loginRequst.
        final String digest = Utils.passwordDigest(userPhone, passWord);
        SharedPreferencesUtils.setParam(SetPasswordActivity.this, "passWord", digest);
        SharedPreferencesUtils.setParam(SetPasswordActivity.this, userPhone, digest);
        RequestParams params = new RequestParams("https://app.tutorapp.example/TeacherAPP25/Regist/doReg");
        params.setConnectTimeout(10000);//设置超时时间
        channelId = (String) SharedPreferencesUtils.getParam(this, "channelId", "");
        params.addParameter("userPhone", userPhone);
        params.addParameter("userPwd", passWord);
        params.addParameter("clientKey", android_ID);
        params.addParameter("clientType", "android");
        params.addParameter("channelID", channelId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("设置密码后返回的数据", result);
                if (!TextUtils.isEmpty(result)) {
                    teacher = new Gson().fromJson(result, Teacher.class);
                    // Parsed as Teacher only to read result. On failure the same JSON is parsed
                    // again as ReturnResult to get msg.
                    if (teacher.getResult().equals("ok")) {
                        Toast.makeText(SetPasswordActivity.this, "注册成功", Toast.LENGTH_SHORT).show();

                        // 注册成功后登录用户
                        loginRequst(digest);
                    } else {
                        returnResult = new Gson().fromJson(result, ReturnResult.class);
                        sureDialog(returnResult.getMsg(), "提示");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //请检查网络设置
                sureDialog("连接失败，请检查你的网络设置", "");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Also runs after success, so the button is enabled again while loginRequst is
                // still pending.
                dismissProgressDialog();
                set_btn_login.setEnabled(true);
            }
        });
    }

    public void sureDialog(String mark, String title) {
        DialogWhiteManager mTask = new DialogWhiteManager(this);
        mTask.setOneButton("确定");// 设置只有一个按钮，并设置按钮显示内容
        mTask.setNullTypeButton("确定");
        mTask.showLoadingDialog(title, mark);
        mTask.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                // Clearing the field makes the watcher disable the submit button again.
                set_password.setText("");
            }
        });
    }

    /**
     * 监听输入框的内容是否为空，设置按钮背景，并过滤中文
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null || s.length() == 0) {
                set_btn_login.setBackgroundResource(R.drawable.btn_shape_s);
                set_btn_login.setEnabled(false);

            } else {
                set_btn_login.setBackgroundResource(R.drawable.btn_shape_n);
                set_btn_login.setEnabled(true);
            }
            // Reads the field rather than s. The setText below triggers onTextChanged again, but
            // the second pass finds nothing to strip, so it stops there.
            String editable = set_password.getText().toString();
            String str = stringFilter(editable);
            if (!editable.equals(str)) {
                set_password.setText(str);
                //设置新的光标所在位置
                set_password.setSelection(str.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 根据设备信息生成UUID
     */
    private String getMyUUID() {
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // String concatenation turns a null into "null", so the hashCode calls below always have a
        // string.
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = "" + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The Android ID hash forms the high 64 bits; the low 64 bits are the device ID hash
        // shifted up 32 bits, OR-ed with the SIM serial hash. The same inputs always give the same
        // UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        Log.d("debug", "uuid=" + uniqueId);
        return uniqueId;
    }

    /**
     * 注册成功后的登录请求
     */
    private void loginRequst(final String digest) {
        // Read from preferences, where doLogicBeforeInitView stored it.
        android_ID = (String) SharedPreferencesUtils.getParam(this, "android_id", "");

        channelId = (String) SharedPreferencesUtils.getParam(this, "channelId", "");

        RequestParams params = new RequestParams("https://app.tutorapp.example/TeacherAPP25/Login/doLogin");
        params.setConnectTimeout(10000);//设置超时时间
        params.addParameter("userPhone", userPhone);
        params.addParameter("userPwd", passWord);
        params.addParameter("clientKey", android_ID);
        params.addParameter("clientType", "android");
        params.addParameter("channelID", channelId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result.toString());
                if (!TextUtils.isEmpty(result)) {
                    teachersInfo = new Gson().fromJson(result, TeachersInfo.class);
                    // Only "ok" is handled here; any other result leaves this screen open with no
                    // message.
                    if (teachersInfo.getResult().equals("ok")) {
                        // 保存用户信息并标记为已登录
                        Utils.saveTeachers(SetPasswordActivity.this, teachersInfo);
                        // phoneNum saved here is the value ResetPassword_velActivity later reads
                        // and masks.
                        SharedPreferencesUtils.setParam(SetPasswordActivity.this, "phoneNum", userPhone);
                        SharedPreferencesUtils.setParam(SetPasswordActivity.this, "passWord", digest);
                        SharedPreferencesUtils.setParam(SetPasswordActivity.this, "logined", true);
                        // Result 272 tells the launching activity that registration and login have
                        // both finished.
                        setResult(272);
                        finish();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                sureDialog("连接失败，请检查你的网络设置", "");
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
