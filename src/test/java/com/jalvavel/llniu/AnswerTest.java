/*
 * Drives the teacher app's question and answer screens under Robolectric against StandInServer,
 * using the sign-in, wait and intent helpers inherited from StandInTest. Each test builds its
 * activities directly and acts through view clicks, touch events or direct listener calls. It then
 * reads back adapters, toasts, dialogs and started intents. Work that finishes later is awaited
 * with waitUntil rather than asserted at once, and StandInServer.log sizes are compared to prove
 * whether a request went out. Robolectric does not pass results between activities, so a screen
 * opened by a click is built from the captured intent and its result is handed back with
 * receiveResult.
 */
package com.jalvavel.llniu;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvavel.llniu.beans.AnswerInfo;
import com.jalvavel.llniu.beans.AskDetailInfo;
import com.jalvavel.llniu.beans.AskInfo;
import com.jalvavel.llniu.teacher.AnswerDetailActivity;
import com.jalvavel.llniu.teacher.AnswerPersonActivity;
import com.jalvavel.llniu.teacher.ImgChoiseActivity;
import com.jalvavel.llniu.teacher.MainActivity;
import com.jalvavel.llniu.teacher.MyAnswerActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.teacher.ReportActivity;
import com.jalvavel.llniu.teacher.ReportElseActivity;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.AudioRecorderButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnswerTest extends StandInTest {

    /**
     * Runs before every test so that code checking these three permissions under Robolectric finds
     * them granted.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Runs the tasks already queued on the main looper, so posted layout passes and callbacks
     * settle before the next read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the questions list to its last row and stops there, as a user's fling would. */
    private static void scrollToBottom(ListView list) {
        // The list must be laid out before its visible positions mean anything, hence the idle.
        // The listener is then called by hand, first with the current visible window and then with
        // the idle state, because only these calls reach it. The list must have a scroll listener,
        // or this throws NullPointerException, and an empty list selects row -1.
        list.setSelection(list.getCount() - 1);
        idle();
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void questionsTab() throws Exception {
        MainActivity host = Robolectric.setupActivity(MainActivity.class);
        ListView list = host.findViewById(R.id.id_fg_anwser_lv);
        // The first page is 10 rows, newest first, with ask 3012 on top.
        waitUntil(() -> list.getCount() == 10);
        AskInfo newest = (AskInfo) list.getItemAtPosition(0);
        assertEquals("3012", newest.getAsk_id());

        // Reaching the end loads the next page, so 10 rows become 12.
        scrollToBottom(list);
        waitUntil(() -> list.getCount() == 12);
        // Comparing log sizes around a second scroll to the end proves that no further page is
        // requested once all 12 rows are loaded.
        int requests = StandInServer.log().size();
        scrollToBottom(list);
        idle();
        assertEquals(requests, StandInServer.log().size());
        // Pulling down reloads from the first page, so the count falls back from 12 to 10.
        pullToRefresh(host.findViewById(R.id.id_fg_anwser_refresh));
        waitUntil(() -> list.getCount() == 10);
        // getChildAt counts visible children, so the list is put back at the top and laid out to
        // make child 0 the newest question's row.
        list.setSelection(0);
        idle();

        View first = list.getChildAt(0);
        // Registers a 5000 ms duration with no preparation delay for the question's voice source
        // so the shadow player can play it. Tapping starts the animated icon, and idling 6 seconds
        // runs past the 5 s end, which must stop it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newest.getAsk_voice()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        first.findViewById(R.id.id_anwser_yuyin_rl).performClick();
        ImageView voice = first.findViewById(R.id.id_anwser_yuyin);
        assertTrue(voice.getDrawable() instanceof AnimationDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(voice.getDrawable() instanceof AnimationDrawable);

        GridView images = first.findViewById(R.id.id_anwser_grid);
        // getView with a null convertView builds a fresh cell for image 1 of the first row.
        // Tapping it must show a popup window, which is dismissed so it is not left open for the
        // next steps.
        images.getAdapter().getView(1, null, images).findViewById(R.id.item_answer_img).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // Cell 0 of the second row's grid is a video, and its tap must start an activity carrying
        // the video's address in the videoPath extra.
        GridView video = list.getChildAt(1).findViewById(R.id.id_anwser_grid);
        video.getAdapter().getView(0, null, video).findViewById(R.id.item_myself_photo_video).performClick();
        assertEquals("http://media.example/video/sample.mp4", nextIntent(host).getStringExtra("videoPath"));

        // The answer button checks the sign-in state at each tap. Signed out, it toasts a sign-in
        // prompt. With the second account, it toasts that the account is not yet approved. Only
        // with the first account does it open AnswerPersonActivity for teacher 1001.
        first.findViewById(R.id.id_anwser_ans).performClick();
        assertEquals("您尚未登录，请登录后回答", ShadowToast.getTextOfLatestToast());
        signIn("13811111111", "111111");
        first.findViewById(R.id.id_anwser_ans).performClick();
        assertEquals("您还未通过审核，不能回答", ShadowToast.getTextOfLatestToast());
        signIn("13800138000", "123456");
        first.findViewById(R.id.id_anwser_ans).performClick();
        Intent answer = nextIntent(host);
        assertEquals(AnswerPersonActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("1001", answer.getStringExtra("uid"));
    }

    /**
     * Only the id is set and every other field keeps its default, which is all openThread passes
     * on.
     */
    private static AskInfo ask(String askId) {
        AskInfo ask = new AskInfo();
        ask.setAsk_id(askId);
        return ask;
    }

    @Test
    public void questionDetailPutsTheAdoptedAnswerFirstAndReportsTheQuestion() {
        signIn("13800138000", "123456");
        // Question 3010 is opened with answered 0. Its two answers must arrive with teacher 1003
        // ahead of 1001, the order the test name ties to the adopted answer.
        Intent intent = new Intent().putExtra("ask_id", "3010").putExtra("answered", 0);
        AnswerDetailActivity detail = Robolectric.buildActivity(AnswerDetailActivity.class, intent).setup().get();
        ListView answers = detail.findViewById(R.id.id_ad_lv);
        // The adapter is null until the first load sets it, so the wait checks for it before
        // counting rows.
        waitUntil(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 2);
        assertEquals("1003", ((AskDetailInfo) answers.getAdapter().getItem(0)).getT_id());
        assertEquals("1001", ((AskDetailInfo) answers.getAdapter().getItem(1)).getT_id());
        waitUntil(() -> ((TextView) detail.findViewById(R.id.id_ad_question)).getText().toString().equals("二胡换把时音不准怎么办？"));

        // The title's right button opens ReportActivity. Choosing the second reason and submitting
        // finishes that screen at once, while the success toast appears only later, hence the
        // wait.
        detail.findViewById(R.id.title_right).performClick();
        ReportActivity report = next(detail, ReportActivity.class);
        report.findViewById(R.id.anwser_detail_item2).performClick();
        report.findViewById(R.id.title_right).performClick();
        assertTrue(report.isFinishing());
        waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds the thread screen through create, start and resume, with the question as a
     * Serializable under ask and the thread's teacher under uid.
     */
    private static AnswerPersonActivity openThread(String askId, String threadTeacher) {
        Bundle extras = new Bundle();
        extras.putSerializable("ask", ask(askId));
        extras.putString("uid", threadTeacher);
        extras.putString("name", "我");
        return Robolectric.buildActivity(AnswerPersonActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    /**
     * Reads the rows now in the adapter and returns an empty list while no adapter is set, so size
     * checks can be polled from the start.
     */
    private static ArrayList<AnswerInfo> thread(AnswerPersonActivity activity) {
        ListView list = activity.findViewById(R.id.answer_from_me_lv);
        ArrayList<AnswerInfo> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add((AnswerInfo) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static void sendText(AnswerPersonActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.answer_from_me_edit)).setText(text);
        activity.findViewById(R.id.answer_from_me_send).performClick();
    }

    @Test
    public void answerWithTextImagesAndVoiceThenDeleteOne() throws Exception {
        // Registers FakeMediaStore under the media store authority, so the album and camera flows
        // resolve their content calls there.
        FakeMediaStore.install();
        signIn("13800138000", "123456");
        AnswerPersonActivity answer = openThread("3001", "1001");
        View send = answer.findViewById(R.id.answer_from_me_send);
        ((EditText) answer.findViewById(R.id.answer_from_me_edit)).setText("");
        assertFalse(send.isShown());
        sendText(answer, "先放松肩膀，再练手腕。");
        waitUntil(() -> thread(answer).size() == 1);
        // The stored text, passed through Utils.getBase64, must equal what was typed.
        assertEquals("先放松肩膀，再练手腕。", com.jalvavel.llniu.utils.Utils.getBase64(thread(answer).get(0).getElement_text()));

        answer.findViewById(R.id.answer_from_me_add).performClick();
        // The photo dialog's first item leads to ImgChoiseActivity and its second to the camera
        // intent. Each returned picture adds one row, 1 to 2 and then 2 to 3.
        ShadowDialog.getLatestDialog().<android.widget.LinearLayout>findViewById(R.id.dialog_photo_items).getChildAt(0).performClick();
        assertEquals(ImgChoiseActivity.class.getName(), pickFromAlbum(answer, 1).getComponent().getClassName());
        waitUntil(() -> thread(answer).size() == 2);

        answer.findViewById(R.id.answer_from_me_add).performClick();
        ShadowDialog.getLatestDialog().<android.widget.LinearLayout>findViewById(R.id.dialog_photo_items).getChildAt(1).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, takePhoto(answer).getAction());
        waitUntil(() -> thread(answer).size() == 3);
        assertFalse(thread(answer).get(2).getElement_images().isEmpty());

        // With the recored preference false, the choose button switches the input to the
        // AudioRecorderButton, which must then be visible.
        SharedPreferencesUtils.setParam(answer, "recored", false);
        answer.findViewById(R.id.answer_from_me_choise).performClick();
        AudioRecorderButton recorder = answer.findViewById(R.id.answer_from_me_recorder);
        assertTrue(recorder.isShown());
        // Holds the button with a down event, then 1 s of looper time for the recorder dialog to
        // show, then 1.5 s of wall-clock time before the up event. The voice row this sends must
        // report a length of at least 2 and a voice URL with the expected prefix.
        long now = SystemClock.uptimeMillis();
        recorder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recorder_label) != null);
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > end);
        recorder.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        waitUntil(() -> thread(answer).size() == 4);
        AnswerInfo voice = thread(answer).get(3);
        assertTrue(voice.getElement_voice().startsWith("http://app.example/"));
        assertTrue(Integer.parseInt(voice.getElement_voice_length()) >= 2);

        ListView list = answer.findViewById(R.id.answer_from_me_lv);
        // The long-click listener is called directly for row 0 with a null view. Here the
        // dialog_alert_white_no button deletes that text row, leaving 3 rows with the first image
        // row on top.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_white_no).performClick();
        waitUntil(() -> thread(answer).size() == 3);
        assertTrue(thread(answer).get(0).getElement_images().length() > 0);
        // The new text lands as row 3, after the voice row, and must carry its own element id
        // rather than the voice row's.
        sendText(answer, "再试一次。");
        waitUntil(() -> thread(answer).size() == 4);
        assertNotEquals(voice.getElement_id(), thread(answer).get(3).getElement_id());
    }

    @Test
    public void reportAnotherElementWithOtherReason() {
        signIn("13800138000", "123456");
        AnswerPersonActivity answer = openThread("3010", "1001");
        // Thread 3010 starts with two rows, the second from the user. Long-pressing that row and
        // pressing the same dialog button opens ReportActivity instead of deleting it.
        waitUntil(() -> thread(answer).size() == 2);
        assertEquals("user", thread(answer).get(1).getElement_body_type());
        ListView list = answer.findViewById(R.id.answer_from_me_lv);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_white_no).performClick();
        ReportActivity report = next(answer, ReportActivity.class);
        // The fifth reason asks for free text through ReportElseActivity, which is built from the
        // captured intent. Its result code and intent are handed back to the report screen with
        // receiveResult.
        report.findViewById(R.id.anwser_detail_item5).performClick();
        Intent reason = nextIntent(report);
        ReportElseActivity other = Robolectric.buildActivity(ReportElseActivity.class, reason).setup().get();
        ((EditText) other.findViewById(R.id.activity_detail_report_else_edit)).setText("回复与问题无关");
        other.findViewById(R.id.title_right).performClick();
        shadowOf(report).receiveResult(reason, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening the thread loads it again from StandInServer, where the user row now carries
        // report state 1.
        AnswerPersonActivity again = openThread("3010", "1001");
        waitUntil(() -> thread(again).size() == 2 && "1".equals(thread(again).get(1).getReport_state()));
    }

    @Test
    public void myAnswersListTheAnsweredQuestions() {
        signIn("13800138000", "123456");
        // Answering question 3002 must put it among the questions MyAnswerActivity lists.
        AnswerPersonActivity answer = openThread("3002", "1001");
        sendText(answer, "先练习弱声，再慢慢提高音量。");
        waitUntil(() -> thread(answer).size() == 1);

        MyAnswerActivity mine = Robolectric.setupActivity(MyAnswerActivity.class);
        ListView list = mine.findViewById(R.id.my_answer_lv);
        waitUntil(() -> list.getCount() >= 2);
        // Keeps the last row whose id is 3002. row stays -1 if none matches, which fails the
        // assertion.
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("3002".equals(((AskInfo) list.getItemAtPosition(i)).getAsk_id())) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // Clicking a freshly built row view fires the click listener set on it. The started intent
        // must open that question's thread with some teacher id.
        list.getAdapter().getView(row, null, list).performClick();
        Intent open = nextIntent(mine);
        assertEquals(AnswerPersonActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3002", ((AskInfo) open.getSerializableExtra("ask")).getAsk_id());
        assertNotNull(open.getStringExtra("uid"));
    }
}
