/*
 * Exercises the app's media screens under Robolectric: picking images and videos from a media
 * store fed with files the test writes, recording video and voice clips, playing a served video
 * through ShadowMediaPlayer, and using the photo dialog, the image pager popup and the camera
 * shutter. Each test builds a real activity or view and drives it with clicks and touches. It
 * moves time either by advancing the main looper's clock or by waiting on the wall clock, then
 * checks toasts, result intents, dialogs and files on storage. mediaStore must run before any
 * activity that queries the store is created, because it registers the rows that activity reads.
 * Constants.imageNums and Constants.playPosition are static, so whatever one test sets stays
 * visible to later tests.
 */
package com.jalvavel.llniu;

import android.app.Activity;
import android.database.MatrixCursor;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvavel.llniu.teacher.ActivityMyCamera;
import com.jalvavel.llniu.teacher.GetVideoActivity;
import com.jalvavel.llniu.teacher.ImgChoiseActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.MediaManager;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;
import com.jalvavel.llniu.video.Constants;
import com.jalvavel.llniu.video.VideoPlayerActivity;
import com.jalvavel.llniu.video.VideoRecoderActivity;
import com.jalvavel.llniu.view.AudioRecorderButton;
import com.jalvavel.llniu.view.ImgsPopupWindow;
import com.jalvavel.llniu.view.PhotoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends StandInTest {

    /** Files on the device's storage, listed by the media store under the given Uri. */
    private static List<String> mediaStore(Uri uri, String... names) throws Exception {
        // The files live under DCIM on the shadow external storage. mkdirs is needed on first use,
        // because RandomAccessFile will not create a missing parent folder.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        for (String name : names) {
            File file = new File(dir, name);
            // Names starting with "big" get 100L << 20 = 104,857,600 bytes, and all others get
            // 1024. The long literal keeps the shift out of int range concerns. setLength sizes
            // each file without writing any content.
            new RandomAccessFile(file, "rw").setLength(name.startsWith("big") ? 100L << 20 : 1024);
            paths.add(file.getAbsolutePath());
            // Each path becomes one DATA row, in the same order as the returned list, so a caller
            // can match list indexes to adapter positions.
            cursor.addRow(new Object[]{file.getAbsolutePath()});
        }
        // The cursor is keyed by its Uri, so image and video queries each see only their own rows.
        // Storage is reported as mounted, so a getExternalStorageState check passes.
        FakeMediaStore.ROWS.put(uri, cursor);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        return paths;
    }

    @Test
    public void pickImages() throws Exception {
        // Four files are listed but the grid is expected to hold three, so d.gif is left out.
        // paths.subList(0, 3) below relies on this order.
        List<String> paths = mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "b.png", "c.jpeg", "d.gif");
        // The limit is 2, so the third image click below must be refused with the limit toast.
        Constants.imageNums = 2;
        ImgChoiseActivity pick = Robolectric.setupActivity(ImgChoiseActivity.class);
        GridView grid = pick.findViewById(R.id.id_grid);
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        // Each getView call builds a fresh cell for position i and clicks its image. Clicks 1 and
        // 2 select, and click 3 exceeds the limit.
        for (int i = 0; i < 3; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_item_image).performClick();
        }
        assertEquals("只能选择2张图片", ShadowToast.getTextOfLatestToast());
        pick.findViewById(R.id.title_right).performClick();
        ArrayList<String> chosen = shadowOf(pick).getResultIntent().getStringArrayListExtra("imgs");
        assertEquals(2, chosen.size());
        // Both chosen paths must come from the three listed images, never the gif.
        assertTrue(paths.subList(0, 3).containsAll(chosen));

        // On a fresh picker with nothing chosen, confirming finishes the screen without setting a
        // result, so getResultIntent stays null.
        ImgChoiseActivity none = Robolectric.setupActivity(ImgChoiseActivity.class);
        none.findViewById(R.id.title_right).performClick();
        assertTrue(none.isFinishing());
        assertNull(shadowOf(none).getResultIntent());
    }

    @Test
    public void pickADeviceVideo() throws Exception {
        List<String> paths = mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "clip.avi", "big.mp4");
        GetVideoActivity pick = Robolectric.setupActivity(GetVideoActivity.class);
        ListView list = pick.findViewById(R.id.video_list);
        // The list follows cursor order: 0 is clip.mp4, 1 is clip.avi and 2 is the 100 MiB
        // big.mp4.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 2, 2);
        pick.findViewById(R.id.title_right).performClick();
        assertEquals("视频大小不能超过100MB", ShadowToast.getTextOfLatestToast());
        // clip.avi passes the size check but is refused for not being MP4, and the picker stays
        // open.
        list.performItemClick(null, 1, 1);
        pick.findViewById(R.id.title_right).performClick();
        assertEquals("请选择上传MP4格式的视频文件", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        // Only the small MP4 is accepted; its path returns in the "video" extra.
        list.performItemClick(null, 0, 0);
        pick.findViewById(R.id.title_right).performClick();
        assertEquals(paths.get(0), shadowOf(pick).getResultIntent().getStringExtra("video"));
    }

    @Test
    public void recordAVideo() {
        VideoRecoderActivity record = Robolectric.setupActivity(VideoRecoderActivity.class);
        TextView start = record.findViewById(R.id.startBtn);
        TextView end = record.findViewById(R.id.endBtn);
        start.performClick();
        // After 18.1 s of looper time the end button is enabled, yet stopping then still counts as
        // too short, so no next-step button appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(18100));
        assertTrue(end.isEnabled());
        end.performClick();
        assertEquals("录制时间太短！", ShadowToast.getTextOfLatestToast());
        assertFalse(record.findViewById(R.id.nextStepBtn).isShown());

        // A 25 s take is long enough. Its next-step click returns the clip path in the "video"
        // extra, and that file must exist.
        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        end.performClick();
        record.findViewById(R.id.nextStepBtn).performClick();
        File video = new File(shadowOf(record).getResultIntent().getStringExtra("video"));
        assertTrue(video.getName().endsWith(".mp4") && video.exists());

        // The names listed before the third take let its file be found as the only new name in the
        // same folder.
        List<String> before = Arrays.asList(video.getParentFile().list());
        VideoRecoderActivity again = Robolectric.setupActivity(VideoRecoderActivity.class);
        again.findViewById(R.id.startBtn).performClick();
        // With no end click, 62 s of looper time ends the recording by itself, which the visible
        // next-step button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertTrue(again.findViewById(R.id.nextStepBtn).isShown());
        // Taking [0] assumes the third take created exactly one new file.
        File second = video.getParentFile().listFiles((d, n) -> !before.contains(n))[0];
        // Backing out of an unconfirmed take deletes that take's file.
        again.onBackPressed();
        assertFalse(second.exists());
    }

    @Test
    public void playAServedVideo() throws Exception {
        String url = "http://media.example/video/sample.mp4";
        // The URL is opened and read only to check that the server serves content. Playback below
        // is simulated and never streams these bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        // ShadowMediaPlayer plays nothing itself. It needs MediaInfo for this exact data source: a
        // 30,000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("videoPath", url)).setup();
        VideoPlayerActivity player = controller.get();
        SurfaceView surface = player.findViewById(R.id.activity_video_surface);
        // The fake holder never creates a surface on its own. Calling every registered callback
        // hands the surface to the activity; after idling, the seek bar max equals the 30,000 ms
        // duration.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar progress = player.findViewById(R.id.activity_video_progress);
        assertEquals(30000, progress.getMax());
        assertFalse(player.findViewById(R.id.activity_video_loading).isShown());

        // After 2 s of play, the first play click pauses and stores the position (at least 2000
        // ms), and the second resumes and resets it to -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        player.findViewById(R.id.activity_video_play).performClick();
        assertTrue(Constants.playPosition >= 2000);
        player.findViewById(R.id.activity_video_play).performClick();
        assertEquals(-1, Constants.playPosition);
        // Stop followed by an idle returns the seek bar to 0.
        player.findViewById(R.id.activity_video_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, progress.getProgress());

        // Simulates a user drag to 12,000 ms. With fromUser set to true, the position is stored
        // and the time label reads 00:12/00:30, which is 12,000 and 30,000 ms as mm:ss.
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 12000, true);
        assertEquals(12000, Constants.playPosition);
        assertEquals("00:12/00:30", ((TextView) player.findViewById(R.id.activity_video_time)).getText().toString());

        player.findViewById(R.id.activity_video_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // The first back press only leaves fullscreen and returns to portrait; the second finishes
        // the activity.
        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // The surface is destroyed before the lifecycle teardown, in the same order a real screen
        // would close.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        controller.pause().stop().destroy();
    }

    private static void touch(AudioRecorderButton button, int action, float y) {
        // Sends one pointer at x 10 and the given y, with down time and event time both now. A y
        // of -300 lies above the button and is used for the slide-up cancel.
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /** Presses the button long enough for a long click, which starts recording as its caller does. */
    private static void pressLong(AudioRecorderButton button) {
        // Idling 300 ms first lets work posted by an earlier touch run before the new press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(button, MotionEvent.ACTION_DOWN, 10);
        // One second of looper time passes the long-press timeout, so the long-click listener
        // calls prepareRecord.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Recording counts as begun only when the latest dialog is showing with the
        // slide-up-to-cancel label.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "手指上滑，取消发送".equals(recorderLabel()));
    }

    private static String recorderLabel() {
        // Returns null when the latest dialog has no recorder label view.
        TextView label = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recorder_label);
        return label == null ? null : label.getText().toString();
    }

    /**
     * Waits on the wall clock instead of advancing the looper, because the voice durations checked
     * below are also measured with currentTimeMillis.
     */
    private static void sleep(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    @Test
    public void recordAVoiceClipAndPlayItBack() {
        Activity host = Robolectric.setupActivity(Activity.class);
        SharedPreferencesUtils.setParam(host, "recored", false);
        // The button is built with null attributes and hosted at 400 by 120, so touches at x 10
        // and y 10 land inside it.
        AudioRecorderButton button = new AudioRecorderButton(host, null);
        host.setContentView(button, new LinearLayout.LayoutParams(400, 120));
        List<Object[]> finished = new ArrayList<>();
        button.setOnAudioFinishRecorderListener(new AudioRecorderButton.OnAudioFinishRecorderListener() {
            public void onStartRecord() {
            }

            public void onFinish(float second, String filePath) {
                finished.add(new Object[]{second, filePath});
            }
        });
        // Returning false leaves the long click unconsumed after recording is prepared.
        button.setOnLongClickListener(v -> {
            button.prepareRecord();
            return false;
        });
        File dir = new File(Utils.DIR_VOICE_CACHE);

        pressLong(button);
        // Releasing right after recording starts shows the too-short label, and after 1.5 s of
        // looper time the dialog is gone.
        touch(button, MotionEvent.ACTION_UP, 10);
        assertEquals("录音时间过短", recorderLabel());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pressLong(button);
        sleep(1300);
        // Sliding to y -300 switches the button to the release-to-cancel text. Releasing there
        // fires no callback and leaves no file.
        touch(button, MotionEvent.ACTION_MOVE, -300);
        assertEquals("松开手指，取消发送", button.getText().toString());
        touch(button, MotionEvent.ACTION_UP, -300);
        assertTrue(finished.isEmpty());
        // An empty folder also shows that the earlier too-short take kept no file.
        assertEquals(0, dir.list().length);

        pressLong(button);
        sleep(1500);
        touch(button, MotionEvent.ACTION_UP, 10);
        assertEquals(1, finished.size());
        // The bounds allow for the time spent inside pressLong on top of the 1.5 s sleep: at least
        // 2.4 s and under 4 s.
        assertTrue((float) finished.get(0)[0] >= 2.4f && (float) finished.get(0)[0] < 4f);
        String clip = (String) finished.get(0)[1];
        assertTrue(clip.startsWith(Utils.DIR_VOICE_CACHE) && new File(clip).exists());

        pressLong(button);
        long held = System.currentTimeMillis();
        // Held without a release, the recording finishes by itself. That happens after more than
        // 55 s of wall time, with a reported length of at least 60 s. The 70 s bound gives it
        // room.
        waitUntil(70000, () -> finished.size() == 2);
        assertTrue(System.currentTimeMillis() - held > 55000);
        assertTrue((float) finished.get(1)[0] >= 60f);

        // The 3000 ms MediaInfo lets playback complete within the 4 s idle, which fires the
        // completion callback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        boolean[] completed = new boolean[1];
        MediaManager.playSound(clip, mp -> completed[0] = true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(completed[0]);
        MediaManager.release();
    }

    @Test
    public void showImagesFullScreenAndChooseFromAList() {
        Activity host = Robolectric.setupActivity(Activity.class);
        int[] chosen = {-1};
        PhotoDialog dialog = new PhotoDialog(host);
        dialog.setOnDialogItemListener(position -> chosen[0] = position);
        // Items are added in list order, so child index 1 is the second label and its click
        // reports position 1.
        dialog.showRecordingDialog("上传头像", Arrays.asList("相册", "拍照", "取消"));
        LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_items);
        assertEquals("拍照", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        assertEquals(1, chosen[0]);
        dialog.dismissDialog();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        List<String> urls = Arrays.asList("http://app.example/img/sample1.png", "http://app.example/img/sample2.png");
        // The popup opens on index 1 of the two URLs.
        ImgsPopupWindow window = new ImgsPopupWindow(host, urls, 1);
        window.showAtLocation(host.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        ViewPager pager = (ViewPager) window.getContentView();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // The idle lets the pager lay out its pages before a page view is clicked, which dismisses
        // the popup.
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(0).performClick();
        assertFalse(window.isShowing());
    }

    @Test
    public void cameraShutterSavesAPhoto() {
        ActivityMyCamera camera = Robolectric.setupActivity(ActivityMyCamera.class);
        SurfaceView preview = camera.findViewById(R.id.camera_photo);
        // The preview surface must be created through the callbacks before the shutter can work.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Photos land in the parent of Utils.DIR_CACHE. Counting its entries before and after the
        // shutter expects exactly one new file.
        File folder = new File(Utils.DIR_CACHE).getParentFile();
        folder.mkdirs();
        int before = folder.list().length;
        camera.findViewById(R.id.camera_btn).performClick();
        assertEquals(before + 1, folder.list().length);
    }
}
