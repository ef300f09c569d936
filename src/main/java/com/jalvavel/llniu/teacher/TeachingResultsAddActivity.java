/*
 * Provides one form, used both to add a new teaching result and to edit an existing one, depending
 * on the "key" extra: 1 means add and 2 means edit. In edit mode the form is filled from the
 * serialized TeachingResultsBean passed in the extras. A year-month picker dialog fills the date
 * text, and two text watchers manage the save button's enabled state and a live counter against a
 * 100-character limit. The save button sends either addResults or modResults. On a server "ok" the
 * screen finishes with RESULT_OK, which makes the list screen reload.
 */
package com.jalvavel.llniu.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.beans.TeachingResultsBean;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import java.util.Calendar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 教学成果添加
 */
public class TeachingResultsAddActivity extends BaseActivity {
    private ImageView title_left;
    private TextView title_right, title_name, teaching_results_time, teaching_results_txt_Num;
    private Bundle bundle;
    /**
     * key is 1 for add and 2 for edit. year and month hold the current date and seed the picker.
     * num is the trimmed content length checked when saving.
     */
    private int key, year, month, num;
    private EditText teaching_results_edt_message;
    private AlertDialog.Builder builder;
    private NumberPicker numberPickerYear, numberPickerMonth;
    /**
     * The picker layout is inflated once in initView and reused by every dialog that setdialog
     * builds.
     */
    private View view = null;
    /**
     * Holds the number of characters left under the 100-character limit. It goes negative once the
     * text is longer than 100.
     */
    private int textNum;
    private String token, start, end, content, id;
    private ReturnResult returnResult;
    private TeachingResultsBean teachingResultsBean;

