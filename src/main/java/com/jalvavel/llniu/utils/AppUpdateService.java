/*
 * Downloads an update package in the background and reports its progress through one notification
 * with id 0. onStartCommand sets up the target file in the cache directory, an install intent, the
 * notification manager and builder, and only then posts the request through xUtils. The progress
 * callbacks all reuse those fields. On success the downloaded file is copied into mFile, the
 * notification is switched to a tappable install prompt, and the service stops itself. The
 * callbacks depend on onStartCommand having filled the fields before the request starts.
 */
package com.jalvavel.llniu.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalvavel.llniu.teacher.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppUpdateService extends Service {

    private NotificationCompat.Builder mBuilder;
    private PendingIntent mPendingIntent;
    private NotificationManager mNotificationManager;
    private File mFile;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // getName keeps only the last path segment, so separators in the version extra cannot move
        // the file out of the cache directory. A missing extra is concatenated as the text "null".
        String fileName = new File("乐乐牛" + intent.getStringExtra("version") + ".apk").getName();
        mFile = new File(Utils.DIR_CACHE + File.separator + fileName);
        // Creates the cache directory if it is absent; without it the FileOutputStream in
        // saveToSdCard cannot open mFile.
        mFile.getParentFile().mkdirs();

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // The install intent points at the final copy, not at the xUtils download result, and it
        // is attached to the notification only after the copy finishes.
        installIntent.setDataAndType(Uri.parse("file://" + mFile.toString()), "application/vnd.android.package-archive");
        mPendingIntent = PendingIntent.getActivity(AppUpdateService.this, 0, installIntent, 0);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(AppUpdateService.this);

        RequestParams params = new RequestParams(intent.getStringExtra("version_url"));
        x.http().post(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                // The bar stays indeterminate until the first onLoading call replaces it with real
                // numbers.
                mBuilder.setSmallIcon(R.mipmap.logo).
                        setTicker("开始下载...").
                        setContentTitle("乐乐牛" + intent.getStringExtra("version")).
                        setContentText("0%").
                        setProgress(0, 0, true);
                mNotificationManager.notify(0, mBuilder.build());
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The bar works in units of 1024 bytes, while the text is an integer percentage.
                // For example, total 2048000 and current 512000 give a bar at 500 of 2000 and the
                // text "25%".
                mBuilder.setProgress((int) total / 1024, (int) current / 1024, false).setContentText(current * 100 / total + "%");
                mNotificationManager.notify(0, mBuilder.build());
            }

            @Override
            public void onSuccess(final File result) {
                if (result != null) {
                    Log.i("ver", "onSuccess" + result.toString());
                    // The copy and stopSelf run in the posted Runnable, in that order, so the
                    // service stays alive until the file is written and the notification is
                    // updated.
                    x.task().autoPost(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mFile = saveToSdCard(new FileInputStream(result));
                                stopSelf();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The failure text replaces the progress notification under the same id 0.
                // Auto-cancel lets a tap dismiss it, because no content intent is attached on this
                // path.
                mBuilder.setProgress(0, 0, false).setContentText("下载失败");
                Notification notification = mBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(0, notification);
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
        // A restart after the system killed the service gets the same intent again, never null.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Streams the input into mFile, then turns the notification into the install prompt.
     * Exceptions are only printed, and mFile is returned in every case, so the return value does
     * not show whether the copy succeeded.
     */
    private File saveToSdCard(InputStream result) {
        OutputStream output = null;
        try {
            Log.i("ver", "saveToSdCard" + result.toString());
            output = new FileOutputStream(mFile);
            try {
                byte[] buffer = new byte[4 * 1024];
                int temp;
                // read returns -1 at end of stream; only temp bytes are written each pass, so a
                // short final chunk is copied exactly.
                while ((temp = result.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, temp);
                }
                output.flush();
                // The content intent is set only here, so tapping the notification launches the
                // installer only once the file is complete.
                mBuilder.setProgress(0, 0, false).setContentText("下载完成，点击安装").setContentIntent(mPendingIntent);
                mNotificationManager.notify(0, mBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Both streams are closed here on every path, including when the copy threw.
            try {
                result.close();
                output.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return mFile;
    }
}
