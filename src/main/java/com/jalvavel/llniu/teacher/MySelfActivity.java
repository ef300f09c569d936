/*
 * Shows the signed-in teacher's profile and lets the user edit it. doLogicBeforeInitView reads
 * cached values, initView binds the rows and dialogs, and both doLogicAfterInitView and onResume
 * call postRequst, which fetches the profile, fills the text views, loads the avatar and caches
 * the teacher state. Date fields are edited in picker dialogs that post through modifyDataRequst.
 * Other fields open separate activities, and the avatar comes from the album or camera and is
 * uploaded by sendAnswerMessage. Each successful write calls postRequst again, so the screen
 * always shows what the server last returned. Editing name, sex, birthday, teaching year and
 * address needs both a network and stateNum equal to "1".
 */
package com.jalvavel.llniu.teacher;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.MySelfBean;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.BitmapScaleUtils;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.view.PhotoDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * My self 主界面
 */
public class MySelfActivity extends BaseActivity implements PhotoDialog.OnDialogItemListener {

    /**
     * Built in initView; its item choices come back through onItemClick because the activity
     * registers itself as its listener.
     */
    private PhotoDialog choiseDialog;// 图片选择框
    /**
     * Set by startCanera just before the camera starts, and read again in onActivityResult to
     * upload the captured file, so the two calls must stay paired.
     */
    private String mFilePath;// 打开相机拍摄后图片保存的路径
    private final String TYPE_IMAGES = "images";
    private MySelfBean mySelfBean; // bean类
    private TextView myself_personalinfo_txt_name;// 姓名
    private TextView title_name;
    private TextView myself_personalinfo_txt_sex;//  性别
    private TextView myself_personalinfo_txt_birthday;// 生日
    private TextView myself_personalinfo_txt_schage;//教学年份
    private TextView myself_personalinfo_txt_address;//地址
    private TextView myself_personalinfo_txt_bindIphone; //绑定的手机号
    private ImageView myself_personalinfo_img_round; // 头像
    private ImageView title_left; // title左边按钮
    /**
     * Relative image path from the profile response; it is appended to the server base address
     * when the avatar is loaded.
     */
    private String headImgUrl;
    private TextView numberpicker_title; // numberpicker 的title
    private ImageOptions mImageOptions;

    /**
     * Values read from the pickers in the dialog listeners; month is 1-based here, matching the
     * picker range.
     */
    private int year, month, day;
    /**
     * Today's date from getYear; only newYear is read, as the upper bound of the year pickers.
     */
    private int newYear, newMonth, newDay;
    /**
     * Reassigned every time a date dialog is built, so the shared listeners and button handlers
     * always act on the most recently opened dialog.
     */
    private NumberPicker num_Year, num_Month, num_Day;
    /**
     * Zero-padded text parts used to build the "yyyy-MM-dd" string sent to the server.
     */
    private String _year, _month, _day;
    private String sex;            //性别
    private String birthady;      //生日
    private String teachYear;    //教学年份
    private String province;
    private String city;
    private String address;//地址
    private String name;
    private String phoneNum;   //电话号码


    /**
     * Filled from SharedPreferences when offline and from each profile response otherwise; while
     * online it stays null until the first response arrives, and every gated row then shows the
     * review toast.
     */
    private String stateNum; //  1为未审核，可修改
    private boolean isOK;
    /**
     * Parsed response of the last field edit; nothing in this class reads it back.
     */
    private ReturnResult returnResult;
    private String token;

    private LinearLayout myself_lin_face;// 头像的LinearLayout
    private LinearLayout myself_lin_name;// 姓名的linearLayout
    private LinearLayout myself_lin_sex; // 性别的linearlayout
    private LinearLayout myself_lin_birthday; //生日的linearlayout
    private LinearLayout myself_teachYear; // 教学年份的linearlayout
    private LinearLayout myself_lin_address; // 地址的linearlayout
    private LinearLayout myself_lin_teachFeat; // 教学特点的linearlayout
    private LinearLayout myself_lin_curse;// 开课的linearlayout
    private LinearLayout myself_lin_binPhone;// 绑定手机的linearlayout


    /**
     * Supplies the layout that every findViewById call in initView depends on.
     */
    @Override
    protected void setContentLayout() {
        setContentView(R.layout.myself_personalinfo);
    }

