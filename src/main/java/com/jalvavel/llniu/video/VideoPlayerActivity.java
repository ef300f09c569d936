/*
 * Plays the video named by the "videoPath" extra on a SurfaceView with MediaPlayer. A player is
 * built when the surface is created and prepared asynchronously. Only in onPrepared are the
 * controls wired, playback started and a background thread launched that copies the position into
 * the SeekBar while seekBarAutoFlag stays true. Surface destruction clears that flag, then stops
 * and releases the player under the activity's lock, the lock that stopVideo and the refresh loop
 * also take. Paused positions pass through the static Constants.playPosition, which pausing,
 * resuming, seeking and saved instance state all read and reset to -1.
 */
package com.jalvavel.llniu.video;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.teacher.R;
import com.jalvavel.llniu.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Lives from surfaceCreated to surfaceDestroyed, which releases it and sets it to null;
     * stopVideo, startAndPause, onPause, onResume and the refresh loop check for null before using
     * it.
     */
    private MediaPlayer mVideoPlayer;

    private RelativeLayout mVideoParent;
    private LinearLayout mVideoBottom;
    private SeekBar mVideoProgress;
    private ImageView mVideoStop;
    private ImageView mVideoFullScreen;
    private CheckedTextView mVideoStartAndPause;
    private TextView mVideoTime;
    /**
     * Total duration formatted by getShowTime in onPrepared; the time label shows it after the
     * slash, as in 01:05/02:05.
     */
    private String mVideoAllTime;
    private SurfaceView mVideoSurface;
    private SurfaceHolder mVideoHolder;
    private ProgressBar mVideoLoading;
    private String mVideoPath;

    /**
     * 控制进度条随视频换新的标志
     **/
    private volatile boolean seekBarAutoFlag;

    /**
     * True after the full-screen button has requested landscape; it gates the tap-to-toggle of the
     * bottom bar, makes Back return to portrait, and survives recreation through the saved state.
     */
    private boolean isFullScreen;

    /**
     * requestWindowFeature has to run before setContentView, since Android rejects window features
     * once content has been set.
     */
    @Override
    protected void setContentLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video);
        //设置为不是竖屏显示
        isPortrait = false;
    }

    /**
     * mVideoPath stays null when the intent carries no extras.
     */
    @Override
    protected void doLogicBeforeInitView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mVideoPath = bundle.getString("videoPath");
        }
    }

    @Override
    protected void initView() {
        mVideoParent = (RelativeLayout) findViewById(R.id.activity_video_parent);
        mVideoBottom = (LinearLayout) findViewById(R.id.activity_video_bottom);
        mVideoSurface = (SurfaceView) findViewById(R.id.activity_video_surface);
        mVideoLoading = (ProgressBar) findViewById(R.id.activity_video_loading);
        mVideoProgress = (SeekBar) findViewById(R.id.activity_video_progress);
        mVideoStop = (ImageView) findViewById(R.id.activity_video_stop);
        mVideoFullScreen = (ImageView) findViewById(R.id.activity_video_fullscreen);
        mVideoStartAndPause = (CheckedTextView) findViewById(R.id.activity_video_play);
        mVideoTime = (TextView) findViewById(R.id.activity_video_time);

        // Playback is not started here: the callback's surfaceCreated builds the player, so the
        // surface exists by the time onPrepared attaches it as the display.
        mVideoHolder = mVideoSurface.getHolder();
        mVideoHolder.addCallback(mVideoCallback);

        if (Utils.isNetworkAvailable(this)) {
            mVideoSurface.setVisibility(View.VISIBLE);
            mVideoLoading.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void doLogicAfterInitView() {

    }

    /**
     * Ties the player's life to the surface. After the activity comes back from the background the
     * surface is created again, so a fresh player is prepared and onPrepared seeks to the position
     * onPause saved.
     */
    private SurfaceHolder.Callback mVideoCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("surface", "surfaceCreated");
            playVideo();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("surface", "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("surface", "surfaceDestroyed");
            try {
                synchronized (VideoPlayerActivity.this) {
                    if (mVideoPlayer != null) {
                        // Cleared first so the refresh thread leaves its loop rather than poll a
                        // released player.
                        seekBarAutoFlag = false;
                        if (mVideoPlayer.isPlaying()) {
                            mVideoPlayer.stop();
                        }
                        mVideoPlayer.release();
                        // Nulling lets onPause, onResume, stopVideo and the refresh loop skip the
                        // released player.
                        mVideoPlayer = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Every listener is this activity. prepareAsync returns at once; the rest of startup happens
     * in onPrepared, or in onError if loading fails. Only an IOException from setDataSource is
     * caught here and shown as a toast.
     */
    private void playVideo() {
        mVideoPlayer = new MediaPlayer();
        mVideoPlayer.reset();
        mVideoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mVideoPlayer.setOnBufferingUpdateListener(this);

        mVideoPlayer.setOnCompletionListener(this);
        mVideoPlayer.setOnErrorListener(this);
        mVideoPlayer.setOnInfoListener(this);
        mVideoPlayer.setOnPreparedListener(this);
        mVideoPlayer.setOnSeekCompleteListener(this);
        mVideoPlayer.setOnVideoSizeChangedListener(this);

        try {
            mVideoPlayer.setDataSource(mVideoPath);
            mVideoPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "加载视频错误！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs once per prepared player. The SeekBar max is set to the duration in milliseconds, so
     * progress values, seeks and getShowTime all share that unit. Click listeners are attached
     * only here, so the controls stay inert until the video is ready.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mVideoLoading.setVisibility(View.GONE);

        // A saved position of 0 is accepted here; it is consumed and reset to -1 so it applies
        // once. After recreation it holds the value onRestoreInstanceState put back.
        if (Constants.playPosition >= 0) {
            mVideoPlayer.seekTo(Constants.playPosition);
            Constants.playPosition = -1;
        }

        seekBarAutoFlag = true;
        mVideoProgress.setMax(mVideoPlayer.getDuration());
        mVideoAllTime = getShowTime(mVideoPlayer.getDuration());
        mVideoProgress.setOnSeekBarChangeListener(userSeekListener);
        mVideoStop.setOnClickListener(this);
        mVideoFullScreen.setOnClickListener(this);
        mVideoStartAndPause.setOnClickListener(this);
        mVideoSurface.setOnClickListener(this);

        mVideoPlayer.start();
        mVideoPlayer.setDisplay(mVideoHolder);
        showVerticalVideo();
        // A new refresh thread starts for each prepared player and runs until surfaceDestroyed
        // clears seekBarAutoFlag, which was set to true above.
        new Thread(refreshProgress).start();

        mVideoPlayer.setScreenOnWhilePlaying(true);
        mVideoHolder.setKeepScreenOn(true);
    }

    /**
     * Handles clicks from the views that onPrepared gave this activity as listener, chosen by view
     * id.
     */
    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.activity_video_surface:
                Log.i("mVideoBottom", "click、" + isFullScreen);
                // Tapping the video hides or shows the bottom bar only in full screen; in portrait
                // the tap is ignored.
                if (isFullScreen) {
                    Log.i("mVideoBottom", "click、VISIBLE");
                    if (mVideoBottom.getVisibility() == View.VISIBLE) {
                        mVideoBottom.setVisibility(View.GONE);
                    } else {
                        mVideoBottom.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.activity_video_play:
                // The checked state is flipped before startAndPause, which decides from isPlaying,
                // not from the button.
                mVideoStartAndPause.toggle();
                startAndPause();
                break;

            case R.id.activity_video_stop:
                stopVideo();
                break;

            case R.id.activity_video_fullscreen:
                // isFullScreen records which orientation was last requested; onBackPressed and the
                // surface tap read it.
                if (!isFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isFullScreen = true;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isFullScreen = false;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Synchronized on the activity, like the refresh loop and surfaceDestroyed. The button is
     * toggled only when playback was running, so an already paused video does not flip it again.
     * Clearing playPosition makes the next start play from 0, since startAndPause seeks only to
     * positive positions.
     */
    private synchronized void stopVideo() {
        if (mVideoPlayer != null) {
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
                mVideoStartAndPause.toggle();
            }
            mVideoPlayer.seekTo(0);
            mVideoProgress.setProgress(0);
            Constants.playPosition = -1;
        }
    }

    /**
     * Pausing records the current position in Constants.playPosition; resuming seeks there when it
     * is positive and then clears it. Example: a pause at 42000 ms stores 42000, and the next
     * start seeks to 42000 and resets the value to -1.
     */
    private void startAndPause() {
        if (mVideoPlayer != null) {
            if (mVideoPlayer.isPlaying()) {
                Constants.playPosition = mVideoPlayer.getCurrentPosition();
                mVideoPlayer.pause();
            } else {
                if (Constants.playPosition > 0) {
                    mVideoPlayer.seekTo(Constants.playPosition);
                    Constants.playPosition = -1;
                }
                mVideoPlayer.start();
            }
        }
    }

    /**
     * Saves the position and pauses when playing, so onResume or a newly built player can continue
     * from there; if playback had already stopped it flips the play button instead.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("Activity", "onPause");
        if (mVideoPlayer != null) {
            if (mVideoPlayer.isPlaying()) {
                Constants.playPosition = mVideoPlayer.getCurrentPosition();
                mVideoPlayer.pause();
            } else {
                mVideoStartAndPause.toggle();
            }
        }
    }

    /**
     * Restarts only a paused player with a positive saved position, consuming that position. When
     * the surface has been destroyed the player is null here, and resuming happens in onPrepared
     * instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Activity", "onResume");
        if (mVideoPlayer != null && !mVideoPlayer.isPlaying() && Constants.playPosition > 0) {
            mVideoPlayer.seekTo(Constants.playPosition);
            mVideoPlayer.start();
            Constants.playPosition = -1;
        }
    }

    /**
     * Clears the shared position so a later, unrelated playback does not start mid-video. On
     * recreation onSaveInstanceState has already copied it into the bundle, and
     * onRestoreInstanceState puts it back.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("Activity", "onDestroy");
        Constants.playPosition = -1;
    }

    /**
     * The static position goes into the bundle because onDestroy resets it before the new instance
     * starts.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("playPosition", Constants.playPosition);
        outState.putBoolean("screen", isFullScreen);
        super.onSaveInstanceState(outState);
        Log.i("Activity", "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // getInt gives 0 when the key is absent, but onSaveInstanceState always writes it.
        Constants.playPosition = savedInstanceState.getInt("playPosition");
        isFullScreen = savedInstanceState.getBoolean("screen");
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("Activity", "onRestoreInstanceState");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("Activity", "onConfigurationChanged");
    }

    /**
     * Copies the player's millisecond position into the SeekBar from a background thread; each
     * change then reaches onProgressChanged, which refreshes the time label.
     */
    private Runnable refreshProgress = new Runnable() {

        @Override
        public void run() {
            try {
                // seekBarAutoFlag is volatile, so the false written by surfaceDestroyed on the
                // main thread ends this loop.
                while (seekBarAutoFlag) {
                    // Holds the activity's lock, as stopVideo and surfaceDestroyed do, so a stop
                    // or release never falls between the check and the update.
                    synchronized (VideoPlayerActivity.this) {
                        if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
                            mVideoProgress.setProgress(mVideoPlayer.getCurrentPosition());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 手动移动进度条时的回调
     **/
    private SeekBar.OnSeekBarChangeListener userSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek, since updates from the refresh thread arrive with fromUser
            // false. The target is also stored as playPosition, and the spinner shown here is
            // hidden again by onSeekComplete.
            if (progress >= 0 && fromUser) {
                mVideoPlayer.seekTo(progress);
                Constants.playPosition = progress;

                mVideoLoading.setVisibility(View.VISIBLE);
            }

            // Runs for every change, from the user or not. Example: progress 65000 on a 125000 ms
            // video gives 01:05/02:05.
            mVideoTime.setText(getShowTime(progress) + "/" + mVideoAllTime);

        }
    };

    /**
     * Sizes the surface to the video's aspect ratio against mWidth and mHeight from the base
     * activity, centred in its FrameLayout parent.
     */
    private void showVerticalVideo() {
        int modelWidth = mVideoPlayer.getVideoWidth();
        int modelHeight = mVideoPlayer.getVideoHeight();
        // A video larger than the screen has both sides divided by the larger overshoot ratio,
        // rounding up. Example on 1080x1920 with a 1280x720 video: ratios 1.185 and 0.375, so the
        // surface becomes 1080x608.
        if (modelWidth > mWidth || modelHeight > mHeight) {
            float widthProportion = (float) modelWidth / (float) mWidth;
            float heightProportion = (float) modelHeight / (float) mHeight;
            float max = Math.max(widthProportion, heightProportion);
            modelWidth = (int) Math.ceil((float) modelWidth / max);
            modelHeight = (int) Math.ceil((float) modelHeight / max);
        } else {
            // A video that fits is stretched to full width, and its height is scaled by the same
            // factor and truncated. Example: 640x360 on width 1080 gives factor 1.6875 and a
            // 1080x607 surface.
            float heightProportion = (float) mWidth / (float) modelWidth;
            modelWidth = mWidth;
            modelHeight = (int) (modelHeight * heightProportion);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(modelWidth, modelHeight);
        params.gravity = Gravity.CENTER;
        mVideoSurface.setLayoutParams(params);
    }

    /**
     * Formats a duration in milliseconds as clock text.
     */
    @SuppressLint("SimpleDateFormat")
    private String getShowTime(long milliSecond) {
        // 获取日历函数
        Calendar calendar = Calendar.getInstance();
        // 将分钟和秒钟转换为00:00格式
        calendar.setTimeInMillis(milliSecond);
        SimpleDateFormat dateFormat = null;
        // More than 60 whole minutes switches to HH:mm:ss, so 3900000 ms gives 01:05:00, while
        // 125000 ms gives 02:05.
        if (milliSecond / 1000 / 60 > 60) {
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("mm:ss");
        }
        // 时长按UTC格式化，避免本地时区偏移
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Slides the view's translationY from mWidth minus the bar's height down to mWidth, and hides
     * the view at once without waiting for the animation.
     */
    private void setBottomGone(View view) {
        final ObjectAnimator animator = new ObjectAnimator();
        animator.setDuration(500);
        ObjectAnimator visibilityAnimator = ObjectAnimator.ofFloat(view, "translationY", mWidth - mVideoBottom.getHeight(), mWidth);
        visibilityAnimator.start();
        view.setVisibility(View.GONE);
    }

    /**
     * Makes the view visible first, then slides translationY from mWidth up to mWidth minus the
     * bar's height.
     */
    private void setBottomVisibile(View view) {
        view.setVisibility(View.VISIBLE);
        final ObjectAnimator animator = new ObjectAnimator();
        animator.setDuration(500);
        ObjectAnimator visibilityAnimator = ObjectAnimator.ofFloat(view, "translationY", mWidth, mWidth - mVideoBottom.getHeight());
        visibilityAnimator.start();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Flips the play button back when the video ends; because onError returns false, a playback
     * error also ends up here.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mVideoStartAndPause.toggle();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    /**
     * Hides the spinner that onProgressChanged shows for user seeks.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mVideoLoading.setVisibility(View.GONE);
    }

    /**
     * Logs the error kind and then its detail code.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.w("onError", "MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.w("onError", "MEDIA_ERROR_SERVER_DIED");
                break;
            default:
                break;
        }

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                Log.w("onError", "MEDIA_ERROR_IO");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                Log.w("onError", "MEDIA_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.w("onError", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                Log.w("onError", "MEDIA_ERROR_TIMED_OUT");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                Log.w("onError", "MEDIA_ERROR_UNSUPPORTED");
                break;

            default:
                break;
        }
        // Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion.
        return false;
    }

    /**
     * In full screen, Back only returns to portrait; otherwise the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isFullScreen = false;
        } else {
            super.onBackPressed();
        }
    }
}
