/*
 * Handles callbacks from the Baidu push SDK receiver. onBind stores the binding result in shared
 * preferences. An arriving notification's custom JSON is parsed into a MessageBean, saved as an
 * unread MessageInfo through the xUtils DbManager, and announced with a "start_refresh_message"
 * broadcast. A click on a notification closes all activities and restarts MainActivity marked with
 * an isPush extra. The unbind, tag and plain-message callbacks only log or do nothing.
 */
package com.jalvavel.llniu.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;
import com.jalvavel.llniu.MyAppliction;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.MessageBean;
import com.jalvavel.llniu.beans.MessageInfo;
import com.jalvavel.llniu.teacher.MainActivity;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class PushService extends PushMessageReceiver {

    private DbManager mDbManager;

    @Override
    public void onBind(Context context, int errorCode, String appId,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appId + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.e(TAG, responseString);
        // All binding values are stored even when errorCode is nonzero; only 0 means the bind
        // succeeded.
        SharedPreferencesUtils.setParam(context,"errorCode",errorCode);
        SharedPreferencesUtils.setParam(context,"appid",appId);
        SharedPreferencesUtils.setParam(context,"userId",userId);
        SharedPreferencesUtils.setParam(context,"channelId",channelId);
        SharedPreferencesUtils.setParam(context,"requestId",requestId);
        if (errorCode == 0) {
            // 绑定成功
            Log.e(TAG, "绑定成功");
        }

    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Log.i("onMessage", "s->" + message);
        Log.i("onMessage", "s1->" + customContentString);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        Log.i("onNotificationClicked", "click-s->" + title);
        Log.i("onNotificationClicked", "click-s1->" + description);
        Log.i("onNotificationClicked", "click-s2->" + customContentString);
        // Finishing every open activity first means the push opens one fresh MainActivity instead
        // of stacking on old screens. FLAG_ACTIVITY_NEW_TASK is required because the start comes
        // from a non-activity context.
        BaseActivity.finishAll();
        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isPush", "isPush");
        context.getApplicationContext().startActivity(intent);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        Log.i("onNotificationArrived", "s->" + title);
        Log.i("onNotificationArrived", "s1->" + description);
        Log.i("onNotificationArrived", "s2->" + customContentString);
        saveMessage(context, customContentString);
    }
    /**
     * If Gson returns null, for example for null JSON, nothing is saved, but the refresh broadcast
     * is still sent.
     */
    private void saveMessage(Context context, String json) {
        Log.i("saveMessage", "click-s->" + json);
        MessageBean messageBean = new Gson().fromJson(json,MessageBean.class);
        MessageInfo info = new MessageInfo();
        if(messageBean!=null) {
            try {
                Log.i("saveMessage", "save");
                // The database handle is fetched on each save from the application's DaoConfig.
                mDbManager = x.getDb(MyAppliction.getDaoConfig());
                // "n" marks the stored message as not yet read.
                info.setIsRead("n");
                info.setMsgContent(messageBean.getContent());
                info.setMsgTime("" + messageBean.getPush_time());
                info.setMsgTitle(messageBean.getTitle());
                info.setMsgType(messageBean.getMsg_type());
                // The message is tagged with whatever t_id is stored in preferences, or the
                // default when none is stored.
                info.setTeacherId("" + SharedPreferencesUtils.getParam(context, "t_id", ""));
                // Optional fields are copied only when present. An is_me of 0 is treated as
                // absent, so msgOpt stays unset in that case.
                if(messageBean.getOpt()!=null) {
                    if(messageBean.getOpt().getAsk_id()!=null) info.setAskId("" + messageBean.getOpt().getAsk_id());
                    if(messageBean.getOpt().getIs_me()!=0) info.setMsgOpt("" + messageBean.getOpt().getIs_me());
                    if(messageBean.getOpt().getCourse_name()!=null) info.setCourseName(messageBean.getOpt().getCourse_name());
                    if(messageBean.getOpt().getRecord_id()!=null) info.setRecordId(messageBean.getOpt().getRecord_id());
                    if(messageBean.getOpt().getU_id()!=null) info.setUserId(messageBean.getOpt().getU_id());

                }
                // A DbException is printed and swallowed, so the refresh broadcast below still
                // fires.
                mDbManager.save(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // The broadcast goes out on every path, whether or not a row was saved. Receivers of this
        // action are expected to reload their message lists.
        Intent  intent=new  Intent();
        intent.putExtra("refresh",0);
        intent.setAction("start_refresh_message");
        context.sendBroadcast(intent);
    }

}
