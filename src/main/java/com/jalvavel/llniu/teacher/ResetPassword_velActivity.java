/*
 * Lets the user prove they own the phone number saved under "phoneNum" by asking the server to
 * send a code and then checking the code they type, before moving on to ResetPasswordActivity. The
 * number is read before the views exist, shown masked, and sent with both the send-code and the
 * check-code requests. Button state comes from three places: watcher_ver as the code is typed, the
 * click handlers that disable a button while its request runs, and each request's onFinished that
 * enables it again. A 272 result from the next screen is passed back up and closes this one too.
 */
package com.jalvavel.llniu.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.CountDownTimerUtils;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 重置密码
 */
public class ResetPassword_velActivity extends BaseActivity {
    private TextView title_name;
    private TextView reset_phoneNum;
    private TextView reset_ver_yan;// 获取验证码
    private ImageView title_left;
    private EditText reset_ver;
    private Button reset_submit;
    /**
     * Shared by both requests and replaced on each non-empty response; the onError handlers read
     * whatever the last parsed response left here.
     */
    private ReturnResult returnResult;
    private String phoneNum;
    private String code;
    /**
     * Time of the latest send-code click, which clickVerCode uses to keep that button disabled for
     * at least 500 ms.
     */
    private long clickTimes;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.reset_password_vel);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Read before initView so doLogicAfterInitView can mask it. The default is an empty
        // string, which skips the masking and sends an empty userPhone.
        phoneNum = (String) SharedPreferencesUtils.getParam(this, "phoneNum", "");
    }

    @Override
    protected void initView() {
        title_name = findViewById(R.id.title_name);
        reset_phoneNum = findViewById(R.id.reset_phoneNum);
        reset_ver_yan = findViewById(R.id.reset_ver_yan);
        title_left = findViewById(R.id.title_left);
        reset_ver = findViewById(R.id.reset_ver);
        reset_submit = findViewById(R.id.reset_submit);

        // Starts disabled; watcher_ver enables it once the code field has any text.
        reset_submit.setEnabled(false);

        reset_ver.addTextChangedListener(watcher_ver);

        title_left.setOnClickListener(this);
        reset_ver_yan.setOnClickListener(this);
        reset_submit.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        title_name.setText("重置密码");
        // Caps the code at 6 characters, so the length check on submit passes only at exactly 6.
        reset_ver.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        if (!TextUtils.isEmpty(phoneNum)) {
            // Keeps the first three characters and everything from index 7 on, so 12345678901 is
            // shown as 123****8901.
            String phoneTel = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
            reset_phoneNum.setText(phoneTel);
        }
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.reset_ver_yan:// 获取验证码
                // Recorded before the request starts so clickVerCode can measure how long the
                // button has been disabled.
                clickTimes = System.currentTimeMillis();
                // Kept disabled until the request's onFinished runs, so a second send request
                // cannot start while one is pending.
                reset_ver_yan.setEnabled(false);
                getVerRequst();
                break;
            case R.id.reset_submit:// 下一步
                // The length filter already blocks more than 6 characters, so this only catches
                // short codes. Pressing OK in the dialog clears the field.
                if (reset_ver.getText().toString().length() < 6) {
                    sureDialog("验证码数不足6位，请重新输入", "提示");
                } else {
                    // Guards against double submission; testVerRequst's onFinished enables it
                    // again and hides the progress dialog.
                    reset_submit.setEnabled(false);
                    showProgressDialog("验证中...");
                    testVerRequst();// 检验验证码是否匹配
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a one-button dialog. Pressing OK empties the code field, and watcher_ver then disables
     * submit because the field is empty.
     */
    public void sureDialog(String mark, String title) {
        DialogWhiteManager mTask = new DialogWhiteManager(this);
        mTask.setOneButton("确定");// 设置只有一个按钮，并设置按钮显示内容
        mTask.showLoadingDialog(title, mark);
        mTask.setmListener(new DialogWhiteManager.OnOkClickListener() {

            @Override
            public void isOk() {
                // 重新输入
                reset_ver.setText("");
            }
        });
    }

    /**
     * 获取验证码，发送成功后启动倒计时
     */
    private void getVerRequst() {
        RequestParams params = new RequestParams("https://app.tutorapp.example/TeacherAPP25/Regist/sendCode");
        params.setConnectTimeout(10000);//设置超时时间
        params.addParameter("userPhone", phoneNum);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("获取验证码返回的数据", result);
                if (!TextUtils.isEmpty(result)) {
                    returnResult = new Gson().fromJson(result, ReturnResult.class);
                    // Any result other than "ok" shows the server's msg instead, and the countdown
                    // is not started.
                    if (returnResult.getResult().equals("ok")) {
                        // 启动计时器
                        CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(reset_ver_yan, 2 * 60 * 1000, 1000);
                        mCountDownTimerUtils.start();
                        reset_ver.setInputType(InputType.TYPE_CLASS_NUMBER);// 切换到数字键盘
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard's visibility so it reopens with the
                        // numeric layout just set.
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 切换软键盘
                    } else {
                        sureDialog(returnResult.getMsg(), "提示");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Falls back to the network message only while nothing has been parsed yet;
                // otherwise the msg of the last parsed response is shown.
                sureDialog(returnResult != null ? returnResult.getMsg() : "连接失败，请检查你的网络设置", "提示");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs once the request has ended, whatever the outcome, so the send
                // button is always re-enabled.
                clickVerCode();
            }
        });
    }

    /**
     * 请求结束后恢复获取验证码按钮，距点击不足500毫秒时延迟恢复
     */
    private void clickVerCode() {
        // For example, if the request ends 200 ms after the click, the button is re-enabled 300 ms
        // later. At 500 ms or more it is re-enabled at once.
        long delayedTime = System.currentTimeMillis() - clickTimes;
        if (delayedTime < 500) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    reset_ver_yan.setEnabled(true);
                }
            }, 500 - delayedTime);

        } else {
            reset_ver_yan.setEnabled(true);
        }
    }

    /**
     * 检验验证码
     */
    private void testVerRequst() {
        // Captured when the request starts, so edits made while it is pending are not sent.
        code = reset_ver.getText().toString();
        RequestParams params = new RequestParams("https://app.tutorapp.example/TeacherAPP25/Regist/checkCode");
        params.setConnectTimeout(10000);//设置超时时间
        params.addParameter("userPhone", phoneNum);
        params.addParameter("code", code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("检验验证码返回回来的数据", result);
                if (!TextUtils.isEmpty(result)) {
                    returnResult = new Gson().fromJson(result, ReturnResult.class);
                    // On "ok" the next screen gets the same phone number and request code 272.
                    // onActivityResult checks only the result code.
                    if (returnResult.getResult().equals("ok")) {
                        Intent intent = new Intent(ResetPassword_velActivity.this, ResetPasswordActivity.class);
                        intent.putExtra("userPhone", phoneNum);
                        startActivityForResult(intent, 272);
                    } else {
                        sureDialog(returnResult.getMsg(), "提示");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 请检查网络设置
                sureDialog(returnResult != null ? returnResult.getMsg() : "连接失败，请检查你的网络设置", "提示");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs on every outcome, so the progress dialog always closes and submit becomes
                // usable again.
                dismissProgressDialog();
                reset_submit.setEnabled(true);
            }
        });
    }

    // 监听输入框的内容是否为空，设置按钮背景
    private TextWatcher watcher_ver = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Enable state follows emptiness only; the 6-character rule is checked on click
            // instead.
            if (s == null || s.length() == 0) {
                reset_submit.setBackgroundResource(R.drawable.btn_shape_s);
                reset_submit.setEnabled(false);
            } else {
                reset_submit.setBackgroundResource(R.drawable.btn_shape_n);
                reset_submit.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 272 is forwarded to this activity's own caller, so one completed reset closes both
        // screens.
        if (resultCode == 272) {
            setResult(272);
            finish();
        }
    }

}
