/*
 * Collects a teacher's written evaluation and up to six photos for one record and sends them to
 * the server. On start it loads the course and student names for the record. The photo grid then
 * lets the user pick gallery images or take a photo, and each image is uploaded one at a time
 * through the shared callback. Each returned URL goes both into the grid's file list and into
 * upImgs. Submitting joins those URLs with semicolons, posts them with the trimmed text, and
 * finishes with result code 289. The session token from preferences is attached to every request.
 */
package com.jalvavel.llniu.teacher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.adapter.RatedImgAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.AskFileInfo;
import com.jalvavel.llniu.beans.RatedDetailInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.beans.UpFileInfo;
import com.jalvavel.llniu.utils.BitmapScaleUtils;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.video.Constants;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.PhotoDialog;
import com.jalvavel.llniu.view.ScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IWantToEvaluateActivity extends BaseActivity implements PhotoDialog.OnDialogItemListener {

    /**
     * Read from the launching intent's extras. It is copied into the load and submit requests only
     * when an extras bundle exists, but it is added to every image upload.
     */
    private String record_id;
    /**
     * Set by startCanera just before the capture intent starts, and read back when request 272
     * returns so that the same file is uploaded.
     */
    private String mFilePath;
    private PhotoDialog choiseDialog;
    private RequestParams mParams;
    private RatedDetailInfo mRated;
    private ScrollGridView mRatedImgs;
    private EditText mRatedEdit;
    /**
     * imgs is the queue of gallery paths still to upload, with the next one always at index 0. It
     * is null when no gallery batch is running, and the upload callback relies on that to tell a
     * batch from a single camera shot. upImgs holds the server URLs of uploaded images in upload
     * order.
     */
    private List<String> imgs, upImgs;//上传几张图片
    private RequestParams mRatedParams; //评价信息
    /**
     * Items the grid adapter shows. It grows in step with upImgs on each successful upload.
     */
    private List<AskFileInfo> files;//评价的图片
    private RatedImgAdapter adapter;
    private RequestParams upImgParams;
    private LinearLayout vLinear;
    /**
     * Fixed when the gallery result arrives, so the progress text can show done over total. For
     * example, 5 picked with 3 still queued gives (2/5).
     */
    private int totalSize;//所有的要上传的图片个数
    private ReturnResult mReturnResult;
    private TextView course;
    private TextView name;
    /**
     * Compared with the part of the server's MIME type before the slash, and also used to pick the
     * upload branch.
     */
    private final String TYPE_IMAGES = "image";

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_iwant_to_evaluate);
    }


    @Override
    protected void doLogicBeforeInitView() {
        Bundle bundle = getIntent().getExtras();
        initTitles("我要评价", 0, 0);
        title_left.setOnClickListener(this);
        title_right.setVisibility(View.VISIBLE);
        title_right.setText("提交");
        title_right.setTextColor(Color.parseColor("#bfbfbf"));
        title_right.setOnClickListener(this);
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        mParams = new RequestParams("https://app.teacher-portal.example/TeacherAPP25/Comments/comment");
        mParams.setConnectTimeout(10000);
        mParams.addParameter("token", token);
        //评价接口
        mRatedParams = new RequestParams("https://app.teacher-portal.example/TeacherAPP25/Comments/doComment");
        mRatedParams.setConnectTimeout(10000);
        mRatedParams.addParameter("token", token);
        if (bundle != null) {
            record_id = bundle.getString("record_id");
            mParams.addParameter("record_id", record_id);
            mRatedParams.addParameter("record_id", record_id);
        }
        choiseDialog = new PhotoDialog(this);
        choiseDialog.setOnDialogItemListener(this);
        files = new ArrayList<>();
        upImgs = new ArrayList();
    }

    @Override
    protected void initView() {
        course = (TextView) findViewById(R.id.eva_className);
        name = (TextView) findViewById(R.id.eva_studentName);
        mRatedEdit = (EditText) findViewById(R.id.eva_ratedEdit);
        mRatedImgs = (ScrollGridView) findViewById(R.id.eva_gridview);
        vLinear = (LinearLayout) findViewById(R.id.eva_visibility);
        adapter = new RatedImgAdapter(this);
        mRatedImgs.setAdapter(adapter);
        // Ties the submit button to the text length. It turns white and is enabled while the box
        // holds at least one character, and goes grey and disabled when the box is cleared.
        mRatedEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    title_right.setTextColor(Color.parseColor("#FFFFFFFF"));
                    title_right.setEnabled(true);
                } else {
                    title_right.setTextColor(Color.parseColor("#bfbfbf"));
                    title_right.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        //请求服务器
        postRequest();
        mRatedImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items whose adapter view type is 2 open the chooser. The order of the
                // listed options gives positions 0, 1 and 2 in onItemClick, and position 2 only
                // closes the dialog.
                if (2 == adapter.getItemViewType(position)) {
                    choiseDialog.showRecordingDialog("选择照片", Arrays.asList("相册", "拍照", "取消"));
                } else if (adapter.getItemViewType(position) == 0) {
                }
            }
        });
        /**
         * 删除video,删除photo
         */
        adapter.setOnClickPhotoListener(new RatedImgAdapter.OnClickPhotoListener() {
            @Override
            public void deleteVideo(long localPath) {

            }

            // Removes the URL by value from upImgs and the entry at index id from files, so a
            // deleted photo is no longer joined into the submitted images.
            @Override
            public void deletePhotos(int id, String localPath) {
                upImgs.remove(localPath);
                files.remove(id);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0:
                Constants.imageNums = 6;
                startActivityForResult(ImgChoiseActivity.class, 273);
                break;
            case 1:
                if (Build.VERSION.SDK_INT < 23) {
                    startCanera();
                } else {
                    int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                        startCanera();
                    }else{
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                    }
                }
                break;
        }
        choiseDialog.dismissDialog();
    }

    private void startCanera() {
        // Makes a fresh path for each shot and passes it as a file URI in EXTRA_OUTPUT, so the
        // camera writes the full image there. The result comes back as request 272.
        mFilePath = Utils.getImgPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = Uri.fromFile(new File(mFilePath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 272);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the camera request from onItemClick. Only the first grant result is checked
        // because only CAMERA was asked for. Any other code goes to the superclass.
        if (requestCode == 1){
            Log.i("sssss","调用相机");
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startCanera();
            }else{
                Toast.makeText(this,"您已禁用了相机权限，如要使用请到设置中授予权限",Toast.LENGTH_SHORT).show();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera does nothing. Request 272 uploads the single photo while
        // imgs stays null. Request 273 starts a batch: totalSize is fixed, progress starts at
        // (0/n) and the first path is uploaded, and the rest are chained from the callback's
        // onFinished.
        if (resultCode == RESULT_OK) {
            if (requestCode == 272) {//拍照
                showProgressDialog("提交中...");
                upFileToService(0, mFilePath, TYPE_IMAGES);
            } else if (requestCode == 273) {//图片
                imgs = data.getStringArrayListExtra("imgs");
                totalSize = imgs.size();
                showProgressDialog("提交中(" + (totalSize - imgs.size()) + "/" + totalSize + ")");
                upFileToService(0, imgs.get(0), TYPE_IMAGES);
            }
        }
    }

    /**
     * Builds new parameters for every upload because the body carries that file's bytes. The image
     * is scaled by BitmapScaleUtils, sent as image/jpeg with its path as the file name, and the
     * reply is handled by callBcak. Only the image type does anything here.
     */
    private void upFileToService(int sound, String filePath, String type) {
        String token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        if (TYPE_IMAGES.equals(type)) {
            upImgParams = new RequestParams("https://app.teacher-portal.example/TeacherAPP25/Comments/doCommentImg");
            upImgParams.setConnectTimeout(10000);
            upImgParams.addParameter("token", token);
            upImgParams.addParameter("record_id", record_id);
            upImgParams.addBodyParameter("filename", BitmapScaleUtils.decodeByteBitmapFromFile(filePath), "image/jpeg", filePath);
            x.http().post(upImgParams, callBcak);
        }
    }

    /**
     * One callback object is shared by every upload, so the batch progress lives in imgs and
     * totalSize rather than in the request. xUtils calls onSuccess or onError first and then
     * onFinished.
     */
    private Callback.CommonCallback<String> callBcak = new Callback.CommonCallback<String>() {
        @Override
        public void onCancelled(CancelledException arg0) {
        }

        @Override
        public void onError(Throwable arg0, boolean arg1) {
            DialogWhiteManager manager = new DialogWhiteManager(IWantToEvaluateActivity.this);
            manager.setOneButton("确定");
            manager.setNullTypeButton("确定");
            manager.showLoadingDialog("", "连接失败，请检查你的网络连接");
            // Setting imgs to null stops the chain. onFinished then sees null and only dismisses
            // the progress dialog, so the images left in the queue are not sent.
            if (imgs != null) {
                imgs = null;
                dismissProgressDialog();
            }
        }

        @Override
        public void onFinished() {
            // Drops the head of the queue after each upload ends, whether it succeeded or not,
            // then sends the next one. With 3 picked: after the first, 2 remain, progress shows
            // (1/3) and the second path is uploaded. After the third the queue is empty, so the
            // dialog closes and imgs goes back to null.
            if (imgs != null) {
                imgs.remove(0);
                if (imgs.size() > 0) {
                    showProgressDialog("提交中(" + (totalSize - imgs.size()) + "/" + totalSize + ")");
                    upFileToService(0, imgs.get(0), TYPE_IMAGES);
                } else {
                    dismissProgressDialog();
                    imgs = null;
                }
            } else {
                dismissProgressDialog();
            }
        }

        @Override
        public void onSuccess(String arg0) {
            if (!TextUtils.isEmpty(arg0)) {
                Log.i("upload", "upload--" + arg0);
                UpFileInfo up = new Gson().fromJson(arg0, UpFileInfo.class);
                if (up != null) {
                    // Keeps the text before the slash, so "image/jpeg" becomes "image". Only then
                    // is the URL recorded, with the current time in milliseconds used as the
                    // item's id.
                    if (TYPE_IMAGES.equals(up.getType().substring(0, up.getType().indexOf("/")))) {
                        files.add(new AskFileInfo(System.currentTimeMillis(), "images", up.getUrl()));
                        adapter.setDatas(files);
                        upImgs.add(up.getUrl());
                    }
                }
            }
        }
    };

    private void postRequest() {
        showProgressDialog("正在加载中...");
        // Returning false from onCache rejects any cached reply, so the network response is the
        // one used.
        x.http().post(mParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(String arg0) {
                // Fills in the course and student names and shows the hidden section only when the
                // body is non-empty. onFinished dismisses the loading dialog whatever the outcome.
                if (!TextUtils.isEmpty(arg0)) {
                    Log.i("sssss", arg0);
                    mRated = new Gson().fromJson(arg0, RatedDetailInfo.class);
                    course.setText(mRated.getCourse_name());
                    name.setText(mRated.getUser_name());
                    vLinear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right://提交
                submitRated();
                break;
        }
    }

    private void submitRated() {
        // The checks run in order: text over 300 characters, then more than 6 uploaded URLs, then
        // empty text. Each failure shows a toast and sends nothing.
        if (mRatedEdit.getText().length() > 300) {
            Toast.makeText(this, "评价字数不能超过300字", Toast.LENGTH_SHORT).show();
        } else {
            if (upImgs.size() > 6) {
                Toast.makeText(this, "评价图片不能超过6张", Toast.LENGTH_SHORT).show();
            } else {
                if (upImgs.size() > 0) {
                    // Joins the URLs with a trailing semicolon after each, then cuts the last
                    // character. For example, URLs a and b give "a;b;", which becomes "a;b".
                    StringBuffer url = new StringBuffer();
                    for (int i = 0; i < upImgs.size(); i++) {
                        url.append(upImgs.get(i) + ";");
                    }
                    mRatedParams.addParameter("images", url.toString().substring(0, url.length() - 1));
                }
                if (mRatedEdit.getText().toString() != null && !"".equals(mRatedEdit.getText().toString())) {
                    mRatedParams.addParameter("content", mRatedEdit.getText().toString().trim());
                    // On success it shows the server's msg when the body is non-empty, then sets
                    // result 289 and finishes, whatever the msg says. On error it only shows a
                    // toast, so the activity stays open and submit can be pressed again.
                    x.http().post(mRatedParams, new Callback.CacheCallback<String>() {
                        @Override
                        public boolean onCache(String s) {
                            return false;
                        }

                        @Override
                        public void onCancelled(CancelledException arg0) {
                        }

                        @Override
                        public void onError(Throwable arg0, boolean arg1) {
                            Toast.makeText(IWantToEvaluateActivity.this, "连接失败，请检查你的网络连接", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(String arg0) {
                            if (!TextUtils.isEmpty(arg0)) {
                                mReturnResult = new Gson().fromJson(arg0, ReturnResult.class);
                                Toast.makeText(IWantToEvaluateActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                            setResult(289);
                            finish();
                        }
                    });
                } else {
                    Toast.makeText(this, "评价内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 触摸输入框以外的地方隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN it hides the keyboard when the touch falls outside the focused EditText,
        // then dispatches normally. Other actions go straight to the window, and fall back to
        // onTouchEvent if the window does not consume them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Decides using only the touch Y, compared against the view's top and bottom from its location
     * in the window, with both edges excluded. For a field with top 200 and height 100, y 250
     * keeps the keyboard, while y 300 or 400 hides it. A tap beside the field at the same height
     * keeps the keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
        return false;
    }

}
