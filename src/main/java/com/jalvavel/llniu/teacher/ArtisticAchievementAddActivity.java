/*
 * Form for adding a new artistic achievement or editing an existing one, with the "key" extra
 * choosing the mode (1 add, 2 edit). The time field opens a year-month picker dialog, and a live
 * counter shows how many of the 100 allowed characters remain. watcher_ver keeps the save button
 * disabled while the text is empty. Saving posts the token, "startday" and content, plus the id
 * when editing; on an "ok" reply the screen sets RESULT_OK and finishes, which makes the list
 * screen reload. In edit mode, leaving asks for confirmation first.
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
import com.jalvavel.llniu.beans.ArtisticAchievementBean;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import java.util.Calendar;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 艺术成就添加和修改的界面
 */

public class ArtisticAchievementAddActivity extends BaseActivity {

    private EditText artstic_edt_message;
    private TextView artstic_time;
    private String content, start, token, id;
    /**
     * key is the mode from the extras; num is the trimmed content length measured when save is
     * tapped.
     */
    private int num, key;
    /**
     * Equals 100 minus the current text length; a negative value means the text is over the limit.
     */
    private int textNum;
    private Bundle bundle;
    private ArtisticAchievementBean artisticAchievementBean;
    private AlertDialog.Builder builder;
    /**
     * The picker layout is inflated once in initView and reused by every date dialog.
     */
    private View view = null;
    private NumberPicker numberPickerYear, numberPickerMonth;
    /**
     * Set once in doLogicBeforeInitView; year is also the upper bound of the year picker.
     */
    private int year, month;//当前年月，作为选择器的默认值
    private TextView artistic_txt_Num;
    private TextView title_name, title_right;
    private ImageView title_left;
    private ReturnResult returnResult;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_artistic_achievement_add);

    }

    @Override
    protected void doLogicBeforeInitView() {
        // The extras must be present; the list screen always supplies "key" when it opens this
        // form.
        bundle = getIntent().getExtras();
        key = bundle.getInt("key");
        //获取当前系统时间，作为年月的默认值
        getYear();

    }

    @Override
    protected void initView() {
        title_name = (TextView) findViewById(R.id.title_name);
        artstic_time = (TextView) findViewById(R.id.artstic_time);
        artistic_txt_Num = (TextView) findViewById(R.id.artistic_txt_Num);
        title_right = (TextView) findViewById(R.id.title_right);
        // Save starts disabled; watcher_ver enables it once the text is non-empty.
        title_right.setTextColor(Color.GRAY);
        title_right.setEnabled(false);
        artstic_edt_message = (EditText) findViewById(R.id.artstic_edt_message);
        title_left = (ImageView) findViewById(R.id.title_left);
        builder = new AlertDialog.Builder(this);
        //实例化他的视图
        view = LayoutInflater.from(this).inflate(R.layout.numberpicker_for_expersience, null);
        numberPickerYear = (NumberPicker) view.findViewById(R.id.numberPicker_year);
        numberPickerMonth = (NumberPicker) view.findViewById(R.id.numberPicker_month);
        //设置不选中状态
        numberPickerYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickerMonth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        //设置监听事件
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
        artstic_time.setOnClickListener(this);

    }

    @Override
    protected void doLogicAfterInitView() {
        title_name.setText("艺术成就");
        title_right.setText("添加");
        //修改模式，填入原有的数据
        if (key == 2){

            // The bean comes from the list screen's row tap and supplies the time, the content and
            // the id used by the modify request.
            artisticAchievementBean = (ArtisticAchievementBean) bundle.getSerializable("teachingResultsBean");
            artstic_time.setText(artisticAchievementBean.getSuccesse_time());
            artstic_edt_message.setText(artisticAchievementBean.getSuccesse_content());
            // Moves the cursor to the end of the prefilled text so typing continues after it.
            artstic_edt_message.setSelection(artstic_edt_message.getText().length());
            // Example: 30 prefilled characters give 100 - 30 = 70 remaining.
            textNum = 100 - artstic_edt_message.getText().length();
            artistic_txt_Num.setText("还可以输入" + textNum + "个字");
            title_right.setTextColor(Color.GRAY);
            title_right.setEnabled(false);
            title_right.setText("保存");
            id = artisticAchievementBean.getSuccesse_id();
        }
        // watcher_ver is attached after the prefill, so the setText above leaves save disabled
        // until the user edits the text or picks a date.
        artstic_edt_message.addTextChangedListener(watcher_ver);
        //文本监听事件，此部分用来处理还可以输入多少字

        artstic_edt_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: 105 characters give -5 and the over-limit message with 5; at exactly
                // 100, textNum is 0 and the over-limit branch shows 0.
                textNum = 100 - s.length();
                if (textNum > 0) {
                    artistic_txt_Num.setText("还可以输入" + textNum + "个字");
                } else {
                    artistic_txt_Num.setText("已经超出了" + (-textNum) + "个字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Calendar.MONTH counts from zero, so March yields 2 and is stored as 3.
     */
    private void getYear() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
    }


    /**
     * The pickers span 1950 to the current year and reset to the current year and month each time,
     * not to the date already in the field.
     */
    private void setdialog(final TextView textView) {

        numberPickerYear.setMaxValue(year);
        numberPickerYear.setMinValue(1950);
        numberPickerYear.setValue(year);

        numberPickerMonth.setMaxValue(12);
        numberPickerMonth.setMinValue(1);
        numberPickerMonth.setValue(month);

        // The reused view is still attached to the previous dialog; Android throws if a view that
        // already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int i = numberPickerYear.getValue();
                int j = numberPickerMonth.getValue();
                // Months are zero-padded: 2024 and 3 give "2024-03", while 11 gives "2024-11".
                if (j < 10) {
                    textView.setText(i + "-0" + j);
                } else {
                    textView.setText(i + "-" + j);
                }
                // Calling watcher_ver by hand lets a date change alone enable save, for example in
                // edit mode with untouched text, as long as the text is not empty.
                watcher_ver.onTextChanged(artstic_edt_message.getText(), 0, 0, 0);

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


    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.artstic_time://用来设置自定义年月的系统时间
                setdialog(artstic_time);
                break;
            case R.id.title_left://用来判断界面的退出
                // Edit mode asks before discarding changes; add mode exits at once.
                if (key == 2){
                    sureDialog("确定不保存修改的内容", "提示");
                }else {

                    finish();
                }
                break;
            case R.id.title_right: //用来做数据保存处理，做请求数据上传
                // Length is measured after trimming, so whitespace-only input counts as empty; "
                // abc  " gives 3. The counter above uses the untrimmed length.
                num = artstic_edt_message.getText().toString().trim().length();
                if (num > 0){
                    if (num > 100) {
                        Toast.makeText(this, "字数不能超过100字", Toast.LENGTH_SHORT).show();

                    } else if (key == 1){
                        // Save is disabled while the request is in flight so it cannot be sent
                        // twice; both onSuccess and onError enable it again.
                        title_right.setEnabled(false);
                        addartsticAchRequst();
                    }else {
                        title_right.setEnabled(false);
                        midfyartsticAchRequst();
                    }
                }else {
                    Toast.makeText(ArtisticAchievementAddActivity.this,"内容不能为空",Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }
    //用来做非空判断，当内容自空时，将添加设置内容为灰色，不可触发状态

    private TextWatcher watcher_ver = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only emptiness is checked here; whitespace-only text enables the button, and the
            // save click checks it again.
            if (s == null || s.length() == 0) {
                title_right.setTextColor(Color.GRAY);
                title_right.setEnabled(false);
            } else {

                title_right.setTextColor(Color.WHITE);

                title_right.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Sends the content untrimmed and the time text trimmed; unlike the modify request, it sets no
     * connect timeout.
     */
    private void addartsticAchRequst() {
        content = artstic_edt_message.getText().toString();
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        start = artstic_time.getText().toString().trim();
        RequestParams params = new RequestParams("https://app.example/TeacherAPP25/Successes/addSuccesses");
        params.addParameter("token", token);
        params.addParameter("startday", start);
        params.addParameter("content", content);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("添加网咯数据的返回结果", result.toString());
                returnResult = new Gson().fromJson(result, ReturnResult.class);
                // Only an "ok" result closes the screen with RESULT_OK; otherwise the server
                // message is shown and the form stays open for another try.
                if (returnResult.getResult().equals("ok")) {
                    returnDatas(RESULT_OK);
                }
                Toast.makeText(ArtisticAchievementAddActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                title_right.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                title_right.setEnabled(true);
                Log.i("error", "error");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void midfyartsticAchRequst() {
        content = artstic_edt_message.getText().toString();
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        start = artstic_time.getText().toString().trim();
        RequestParams params = new RequestParams("https://app.example/TeacherAPP25/Successes/modSuccesses");
        params.setConnectTimeout(10000);
        params.addParameter("token", token);
        params.addParameter("startday", start);
        params.addParameter("content", content);
        // id is taken from the bean in edit mode, so this request is sent only when key is not 1.
        params.addParameter("id", id);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("修改网咯数据返回的数据", result.toString());
                returnResult = new Gson().fromJson(result, ReturnResult.class);
                if (returnResult.getResult().equals("ok")) {
                    returnDatas(RESULT_OK);
                }
                Toast.makeText(ArtisticAchievementAddActivity.this, returnResult.getMsg(), Toast.LENGTH_SHORT).show();
                title_right.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                title_right.setEnabled(true);
                Log.i("error", "error");

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The only result code ever passed is RESULT_OK, which is what makes the list screen reload.
     */
    private void returnDatas(int resultCode) {
        setResult(resultCode);
        finish();
    }
    /**
     * The screen finishes only when the user confirms through DialogWhiteManager's ok listener;
     * otherwise it stays open.
     */
    public void sureDialog(String message, String title) {
        // 创建退出对话框
        DialogWhiteManager dialog = new DialogWhiteManager(this);
        dialog.showLoadingDialog(title, message);
        dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {

            @Override
            public void isOk() {
                finish();
            }
        });
    }
}