    /**
     * Runs before the views exist, so it only prepares data and image options.
     */
    @Override
    protected void doLogicBeforeInitView() {

        // When there is no network, the review state is taken from the value the last successful
        // profile fetch cached under "teacher_state".
        if (!Utils.isNetworkAvailable(MySelfActivity.this)) {

            stateNum = (String) SharedPreferencesUtils.getParam(MySelfActivity.this, "teacher_state", "");
        }
        // The bound phone number is always read from preferences, not from the profile response,
        // and is masked later in postRequst.
        phoneNum = (String) SharedPreferencesUtils.getParam(MySelfActivity.this, "teacher_phone", "");
        //  初始化头像图片初始化
        mImageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(32), DensityUtil.dip2px(32))
                .setCircular(true)//加载图片是否为圆形图片
                .setUseMemCache(true)//使用内存缓存
                .setFailureDrawableId(R.drawable.default_0)//加载失败的显示图片
                .setLoadingDrawableId(R.drawable.default_0)//正在加载的显示图片
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setAutoRotate(true)//根据EXIF自动旋转图片
                .build();


    }

    @Override
    protected void initView() {
        // Must run before any date dialog is opened, because newYear caps the year pickers.
        getYear();
        title_name = (TextView) findViewById(R.id.title_name);
        myself_personalinfo_txt_name = (TextView) findViewById(R.id.myself_personalinfo_txt_name);
        myself_personalinfo_txt_sex = (TextView) findViewById(R.id.myself_personalinfo_txt_sex);
        myself_personalinfo_txt_birthday = (TextView) findViewById(R.id.myself_personalinfo_txt_birthday);
        myself_personalinfo_txt_schage = (TextView) findViewById(R.id.myself_personalinfo_txt_schage);
        myself_personalinfo_txt_address = (TextView) findViewById(R.id.myself_personalinfo_txt_address);
        myself_personalinfo_txt_bindIphone = (TextView) findViewById(R.id.myself_personalinfo_txt_bindIphone);
        myself_personalinfo_img_round = (ImageView) findViewById(R.id.myself_personalinfo_img_round); // 教师头像的圆形图片

        // The dialog is created once and reused for every avatar tap.
        choiseDialog = new PhotoDialog(this);
        title_left = (ImageView) findViewById(R.id.title_left);
        myself_lin_face = (LinearLayout) findViewById(R.id.myself_lin_face);
        myself_lin_name = (LinearLayout) findViewById(R.id.myself_lin_name);
        myself_lin_sex = (LinearLayout) findViewById(R.id.myself_lin_sex);
        myself_lin_birthday = (LinearLayout) findViewById(R.id.myself_lin_birthday);
        myself_teachYear = (LinearLayout) findViewById(R.id.myself_teachYear);
        myself_lin_address = (LinearLayout) findViewById(R.id.myself_lin_address);
        myself_lin_teachFeat = (LinearLayout) findViewById(R.id.myself_lin_teachFeat);
        myself_lin_curse = (LinearLayout) findViewById(R.id.myself_lin_curse);
        myself_lin_binPhone = (LinearLayout) findViewById(R.id.myself_lin_binPhone);


        // The activity itself is the click listener for the back button and every row; taps are
        // dispatched by view id in onEventClick.
        title_left.setOnClickListener(this);
        myself_lin_face.setOnClickListener(this);
        myself_lin_name.setOnClickListener(this);
        myself_lin_sex.setOnClickListener(this);
        myself_lin_birthday.setOnClickListener(this);
        myself_teachYear.setOnClickListener(this);
        myself_lin_address.setOnClickListener(this);
        myself_lin_teachFeat.setOnClickListener(this);
        myself_lin_curse.setOnClickListener(this);
        myself_lin_binPhone.setOnClickListener(this);


        choiseDialog.setOnDialogItemListener(this);

    }


    /**
     * Sets the title and starts the first profile fetch once the views are bound, so the response
     * handler has non-null views to fill.
     */
    @Override
    protected void doLogicAfterInitView() {
        title_name.setText("个人信息");
        postRequst();
        Log.i("isok", "doLogicAfterInitView: " + isOK);
    }

    /**
     * Every editable row first checks the network and shows a no-network toast if it fails. The
     * reviewed fields also require stateNum to be exactly "1"; any other value, including null,
     * shows the "already reviewed" toast.
     */
    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            // The avatar row has no network or review check; the chosen list order must match the
            // positions handled in onItemClick.
            case R.id.myself_lin_face:
                // 照片
                choiseDialog.showRecordingDialog("选择照片", Arrays.asList("相册", "拍照", "取消"));
                break;
            case R.id.myself_lin_name:
                if (Utils.isNetworkAvailable(MySelfActivity.this)) {
                    //姓名

                    if ("1".equals(stateNum)) {
                        startActivity(Myself_NameActivity.class);
                    } else {
                        Toast.makeText(MySelfActivity.this, "已审核，不能修改", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(MySelfActivity.this, "当前没有网络，请检测你的网络", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.myself_lin_sex:
                if (Utils.isNetworkAvailable(MySelfActivity.this)) {
                    //性别
                    if ("1".equals(stateNum)) {
                        startActivity(Myself_SexActivity.class);
                    } else {
                        Toast.makeText(MySelfActivity.this, "已审核，不能修改", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    Toast.makeText(MySelfActivity.this, "当前没有网络，请检测你的网络", Toast.LENGTH_SHORT).show();
                }

                break;
            // The keyboard is hidden before the picker dialog opens so it does not cover it.
            case R.id.myself_lin_birthday:
                if (Utils.isNetworkAvailable(MySelfActivity.this)) {
                    if ("1".equals(stateNum)) {

                        //生日
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(myself_lin_birthday.getWindowToken(), 0);
                        SetbirthDayDialog();
                    } else {
                        Toast.makeText(MySelfActivity.this, "已审核，不能修改", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(MySelfActivity.this, "当前没有网络，请检测你的网络", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.myself_teachYear: // 教学年份
                if (Utils.isNetworkAvailable(MySelfActivity.this)) {
                    if ("1".equals(stateNum)) {

                        // Besides hiding the current keyboard, the window is set so the soft input
                        // stays hidden when focus changes.
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        /** 隐藏输入法面板  Activity隐藏软键盘 */
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(myself_teachYear.getWindowToken(), 0);
                        SetTeachYearDialog();
                    } else {
                        Toast.makeText(MySelfActivity.this, "已审核，不能修改", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(MySelfActivity.this, "当前没有网络，请检测你的网络", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.myself_lin_address:
                if (Utils.isNetworkAvailable(MySelfActivity.this)) {

                    //地区
                    if ("1".equals(stateNum)) {
                        startActivity(ProvinceLocaleActivity.class);
                    } else {
                        Toast.makeText(MySelfActivity.this, "已审核，不能修改", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(MySelfActivity.this, "当前没有网络，请检测你的网络", Toast.LENGTH_SHORT).show();
                }
                break;
            // Teaching characteristics and courses need only a network, not the review state.
            case R.id.myself_lin_teachFeat:
                if (Utils.isNetworkAvailable(MySelfActivity.this)) {
                    //教学特点
                    startActivity(TeachingCharacteristicsActivity.class);
                } else {

                    Toast.makeText(MySelfActivity.this, "当前没有网络，请检测你的网络", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.myself_lin_curse:
                if (Utils.isNetworkAvailable(MySelfActivity.this)) {
                    //开设的课程
                    startActivity(OpenCurseActivity.class);
                } else {

                    Toast.makeText(MySelfActivity.this, "当前没有网络，请检测你的网络", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.title_left:
                // Returns result code 291 to the caller before closing.
                setResult(291);
                finish();
                break;
        }
    }

    /**
     * Calendar.MONTH is zero-based, so one is added; for example, a MONTH of 0 gives newMonth 1.
     */
    private void getYear() {
        Calendar calendar = Calendar.getInstance();
        newYear = calendar.get(Calendar.YEAR);  //获取当前年份
        newMonth = calendar.get(Calendar.MONTH) + 1;//获取当前月份
        newDay = calendar.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码

    }

    /**
     * 生日
     */
    private void SetbirthDayDialog() {

        // Builds a year/month/day picker dialog for the birthday. On confirm, it posts the date as
        // "yyyy-MM-dd" under the parameter "birthady" and then refreshes the profile.
        AlertDialog.Builder builder = new AlertDialog.Builder(MySelfActivity.this);

        View view = LayoutInflater.from(MySelfActivity.this).inflate(R.layout.numberpicker_for_birthday, null);

        num_Year = (NumberPicker) view.findViewById(R.id.numberPicker_year);

        num_Month = (NumberPicker) view.findViewById(R.id.numberPicker_month);

        num_Day = (NumberPicker) view.findViewById(R.id.numberPicker_day);

        // Years run from 1950 to the current year, starting on 1990. Days start at 31 and are
        // narrowed only after a picker changes.
        num_Year.setMaxValue(newYear);
        num_Year.setMinValue(1950);
        num_Year.setValue(1990);

        num_Month.setMaxValue(12);
        num_Month.setMinValue(1);
        num_Month.setValue(1);

        num_Day.setMaxValue(31);
        num_Day.setMinValue(1);
        num_Day.setValue(1);

        // Blocking descendant focus stops the pickers' inner text fields from taking focus, so
        // values can only be scrolled, not typed.
        num_Year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        num_Month.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        num_Day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // One listener is shared by all three pickers and reads the current month and year rather
        // than newVal, so a change in any picker recomputes the day limit. If the day is above the
        // new limit, setMaxValue clamps it; for example, day 31 becomes 30 when April is chosen.
        NumberPicker.OnValueChangeListener dayMax = new NumberPicker.OnValueChangeListener() {
            // 实现numberPicke的滚动监听：年、月、日变了都重算当月的天数
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                month = num_Month.getValue();
                year = num_Year.getValue();
                if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                    num_Day.setMaxValue(31);
                } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                    num_Day.setMaxValue(30);
                } else {
                    // Gregorian leap rule: 2000 is divisible by 400, so February gets 29 days;
                    // 1900 is divisible by 100 but not by 400, so it gets 28.
                    if ((year % 4 == 0 && year % 100 != 0 || year % 400 == 0)) {
                        num_Day.setMaxValue(29);
                    } else {
                        num_Day.setMaxValue(28);
                    }
                }


            }
        };
        num_Day.setOnValueChangedListener(dayMax);
        num_Month.setOnValueChangedListener(dayMax);
        num_Year.setOnValueChangedListener(dayMax);

        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Values are read again at confirm time, because the listener only runs when a
                // picker actually changes.
                year = num_Year.getValue();
                month = num_Month.getValue();
                // Pads single digits with a leading zero; for example, month 3 becomes "03" and
                // month 11 stays "11".
                if (month < 10) {
                    _month = 0 + "" + month;
                } else {

                    _month = month + "";
                }
                day = num_Day.getValue();
                if (day < 10) {
                    _day = 0 + "" + day;
                } else {

                    _day = day + "";
                }
                _year = "" + year;
                String birthady = _year + "-" + _month + "-" + _day;
                // The server response is not checked here; modifyDataRequst refreshes the profile
                // so the screen shows whatever the server stored.
                modifyDataRequst("birthady", birthady, "https://server.example/TeacherAPP25/TeacherInfo/editBirthday");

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
     * 教学年份
     */
    private void SetTeachYearDialog() {

        // Uses the same picker layout and day-limit logic as the birthday dialog, with a new
        // title. It sends the start date under "teachtime" to the teach-time edit endpoint.
        AlertDialog.Builder builder = new AlertDialog.Builder(MySelfActivity.this);

        View view = LayoutInflater.from(MySelfActivity.this).inflate(R.layout.numberpicker_for_birthday, null);

        num_Year = (NumberPicker) view.findViewById(R.id.numberPicker_year);

        num_Month = (NumberPicker) view.findViewById(R.id.numberPicker_month);

        num_Day = (NumberPicker) view.findViewById(R.id.numberPicker_day);

        // Only this dialog sets the title view, so the birthday dialog keeps the layout's default
        // title.
        numberpicker_title = (TextView) view.findViewById(R.id.numberpicker_title);

        numberpicker_title.setText("教学开始时间");

        num_Year.setMaxValue(newYear);
        num_Year.setMinValue(1950);
        num_Year.setValue(1990);

        num_Month.setMaxValue(12);
        num_Month.setMinValue(1);
        num_Month.setValue(1);

        num_Day.setMaxValue(31);
        num_Day.setMinValue(1);
        num_Day.setValue(1);

        num_Year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        num_Month.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        num_Day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        NumberPicker.OnValueChangeListener dayMax = new NumberPicker.OnValueChangeListener() {
            // 实现numberPicke的滚动监听：年、月、日变了都重算当月的天数
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                month = num_Month.getValue();
                year = num_Year.getValue();
                if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                    num_Day.setMaxValue(31);
                } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                    num_Day.setMaxValue(30);
                } else {
                    if ((year % 4 == 0 && year % 100 != 0 || year % 400 == 0)) {
                        num_Day.setMaxValue(29);
                    } else {
                        num_Day.setMaxValue(28);
                    }
                }


            }
        };
        num_Day.setOnValueChangedListener(dayMax);
        num_Month.setOnValueChangedListener(dayMax);
        num_Year.setOnValueChangedListener(dayMax);

        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                year = num_Year.getValue();
                month = num_Month.getValue();
                if (month < 10) {
                    _month = 0 + "" + month;
                } else {
                    _month = month + "";
                }
                day = num_Day.getValue();
                if (day < 10) {
                    _day = 0 + "" + day;
                } else {

                    _day = day + "";
                }
                _year = "" + year;
                String time = _year + "-" + _month + "-" + _day;
                // The full date is sent, but postRequst displays begin_teach_time from the server
                // with "年" appended.
                modifyDataRequst("teachtime", time, "https://server.example/TeacherAPP25/TeacherInfo/editTeachTime");

            }
        });
        // The empty handler still closes the dialog, because AlertDialog buttons dismiss it by
        // default.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * @param key  参数key值
     * @param data 参数数据
     * @param url  接口
     */
    private void modifyDataRequst(String key, String data, String url) {
        // The session token is read again on every call, so a token saved after the activity
        // started is still used.
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams params = new RequestParams(url);
        params.addParameter("token", token);
        // Each call posts exactly one field, named by key, together with the token.
        params.addParameter(key, data);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The parsed result is stored but its status is not checked; the refresh below
                // runs on any successful HTTP response.
                returnResult = new Gson().fromJson(result, ReturnResult.class);


                // Re-fetching the whole profile is how an edited value reaches the text views.
                postRequst();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; the view keeps its previous values.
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

    //个人信息
    private void postRequst() {
        // Fetches the profile with the stored token and a 10-second connect timeout. On success it
        // fills every row and caches the review state, which later gates editing.
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams params = new RequestParams("https://server.example/TeacherAPP25/TeacherInfo/index");
        params.setConnectTimeout(10000);
        params.addParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("个人信息的数据", result.toString());
                // An empty body is ignored and the previous values stay on screen.
                if (!TextUtils.isEmpty(result)) {
                    mySelfBean = new Gson().fromJson(result, MySelfBean.class);
                    myself_personalinfo_txt_name.setText(mySelfBean.getTeacher_name());
                    // Sex code "1" shows as male; any other value, including an empty one, shows
                    // as female.
                    if (mySelfBean.getTeacher_sex().equals("1")) {
                        myself_personalinfo_txt_sex.setText("男");
                    } else {
                        myself_personalinfo_txt_sex.setText("女");
                    }
                    myself_personalinfo_txt_birthday.setText(mySelfBean.getTeacher_birthday());
                    myself_personalinfo_txt_schage.setText(mySelfBean.getBegin_teach_time() + "年");
                    // For an 11-character number, characters 0–2 and 7–10 stay visible and the
                    // middle four are replaced with asterisks.
                    if (!TextUtils.isEmpty(phoneNum)) {
                        String phoneTel = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11);
                        myself_personalinfo_txt_bindIphone.setText(phoneTel);
                    }
                    // Province and city are joined with no separator.
                    myself_personalinfo_txt_address.setText(mySelfBean.getTeacher_province() + mySelfBean.getTeacher_city());

                    headImgUrl = mySelfBean.getHead_image();
                    // Updating stateNum here is what unlocks or locks the gated rows for later
                    // taps.
                    stateNum = mySelfBean.getTeacher_state();

                    // Cached so the next offline start can restore the review state in
                    // doLogicBeforeInitView.
                    SharedPreferencesUtils.setParam(MySelfActivity.this, "teacher_state", stateNum);

                    // The avatar uses the 32dp circular options. On failure the view keeps the
                    // default drawable configured for loading.
                    x.image().loadDrawable("http://server.example/" + headImgUrl, mImageOptions, new Callback.CommonCallback<Drawable>() {


                        @Override
                        public void onSuccess(Drawable result) {
                            myself_personalinfo_img_round.setImageDrawable(result);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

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

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * Fetching again on resume picks up changes made in the name, sex, address and other editor
     * activities when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        postRequst();
    }

    //弹出框的点击事件
    @Override
    public void onItemClick(int position) {
        // Position 0 is the album, 1 is the camera, and 2 (cancel) matches no case, so it only
        // closes the dialog below.
        switch (position) {
            case 0:
                // 相册
                startActivityForResult(ImgChoiseActivity.class, 0x111);
                break;
            case 1:
                // 拍照
                if (Build.VERSION.SDK_INT < 23) {
                    startCanera();
                } else {
                    //检查授权
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Request code 1 must match the check in onRequestPermissionsResult, which
                        // starts the camera once the permission is granted.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                1);//自己定义的code
                    } else {
                        startCanera();
                    }
                }

                break;
        }
        // Runs for every position, so the dialog closes whatever was chosen.
        choiseDialog.dismissDialog();
    }

    /**
     * The camera writes the full image to the file URI given as EXTRA_OUTPUT. The result intent
     * then carries no data, which is why the saved path in mFilePath is uploaded instead.
     */
    private void startCanera() {
        mFilePath = Utils.getImgPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 使用相机
        Uri photoUri = Uri.fromFile(new File(mFilePath)); // 通过路径构建Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // 设置额外参数
        startActivityForResult(intent, 0x110);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // An empty grantResults array means the request was interrupted, which is treated like a
        // denial.
        if (requestCode == 1) {//这里的requestCode就是上面自己定义的那个code
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCanera();
            } else {
                Toast.makeText(MySelfActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes go to the superclass so its own permission requests still work.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {

            // Camera result: uploads the file written to the path chosen in startCanera.
            if (requestCode == 0x110) {
                sendAnswerMessage(mFilePath);
            } else if (requestCode == 0x112) {
                try {
                    // Resolves a content URI to a file path by reading the DATA column of the
                    // first row. Any exception, such as a null intent or an empty cursor, is
                    // caught and nothing is uploaded.
                    Uri originalUri = data.getData(); // 获得图片的uri
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // 好像是android多媒体数据库的封装接口，具体的看Android文档
                    Cursor cursor = managedQuery(originalUri, proj, null, null,
                            null);
                    // 获得用户选择的图片的索引值
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                    cursor.moveToFirst();
                    // 最后根据索引值获取图片路径
                    String path = cursor.getString(column_index);
                    sendAnswerMessage(path);
                    cursor.close();
                } catch (Exception e) {

                }
            } else if (requestCode == 0x111) {
                // Each selected image is uploaded by its own request, and every successful upload
                // triggers its own profile refresh.
                List<String> imgs = data
                        .getStringArrayListExtra("imgs");
                for (int i = 0; i < imgs.size(); i++) {
                    sendAnswerMessage(imgs.get(i));
                    Log.i("sss", imgs.get(i));
                }
            }

        }
    }

    /**
     * Shared callback for every avatar upload; it saves the returned image URL and refreshes the
     * profile.
     */
    private Callback.CommonCallback<String> commonCallback = new Callback.CacheCallback<String>() {

        @Override
        public boolean onCache(String result) {
            // Returning false makes xUtils go on with the network request instead of accepting a
            // cached response.
            return false;
        }

        @Override
        public void onSuccess(String result) {

            if (!TextUtils.isEmpty(result)) {
                mReturnResult = new Gson().fromJson(result, ReturnResult.class);
                Log.i("上传相片", "result--" + mReturnResult.toString());
                // Only a result of exactly "ok" is applied; any other answer leaves the stored
                // image and the screen unchanged.
                if ("ok".equals(mReturnResult.getResult())) {
                    // The new URL is stored under "head_image" before the refresh, so the
                    // preference holds the new URL even if the refresh fails.
                    SharedPreferencesUtils.setParam(MySelfActivity.this, "head_image", mReturnResult.getUrl());
                    postRequst();
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }


        @Override
        public void onFinished() {

        }
    };
    /**
     * Holds the parsed response of the last avatar upload; it is separate from returnResult, which
     * serves the field edits.
     */
    private ReturnResult mReturnResult;

    /**
     * 上传图片
     *
     * @param filePath
     */
    private void sendAnswerMessage(String filePath) {
        // Posts one image as a multipart body part named "filename" with the JPEG content type,
        // using the file path as its file name, and hands the response to commonCallback.
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        RequestParams mParams = new RequestParams("https://server.example/TeacherPublic/Upload/upFile");
        mParams.setConnectTimeout(10000);
        mParams.addParameter("token", token);
        // The uploaded bytes are whatever BitmapScaleUtils.decodeByteBitmapFromFile returns for
        // the path, not the raw file.
        mParams.addBodyParameter("filename", BitmapScaleUtils.decodeByteBitmapFromFile(filePath), "image/jpeg", filePath);
        x.http().post(mParams, commonCallback);

    }
}
