/*
 * Draws a horizontal recording bar: a green fill for progress, a thin white mark at the minimum
 * progress, and a red cursor at the end of the fill. The cursor blinks while flickering is on. All
 * three positions scale by the same mMax, so setMax should come before progress values are drawn.
 * The blink is a self-reposting runnable on this view's message queue, started by startFlickr and
 * stopped by stopFlickr.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录制进度条：进度、最短时间标记，未录制时闪烁
 */
public class RecordProgressView extends View {

    private Paint mPaint = new Paint();
    /**
     * Starts at 1 so that drawing before setMax divides by a nonzero value.
     */
    private int mMax = 1;
    private int mMinProgress;
    private int mProgress;
    private boolean isFlickr;
    private boolean mShow = true;

    private Runnable mFlickr = new Runnable() {
        @Override
        public void run() {
            mShow = !mShow;
            invalidate();
            // Reposts itself, so it toggles every 500 ms until stopFlickr removes it.
            postDelayed(this, 500);
        }
    };

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setMinProgress(int minProgress) {
        mMinProgress = minProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void startFlickr() {
        // The flag prevents a second post, which would run two loops and blink twice as fast.
        if (!isFlickr) {
            isFlickr = true;
            post(mFlickr);
        }
    }

    public void stopFlickr() {
        isFlickr = false;
        // Resets to visible so the cursor does not stay hidden after stopping mid-blink.
        mShow = true;
        removeCallbacks(mFlickr);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(Color.parseColor("#4CAF50"));
        canvas.drawRect(0, 0, (float) width * mProgress / mMax, height, mPaint);
        mPaint.setColor(Color.WHITE);
        // Example: width 600, mMax 10000 and mMinProgress 3000 put the 4 px mark at x = 180;
        // mProgress 2500 fills green up to 150.
        float min = (float) width * mMinProgress / mMax;
        canvas.drawRect(min, 0, min + 4, height, mPaint);
        if (mShow) {
            float x = (float) width * mProgress / mMax;
            mPaint.setColor(Color.RED);
            canvas.drawRect(x, 0, x + 8, height, mPaint);
        }
    }
}
