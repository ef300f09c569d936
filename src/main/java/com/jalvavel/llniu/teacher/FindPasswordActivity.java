/*
 * Lets a teacher enter a mobile number to recover a password, checks it, and asks the server
 * whether it exists before moving on. The TextWatcher copies the text into userPhone, enables the
 * next button only while there is text, and regroups the digits with spaces. The click handler
 * strips those spaces and checks the length and first digit. verifyRequst then posts the number
 * and, on an "ok" result, opens WriteVerActivity. When that screen returns result code 272, this
 * one passes the same code up and closes.
 */
package com.jalvavel.llniu.teacher;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FindPasswordActivity extends BaseActivity {

    private ReturnResult returnResult;
    private EditText id_find_tel;
    private Button id_find_next;
    private ImageView title_left;
    private TextView title_name;
    //用户输入字符串
    private String inputStr = " ";
    //控制textChange方法触发的标志
    private boolean isRun = false;
    /**
     * Raw field text copied by the watcher, spaces included; onEventClick overwrites it with the
     * spaces stripped before it is sent.
     */
    private String userPhone;
    private char one;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_find_password);
    }

    @Override
    protected void doLogicBeforeInitView() {

    }

    @Override
    protected void initView() {
        id_find_tel = (EditText) findViewById(R.id.id_find_tel);
        id_find_next = (Button) findViewById(R.id.id_find_next);
        title_left = (ImageView) findViewById(R.id.title_left);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("找回密码");
        id_find_tel.addTextChangedListener(watcher);
        title_left.setOnClickListener(this);
        id_find_next.setOnClickListener(this);
        // Starts disabled because the field starts empty; the watcher enables it once text
        // appears.
        id_find_next.setEnabled(false);
        // 13 characters fits 11 digits plus the two separator spaces, as in "138 1234 5678".
        id_find_tel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
    }

    @Override
    protected void doLogicAfterInitView() {

    }


    private TextWatcher watcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //这里的s表示改变之后的整个字符串
            userPhone = s.toString();
            if (s == null || s.length() == 0) {
                id_find_next.setBackgroundResource(R.drawable.btn_shape_s);
                id_find_next.setEnabled(false);
            } else {
                id_find_next.setBackgroundResource(R.drawable.btn_shape_n);
                id_find_next.setEnabled(true);
            }
            // Reformatting runs only when the change reports exactly one inserted character, so
            // deletions (count 0) and multi-character insertions keep their text. isRun flips on
            // each such change and is set true before setText, so a nested one-character call
            // caused by setText flips it back instead of reformatting again.
            if (count == 1) {
                if (isRun) {
                    isRun = false;
                } else {
                    isRun = true;
                    inputStr = "";
                    int p = 0;//当前分段的起始位置
                    // Spaces are removed so grouping is recomputed from the digits alone. For
                    // "13812345678" the first 3 give "138 ", the loop adds "1234 " with p = 7,
                    // stops because 7 + 4 is not below 11, and "5678" is appended, giving "138
                    // 1234 5678".
                    String s1 = s.toString().replace(" ", "");
                    if (3 < s1.length()) {
                        inputStr += s1.substring(0, 3) + " ";
                        p = 3;
                    }
                    while (p + 4 < s1.length()) {
                        inputStr += s1.substring(p, p + 4) + " ";
                        p = p + 4;
                    }
                    inputStr += s1.substring(p, s1.length());
                    id_find_tel.setText(inputStr);//设置增加空格后的内容
                    // Places the cursor after the rebuilt text so typing continues at the end.
                    id_find_tel.setSelection(inputStr.length());
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.id_find_next:
                // userPhone is empty only before typing or after the field is cleared, and then
                // the click is ignored. Otherwise the field is re-read without spaces and must be
                // 11 characters long with '1' as its first character.
                if (!TextUtils.isEmpty(userPhone)) {
                    userPhone = id_find_tel.getText().toString().trim().replace(" ", "");
                    if (userPhone.length() != 11) {
                        sureDialog("手机号码错误", "提示");
                        return;
                    } else {
                        one = userPhone.charAt(0);
                        if (!(one + "").equals("1")) {
                            sureDialog("手机号码错误", "提示");
                            return;
                        }
                    }
                } else {
                    return;
                }
                // Disabled to block repeat requests while one is running; onFinished turns it back
                // on after success or error.
                id_find_next.setEnabled(false);
                verifyRequst();
                break;
            case R.id.title_left:

                finish();
                break;
        }

    }

    /**
     * The first parameter goes into the dialog's second argument and the second into the first, so
     * callers give the message first and the heading second. Confirming clears the phone field,
     * which through the watcher also disables the next button.
     */
    public void sureDialog(String type, String str) {

        final DialogWhiteManager dialog = new DialogWhiteManager(FindPasswordActivity.this);
        dialog.setOneButton("确定");
        dialog.setNullTypeButton("确定");
        dialog.showLoadingDialog(str, type);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {

            @Override
            public void isOk() {
                id_find_tel.setText("");
            }
        });
    }

    private void verifyRequst() {
        //校验手机号是否存在
        RequestParams params = new RequestParams("https://app.example/TeacherAPP25/Login/checkPhoneExist");
        params.setConnectTimeout(10 * 1000);
        params.addParameter("userPhone", userPhone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // An empty body shows nothing. On "ok" the number is handed on with id "2"
                    // under request code 0; any other result shows the server's msg.
                    returnResult = new Gson().fromJson(result, ReturnResult.class);
                    if (returnResult.getResult().equals("ok")) {
                        Intent intent = new Intent(FindPasswordActivity.this, WriteVerActivity.class);
                        intent.putExtra("tel", userPhone);
                        intent.putExtra("id", "2");
                        startActivityForResult(intent, 0);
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
                id_find_next.setEnabled(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode, so any child returning 272 also closes this
        // screen with that code.
        if (resultCode == 272) {
            setResult(272);
            finish();
        }
    }

}