    //监听输入状态
    private TextWatcher watcher_ver = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The save button is enabled only while the message has at least one character.
            // setdialog also calls this method by hand to recheck the button after a date is
            // picked.
            if (s == null || s.length() == 0) {
                title_right.setTextColor(Color.GRAY);
                title_right.setEnabled(false);
            } else {
                title_right.setTextColor(Color.WHITE);
                title_right.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_teaching_results_add);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // The list screen always sends a "key" int in the extras, so this screen needs to be
        // started with a non-null extras Bundle.
        bundle = this.getIntent().getExtras();
        key = bundle.getInt("key");
        Log.i("key", "doLogicBeforeInitView: " + key);
        // Reads today's year and month before the views are built, so setdialog can use them as
        // the picker's upper bound and starting value.
        getYear();
    }

    @Override
    protected void initView() {
        title_name = (TextView) findViewById(R.id.title_name);
        teaching_results_time = (TextView) findViewById(R.id.teaching_results_time);
        teaching_results_txt_Num = (TextView) findViewById(R.id.teaching_results_txt_Num);
        title_right = (TextView) findViewById(R.id.title_right);
        // The save button starts out disabled until the message field has text.
        title_right.setTextColor(Color.GRAY);
        title_right.setEnabled(false);
        title_left = (ImageView) findViewById(R.id.title_left);
        teaching_results_edt_message = (EditText) findViewById(R.id.teaching_results_edt_message);
        builder = new AlertDialog.Builder(this);
        // Inflated with no parent, so the view can be attached to each new AlertDialog's content
        // in turn.
        view = LayoutInflater.from(this).inflate(R.layout.numberpicker_for_expersience, null);
        numberPickerYear = (NumberPicker) view.findViewById(R.id.numberPicker_year);
        numberPickerMonth = (NumberPicker) view.findViewById(R.id.numberPicker_month);

        // Blocking focus on the pickers' children stops the keyboard from opening on the number
        // field, so values can only be changed by scrolling.
        numberPickerYear.setDescendantFocusability(numberPickerYear.FOCUS_BLOCK_DESCENDANTS);//让用户不可编辑
        numberPickerMonth.setDescendantFocusability(numberPickerYear.FOCUS_BLOCK_DESCENDANTS);

        title_left.setOnClickListener(this);
        teaching_results_time.setOnClickListener(this);
        title_right.setOnClickListener(this);
        teaching_results_edt_message.addTextChangedListener(watcher_ver);

    }

    @Override
    protected void doLogicAfterInitView() {
        title_name.setText("教学成果");
        title_right.setText("添加");
        // In edit mode the date and the message are filled from the bean, and the id is kept for
        // the modResults request.
        if (key == 2) {
            teachingResultsBean = (TeachingResultsBean) bundle.getSerializable("teachingResultsBean");
            //添加到控件中去
            teaching_results_time.setText(teachingResultsBean.getResult_day());
            teaching_results_edt_message.setText(teachingResultsBean.getResult_content());
            //光标显示在最后
            teaching_results_edt_message.setSelection(teaching_results_edt_message.getText().length());
            // Works out the remaining count from the filled text. For example, a 30-character
            // message gives 70 and shows "还可以输入70个字".
            textNum = 100 - teaching_results_edt_message.getText().length();
            teaching_results_txt_Num.setText("还可以输入" + textNum + "个字");
            title_right.setText("保存");
            // Setting the text above can trigger watcher_ver and enable the button. Disabling it
            // again here means an unchanged record cannot be saved until the user edits the text
            // or picks a date.
            title_right.setEnabled(false);
            title_right.setTextColor(Color.GRAY);
            id = teachingResultsBean.getResult_id();
        }

        // This second watcher only updates the counter. For example, 103 characters gives textNum
        // -3 and shows "已经超出了3个字".
        teaching_results_edt_message.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                textNum = 100 - s.length();
                if (textNum > 0) {
                    teaching_results_txt_Num.setText("还可以输入" + textNum + "个字");
                } else {
                    teaching_results_txt_Num.setText("已经超出了" + (-textNum) + "个字");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.teaching_results_time:
                setdialog(teaching_results_time);
                break;

            case R.id.title_left:
                // In edit mode, going back asks for confirmation first, so unsaved changes are not
                // lost without warning. In add mode it closes at once.
                if (key == 2) {
                    sureDialog("确定不保存修改的内容", "提示");
                } else {
                    finish();
                }
                break;

            case R.id.title_right:
                // Leading and trailing spaces don't count. A message made only of spaces has
                // length 0 and gets the empty-content toast, but the text that is sent is not
                // trimmed.
                num = teaching_results_edt_message.getText().toString().trim().length();
                if (num > 0) {
                    if (num > 100) {
                        Toast.makeText(this, "字数不能超过100字", Toast.LENGTH_SHORT).show();
                    } else {
                        if (key == 1) {
                            // The button stays disabled while the request is running so it can't
                            // be sent twice. Both onSuccess and onError turn it back on.
                            title_right.setEnabled(false);
                            addTeachingResultsRequst();
                        } else {
                            title_right.setEnabled(false);
                            midfyTeachingResultsRequst();
                        }
                    }
                } else {
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void getYear() {
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives a month from 1 to 12 that matches the
        // month picker's range.
        month = cal.get(Calendar.MONTH) + 1;

    }

    private void setdialog(final TextView textView) {

        // The picker runs from 1950 to the current year. Each time it opens it is reset to the
        // current year and month, not to the date already shown.
        numberPickerYear.setMaxValue(year);
        numberPickerYear.setMinValue(1950);
        numberPickerYear.setValue(year);
        numberPickerMonth.setMaxValue(12);
        numberPickerMonth.setMinValue(1);
        numberPickerMonth.setValue(month);
        // An Android view can only have one parent. The reused picker view is detached from the
        // previous dialog before it is placed in the new one, which would otherwise fail.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        // The same builder is reused, so each call replaces the view and the buttons set the last
        // time.
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int nowYear = numberPickerYear.getValue();
                int nowMonth = numberPickerMonth.getValue();
                if (nowMonth < 10) {
                    textView.setText(nowYear + "-0" + nowMonth);
                } else {
                    textView.setText(nowYear + "-" + nowMonth);
                }
                // Runs the enable check again after a date is picked. With non-empty text, this
                // enables the save button even when only the date changed.
                watcher_ver.onTextChanged(teaching_results_edt_message.getText(), 0, 0, 0);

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

    private void addTeachingResultsRequst() {

        // The full untrimmed message is sent, along with the date text as "startday", which is
        // empty if no date was picked.
        content = teaching_results_edt_message.getText().toString();
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        start = teaching_results_time.getText().toString().trim();

        Log.i("content", content);
        Log.i("start", start);

        RequestParams params = new RequestParams("https://app.example/TeacherAPP25/Results/addResults");
        params.setConnectTimeout(10000);
        params.addParameter("token", token);
        params.addParameter("startday", start);
        params.addParameter("content", content);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result.toString());
                Gson gson = new Gson();
                returnResult = gson.fromJson(result, ReturnResult.class);
                // On "ok" the screen finishes with RESULT_OK, and the list screen reloads. On any
                // other result the server's message is shown and the form stays open.
                if (returnResult.getResult().equals("ok")) {
                    returnDatas(RESULT_OK);
                }
                Toast.makeText(TeachingResultsAddActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                title_right.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                title_right.setEnabled(true);
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void midfyTeachingResultsRequst() {

        content = teaching_results_edt_message.getText().toString();
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        start = teaching_results_time.getText().toString().trim();

        Log.i("content", content);
        Log.i("start", start);

        // Sends the same fields as an add, plus the id of the record being edited that
        // doLogicAfterInitView stored in edit mode.
        RequestParams params = new RequestParams("https://app.example/TeacherAPP25/Results/modResults");
        params.setConnectTimeout(10000);
        params.addParameter("token", token);
        params.addParameter("startday", start);
        params.addParameter("content", content);
        params.addParameter("id", id);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("result", result.toString());
                Gson gson = new Gson();
                returnResult = gson.fromJson(result, ReturnResult.class);
                if (returnResult.getResult().equals("ok")) {
                    // A successful edit returns RESULT_OK in the same way as an add, so the list
                    // screen refreshes in both cases.
                    returnDatas(RESULT_OK);
                }
                Toast.makeText(TeachingResultsAddActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                title_right.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                title_right.setEnabled(true);
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void returnDatas(int i) {
        // The result code has to be set before finish so that it reaches the caller's
        // onActivityResult.
        setResult(i);
        finish();
    }

    public void sureDialog(String txt, String title) {
        // Shows a confirm dialog with the given title and text. Confirming finishes the screen
        // without setting a result, so the list screen does not reload.
        DialogWhiteManager dialogWhiteManager = new DialogWhiteManager(this);
        dialogWhiteManager.showLoadingDialog(title, txt);
        dialogWhiteManager.setmListener(new DialogWhiteManager.OnOkClickListener() {
            @Override
            public void isOk() {
                TeachingResultsAddActivity.this.finish();
            }
        });

    }
}
