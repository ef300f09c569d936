/*
 * Shows the teacher's own album of photos and videos in a grid, loads it from the server, uploads
 * new items and deletes marked ones. Each load fills mDatas with videos first and images second,
 * plus parallel URL lists that feed the image preview and the count in the title. Adding goes from
 * the chooser dialog through onItemClick, a permission check and a child activity;
 * onActivityResult then queues local paths in imgs, and sendAnswerMessage uploads them one at a
 * time, reloading the grid when the queue empties. Deleting toggles an edit mode in which adapter
 * callbacks collect ids, which are sent together when edit mode ends.
 */
package com.jalvavel.llniu.teacher;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.adapter.MyPhotoAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.PhotoInfo;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.BitmapScaleUtils;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.video.Constants;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.video.VideoRecoderActivity;
import com.jalvavel.llniu.view.DialogWhiteManager;
import com.jalvavel.llniu.view.ImgsPopupWindow;
import com.jalvavel.llniu.view.PhotoDialog;
import com.jalvavel.llniu.view.ScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Describe: 个人相册
 */

public class PersonalPhotoAlbumActivity extends BaseActivity implements MyPhotoAdapter.OnClickPhotoListener, PhotoDialog.OnDialogItemListener {


    private ScrollGridView mPhotoGridView;
    private ImageView add_Image;
    private TextView myself_photo_default;
    /**
     * Upload queue of local file paths; the head is the file being sent, and onFinished removes
     * it. It is set to null after a failed upload so the chain stops.
     */
    private List<String> imgs;
    private PhotoDialog choiseDialog;
    /**
     * Path the camera is told to write to, kept here because the capture result carries no path.
     */
    private String mFilePath;
    private String token;
    /**
     * Number of files in the current album batch, used only for the n/total progress text.
     */
    private int totalSize;
    private PhotoInfo mPhotoInfo;
    private ReturnResult mReturnResult;
    /**
     * Grid items in adapter order: all VlistBean videos, then all IlistBean images.
     */
    private List<Object> mDatas;
    private MyPhotoAdapter adapter;
    private LinearLayout ad_parent;
    /**
     * Image and video ids marked in edit mode, sent comma-joined when edit mode ends.
     */
    private List<String> ids;
    private List<String> vids;
    /**
     * Load request built once with the token and reused for every reload.
     */
    private RequestParams mParams;
    /**
     * True while delete buttons are shown; flipped by the title's right button.
     */
    private boolean edit;
    private RequestParams mDelParams;
    /**
     * Full image URLs in the same order as the images in mDatas, handed to the preview popup; its
     * size plus the size of videoUrls is the count shown in the title.
     */
    private List<String> imgUrls;
    private List<String> videoUrls;
    private LinearLayout null_linear;
    private ScrollView scrollView;
    private static final String TYPE_IMAGES = "images";
    private static final String TYPE_VIDEO = "video";
    private RequestParams mAddParams;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.myself_photo);
    }

    @Override
    protected void doLogicBeforeInitView() {
        initTitles("个人相册", 0, 0);
        title_left.setOnClickListener(this);
        title_right.setVisibility(View.VISIBLE);
        title_right.setText("编辑");
        title_right.setTextColor(Color.parseColor("#ffffff"));
        title_right.setOnClickListener(this);
        // Every request in this class sends this token, so it is read before any params are built.
        token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
        mParams = new RequestParams("https://app.example/TeacherAPP25/Photos/index");
        mParams.setConnectTimeout(1000 * 10);
        mParams.addParameter("token",token);
        mDelParams = new RequestParams("https://app.example/TeacherAPP25/Photos/delPhotos");
        mDelParams.setConnectTimeout(1000 * 10);
        mDelParams.addParameter("token",token);

        mDatas = new ArrayList<>();
        ids = new ArrayList<>();
        imgUrls = new ArrayList<>();
        videoUrls = new ArrayList<>();
        vids = new ArrayList<>();
        imgs = new ArrayList<>();
        choiseDialog = new PhotoDialog(this);
        choiseDialog.setOnDialogItemListener(this);

    }

    @Override
    protected void initView() {
        ad_parent = (LinearLayout) findViewById(R.id.myself_photo_parent);
        mPhotoGridView = (ScrollGridView) findViewById(R.id.myself_photo_grid);
        myself_photo_default = (TextView) findViewById(R.id.myself_photo_default);
        add_Image = (ImageView) findViewById(R.id.add_Image);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        null_linear = (LinearLayout) findViewById(R.id.null_linear);
        add_Image.setOnClickListener(this);
        adapter = new MyPhotoAdapter(this);
        mPhotoGridView.setAdapter(adapter);
        adapter.setOnClickPhotoListener(this);
        mPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // View type 0 is an image, 1 a video, and any other type is the add tile. Because
                // videos come first in mDatas, subtracting the video count gives the image index:
                // with 3 videos, grid position 5 opens imgUrls index 2.
                if (adapter.getItemViewType(position) == 0) {
                    ImgsPopupWindow pop = new ImgsPopupWindow(PersonalPhotoAlbumActivity.this, imgUrls, position - mPhotoInfo.getVlist().size());
                    pop.showAtLocation(ad_parent, Gravity.CENTER, 0, 0);
                } else if (adapter.getItemViewType(position) == 1) {
                    Bundle bundle = new Bundle();
                    // The stored video_url is relative, so the server host is prefixed before it
                    // is passed to the player.
                    bundle.putString("videoPath", "http://app.example/" + ((PhotoInfo.VlistBean) adapter.getItem(position)).
                            getVideo_url());
                    startActivity(VideoPlayerActivity.class, bundle);
                } else {
                    choiseDialog.showRecordingDialog("选择照片", Arrays.asList("相册", "拍照", "上传视频", "拍摄视频", "取消"));
                }
            }
        });

    }

    /**
     * Handles a chooser row: 0 album, 1 camera, 2 existing video, 3 record video; row 4 (cancel)
     * matches no case and only dismisses the dialog.
     */
    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0:  //相册
                // Set on the shared Constants before ImgChoiseActivity starts; its result comes
                // back with request code 273.
                Constants.imageNums = 8;
                startActivityForResult(ImgChoiseActivity.class, 273);
                break;
            case 1: //拍照
                // Below API 23, permissions are granted at install, so the camera starts at once;
                // otherwise a missing CAMERA grant triggers request code 1, and
                // onRequestPermissionsResult continues from there.
                if (Build.VERSION.SDK_INT < 23) {
                    startCanera();
                } else {
                    //判断是否开启了权限
                    int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

                    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {      //没有开启
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA}, 1);
                    } else {    //已开启
                        startCanera();
                    }
                }
                break;
            case 2: //上传视频
                startActivityForResult(GetVideoActivity.class, 274);
                break;
            case 3: //拍摄视频
                if (Build.VERSION.SDK_INT < 23) {
                    startActivityForResult(VideoRecoderActivity.class, 274);
                } else {
                    // Same gate as the photo case, but request code 2, so a later grant leads to
                    // video recording instead.
                    int vraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    if (vraPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
                    } else {
                        startActivityForResult(VideoRecoderActivity.class, 274);
                    }
                }
                break;
        }
        // Dismissed on every path, including while a permission prompt is still pending.
        choiseDialog.dismissDialog();
    }

    /**
     * mFilePath is set before launching because the capture intent writes the photo to
     * EXTRA_OUTPUT and the 272 result only signals success; onActivityResult reads the path back
     * from this field.
     */
    private void startCanera() {
        mFilePath = Utils.getImgPath();
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = Uri.fromFile(new File(mFilePath));
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 272);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes mirror onItemClick: 1 resumes photo capture and 2 resumes video recording.
        // An empty grantResults counts as denied.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCanera();
            } else {
                Toast.makeText(this, "您已禁用了相机权限，如要使用请到设置中授予权限", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(VideoRecoderActivity.class, 274);
            } else {
                Toast.makeText(this, "您已禁用了相机权限，如要使用请到设置中授予权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child activities are ignored, so nothing is queued.
        if (resultCode == RESULT_OK) {
            if (requestCode == 272) {  //返回拍照
                showProgressDialog("上传中...");
                // an earlier failed upload clears the queue
                if (imgs == null) {
                    imgs = new ArrayList<>();
                }
                // A single capture is appended to the queue, so onFinished removes this entry and,
                // with nothing else pending, reloads the grid.
                imgs.add(mFilePath);
                sendAnswerMessage(TYPE_IMAGES, mFilePath, 0);
            } else if (requestCode == 273) {  //返回相册选择
                // The picker's list replaces the queue. Example: three paths give totalSize 3 and
                // progress 0/3, and the first path is sent; later progress is updated in
                // onFinished.
                imgs = data.getStringArrayListExtra("imgs");
                totalSize = imgs.size();
                showProgressDialog("上传中(" + (totalSize - imgs.size()) + "/" + totalSize + ")");
                sendAnswerMessage(TYPE_IMAGES, imgs.get(0), 0);
            } else if (requestCode == 274) {  //返回视频
                String videoPath = data.getStringExtra("video");
                Log.i("ssss", "videoPath--" + videoPath);
                showProgressDialog("上传中...");
                if (imgs == null) {
                    imgs = new ArrayList<>();
                }
                imgs.add(videoPath);
                sendAnswerMessage(TYPE_VIDEO, videoPath, 0);
            }
        }
    }

    /**
     * Uploads one file. A fresh RequestParams is built each time, so multipart parts from earlier
     * uploads are not carried over. Videos are sent as the raw file. Images are sent as the bytes
     * from BitmapScaleUtils, with an image/jpeg type and the original path as the file name.
     */
    private void sendAnswerMessage(String type, String filePath, int length) {
        mAddParams = new RequestParams("https://app.example/TeacherAPP25/Photos/addPhotos");
        mAddParams.setConnectTimeout(1000 * 10);
        mAddParams.addParameter("token", token);
        mAddParams.addParameter("type", type.equals(TYPE_IMAGES) ? TYPE_IMAGES : TYPE_VIDEO);
        if (type.equals(TYPE_VIDEO)) {
            mAddParams.addBodyParameter("filename", new File(filePath));
        } else {
            mAddParams.addBodyParameter("filename", BitmapScaleUtils.decodeByteBitmapFromFile(filePath),
                    "image/jpeg", filePath);
        }
        x.http().post(mAddParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only the server message saying the 50-item limit is reached is shown; other
                // replies are parsed and logged only.
                if (!TextUtils.isEmpty(result)) {
                    mReturnResult = new Gson().fromJson(result, ReturnResult.class);
                    Log.i("ssss", "mReturnResult--" + mReturnResult.getMsg());
                    if ("照片和视频最多只能上传50个".equals(mReturnResult.getMsg())) {
                        Toast.makeText(PersonalPhotoAlbumActivity.this, mReturnResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DialogWhiteManager dialog = new DialogWhiteManager(PersonalPhotoAlbumActivity.this);
                dialog.setOneButton("确定");
                dialog.setNullTypeButton("确定");
                dialog.showLoadingDialog("", "连接失败，请检查你的网络连接");
                // Nulling the queue keeps onFinished, which xUtils calls after onError, from
                // sending the next file or reloading.
                if (imgs != null) {
                    imgs = null;
                    dismissProgressDialog();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Pops the file just sent and sends the next one. With totalSize 3, two remain
                // after the first upload and progress reads 1/3; after the third, the queue is
                // empty and the grid reloads from the server.
                if (imgs != null) {
                    imgs.remove(0);
                    if (imgs.size() > 0) {
                        showProgressDialog("上传中(" + (totalSize - imgs.size()) + "/" + totalSize + ")");
                        sendAnswerMessage(TYPE_IMAGES, imgs.get(0), 0);
                    } else if (imgs.size() == 0) {
                        postRequest();
                    }
                }
            }
        });
    }

    @Override
    protected void doLogicAfterInitView() {
        postRequest();
    }

    /**
     * Reloads the album with the reused mParams. onSuccess rebuilds mDatas and both URL lists from
     * scratch, so marks made since the last load are replaced by the server's state.
     */
    private void postRequest() {
        showProgressDialog("正在加载");
        x.http().post(mParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false declines any cached response, so the result shown is the network
                // one.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Log.i("sss", result);
                    mPhotoInfo = new Gson().fromJson(result, PhotoInfo.class);
                    // Videos are added before images; the grid click handler's index arithmetic
                    // depends on this order.
                    mDatas.clear();
                    if (mPhotoInfo.getVlist() != null) {
                        mDatas.addAll(mPhotoInfo.getVlist());
                        videoUrls.clear();
                        for (PhotoInfo.VlistBean bean : mPhotoInfo.getVlist()) {
                            videoUrls.add("http://app.example/" + bean.getVideo_url());
                        }
                    }
                    if (mPhotoInfo.getIlist() != null) {
                        mDatas.addAll(mPhotoInfo.getIlist());
                        imgUrls.clear();
                        for (PhotoInfo.IlistBean bean : mPhotoInfo.getIlist()) {
                            imgUrls.add("http://app.example/" + bean.getPic_url());
                        }
                    }
                    // Runs after mPhotoInfo is assigned, since showDefault reads both of its
                    // lists.
                    showDefault();
                    adapter.setDatas(mDatas);
                    dismissProgressDialog();
                } else {
                    Log.i("text", "onSuccess: ssssss");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressDialog();
                Toast.makeText(PersonalPhotoAlbumActivity.this, "连接失败，请检查你的网络连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showDefault() {
        // A null list and an empty list count the same; the placeholder is shown only when both
        // images and videos are absent.
        if ((mPhotoInfo.getIlist() == null || mPhotoInfo.getIlist().size() == 0) && (mPhotoInfo.getVlist() == null || mPhotoInfo.getVlist().size() == 0)) {
            null_linear.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            null_linear.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.add_Image:
                choiseDialog.showRecordingDialog("选择照片", Arrays.asList("相册", "拍照", "上传视频", "拍摄视频", "取消"));
                break;
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                deletePhoto();
                break;
        }
    }

    /**
     * Toggles edit mode. Entering it shows delete buttons and the count out of 50. Leaving it
     * hides them and, if anything was marked, posts the ids.
     */
    private void deletePhoto() {
        if (edit) {
            edit = false;
            title_right.setText("编辑");
            adapter.setShowDelete(false);
            title_name.setText("个人相册");
            // Ids are joined with a trailing comma that substring removes: ids 12 and 15 give
            // "12,15," and then "12,15".
            StringBuffer id = new StringBuffer();
            for (String item : ids) {
                id.append(item + ",");
            }
            title_name.setText("个人相册");
            StringBuffer vid = new StringBuffer();
            for (String item : vids) {
                vid.append(item + ",");
            }
            if (vids.size() < 1 && ids.size() < 1) {

            } else {
                // mDelParams is reused, so earlier vids and ids are removed first; otherwise a
                // list that is empty this time would resend its old value.
                mDelParams.removeParameter("vids");
                mDelParams.removeParameter("ids");
                if (vids.size() > 0) {
                    Log.i("delete", "vid--" + vid.toString().substring(0, vid.length() - 1));
                    mDelParams.addParameter("vids", vid.toString().substring(0, vid.length() - 1));
                }

                if (ids.size() > 0) {
                    Log.i("delete", "id--" + id.toString().substring(0, id.length() - 1));
                    mDelParams.addParameter("ids", id.toString().substring(0, id.length() - 1));
                }
                Log.i("delete", "deletePhoto");
                x.http().post(mDelParams, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            Log.i("删除后的数据", "onSuccess: " + result);
                            mReturnResult = new Gson().fromJson(result, ReturnResult.class);
                            // The marked ids are cleared only after a non-empty reply.
                            ids.clear();
                            vids.clear();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // Reloads after both success and failure, so the grid shows what the
                        // server holds.
                        postRequest();
                    }
                });
            }

        } else {
            edit = true;
            title_right.setText("完成");
            // The count comes from the URL list sizes, which deleteVideo and deletePhotos shrink
            // as items are marked.
            title_name.setText("相册（" + (imgUrls.size() + videoUrls.size()) + "/" + 50 + "）");
            adapter.setShowDelete(true);
        }

    }

    /**
     * Adapter callback in edit mode. It records the video id for the next delete post and drops
     * its URL, so the title count falls by one.
     */
    @Override
    public void deleteVideo(String id, String url) {
        Log.i("delete", "deleteVideo");
        vids.add(id);
        videoUrls.remove(url);
        title_name.setText("相册（" + (imgUrls.size() + videoUrls.size()) + "/" + 50 + "）");
        adapter.notifyDataSetChanged();
    }

    /**
     * Same bookkeeping as deleteVideo, using ids and imgUrls for images.
     */
    @Override
    public void deletePhotos(String id, String url) {
        Log.i("delete", "deletePhotos");
        ids.add(id);
        imgUrls.remove(url);
        title_name.setText("相册（" + (imgUrls.size() + videoUrls.size()) + "/" + 50 + "）");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
