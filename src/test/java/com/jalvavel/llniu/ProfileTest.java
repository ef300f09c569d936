/*
 * Walks a teacher through the profile screens, signing in first as an account whose data fits each
 * test: an unapproved one, an approved one, and one with a nearly full album. Screens opened by a
 * click are not started by Robolectric. The tests build them from the recorded next intent and
 * pass results back with receiveResult, so each step mirrors a real round trip. Server work is
 * asynchronous, so most checks wait for a text, a count or a finishing flag. Several editors are
 * checked against an expired session by swapping "app_session_key" for "expired" and then
 * restoring the saved token. The three portfolio lists share one scenario: add, reject overlong
 * text, edit and swipe to delete.
 */
package com.jalvavel.llniu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.jalvavel.llniu.beans.ArtisticAchievementBean;
import com.jalvavel.llniu.beans.OpenCurseInfo;
import com.jalvavel.llniu.beans.PersonalExperienceBean;
import com.jalvavel.llniu.beans.TeachingResultsBean;
import com.jalvavel.llniu.teacher.ArtisticAchievementActivity;
import com.jalvavel.llniu.teacher.ArtisticAchievementAddActivity;
import com.jalvavel.llniu.teacher.CityLocaleActivity;
import com.jalvavel.llniu.teacher.MySelfActivity;
import com.jalvavel.llniu.teacher.Myself_NameActivity;
import com.jalvavel.llniu.teacher.Myself_SexActivity;
import com.jalvavel.llniu.teacher.OpenCurseActivity;
import com.jalvavel.llniu.teacher.PersonalExperienceActivity;
import com.jalvavel.llniu.teacher.PersonalExperienceAddActivity;
import com.jalvavel.llniu.teacher.PersonalPhotoAlbumActivity;
import com.jalvavel.llniu.teacher.ProvinceLocaleActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.teacher.TeachingCharacteristicsActivity;
import com.jalvavel.llniu.teacher.TeachingResultsActivity;
import com.jalvavel.llniu.teacher.TeachingResultsAddActivity;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends StandInTest {

    @Before
    public void grant() {
        // Granting the camera permission before each test lets the camera choice proceed without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Comes back to the profile, as after an editor closes, until it shows the expected text. */
    private static void backUntil(ActivityController<MySelfActivity> profile, int id, String expected) {
        // Pauses and resumes the profile, as when an editor closes over it, until the field shows
        // the expected text.
        waitUntil(() -> {
            if (expected.equals(text(profile.get(), id))) {
                return true;
            }
            profile.pause().resume();
            return false;
        });
    }

    /** Sets the year of the picker dialog the profile shows and confirms it. */
    private static void pickYear(int year) {
        // setValue does not notify a NumberPicker's change listener, so the year is set directly
        // and only the positive button applies it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_year)).setValue(year);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Turns a picker to the value as a user's scroll does, telling its listener. */
    private static void scroll(NumberPicker picker, int value) {
        // The old value is read first so the listener gets the old-to-new change, as a real scroll
        // would report.
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void profileFieldsAreEditedWhileNotYetApproved() {
        signIn("13811111111", "111111");
        ActivityController<MySelfActivity> profile = Robolectric.buildActivity(MySelfActivity.class).setup();
        MySelfActivity me = profile.get();
        waitUntil(() -> "李老师".equals(text(me, R.id.myself_personalinfo_txt_name)));
        assertEquals("男", text(me, R.id.myself_personalinfo_txt_sex));
        // The 11-digit phone is shown with its middle four digits masked: 13811111111 becomes
        // 138****1111.
        assertEquals("138****1111", text(me, R.id.myself_personalinfo_txt_bindIphone));

        me.findViewById(R.id.myself_lin_name).performClick();
        Myself_NameActivity name = next(me, Myself_NameActivity.class);
        ((EditText) name.findViewById(R.id.myself_edi_name)).setText("李明");
        String token = pref("app_session_key");
        // With an expired session, saving shows the re-login dialog and the editor stays open.
        SharedPreferencesUtils.setParam(name, "app_session_key", "expired");
        name.findViewById(R.id.title_right).performClick();
        waitUntil(() -> "登录已过期，请重新登录".equals(dialogMessage()));
        assertFalse(name.isFinishing());
        SharedPreferencesUtils.setParam(name, "app_session_key", token);
        name.findViewById(R.id.title_right).performClick();
        // With the token restored, saving does not finish at once; the editor closes only after
        // the server replies.
        assertFalse(name.isFinishing());
        waitUntil(name::isFinishing);
        backUntil(profile, R.id.myself_personalinfo_txt_name, "李明");

        me.findViewById(R.id.myself_lin_sex).performClick();
        Myself_SexActivity sex = next(me, Myself_SexActivity.class);
        sex.findViewById(R.id.myself_sex_woman).performClick();
        assertFalse(sex.isFinishing());
        waitUntil(sex::isFinishing);
        backUntil(profile, R.id.myself_personalinfo_txt_sex, "女");

        me.findViewById(R.id.myself_lin_birthday).performClick();
        AlertDialog birthday = ShadowAlertDialog.getLatestAlertDialog();
        // Day 31 is set before the month changes to 2, so the month change must clamp the day. In
        // 1991, a non-leap year, 31 becomes 28, giving 1991-02-28.
        scroll(birthday.findViewById(R.id.numberPicker_day), 31);
        scroll(birthday.findViewById(R.id.numberPicker_month), 2);
        pickYear(1991);
        waitUntil(() -> "1991-02-28".equals(text(me, R.id.myself_personalinfo_txt_birthday)));
        me.findViewById(R.id.myself_teachYear).performClick();
        pickYear(2012);
        waitUntil(() -> "2012年".equals(text(me, R.id.myself_personalinfo_txt_schage)));

        // An approved account refuses both name and birthday edits with the same toast.
        signIn("13800138000", "123456");
        MySelfActivity approved = Robolectric.setupActivity(MySelfActivity.class);
        waitUntil(() -> "王老师".equals(text(approved, R.id.myself_personalinfo_txt_name)));
        approved.findViewById(R.id.myself_lin_name).performClick();
        assertEquals("已审核，不能修改", ShadowToast.getTextOfLatestToast());
        approved.findViewById(R.id.myself_lin_birthday).performClick();
        assertEquals("已审核，不能修改", ShadowToast.getTextOfLatestToast());
    }

    private static void choosePhoto(Activity activity, int item) {
        // The photo row opens the option dialog. Item 0 is the album and item 1 is the camera.
        activity.findViewById(R.id.myself_lin_face).performClick();
        ShadowDialog.getLatestDialog().<LinearLayout>findViewById(R.id.dialog_photo_items).getChildAt(item).performClick();
    }

    @Test
    public void profilePhotoFromTheAlbumAndTheCamera() throws Exception {
        // The fake media store must be installed before the album picker reads it.
        FakeMediaStore.install();
        signIn("13800138000", "123456");
        MySelfActivity me = Robolectric.setupActivity(MySelfActivity.class);
        choosePhoto(me, 0);
        pickFromAlbum(me, 1);
        // A successful upload stores the server path, which starts with upload/head/, under
        // "head_image".
        waitUntil(() -> pref("head_image").startsWith("upload/head/"));
        String first = pref("head_image");

        choosePhoto(me, 1);
        takePhoto(me);
        // The camera path must replace that stored path with a different upload.
        waitUntil(() -> !pref("head_image").equals(first));
        assertTrue(pref("head_image").startsWith("upload/head/"));
    }

    @Test
    public void addressIsChosenByProvinceThenCity() {
        signIn("13811111111", "111111");
        ActivityController<MySelfActivity> profile = Robolectric.buildActivity(MySelfActivity.class).setup();
        MySelfActivity me = profile.get();
        waitUntil(() -> text(me, R.id.myself_personalinfo_txt_address).length() > 0);
        me.findViewById(R.id.myself_lin_address).performClick();
        ProvinceLocaleActivity provinces = next(me, ProvinceLocaleActivity.class);
        ListView list = provinces.findViewById(R.id.address_city);
        waitUntil(() -> list.getCount() == 3);
        // Picking province 2 starts the city screen, which is built from that recorded intent.
        list.performItemClick(null, 2, 2);
        Intent cityIntent = nextIntent(provinces);
        CityLocaleActivity cities = Robolectric.buildActivity(CityLocaleActivity.class, cityIntent).setup().get();
        ListView cityList = cities.findViewById(R.id.address_city);
        waitUntil(() -> cityList.getCount() == 2);
        cityList.performItemClick(null, 1, 1);
        assertTrue(cities.isFinishing());
        // The cities' result code alone is passed back, with no data intent, and that is enough
        // for the province screen to finish.
        shadowOf(provinces).receiveResult(cityIntent, shadowOf(cities).getResultCode(), null);
        assertTrue(provinces.isFinishing());
        backUntil(profile, R.id.myself_personalinfo_txt_address, "广东省深圳市");
    }

    private static ArrayList<String> chosenTags(TeachingCharacteristicsActivity activity) {
        GridView grid = activity.findViewById(R.id.teach_charac_gv);
        ArrayList<String> tags = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView tag = (TextView) grid.getChildAt(i);
            // A tag counts as chosen when its current background is a GradientDrawable filled with
            // 0xFF1799EE. Only children already laid out are checked.
            if (((GradientDrawable) tag.getBackground().getCurrent()).getColor().getDefaultColor() == 0xFF1799EE) {
                tags.add(tag.getText().toString());
            }
        }
        return tags;
    }

    @Test
    public void teachingCharacteristicsAreToggledAndSaved() {
        signIn("13800138000", "123456");
        TeachingCharacteristicsActivity tags = Robolectric.setupActivity(TeachingCharacteristicsActivity.class);
        GridView grid = tags.findViewById(R.id.teach_charac_gv);
        waitUntil(() -> grid.getCount() == 6);
        // The test expects tag 0 to start chosen for this account. One click clears it, and saving
        // with nothing chosen shows the no-selection dialog.
        grid.performItemClick(null, 0, 0);
        tags.findViewById(R.id.title_right).performClick();
        assertEquals("你未做任何选择", dialogMessage());
        pressDialogOk();
        // Tags 1 and 3 are selected and saved. A fresh screen must show exactly those two, in grid
        // order.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 3, 3);
        tags.findViewById(R.id.title_right).performClick();
        waitUntil(tags::isFinishing);

        TeachingCharacteristicsActivity again = Robolectric.setupActivity(TeachingCharacteristicsActivity.class);
        waitUntil(() -> ((GridView) again.findViewById(R.id.teach_charac_gv)).getCount() == 6);
        assertEquals("[幽默风趣, 因材施教]", chosenTags(again).toString());
    }

    @Test
    public void coursesOfferedAreTickedAndSaved() {
        signIn("13800138000", "123456");
        OpenCurseActivity courses = Robolectric.setupActivity(OpenCurseActivity.class);
        ListView list = courses.findViewById(R.id.open_curse_list);
        waitUntil(() -> list.getCount() == 6);
        // Course 0 starts ticked. Clicking toggles it off and ticks course 2, so row 0 hides its
        // selected marker.
        assertEquals(1, ((OpenCurseInfo.ClistBean) list.getItemAtPosition(0)).getHas());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_open_curse_selected).getVisibility());
        courses.findViewById(R.id.title_right).performClick();
        waitUntil(courses::isFinishing);

        OpenCurseActivity again = Robolectric.setupActivity(OpenCurseActivity.class);
        ListView reopened = again.findViewById(R.id.open_curse_list);
        waitUntil(() -> reopened.getCount() == 6);
        // After reopening, only course 2 must carry has = 1.
        for (int i = 0; i < 6; i++) {
            assertEquals(i == 2 ? 1 : 0, ((OpenCurseInfo.ClistBean) reopened.getItemAtPosition(i)).getHas());
        }
    }

    /** Swipes a row of the list to the left and taps the "删除" its menu shows. */
    private static void swipeDelete(SwipeMenuListView list, int position) {
        // getChildAt counts from the first visible row, so the position is made relative to it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A 240 px leftward drag (x 300 to 60) within 150 ms opens the row's swipe menu.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 60, y, 0));
        // The row's second child is the menu, and the menu's first child is the delete button.
        View menu = ((ViewGroup) row).getChildAt(1);
        assertTrue(menu.isShown());
        TextView delete = (TextView) ((ViewGroup) menu).getChildAt(0);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
    }

    /** Picks a year and month in the dialog that a time field opens. */
    private static void pickMonth(Activity activity, int field, int year, int month) {
        activity.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_year)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_month)).setValue(month);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * One portfolio list: add an entry (its time picked and over 100 characters refused), edit
     * it, then swipe it away; the list reloads from the server each time.
     */
    private <L extends Activity, A extends Activity> void portfolio(Class<L> listClass, Class<A> addClass, int listId,
            int[] timeIds, int textId, Function<Object, String> content) {
        signIn("13800138000", "123456");
        L screen = Robolectric.setupActivity(listClass);
        SwipeMenuListView list = screen.findViewById(listId);
        // Each list starts with one existing entry from the server.
        waitUntil(() -> list.getCount() == 1);

        screen.findViewById(R.id.title_right).performClick();
        Intent addIntent = nextIntent(screen);
        A add = Robolectric.buildActivity(addClass, addIntent).setup().get();
        // Time field i gets year 2018 + i and month 9, so a start and end pair becomes 2018-09 and
        // 2019-09. The field shows a zero-padded month.
        for (int i = 0; i < timeIds.length; i++) {
            pickMonth(add, timeIds[i], 2018 + i, 9);
        }
        assertEquals("2018-09", text(add, timeIds[0]));
        EditText edit = add.findViewById(textId);
        // new char[101] is full of NUL characters, so replacing them builds 101 copies of one
        // character, one over the 100 limit.
        edit.setText(new String(new char[101]).replace('\0', '练'));
        add.findViewById(R.id.title_right).performClick();
        assertEquals("字数不能超过100字", ShadowToast.getTextOfLatestToast());
        String token = pref("app_session_key");
        // Here the expired session is reported as a toast rather than a dialog, and the add screen
        // stays open.
        SharedPreferencesUtils.setParam(add, "app_session_key", "expired");
        edit.setText("带学生参加市级比赛");
        add.findViewById(R.id.title_right).performClick();
        waitUntil(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        SharedPreferencesUtils.setParam(add, "app_session_key", token);
        add.findViewById(R.id.title_right).performClick();
        waitUntil(add::isFinishing);
        // The result returns to the list, which reloads to two entries, with the new one at
        // position 1.
        shadowOf(screen).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitUntil(() -> list.getCount() == 2);
        assertEquals("带学生参加市级比赛", content.apply(list.getItemAtPosition(1)));

        list.performItemClick(null, 1, 1);
        Intent editIntent = nextIntent(screen);
        // Tapping the new row opens the same add screen with "key" 2 for editing.
        assertEquals(2, editIntent.getIntExtra("key", 0));
        A modify = Robolectric.buildActivity(addClass, editIntent).setup().get();
        pickMonth(modify, timeIds[0], 2019, 3);
        assertTrue(modify.findViewById(R.id.title_right).isEnabled());
        ((EditText) modify.findViewById(textId)).setText("带学生参加省级比赛");
        modify.findViewById(R.id.title_right).performClick();
        waitUntil(modify::isFinishing);
        shadowOf(screen).receiveResult(editIntent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        // The edited text must appear after the reload, while the count stays at 2.
        waitUntil(() -> list.getCount() == 2 && "带学生参加省级比赛".equals(content.apply(list.getItemAtPosition(1))));

        shadowOf(android.os.Looper.getMainLooper()).idle();
        swipeDelete(list, 1);
        // The row leaves the list at once; the success toast arrives later, and a fresh screen
        // confirms the server now holds one entry.
        assertEquals(1, list.getCount());
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        L reopened = Robolectric.setupActivity(listClass);
        SwipeMenuListView again = reopened.findViewById(listId);
        waitUntil(() -> again.getCount() == 1);
    }

    @Test
    public void artisticAchievements() {
        portfolio(ArtisticAchievementActivity.class, ArtisticAchievementAddActivity.class, R.id.artstic_listView,
                new int[]{R.id.artstic_time}, R.id.artstic_edt_message, row -> ((ArtisticAchievementBean) row).getSuccesse_content());
    }

    @Test
    public void teachingResults() {
        portfolio(TeachingResultsActivity.class, TeachingResultsAddActivity.class, R.id.teach_results_listView,
                new int[]{R.id.teaching_results_time}, R.id.teaching_results_edt_message, row -> ((TeachingResultsBean) row).getResult_content());
    }

    @Test
    public void personalExperience() {
        portfolio(PersonalExperienceActivity.class, PersonalExperienceAddActivity.class, R.id.experience_listView,
                new int[]{R.id.expersence_edt_start, R.id.expersence_edt_end}, R.id.expersence_edt_message,
                row -> ((PersonalExperienceBean) row).getHistory_content());
    }

    private static void addToAlbum(PersonalPhotoAlbumActivity album, int item) {
        GridView grid = album.findViewById(R.id.myself_photo_grid);
        // The last cell is the add tile. Dialog items are 0 album, 1 camera, 2 device video and 3
        // recorder.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        ShadowDialog.getLatestDialog().<LinearLayout>findViewById(R.id.dialog_photo_items).getChildAt(item).performClick();
    }

    @Test
    public void photoAlbum() throws Exception {
        FakeMediaStore.install();
        signIn("13811111111", "111111");
        PersonalPhotoAlbumActivity empty = Robolectric.setupActivity(PersonalPhotoAlbumActivity.class);
        // An empty album shows only the add image, and after one upload the grid appears.
        waitUntil(() -> empty.findViewById(R.id.add_Image).isShown());
        empty.findViewById(R.id.add_Image).performClick();
        ShadowDialog.getLatestDialog().<LinearLayout>findViewById(R.id.dialog_photo_items).getChildAt(0).performClick();
        pickFromAlbum(empty, 1);
        waitUntil(() -> empty.findViewById(R.id.myself_photo_grid).isShown());

        signIn("13822223333", "333333");
        PersonalPhotoAlbumActivity album = Robolectric.setupActivity(PersonalPhotoAlbumActivity.class);
        GridView grid = album.findViewById(R.id.myself_photo_grid);
        // A count of 47 is 46 items plus the add tile.
        waitUntil(() -> grid.getCount() == 47);
        // Cell 0 has view type 1. Clicking it opens the video player, while cell 1 opens the image
        // popup.
        assertEquals(1, grid.getAdapter().getItemViewType(0));
        grid.performItemClick(null, 1, 1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        grid.performItemClick(null, 0, 0);
        assertEquals("http://app.example/video/sample.mp4", nextIntent(album).getStringExtra("videoPath"));

        addToAlbum(album, 0);
        pickFromAlbum(album, 1);
        waitUntil(() -> grid.getCount() == 48);
        addToAlbum(album, 1);
        takePhoto(album);
        waitUntil(() -> grid.getCount() == 49);
        // A 2048-byte temp MP4 serves as the returned clip for both video paths.
        File clip = File.createTempFile("clip", ".mp4");
        new RandomAccessFile(clip, "rw").setLength(2048);
        addToAlbum(album, 2);
        shadowOf(album).receiveResult(nextIntent(album), Activity.RESULT_OK, new Intent().putExtra("video", clip.getAbsolutePath()));
        waitUntil(() -> grid.getCount() == 50);
        addToAlbum(album, 3);
        Intent recorder = nextIntent(album);
        assertEquals("com.jalvavel.llniu.video.VideoRecoderActivity", recorder.getComponent().getClassName());
        shadowOf(album).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("video", clip.getAbsolutePath()));
        waitUntil(() -> grid.getCount() == 51);
        // Each add raises the count by one up to 51, which is 50 items plus the tile. Cell 1 is
        // now a video as well.
        assertEquals(1, grid.getAdapter().getItemViewType(1));

        addToAlbum(album, 0);
        pickFromAlbum(album, 2);
        // With 50 items, one more album upload is refused with the 50-item limit toast.
        waitUntil(() -> "照片和视频最多只能上传50个".equals(ShadowToast.getTextOfLatestToast()));

        // The title button switches to select mode, which shows the count out of 50.
        album.findViewById(R.id.title_right).performClick();
        assertEquals("相册（50/50）", text(album, R.id.title_name));
        // Selecting cell 5 drops the count to 49/50, and confirming removes it, leaving 50 cells
        // while the screen stays open.
        grid.getAdapter().getView(5, null, grid).findViewById(R.id.item_myself_photo_img_select).performClick();
        assertEquals("相册（49/50）", text(album, R.id.title_name));
        album.findViewById(R.id.title_right).performClick();
        waitUntil(() -> grid.getCount() == 50);
        assertFalse(album.isFinishing());
    }
}
