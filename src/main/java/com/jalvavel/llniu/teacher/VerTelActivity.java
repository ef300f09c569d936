/*
 * Runs the first registration step: it collects a phone number, shows it in 3-4-4 groups while the
 * user types, and sends it to the server for a check. The TextWatcher keeps userPhone, the next
 * button and the clear icon in step with the field. The click handler removes the spaces, requires
 * 11 digits starting with 1, and then calls postRequst. postRequst's callback either opens
 * WriteVerActivity, offers a login prompt, or shows the server's message. A 272 result from the
 * started screen is passed back and closes this one.
 */
package com.jalvavel.llniu.teacher;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *填写手机号码
 */
public class VerTelActivity extends BaseActivity {

    private EditText id_register_tel;
    private Button id_register_next;

    private TextView id_register_xieyi;
    private TextView title_name;
    private ImageView title_left;
    private ReturnResult returnResult;
    private String text;
    private ImageView registe_close;
    private char one;
    private String inputStr = " ";
    private boolean isRun = false;
    private String userPhone;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void doLogicBeforeInitView() {

    }

    @Override
    protected void initView() {
        id_register_tel = (EditText) findViewById(R.id.id_register_tel);
        id_register_next = (Button) findViewById(R.id.id_register_next);
        id_register_xieyi = (TextView) findViewById(R.id.id_register_xieyi);
        title_left = (ImageView) findViewById(R.id.title_left);
        title_name = (TextView) findViewById(R.id.title_name);
        registe_close=(ImageView)findViewById(R.id.registe_close);

        title_name.setText("注册");

        id_register_tel.addTextChangedListener(watcher);

        title_left.setOnClickListener(this);
        id_register_next.setOnClickListener(this);
        id_register_xieyi.setOnClickListener(this);
        registe_close.setOnClickListener(this);
        // 13 characters is 11 digits plus the two spaces the watcher inserts, for example "138
        // 1234 5678".
        id_register_tel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
    }

    @Override
    protected void doLogicAfterInitView() {
        // The button stays disabled until the watcher sees non-empty text.
        id_register_next.setEnabled(false);
    }
    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.registe_close://清空输入
                id_register_tel.setText("");
                break;
            case R.id.id_register_next://下一步
                // The button is disabled before validation. After a failed check it is enabled
                // again only by the next text change or by postRequst's onFinished.
                id_register_next.setEnabled(false);
                if (!TextUtils.isEmpty(userPhone)) {
                    // userPhone still holds the raw field text with spaces, so it is rebuilt here:
                    // "138 1234 5678" becomes "13812345678", which has length 11.
                    userPhone = id_register_tel.getText().toString().trim().replace(" ","");
                    if(userPhone.length()!=11){
                        sureDialog("手机号码错误", "提示");
                        return;
                    }
                    one=userPhone.charAt(0);
                    // Only numbers whose first digit is '1' are sent to the server.
                    if((""+one).equals("1")){
                        id_register_next.setEnabled(false);
                        showProgressDialog("验证中...");
                        postRequst();
                    }else{
                        sureDialog("手机号码错误", "提示");
                    }

                }
                break;
            case R.id.id_register_xieyi://用户协议

                startActivity(UserAgreementActivity.class);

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 272 result from WriteVerActivity, requested with code 0, is forwarded to this
        // activity's caller and this screen is closed.
        if(resultCode==272){
            setResult(272);
            finish();
        }

    }

    private void remindDialog(String type) {
        final DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setNullTypeButton("前去登录");
        dialog.showLoadingDialog("提示", type);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                // Before returning with result 273, the space-free number is saved under
                // "phoneNum".
                SharedPreferencesUtils.setParam(VerTelActivity.this,"phoneNum",userPhone);
                setResult(273);
                finish();
            }
        });
    }
    public void sureDialog(String type, String title) {
        final DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.setOneButton("确定");
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog(title, type);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                // Clearing the field runs the watcher, which hides the clear icon and disables
                // next.
                id_register_tel.setText("");
            }
        });
    }
    //验证手机号码是否已经注册
    private void postRequst() {
        Log.i("userphone", userPhone);
        RequestParams params = new RequestParams("https://app.tutor-service.example/TeacherAPP25/Regist/checkPhone");
        //设置连接超时时间
        params.setConnectTimeout(10000);
        params.addParameter("userPhone", userPhone);
        // onFinished runs after success or error, so the progress dialog and the next button are
        // restored in every case.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    returnResult = new Gson().fromJson(result, ReturnResult.class);
                    // On "ok", the verification screen receives the stripped number as "tel" and
                    // "1" as "id". WriteVerActivity uses that "id" to choose the password screen
                    // that follows.
                    if (returnResult.getResult().equals("ok")) {
                        Intent intent = new Intent(VerTelActivity.this, WriteVerActivity.class);
                        intent.putExtra("tel",userPhone);
                        intent.putExtra("id","1");
                        startActivityForResult(intent,0);
                    }else if(1==returnResult.getState()){
                        remindDialog("该手机号码已经注册，是否前去登录？");
                    }else{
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
                dismissProgressDialog();
                id_register_next.setEnabled(true);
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
            // userPhone mirrors the raw text, spaces included. The click handler strips the spaces
            // later.
            userPhone = s.toString();
            if (s == null || s.length() == 0) {
                id_register_next.setBackgroundResource(R.drawable.btn_shape_s);
                registe_close.setVisibility(View.GONE);
                id_register_next.setEnabled(false);
            } else {
                id_register_next.setBackgroundResource(R.drawable.btn_shape_n);
                registe_close.setVisibility(View.VISIBLE);
                id_register_next.setEnabled(true);
            }
            // Only single-character insertions reformat the text. Deletions and multi-character
            // pastes are left as they are.
            if (count == 1) {
                // 按 3-4-4 分组插入空格，isRun 跳过 setText 引起的回调

                if (isRun) {
                    isRun = false;
                    return;
                }
                isRun = true;

                inputStr = "";

                String newStr = s.toString().replace(" ", "");
                int index = 0;
                // The first group is closed with a space only when more than 3 digits exist, so
                // "138" stays without a trailing space.
                if (3 < newStr.length()) {
                    inputStr += newStr.substring(index, 3) + " ";
                    index += 3;
                }
                // The strict < keeps a complete last group from getting a trailing space. For
                // "13812345": "138 ", then "1234 " (index 7, and 7<8), then the rest gives "138
                // 1234 5". Eleven digits give "138 1234 5678".
                while (index + 4 < newStr.length()) {
                    inputStr += newStr.substring(index, index + 4) + " ";
                    index += 4;
                }
                inputStr += newStr.substring(index, newStr.length());

                id_register_tel.setText(inputStr);
                id_register_tel
                        .setSelection(inputStr.length());
                isRun = false;
            }

        }

        // * 输入文本之后的状态
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
