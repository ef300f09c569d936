/*
 * Shared helpers for the teacher app: Base64 text, a password digest, storing the login profile,
 * network state, phone-number grouping, dialogs, file paths, timestamp formatting and video
 * thumbnails. Server timestamps are in seconds, so every date helper multiplies by 1000. The only
 * shared mutable state is the static isRun flag that phoneNum uses.
 */
package com.jalvavel.llniu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.TeachersInfo;
import com.jalvavel.llniu.view.DialogWhiteManager;

import org.xutils.x;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Utils {

    /**
     * Base folder under the external storage root; the cache, voice and photo paths all sit
     * beneath it.
     */
    private static final String DIR_APP = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "llniu";
    //下载目录
    public static final String DIR_CACHE = DIR_APP + File.separator + "cache";
    //录音目录，以"/"结尾
    public static final String DIR_VOICE_CACHE = DIR_APP + File.separator + "voice" + File.separator;

    /**
     * Set before phoneNum rewrites the text, and cleared by the next call that gets past the count
     * check.
     */
    private static boolean isRun = false;

    public static String Base64Encode(String str) {
        // NO_WRAP keeps the result on one line; the text is read as UTF-8.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * 本机保存的密码只存单向摘要（PBKDF2，以手机号为盐），不能还原成密码
     */
    public static String passwordDigest(String phone, String password) {
        try {
            // 10000 iterations give a 256-bit key, which is 32 bytes and encodes to a 44-character
            // string; String.valueOf turns a null phone into the salt "null".
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), String.valueOf(phone).getBytes(StandardCharsets.UTF_8), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Thrown only if the platform lacks the algorithm, so callers get an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解码，空串或null返回""
     */
    public static String Base64Decode(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        // Base64.DEFAULT accepts line breaks; malformed input throws IllegalArgumentException,
        // which getBase64 catches.
        return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * 服务器返回的文字为Base64，不是Base64时原样显示
     */
    public static String getBase64(String str) {
        try {
            return Base64Decode(str);
        } catch (IllegalArgumentException e) {
            // Only text that fails to decode is returned as it is.
            return str;
        }
    }

    /**
     * 保存登录后的教师信息
     */
    public static void saveTeachers(Context context, TeachersInfo teachersInfo) {
        TeachersInfo.MsgBean msg = teachersInfo.getMsg();
        // The token under "app_session_key" and the id under "t_id" are read back by later
        // requests and screens; each value is stored with the type its getter returns.
        SharedPreferencesUtils.setParam(context, "app_session_key", msg.getApp_session_key());
        SharedPreferencesUtils.setParam(context, "t_id", msg.getT_id());
        SharedPreferencesUtils.setParam(context, "teacher_phone", msg.getTeacher_phone());
        SharedPreferencesUtils.setParam(context, "teacher_name", msg.getTeacher_name());
        SharedPreferencesUtils.setParam(context, "teacher_sex", msg.getTeacher_sex());
        SharedPreferencesUtils.setParam(context, "teacher_state", msg.getTeacher_state());
        SharedPreferencesUtils.setParam(context, "head_image", msg.getHead_image());
        SharedPreferencesUtils.setParam(context, "teacher_province", msg.getTeacher_province());
        SharedPreferencesUtils.setParam(context, "teacher_city", msg.getTeacher_city());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service or no active network counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * 手机号按 3-4-4 分组插入空格，isRun 跳过 setText 引起的回调
     */
    public static void phoneNum(CharSequence s, int start, int before, int count, EditText editText) {
        // Only single-character inserts reformat; deletions and pastes leave the text as typed.
        if (count != 1) {
            return;
        }
        if (isRun) {
            isRun = false;
            return;
        }
        isRun = true;
        String inputStr = "";
        // Example: "13812345678" becomes "138 1234 5678" and "1381" becomes "138 1"; three digits
        // or fewer get no space.
        String newStr = s.toString().replace(" ", "");
        int index = 0;
        if (3 < newStr.length()) {
            inputStr += newStr.substring(index, 3) + " ";
            index += 3;
        }
        while (index + 4 < newStr.length()) {
            inputStr += newStr.substring(index, index + 4) + " ";
            index += 4;
        }
        inputStr += newStr.substring(index);
        editText.setText(inputStr);
        editText.setSelection(inputStr.length());
    }

    public static void sureDialog(Context context, String msg, String title) {
        DialogWhiteManager dialog = new DialogWhiteManager(context);
        dialog.setOneButton("确定");
        // showLoadingDialog takes the title first, so the two arguments swap places here.
        dialog.showLoadingDialog(title, msg);
    }

    /**
     * 拍照保存的路径
     */
    public static String getImgPath() {
        File dir = new File(DIR_APP);
        dir.mkdirs();
        // The millisecond timestamp keeps photo names apart; mkdirs does nothing when the folder
        // already exists.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * 时间戳（秒）转日期
     */
    public static String getDatas(long time) {
        // Formats in the device time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000));
    }

    /**
     * 时间戳（秒）转时刻
     */
    public static String formatDatas(long time) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time * 1000));
    }

    /**
     * 相对时间，参数均为秒
     */
    public static String translateDate(long time, long now) {
        // Example: 7200 seconds apart gives "2小时前"; from 30 days (2,592,000 s) on, the plain date
        // is shown.
        long seconds = now - time;
        if (seconds < 60) {
            return "刚刚";
        } else if (seconds < 3600) {
            return seconds / 60 + "分钟前";
        } else if (seconds < 86400) {
            return seconds / 3600 + "小时前";
        } else if (seconds < 86400 * 30) {
            return seconds / 86400 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time * 1000));
    }

    /**
     * 在后台取视频的首帧，缩成屏幕宽度的 1/n 后显示
     */
    public static void showVideoBitmap(final ImageView imageView, final String path, final int n) {
        imageView.setTag(path);
        x.task().run(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap bitmap = null;
                try {
                    // Paths starting with "http" go through the overload that takes request
                    // headers, here an empty map; other paths are read as local files.
                    if (path.startsWith("http")) {
                        retriever.setDataSource(path, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(path);
                    }
                    bitmap = retriever.getFrameAtTime();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // release sits in finally so the retriever is freed even when reading fails.
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Nothing is shown when no frame could be read.
                if (bitmap == null) {
                    return;
                }
                // n must not be zero; the size is at least 1 px, and extractThumbnail crops the
                // centre to a size × size square.
                int size = Math.max(1, BaseActivity.mWidth / n);
                final Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, size, size);
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        // The tag check drops the frame if the view was reused for another path in
                        // the meantime.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(thumb);
                        }
                    }
                });
            }
        });
    }
}
