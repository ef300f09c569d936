/*
 * Loads local images into ImageViews through one shared instance. A cache hit is set at once, and
 * a miss becomes a queued task run on a fixed thread pool. Each decode shrinks the image to about
 * a third of the screen width, stores it in an LRU cache holding one eighth of the heap, and posts
 * it to the main thread. A view's tag holds the path it last asked for, so a result that arrives
 * for a reused view is dropped.
 */
package com.jalvavel.llniu.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：后台线程按比例缩小解码，内存缓存，图片只设置给仍在等待该路径的ImageView
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader mInstance;

    private LruCache<String, Bitmap> mCache;
    private ExecutorService mThreadPool;
    private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
    private Type mType;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, Type type) {
        mType = type;
        mThreadPool = Executors.newFixedThreadPool(threadCount);
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in bytes, so the limit matches maxMemory / 8.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * The pool size and the order come from the first call; later arguments are ignored.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            mInstance = new ImageLoader(threadCount, type);
        }
        return mInstance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        imageView.setTag(path);
        Bitmap bitmap = mCache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        synchronized (mTasks) {
            mTasks.add(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bm = decode(path, Resources.getSystem().getDisplayMetrics().widthPixels / 3);
                    if (bm == null) {
                        return;
                    }
                    mCache.put(path, bm);
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bm);
                            }
                        }
                    });
                }
            });
        }
        // One worker job is submitted per queued task, so each job finds a task to take; LIFO
        // takes the newest request first.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                synchronized (mTasks) {
                    task = mType == Type.LIFO ? mTasks.removeLast() : mTasks.removeFirst();
                }
                task.run();
            }
        });
    }

    private static Bitmap decode(String path, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the width would still stay at or above reqWidth. Example:
        // 4000 px wide with reqWidth 360 stops at 8 (500 px), since 16 would give 250. If the
        // bounds cannot be read, the loop does not run.
        while (reqWidth > 0 && options.outWidth / (options.inSampleSize * 2) >= reqWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
