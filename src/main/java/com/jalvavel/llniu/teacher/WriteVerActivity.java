/*
 * Runs the SMS-code step that comes after the phone check. It shows the number passed in as "tel"
 * in a read-only field, asks the server to send a code, and submits the 6-character code for
 * checking. verRequst stores the space-free number in phoneNum, and testVerRequst later sends that
 * same value with the code. When the check succeeds, the "id" extra decides the next screen: "1"
 * opens SetPasswordActivity and any other value opens ResetPasswordActivity, both with userPhone.
 * A 272 result from that screen is passed back up.
 */
package com.jalvavel.llniu.teacher;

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
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 填写验证码
 */
public class WriteVerActivity extends BaseActivity {

    private EditText id_register_ver_tel;
    private TextView id_register_ver_yan;
    private EditText id_register_ver;
    private Button id_register_submit;
    private String id;
    private Intent intent;
    private ReturnResult returnResult;
    private String phoneNum;
    private ImageView titel_left;
    private TextView titel_name;
    private String code;
    private long clickTimes;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_register_verification);
    }

    @Override
    protected void doLogicBeforeInitView() {
        intent = getIntent();
        // phoneNum starts as the intent's value and is replaced in verRequst once a code is
        // requested.
        phoneNum = intent.getStringExtra("tel");
        id = intent.getStringExtra("id");
    }

    @Override
    protected void initView() {
        id_register_ver_tel = (EditText) findViewById(R.id.id_register_ver_tel);
        id_register_ver = (EditText) findViewById(R.id.id_register_ver);
        id_register_ver_yan = (TextView) findViewById(R.id.id_register_ver_yan);
        titel_name = (TextView) findViewById(R.id.title_name);
        id_register_submit = (Button) findViewById(R.id.id_register_submit);
        titel_left = (ImageView) findViewById(R.id.title_left);

        // Submit stays disabled until watcher_ver sees at least one character.
        id_register_submit.setEnabled(false);
        // Every change to the phone field is handed to Utils.phoneNum together with the field
        // itself.
        id_register_ver_tel.addTextChangedListener(watcher);
        id_register_ver.addTextChangedListener(watcher_ver);

        id_register_ver_yan.setOnClickListener(this);
        id_register_submit.setOnClickListener(this);
        titel_left.setOnClickListener(this);

    }

    @Override
    protected void doLogicAfterInitView() {
        // Setting the number triggers the phone watcher. The field is then made unfocusable so the
        // user cannot edit it.
        id_register_ver_tel.setText(phoneNum);
        id_register_ver_tel.setFocusable(false);
        titel_name.setText("填写验证码");
        // The 6-character limit, together with the length check on submit, means only codes of
        // exactly 6 characters are sent.
        id_register_ver.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }
    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.id_register_ver_yan://获取验证码
                    // The button stays disabled until clickVerCode runs from the request's
                    // onFinished. clickTimes records the click so that clickVerCode can enforce
                    // the 500 ms minimum.
                    id_register_ver_yan.setEnabled(false);
                    clickTimes = System.currentTimeMillis();
                    verRequst();
                break;
            case R.id.id_register_submit://提交
                // Codes shorter than 6 characters are rejected locally, with no request sent.
                if (id_register_ver.getText().toString().length() < 6) {
                    sureDialog("验证码不正确，请重新输入", "提示");
                    return;
                }
                // Submit is re-enabled in testVerRequst's onFinished, whatever the outcome.
                id_register_submit.setEnabled(false);
                showProgressDialog("验证中...");
                testVerRequst();
                break;
            case R.id.title_left:
                //返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Confirming clears the code field. watcher_ver then disables submit again.
     */
    public void sureDialog(String type, String title) {
        final DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setOneButton("确定");
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog(title, type);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                id_register_ver.setText("");
            }
        });
    }

    public void backDialog() {
        // Confirming this dialog finishes the activity. Dismissing it keeps the user on this
        // screen.
        final DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog("", "验证码短信可能略有延迟，确定返回并重新开始？");
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                finish();
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {
        // * 输入文本之前的状态
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        // 当输入框里面的内容发生变化的时候回调的方法
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Utils.phoneNum(s, start, before, count, id_register_ver_tel);
        }

        // * 输入文本之后的状态
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher watcher_ver = new TextWatcher() {
        // * 输入文本之前的状态
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        // 当输入框里面的内容发生变化的时候回调的方法
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Any non-empty code enables submit. The 6-character rule is checked only on click.
            if (s == null || s.length() == 0) {
                id_register_submit.setBackgroundResource(R.drawable.btn_shape_s);
                id_register_submit.setEnabled(false);
            } else {
                id_register_submit.setBackgroundResource(R.drawable.btn_shape_n);
                id_register_submit.setEnabled(true);
            }
        }

        // * 输入文本之后的状态
        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    //发送验证码请求
    private void verRequst() {
        // Spaces are removed so the server receives digits only. The stored value is also what
        // testVerRequst sends.
        phoneNum = id_register_ver_tel.getText().toString().trim().replace(" ","");
        RequestParams params = new RequestParams("https://app.tutor-service.example/TeacherAPP25/Regist/sendCode");
        //设置连接超时时间
        params.setConnectTimeout(10000);
        params.addParameter("userPhone", phoneNum);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("sssss", result);
                if (!TextUtils.isEmpty(result)) {
                    returnResult = new Gson().fromJson(result, ReturnResult.class);
                    if (returnResult.getResult().equals("ok")) {
                        // On "ok", a CountDownTimerUtils is started on the request button with
                        // 120000 ms and 1000 ms. The code field is switched to numeric input and
                        // the soft keyboard is toggled.
                        final CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(id_register_ver_yan, 120000, 1000);
                        mCountDownTimerUtils.start();
                        id_register_ver.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        sureDialog(returnResult.getMsg(), "提示");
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
                // The request button is re-enabled after success or error alike, through the 500
                // ms rule in clickVerCode.
                clickVerCode();
                dismissProgressDialog();
            }
        });
    }

    //重新启用获取验证码按钮：从点击到请求结束不足 500 毫秒时延迟启用
    private void clickVerCode(){
        // The delay is measured from the click. If the request ends 200 ms after the click,
        // enabling waits 300 ms more. If it ends after 800 ms, the button is enabled at once.
        long delayedTime = System.currentTimeMillis()-clickTimes;
        if(delayedTime<500){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    id_register_ver_yan.setEnabled(true);
                }
            },500-delayedTime);
        }else{
            id_register_ver_yan.setEnabled(true);
        }
    }

    //验证验证码是否正确
    private void testVerRequst() {
        // The code is sent as typed. The 6-character filter caps its length.
        code = id_register_ver.getText().toString();
        RequestParams params = new RequestParams("https://app.tutor-service.example/TeacherAPP25/Regist/checkCode");
        //设置连接超时时间
        params.setConnectTimeout(10000);
        // If no code was requested on this screen, phoneNum is still the "tel" extra from the
        // intent.
        params.addParameter("userPhone", phoneNum);
        params.addParameter("code", code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("sssss", result);
                if (!TextUtils.isEmpty(result)) {
                    returnResult = new Gson().fromJson(result, ReturnResult.class);
                    if (returnResult.getResult().equals("ok")) {
                        // VerTelActivity passes "1", so registration continues to
                        // SetPasswordActivity. Other values go to ResetPasswordActivity.
                        if (id.equals("1")) {
                            Intent intent = new Intent(WriteVerActivity.this, SetPasswordActivity.class);
                            intent.putExtra("userPhone", phoneNum);
                            startActivityForResult(intent,0);
                        } else {
                            Intent intent = new Intent(WriteVerActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("userPhone", phoneNum);
                            startActivityForResult(intent,0);
                        }
                    } else {
                        sureDialog(returnResult.getMsg(), "提示");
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
                // Submit is re-enabled after every response or failure. This lets the user retry
                // after a wrong code.
                dismissProgressDialog();
                id_register_submit.setEnabled(true);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 272 result from the password screen is forwarded to the caller, and this screen
        // closes. VerTelActivity then does the same.
        if(resultCode==272){
            setResult(272);
            finish();
        }

    }
}
