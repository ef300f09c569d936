/*
 * Lets the user create or edit one personal-experience entry made of a start month, an end month
 * and free text, then posts it to the server and returns RESULT_OK to the caller when the server
 * answers "ok". The extras' "key" chooses the mode: 1 sends an add request, any other value sends
 * a modify request, and 2 also preloads a PersonalExperienceBean whose id is used for that
 * request. Two text watchers share the message box: one keeps the remaining-character counter
 * current, and one enables the title-bar submit button only while the box holds text. Start and
 * end are filled from a shared year/month picker dialog, and submit is disabled while a request is
 * in flight and re-enabled by the network callbacks.
 */
package com.jalvavel.llniu.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.PersonalExperienceBean;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import java.util.Calendar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人简历添加界面
 */

public class PersonalExperienceAddActivity extends BaseActivity {
    private ImageView title_left;
    private TextView title_name;
    private TextView title_right;
    private TextView expersence_txt_Num;
    private TextView expersence_edt_start;
    private TextView expersence_edt_end;
    private EditText expersence_edt_message;
    private String content;
    private String start;
    private String end;
    private String token;
    /**
     * Current year and 1-based month, captured once before the views exist and used as the
     * picker's upper year and its default selection.
     */
    private int year;
    private int month;
    /**
     * Server id of the entry being edited, only set when key is 2 and sent as "id" with the modify
     * request.
     */
    private String id;
    /**
     * Mode read from the launching Intent's extras; 1 takes the add path on submit, any other
     * value takes the modify path, and 2 additionally preloads an existing entry.
     */
    private int key;
    private PersonalExperienceBean personalExperienceBean;
    private Bundle bundle;
    private int num;
    /**
     * Characters left before the 100-character limit; it goes negative once the message is longer,
     * which switches the counter to its over-limit wording.
     */
    private int textNum;
    private AlertDialog.Builder builder;
    private ReturnResult returnResult;
    private NumberPicker numberPickerYear;
    private NumberPicker numberPickerMonth;
    /**
     * Picker layout inflated once in initView and reused by every date dialog, so each dialog must
     * detach it from its previous parent first.
     */
    private View view = null;
    private TextView title_message;
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.myself_personal_experience);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // getExtras() is dereferenced directly, so the launching Intent must carry extras
        // including "key".
        bundle = getIntent().getExtras();
        key = bundle.getInt("key");
        // Must run before setdialog is ever called, since the picker bounds and defaults come from
        // year and month.
        getYear();
    }

    @Override
    protected void initView() {
        title_left = (ImageView) findViewById(R.id.title_left);
        title_name = (TextView) findViewById(R.id.title_name);
        title_right = (TextView) findViewById(R.id.title_right);
        expersence_txt_Num = (TextView) findViewById(R.id.expersence_txt_Num);
        expersence_edt_start = (TextView) findViewById(R.id.expersence_edt_start);
        expersence_edt_end = (TextView) findViewById(R.id.expersence_edt_end);
        expersence_edt_message = (EditText) findViewById(R.id.expersence_edt_message);
        // Submit starts disabled and grey; watcher_ver turns it on once the message has text.
        title_right.setTextColor(Color.GRAY);
        title_right.setEnabled(false);
        // One builder is kept for the whole activity; each setdialog call overwrites its view and
        // buttons before creating a new dialog.
        builder = new AlertDialog.Builder(this); // 先得到构造器
        view = LayoutInflater.from(this).inflate(R.layout.numberpicker_for_expersience, null);
        numberPickerYear = (NumberPicker)view.findViewById(R.id.numberPicker_year);
        numberPickerMonth = (NumberPicker)view.findViewById(R.id.numberPicker_month);
        title_message = (TextView) view.findViewById(R.id.add_time);
        /** 此Flag可以防止在numberPicker获取焦点时，输入法弹出 */
        numberPickerYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickerMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Registered before doLogicAfterInitView, so the preloaded text set there also passes
        // through watcher_ver.
        expersence_edt_message.addTextChangedListener(watcher_ver);
        title_left.setOnClickListener(this);
        expersence_edt_start.setOnClickListener(this);
        expersence_edt_end.setOnClickListener(this);
        title_right.setOnClickListener(this);
    }

    @Override
    protected void doLogicAfterInitView() {
        title_name.setText("个人经历");
        title_right.setText("添加");
        if (key == 2) {
                personalExperienceBean = (PersonalExperienceBean) bundle
                        .getSerializable("personalExperienceBean");
            // In edit mode the form is filled from the passed bean; setting the message fires
            // watcher_ver, which enables submit, so the following steps grey it out again until
            // the user changes the text or picks a date.
            expersence_edt_start.setText(personalExperienceBean.getBegin_day());
            expersence_edt_end.setText(personalExperienceBean.getEnd_day());
            expersence_edt_message.setText(personalExperienceBean.getHistory_content());
            expersence_edt_message.setSelection(expersence_edt_message.getText().length());
            // The counter watcher is only added below, after the preload, so the remaining count
            // for the preloaded text is computed here by hand, e.g. 30 preloaded characters give
            // 70.
            textNum = 100 - expersence_edt_message.getText().length();
            expersence_txt_Num.setText("还可以输入" + textNum + "个字");
            // 控件初始置灰
            title_right.setTextColor(Color.GRAY);//系统默认灰色
            title_right.setEnabled(false);
            title_right.setText("保存");
            id = personalExperienceBean.getHistory_id();
        }
        expersence_edt_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Counts the raw length including spaces, e.g. 104 characters give textNum -4 and
                // the over-limit text with 4; at exactly 100 textNum is 0, so the over-limit
                // wording is shown with 0.
                textNum = 100 - s.length();
                if (textNum > 0) {
                    expersence_txt_Num.setText("还可以输入" + textNum + "个字");
                } else
                    expersence_txt_Num.setText("已经超出了" + -textNum + "个字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.expersence_edt_start:
                // The prompt TextView lives inside the shared picker view, so it is set before the
                // dialog is built; the clicked field is passed as the target that receives the
                // chosen month.
                title_message.setText("请选择开始的时间");
                setdialog(expersence_edt_start);
                break;
            case R.id.expersence_edt_end:
                title_message.setText("请选择结束的时间");
                setdialog(expersence_edt_end);
                break;
            case R.id.title_left:
                // Leaving edit mode goes through a confirmation whose OK callback finishes the
                // activity; add mode leaves immediately.
                if (key == 2) {
                    sureDialog("确定不保存修改的内容", "提示");
                } else {
                    finish();
                }
                break;
            case R.id.title_right:
                // Validation uses the trimmed length, unlike the counter, so leading and trailing
                // spaces neither count toward the limit nor satisfy the non-empty check; e.g. a
                // message of only spaces is rejected as empty.
                num = expersence_edt_message.getText().toString().trim().length();
                if (num > 0) {
                    if (num > 100) {
                        Toast.makeText(this, "字数不能超过100字", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (key == 1) {
                            // Disabling before the request blocks a second submit; the request
                            // callbacks re-enable it on success or error.
                            title_right.setEnabled(false);
                            addpersonalExpRequst();
                        } else {
                            title_right.setEnabled(false);
                            midfypersonalExpRequst();
                        }
                    }
                } else
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    // 获取日历时间，知道现在的年份为如何比较获得最大的年份
    private void getYear() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to match the picker's 1–12 range.
        month = calendar.get(Calendar.MONTH) + 1;
    }

    // 对话框
    private void setdialog(final TextView textView) {
        /** 设置当前的年份分别为最大、最小、默认值 */
        numberPickerYear.setMaxValue(year);
        numberPickerYear.setMinValue(1950);
        numberPickerYear.setValue(year);

        /** 设置当前月为最大、最小、默认值 */
        numberPickerMonth.setMaxValue(12);
        numberPickerMonth.setMinValue(1);
        numberPickerMonth.setValue(month);
        // A View may have only one parent, and the previous dialog still owns the shared picker
        // view, so it is detached before setView; adding it again while attached would throw an
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
        builder.setView(view);
        // Rebinding the positive button on every call makes it write to the TextView passed this
        // time, not the one from an earlier dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int numberYear = numberPickerYear.getValue();
                int numberMonth = numberPickerMonth.getValue();
                // Months below 10 get a leading zero, so month 3 is written as the year followed
                // by "-03" and month 11 as the year followed by "-11".
                if (numberMonth < 10) {
                    textView.setText(numberYear + "-0" + numberMonth);
                } else
                    textView.setText(numberYear + "-" + numberMonth);
                // Calls watcher_ver directly, since choosing a date does not touch the message
                // box; this re-enables submit in edit mode when the message is non-empty.
                watcher_ver.onTextChanged(expersence_edt_message.getText(), 0, 0, 0);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 添加经历提交
     */
    private void addpersonalExpRequst() {
        // The message is sent untrimmed while the two dates are trimmed.
        content = expersence_edt_message.getText().toString();
        // Session token stored under "app_session_key"; an absent value is sent as an empty
        // string.
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key","");
        start = expersence_edt_start.getText().toString().trim();
        end = expersence_edt_end.getText().toString().trim();
        Log.i("content",content);
        Log.i("start",start);
        Log.i("end",end);
        RequestParams params = new RequestParams("https://api.teacher-app.example/TeacherAPP25/History/addHistory");
        // Connect timeout in milliseconds, so ten seconds.
        params.setConnectTimeout(10000);
        params.addParameter("token", token);
        params.addParameter("startday",start);
        params.addParameter("endday",end);
        params.addParameter("content",content);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result.toString());
                Log.i("result", result.toString());
                // The reply is parsed as ReturnResult; only a result of "ok" returns to the
                // caller, and any other result keeps the form open with the server message shown.
                returnResult = new Gson().fromJson(result, ReturnResult.class);
                if (returnResult.getResult().equals("ok")) {
                    returnDatas(RESULT_OK);
                    Toast.makeText(PersonalExperienceAddActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(PersonalExperienceAddActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
                // Re-enabled in both outcomes; on "ok" the activity is already finishing.
                title_right.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only re-enables submit and logs; no message is shown to the
                // user.
                title_right.setEnabled(true);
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
     * 编辑经历提交
     */
    private void midfypersonalExpRequst() {
        content = expersence_edt_message.getText().toString();
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key","");
        start = expersence_edt_start.getText().toString().trim();
        end = expersence_edt_end.getText().toString().trim();
        // Same request shape as the add call, plus the id of the entry being edited.
        RequestParams params = new RequestParams("https://api.teacher-app.example/TeacherAPP25/History/modHistory");
        params.setConnectTimeout(10000);
        params.addParameter("token", token);
        params.addParameter("startday",start);
        params.addParameter("endday",end);
        params.addParameter("content",content);
        params.addParameter("id",id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result.toString());
                returnResult = new Gson().fromJson(result, ReturnResult.class);
                // Same handling as the add reply: "ok" finishes with RESULT_OK, otherwise the
                // server message is shown and the form stays open.
                if (returnResult.getResult().equals("ok")) {
                    returnDatas(RESULT_OK);
                    Toast.makeText(PersonalExperienceAddActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(PersonalExperienceAddActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
                title_right.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                title_right.setEnabled(true);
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
    // 返回intent数据
    private void returnDatas(int Action) {
        // The caller only receives the result code and an empty "report" extra; the saved entry
        // itself is not passed back, and finish follows immediately.
        Intent intent = new Intent();
        intent.putExtra("report", "");
        setResult(Action, intent);
        finish();
    }

    //编辑框监听
    private TextWatcher watcher_ver = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text, including only spaces, enables submit; the trimmed emptiness
            // check happens later on click.
            if (s != null && s.length() != 0) {
                title_right.setTextColor(Color.WHITE);
                title_right.setEnabled(true);
            } else {
                title_right.setTextColor(Color.GRAY);
                title_right.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shows a confirmation with the given message and title; only its OK callback is wired here,
     * and it closes the activity without sending anything.
     */
    public void sureDialog(final String coment, String title){
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.showLoadingDialog(title,coment);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                finish();
            }
        });
    }
}
