/*
 * Drives the teacher's rating, evaluation and course screens under Robolectric and checks what
 * they show against the records StandInServer serves. Every test starts signed in through the
 * @Before method, and two tests sign in again as another teacher partway through. The private
 * helpers open a filter popup and tap one of its rows, start RatedDetailActivity from extras, read
 * the rows a detail tab holds, and open the photo dialog of the evaluation screen. The screens
 * load over HTTP and answer on the main looper, so every check of loaded data goes through
 * waitUntil instead of asserting right after an action.
 */
package com.jalvavel.llniu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvavel.llniu.beans.RatedDetailInfo;
import com.jalvavel.llniu.teacher.CurseDetailActivity;
import com.jalvavel.llniu.teacher.CurseManagmentActivity;
import com.jalvavel.llniu.teacher.IWantToEvaluateActivity;
import com.jalvavel.llniu.teacher.MyRatingActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.teacher.RatedDetailActivity;
import com.jalvavel.llniu.teacher.StudentEvaActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RatingTest extends StandInTest {

    @Before
    public void signInAsTheTeacher() {
        // The camera permission is granted up front so any runtime check the screens make for it
        // passes, and the camera intent that takePhoto waits for can start without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // signIn waits for LoginActivity to finish, so a refused login stops every test here with
        // a timeout.
        signIn("13800138000", "123456");
    }

    /** Opens a filter of the bar and picks a row of its list. */
    private static void choose(Activity activity, int filter, int position) {
        // A one-element array carries the popup out of the lambda, because locals a lambda
        // captures must be effectively final.
        PopupWindow[] popup = new PopupWindow[1];
        // The tap is repeated on every round of waitUntil until a showing popup turns up, so a
        // filter that does not open on the first tap still gets opened.
        waitUntil(() -> {
            activity.findViewById(filter).performClick();
            popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup[0] != null && popup[0].isShowing();
        });
        // The rows live in the popup's own content view, not in the activity's layout, so they are
        // looked up there.
        ListView list = popup[0].getContentView().findViewById(R.id.id_popup_curse_list);
        // performItemClick passes a null view and reuses the position as the id, so this only
        // works while the filter's listener reads the position alone; rows count from 0.
        list.performItemClick(null, position, position);
    }

    @Test
    public void courseRatingsAndTheirFilters() {
        MyRatingActivity rating = Robolectric.setupActivity(MyRatingActivity.class);
        ListView list = rating.findViewById(R.id.myself_rated_list);
        // Expected counts in order: 2 rows on load, 4 after row 0 of the rated filter, 3 after its
        // row 2, 2 after row 2 of the course filter, and 1 after row 2 of the student filter.
        waitUntil(() -> list.getCount() == 2);
        choose(rating, R.id.myself_rated_allrated_rl, 0);
        waitUntil(() -> list.getCount() == 4);
        choose(rating, R.id.myself_rated_allrated_rl, 2);
        waitUntil(() -> list.getCount() == 3);
        choose(rating, R.id.myself_rated_allcourse_rl, 2);
        waitUntil(() -> list.getCount() == 2);
        choose(rating, R.id.myself_rated_allstudent_rl, 2);
        waitUntil(() -> list.getCount() == 1);
        // The student filter's label takes the name of the row picked.
        assertEquals("小红", ((TextView) rating.findViewById(R.id.myself_rated_allstudent)).getText().toString());

        // Tapping the one remaining row must start RatedDetailActivity with that row's student id
        // and course as extras.
        list.performItemClick(null, 0, 0);
        Intent detail = nextIntent(rating);
        assertEquals(RatedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2002", detail.getStringExtra("u_id"));
        assertEquals("乐理", detail.getStringExtra("course_name"));
    }

    /**
     * Builds the detail screen straight from the extras the rating list would pass; setup() runs
     * create through resume, so the screen starts loading its lessons.
     */
    private static RatedDetailActivity ratedDetail(String uId, String course) {
        Intent intent = new Intent().putExtra("u_id", uId).putExtra("course_name", course).putExtra("name", "");
        return Robolectric.buildActivity(RatedDetailActivity.class, intent).setup().get();
    }

    /** The lessons a tab of the rating detail lists. */
    private static List<RatedDetailInfo> tab(RatedDetailActivity detail, int index) {
        List<RatedDetailInfo> rows = new ArrayList<>();
        // Fragments are taken by index, so 0 and 1 match the two tabs only while the screen adds
        // them in tab order, and each must already have its view or getView() is null.
        Fragment fragment = detail.getSupportFragmentManager().getFragments().get(index);
        ListView list = fragment.getView().findViewById(R.id.fragment_rated_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Items come from the adapter, so loaded data can be read without the list having laid
            // out any rows.
            rows.add((RatedDetailInfo) list.getItemAtPosition(i));
        }
        return rows;
    }

    @Test
    public void ratingDetailSplitsLessonsIntoTwoTabs() throws Exception {
        RatedDetailActivity detail = ratedDetail("2001", "钢琴");
        // For student 2001 in this course, each tab holds one lesson: record 701 in tab 0 and 702
        // in tab 1.
        waitUntil(() -> tab(detail, 0).size() == 1 && tab(detail, 1).size() == 1);
        assertEquals("701", tab(detail, 0).get(0).getRecord_id());
        assertEquals("702", tab(detail, 1).get(0).getRecord_id());

        ViewPager pager = detail.findViewById(R.id.activity_my_rated_detail_pager);
        LinearLayout tabs = detail.findViewById(R.id.activity_my_rated_detail_tabs);
        // A tap on header 1 moves the pager, and moving the pager back by code recolours header 0,
        // so the highlight follows the pager and not only the taps.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.parseColor("#1799ee"), ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        pager.setCurrentItem(0);
        assertEquals(Color.parseColor("#1799ee"), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        SwipeRefreshLayout refresh = detail.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.fragment_rated_refresh);
        // The log size is noted before the pull, so any later growth can only come from the
        // refresh.
        int requests = standin.StandInServer.log().size();
        pullToRefresh(refresh);
        // idleFor advances the main looper's clock by two seconds and runs what the screen
        // scheduled in that span; afterwards the spinner must be off, while the new request may
        // still be in flight, which the next wait covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(!refresh.isRefreshing());
        waitUntil(() -> standin.StandInServer.log().size() > requests);

        ListView evaluated = detail.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.fragment_rated_list);
        // The row view is asked of the adapter instead of taken from the list's children, which
        // need not be laid out here.
        View row = evaluated.getAdapter().getView(0, null, evaluated);
        GridView photos = row.findViewById(R.id.item_rated_detail_grid_t);
        // Row 0 of tab 1 carries two teacher photos, and tapping the second must open a popup
        // window.
        assertEquals(2, photos.getCount());
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.item_answer_img).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * The last grid cell is the one that adds pictures, so with n pictures it sits at position n
     * (6 pictures: 7 cells, add at 6). Its dialog rows are picked by index: in the test below, row
     * 0 is followed by pickFromAlbum and row 1 by takePhoto.
     */
    private static void addPhotos(IWantToEvaluateActivity evaluate, int item) {
        GridView grid = evaluate.findViewById(R.id.eva_gridview);
        int add = grid.getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        ShadowDialog.getLatestDialog().<LinearLayout>findViewById(R.id.dialog_photo_items).getChildAt(item).performClick();
    }

    @Test
    public void writeAnEvaluationWithPhotos() throws Exception {
        // Installed before the screen starts, because takePhoto turns the camera's output URI into
        // a file path through FakeMediaStore.path.
        FakeMediaStore.install();
        signIn("13822223333", "333333");
        IWantToEvaluateActivity evaluate = Robolectric.buildActivity(IWantToEvaluateActivity.class,
                new Intent().putExtra("record_id", "730")).setup().get();
        // Waiting for eva_visibility to show stands for the record having loaded before the
        // student name is read.
        waitUntil(() -> evaluate.findViewById(R.id.eva_visibility).isShown());
        assertEquals("小明", ((TextView) evaluate.findViewById(R.id.eva_studentName)).getText().toString());
        GridView grid = evaluate.findViewById(R.id.eva_gridview);

        // Grid cells, counting the add cell: 1 at first, 7 after six album pictures, 8 after one
        // camera photo, which is 7 pictures.
        addPhotos(evaluate, 0);
        pickFromAlbum(evaluate, 6);
        waitUntil(() -> grid.getCount() == 7);
        addPhotos(evaluate, 1);
        takePhoto(evaluate);
        waitUntil(() -> grid.getCount() == 8);

        View submit = evaluate.findViewById(R.id.title_right);
        submit.performClick();
        // Seven pictures are refused with the six-picture toast while the text is still empty, so
        // the picture check comes before the text check.
        assertEquals("评价图片不能超过6张", ShadowToast.getTextOfLatestToast());
        // The select button on the first picture removes it, leaving 6 pictures plus the add cell.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_myself_photo_img_select).performClick();
        assertEquals(7, grid.getCount());
        submit.performClick();
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        EditText text = evaluate.findViewById(R.id.eva_ratedEdit);
        // new char[301] is all '\0', so the replace yields 301 copies of one character, one over
        // the 300-character limit the toast names.
        text.setText(new String(new char[301]).replace('\0', '好'));
        submit.performClick();
        assertEquals("评价字数不能超过300字", ShadowToast.getTextOfLatestToast());
        text.setText("节奏感很好，左手还要多练。");
        submit.performClick();
        waitUntil(evaluate::isFinishing);
        // A valid evaluation finishes the screen with result code 289 and a success toast.
        assertEquals(289, shadowOf(evaluate).getResultCode());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // The new evaluation must show on the detail of student 2001 for course 声乐: only in tab 1,
        // with its images field holding six ';'-separated entries, the six pictures left after the
        // removal.
        RatedDetailActivity detail = ratedDetail("2001", "声乐");
        waitUntil(() -> tab(detail, 1).size() == 1);
        assertEquals(0, tab(detail, 0).size());
        assertEquals(6, tab(detail, 1).get(0).getTeacher_evaluate_images().split(";").length);
    }

    @Test
    public void studentEvaluationsPageAndRefresh() throws Exception {
        StudentEvaActivity students = Robolectric.setupActivity(StudentEvaActivity.class);
        ListView list = students.findViewById(R.id.student_eva_list);
        waitUntil(() -> list.getCount() == 10);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // These two calls imitate a scroll that shows the last of 10 rows (first visible 9, 1
        // visible, 10 in all) and then comes to rest; the screen must then load 3 more rows, 13 in
        // all.
        scroll.onScroll(list, 9, 1, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> list.getCount() == 13);
        // The refresh drops the extra page and loads the first 10 rows again.
        pullToRefresh(students.findViewById(R.id.student_eva_refresh));
        waitUntil(() -> list.getCount() == 10);
        assertTrue(list.isShown());

        // This teacher has no student evaluations, so a fresh screen must show student_eva_default
        // instead.
        signIn("13822223333", "333333");
        StudentEvaActivity none = Robolectric.setupActivity(StudentEvaActivity.class);
        waitUntil(() -> none.findViewById(R.id.student_eva_default).isShown());
    }

    /**
     * Expected lessons on a day: 1 on a weekday and 2 on Saturday or Sunday; for a Saturday, 1 + 1
     * + 0 = 2.
     */
    private static int lessons(Calendar day) {
        int dow = day.get(Calendar.DAY_OF_WEEK);
        return 1 + (dow == Calendar.SATURDAY ? 1 : 0) + (dow == Calendar.SUNDAY ? 1 : 0);
    }

    @Test
    public void courseManagementCountsAndFilters() {
        CurseManagmentActivity courses = Robolectric.setupActivity(CurseManagmentActivity.class);
        ListView list = courses.findViewById(R.id.myself_course_management_list);
        waitUntil(() -> list.getCount() == 4);
        // Today and tomorrow come from the device clock, so the expected counts follow the weekday
        // the test runs on; today_allclass shows the same count as "/n个".
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        int today = lessons(Calendar.getInstance());
        assertEquals(String.valueOf(today), ((TextView) courses.findViewById(R.id.myself_course_management_today_class)).getText().toString());
        assertEquals("/" + today + "个", ((TextView) courses.findViewById(R.id.myself_course_management_today_allclass)).getText().toString());
        assertEquals(String.valueOf(lessons(tomorrow)), ((TextView) courses.findViewById(R.id.myself_course_management_tomorrow_class)).getText().toString());

        // Trace: row 2 of the class filter leaves 2 rows, row 6 of the time filter leaves none and
        // shows no_message, and row 0 of the class filter brings the list back with 2 rows.
        choose(courses, R.id.myself_course_management_class_rl, 2);
        waitUntil(() -> list.getCount() == 2);
        choose(courses, R.id.myself_course_management_time_rl, 6);
        waitUntil(() -> courses.findViewById(R.id.no_message).isShown());
        choose(courses, R.id.myself_course_management_class_rl, 0);
        waitUntil(() -> list.isShown() && list.getCount() == 2);

        // Row 1 must open CurseDetailActivity for student 2002 and course 钢琴.
        list.performItemClick(null, 1, 1);
        Intent detail = nextIntent(courses);
        assertEquals(CurseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2002", detail.getStringExtra("u_id"));
        assertEquals("钢琴", detail.getStringExtra("course_name"));
    }

    @Test
    public void courseDetailShowsTheCourseStudentSlotsAndLessons() {
        Intent intent = new Intent().putExtra("u_id", "2001").putExtra("course_name", "钢琴").putExtra("name", "小明");
        CurseDetailActivity detail = Robolectric.buildActivity(CurseDetailActivity.class, intent).setup().get();
        // Once the scroll view shows, the hours must read 2 of 40, with the student's phone
        // number, 7 time slots and 2 lesson records.
        waitUntil(() -> detail.findViewById(R.id.curse_detail_scroll).isShown());
        assertEquals("已上课时：2/40", ((TextView) detail.findViewById(R.id.curse_detail_class_hour)).getText().toString());
        assertEquals("13900001111", ((TextView) detail.findViewById(R.id.curse_detail_student_tel)).getText().toString());
        assertEquals(7, ((ListView) detail.findViewById(R.id.curse_detail_class_time)).getCount());
        assertEquals(2, ((ListView) detail.findViewById(R.id.curse_detail_class_record)).getCount());
    }
}
