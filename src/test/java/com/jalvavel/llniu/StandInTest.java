/*
 * Holds the helpers that Robolectric tests use to drive screens against StandInServer. The server
 * starts once per test class, and the offered version is reset before each test, ahead of any
 * subclass @Before. waitUntil is where the main looper gets run: actions start HTTP work on other
 * threads whose answers are posted to that looper, so every helper that waits on a screen goes
 * through it. Other helpers answer camera and album intents with copies of a sample picture, fire
 * a pull-to-refresh, sign in, follow started activities, read dialogs and preferences, and pick
 * text-message codes out of the server log.
 */
package com.jalvavel.llniu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvavel.llniu.teacher.LoginActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that run the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /** No update is offered at launch unless a test offers one. */
    @Before
    public void offerTheAppsOwnVersion() {
        // JUnit runs this before the subclasses' @Before methods, so a sign-in there already sees
        // this offer.
        StandInServer.offerVersion("2.5");
    }

    /** Runs the main looper, where xUtils delivers its callbacks, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        waitUntil(15000, condition);
    }

    protected static void waitUntil(long millis, BooleanSupplier condition) {
        // The limit is wall-clock time, not looper time. Each round runs what is due on the main
        // looper, tests the condition, then sleeps 20 ms so the HTTP threads can move on. The
        // condition can run hundreds of times (about 750 in 15 s), so it must tolerate repeats.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so callers need not declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** A picture on the device, for the pickers and the camera to hand over. */
    protected static File imageFile() throws IOException {
        // Each call makes a new temp copy, so every picture handed over has its own path; the
        // sample is found relative to the working directory, which must be the one holding
        // stubs/files.
        File file = File.createTempFile("photo", ".png");
        Files.copy(new File("stubs/files/img/sample1.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Answers the camera that the activity started with a picture at the path it asked for. */
    protected static Intent takePhoto(Activity activity) throws IOException {
        Intent camera = nextIntent(activity);
        // The picture is written to the path the camera intent asked for before the result
        // arrives, so the activity finds the file; the result carries no data intent.
        Files.copy(imageFile().toPath(), new File(FakeMediaStore.path(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return camera;
    }

    /** Answers the album picker that the activity started with the given number of pictures. */
    protected static Intent pickFromAlbum(Activity activity, int pictures) throws IOException {
        Intent album = nextIntent(activity);
        // The activity receives the absolute paths as the "imgs" string list; with pictures = 0
        // that list is empty.
        ArrayList<String> chosen = new ArrayList<>();
        for (int i = 0; i < pictures; i++) {
            chosen.add(imageFile().getAbsolutePath());
        }
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", chosen));
        return album;
    }

    /** Pulls the list down, as a user's refresh gesture would. */
    protected static void pullToRefresh(SwipeRefreshLayout refresh) throws Exception {
        // The listener is a private field, so reflection reads it. getDeclaredField throws if the
        // support library names the field otherwise, and a layout with no listener gives null and
        // a NullPointerException on the call.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        // Set first, so the layout is already in the refreshing state a real pull leaves it in
        // when onRefresh runs.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(refresh)).onRefresh();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in through LoginActivity, as a user would. */
    protected static void signIn(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phoneNum)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        // Finishing is taken as the sign of a successful login; wrong credentials end in the
        // "timed out" failure.
        waitUntil(login::isFinishing);
    }

    /** Waits for the activity to start another one, and starts that one as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = nextIntent(from);
        // The class is checked before the activity is built, and building it with the same intent
        // hands over the extras.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextIntent(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // once and a second call waits for the next one.
        waitUntil(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        return started[0];
    }

    /** The message of the latest DialogWhiteManager dialog, or null when none is showing. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is also null when the latest dialog has no dialog_alert_white_msg view.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView msg = dialog.findViewById(R.id.dialog_alert_white_msg);
        return msg == null ? null : msg.getText().toString();
    }

    protected static void pressDialogOk() {
        // This only works when the latest dialog has the yes button; otherwise findViewById gives
        // null and the click throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_white_yes).performClick();
    }

    protected static String pref(String key) {
        return (String) SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), key, "");
    }

    /** Taps the button that asks for a code, and returns the code the stand-in server logged. */
    protected static String requestCode(View button, String phone) {
        // The log size before the tap marks where the scan starts, so codes logged earlier for the
        // same phone are skipped; among the newer lines, the last match wins.
        int from = StandInServer.log().size();
        // Matches the line Account.sendCode writes: for "SMS to 13800138000: code 042517", group 1
        // is "042517", and the leading zero is kept because the code stays a String.
        Pattern pattern = Pattern.compile("SMS to " + phone + ": code (\\d{6})");
        String[] code = new String[1];
        button.performClick();
        waitUntil(() -> {
            List<String> log = StandInServer.log();
            for (String line : log.subList(from, log.size())) {
                Matcher m = pattern.matcher(line);
                if (m.find()) {
                    code[0] = m.group(1);
                }
            }
            return code[0] != null;
        });
        return code[0];
    }
}
