/*
 * Drives the teacher app's main tabs, push messages, sign-in prompts and update check under
 * Robolectric against StandInServer. Tests start MainActivity, act through tab clicks, broadcasts
 * or touch events, and read back shown views, dialogs, started intents and services. An activity
 * opened by a click is built from the captured intent, and its result is fed back with
 * receiveResult. Server traffic is checked through StandInServer.log, either by its size or by the
 * paths logged since a given size. Push messages are simulated by broadcasting the receiver's
 * arrival action with a hand-built JSON payload.
 */
package com.jalvavel.llniu;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.jalvavel.llniu.teacher.ActivityMessageDetail;
import com.jalvavel.llniu.teacher.AnswerDetailActivity;
import com.jalvavel.llniu.teacher.AnswerPersonActivity;
import com.jalvavel.llniu.teacher.ArtisticAchievementActivity;
import com.jalvavel.llniu.teacher.CurseManagmentActivity;
import com.jalvavel.llniu.teacher.IWantToEvaluateActivity;
import com.jalvavel.llniu.teacher.LoginActivity;
import com.jalvavel.llniu.teacher.MainActivity;
import com.jalvavel.llniu.teacher.MyAnswerActivity;
import com.jalvavel.llniu.teacher.MyRatingActivity;
import com.jalvavel.llniu.teacher.MySelfActivity;
import com.jalvavel.llniu.teacher.PersonalExperienceActivity;
import com.jalvavel.llniu.teacher.PersonalPhotoAlbumActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.teacher.SettingActivity;
import com.jalvavel.llniu.teacher.StudentEvaActivity;
import com.jalvavel.llniu.teacher.TeachingResultsActivity;
import com.jalvavel.llniu.utils.AppUpdateService;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends StandInTest {

    @Test
    public void startsOnItsTabsAndSignsInFromTheMineTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The answer tab shows either its pull-to-refresh list or its empty default view. The
        // message tab, with no messages yet, shows its default view.
        assertTrue(main.findViewById(R.id.id_fg_anwser_refresh).isShown() || main.findViewById(R.id.fragment_answer_default).isShown());
        main.findViewById(R.id.main_tab_message).performClick();
        assertTrue(main.findViewById(R.id.fragment_message_default).isShown());

        // Signed out, the mine tab raises exactly one dialog asking to sign in, and pressing OK
        // starts LoginActivity.
        main.findViewById(R.id.main_tab_mine).performClick();
        waitUntil(() -> "您还没有登录，请先登录".equals(dialogMessage()));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        pressDialogOk();
        Intent login = nextIntent(main);
        // The login screen is built from the captured intent and filled in by hand. Its result
        // code is then delivered to MainActivity, which shows the profile with the name, a masked
        // phone number and the rank.
        LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) signIn.findViewById(R.id.login_phoneNum)).setText("13800138000");
        ((EditText) signIn.findViewById(R.id.login_password)).setText("123456");
        signIn.findViewById(R.id.login_btn_login).performClick();
        waitUntil(signIn::isFinishing);
        shadowOf(main).receiveResult(login, shadowOf(signIn).getResultCode(), null);
        waitUntil(() -> "王老师".equals(text(main, R.id.fragment_myself_name)));
        assertEquals("手机:138****8000", text(main, R.id.fragment_myself_phoneNum));
        assertEquals("高级教师", text(main, R.id.fragment_myself_rate));

        // Overwriting app_session_key makes the next visit to the mine tab, reached by leaving and
        // returning, prompt that the sign-in has expired and lead back to LoginActivity.
        SharedPreferencesUtils.setParam(main, "app_session_key", "expired");
        main.findViewById(R.id.main_tab_answer).performClick();
        main.findViewById(R.id.main_tab_mine).performClick();
        waitUntil(() -> "登录已过期，请重新登录".equals(dialogMessage()));
        pressDialogOk();
        assertEquals(LoginActivity.class.getName(), nextIntent(main).getComponent().getClassName());
    }

    @Test
    public void eachRowOfTheMineTabOpensItsScreen() {
        signIn("13800138000", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_tab_mine).performClick();
        waitUntil(() -> "王老师".equals(text(main, R.id.fragment_myself_name)));
        // rows and screens are parallel arrays, so tapping rows[i] must start screens[i]. Each
        // started intent is read once per row, so every row is checked against its own screen.
        int[] rows = {R.id.fragment_myself_re_lesson, R.id.fragment_myself_re_myEva, R.id.fragment_myself_re_StuEva,
                R.id.fragment_myself_re_myAnswer, R.id.fragment_myself_re_personal_exper, R.id.fragment_myself_re_art_ach,
                R.id.fragment_myself_re_teach_ach, R.id.fragment_myself_re_personal_photo, R.id.fragment_myself_re_setting};
        Class<?>[] screens = {CurseManagmentActivity.class, MyRatingActivity.class, StudentEvaActivity.class,
                MyAnswerActivity.class, PersonalExperienceActivity.class, ArtisticAchievementActivity.class,
                TeachingResultsActivity.class, PersonalPhotoAlbumActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextIntent(main).getComponent().getClassName());
        }

        // Returning from MySelfActivity by its back button must make MainActivity fetch the
        // teacher info again, which is found among the requests logged after the result.
        main.findViewById(R.id.fragment_myself_re_teacher).performClick();
        Intent profile = nextIntent(main);
        MySelfActivity me = Robolectric.buildActivity(MySelfActivity.class, profile).setup().get();
        me.findViewById(R.id.title_left).performClick();
        int requests = StandInServer.log().size();
        shadowOf(main).receiveResult(profile, shadowOf(me).getResultCode(), null);
        waitForRequest(requests, "/TeacherAPP25/TeacherInfo/index");
    }

    /** Waits until the stand-in server has answered the path since its log had the given size. */
    private static void waitForRequest(int since, String path) {
        // Only log lines added from index since onward are searched, by path prefix. since must
        // not exceed the log's current size, or subList throws.
        waitUntil(() -> StandInServer.log().subList(since, StandInServer.log().size()).stream()
                .anyMatch(line -> line.startsWith(path)));
    }

    private static void push(String title, String type, long time, String content, String opt) {
        // The payload is joined by string concatenation without escaping, so the arguments must
        // hold no quotes or backslashes. opt is placed raw as the body of the opt object, and an
        // empty opt gives {}.
        String json = "{\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"push_time\":" + time
                + ",\"msg_type\":\"" + type + "\",\"opt\":{" + opt + "}}";
        // The broadcast is limited to the app's own package and carries the title, plus the JSON
        // as custom content.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TITLE, title)
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, json));
    }

    /** Taps the message at the row and returns the screen it opens. */
    private static Intent open(MainActivity main, ListView list, int row) {
        // getChildAt indexes visible children, so row must be on screen, and the same number
        // serves as position and item id.
        list.performItemClick(list.getChildAt(row), row, row);
        return nextIntent(main);
    }

    @Test
    public void pushesAreListedOpenedAndDeleted() {
        signIn("13800138000", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_tab_message).performClick();
        // Six pushes are sent, one per message type, with falling push times. The list shows the
        // last one sent first, so row 0 is the system message and row 5 the evaluation request.
        push("课程通知", "docomment", 1765000006, "请评价小红的钢琴课", "\"record_id\":\"703\"");
        push("课程通知", "comment", 1765000005, "小明评价了你的课程", "");
        push("课程通知", "course", 1765000004, "小刚预约了乐理课", "");
        push("问答通知", "ask", 1765000003, "小明向你提问", "\"ask_id\":\"3001\"");
        push("问答通知", "zhuiwen", 1765000002, "小红对你的回答进行了追问", "\"ask_id\":\"3010\",\"is_me\":1");
        push("系统通知", "msg", 1765000001, "您的资料已通过审核", "");
        ListView list = main.findViewById(R.id.fragment_message_list);
        waitUntil(() -> list.getCount() == 6);
        // All six are unread, so the badge reads 6.
        assertEquals("6", text(main, R.id.main_msg_num));
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("系统通知", ((TextView) newest.findViewById(R.id.item_message_title)).getText().toString());
        assertTrue(newest.findViewById(R.id.item_message_new).getVisibility() == View.VISIBLE);

        // Opening row 0 passes its content to ActivityMessageDetail and marks the row read, so the
        // badge falls to 5 and the row's new marker is gone.
        Intent detail = open(main, list, 0);
        assertEquals(ActivityMessageDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("您的资料已通过审核", detail.getStringExtra("content"));
        waitUntil(() -> "5".equals(text(main, R.id.main_msg_num)));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_message_new).getVisibility());
        // Rows 1 to 5 each open the screen for their type. The follow-up question carries ask 3010
        // and the asker's name, and the evaluation request carries record_id 703.
        Intent thread = open(main, list, 1);
        assertEquals(AnswerPersonActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("3010", thread.getExtras().getString("ask_id"));
        assertEquals("小红", thread.getStringExtra("name"));
        assertEquals(AnswerDetailActivity.class.getName(), open(main, list, 2).getComponent().getClassName());
        assertEquals(CurseManagmentActivity.class.getName(), open(main, list, 3).getComponent().getClassName());
        assertEquals(StudentEvaActivity.class.getName(), open(main, list, 4).getComponent().getClassName());
        Intent evaluate = open(main, list, 5);
        assertEquals(IWantToEvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("703", evaluate.getStringExtra("record_id"));
        // Result code 289 from the evaluation screen removes its message at once, so 6 rows become
        // 5.
        shadowOf(main).receiveResult(evaluate, 289, null);
        assertEquals(5, list.getCount());
        // A new unread push brings back the badge. A leftward swipe across row 0, from x 300 to x
        // 100 at its vertical middle, exposes the row's second child, whose first child deletes
        // the row. That was the only unread message, so the badge hides.
        push("系统通知", "msg", 1765000007, "新学期课程已开放", "");
        waitUntil(() -> list.getCount() == 6 && main.findViewById(R.id.main_msg_num).isShown());
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, y, 0));
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        assertEquals(5, list.getCount());
        waitUntil(() -> !main.findViewById(R.id.main_msg_num).isShown());

        // Clearing the cache in SettingActivity and switching tabs away and back must leave the
        // message tab showing its empty default view.
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.setting_cache).performClick();
        main.findViewById(R.id.main_tab_answer).performClick();
        main.findViewById(R.id.main_tab_message).performClick();
        assertTrue(main.findViewById(R.id.fragment_message_default).isShown());
    }

    @Test
    public void tappingANotificationOpensTheMessagesTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        // A notification click finishes every open activity and restarts MainActivity. The
        // restarted one opens on the message tab, so the answer tab's list is not in its view
        // tree.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing() && setting.isFinishing());
        Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, reopened).setup().get();
        assertTrue(again.findViewById(R.id.fragment_message_list).isShown() || again.findViewById(R.id.fragment_message_default).isShown());
        assertNull(again.findViewById(R.id.id_fg_anwser_lv));
    }

    @Test
    public void theBoundChannelReachesTheServerWithTheNextSignIn() {
        Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Launching MainActivity stores a non-empty channelId preference, and the last logged
        // doLogin request must carry it as channelID. lastLogin stays empty if no login was
        // logged, which fails the check.
        String channel = pref("channelId");
        assertFalse(channel.isEmpty());
        signIn("13800138000", "123456");
        List<String> log = StandInServer.log();
        String lastLogin = "";
        for (String line : log) {
            if (line.startsWith("/TeacherAPP25/Login/doLogin")) {
                lastLogin = line;
            }
        }
        assertTrue(lastLogin.contains("channelID=" + channel));
    }

    @Test
    public void aNewerVersionIsOfferedAtLaunchAndDownloaded() throws Exception {
        // Counting requests first lets waitForRequest see only this launch's version check. After
        // 500 ms of real time no dialog may appear, since no newer version is offered yet.
        int requests = StandInServer.log().size();
        Robolectric.setupActivity(MainActivity.class);
        waitForRequest(requests, "/TeacherAPP25/Version/index");
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(dialogMessage());

        // Once StandInServer offers 2.6, a new launch asks whether to update, and OK starts
        // AppUpdateService. Robolectric only records that start, so the service is created and
        // started by hand with flags 0 and start id 1.
        StandInServer.offerVersion("2.6");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> "发现新版本2.6，是否更新？".equals(dialogMessage()));
        pressDialogOk();
        Intent update = shadowOf(main).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildService(AppUpdateService.class, update).create().startCommand(0, 1);
        // The download lands in Utils.DIR_CACHE under a name ending in the version and must match
        // teacher-2.6.apk in the project's files byte for byte. Notification 0 then reads that the
        // download finished and can be installed.
        File apk = new File(Utils.DIR_CACHE, "乐乐牛2.6.apk");
        waitUntil(apk::exists);
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/download/teacher-2.6.apk").toPath()), Files.readAllBytes(apk.toPath()));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("下载完成，点击安装", shadowOf(notifications).getNotification(0).extras.getString("android.text"));
    }
}
