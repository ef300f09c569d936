/*
 * Builds a tab bar for a ViewPager. Each title becomes a tab, and tapping a tab moves the pager. A
 * 6 px underline slides with the pager's scroll, and the current page's title is colored.
 * setVisibleTabCount must come before setTabItemTitles, because tab weights are fixed when tabs
 * are added. setViewPager must come before any tab is tapped, because the click handler uses
 * mViewPager.
 */
package com.jalvavel.llniu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * ViewPager的标签栏：点击标签切换页面，下划线随页面滑动，当前标签高亮
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#555555");
    private static final int COLOR_SELECTED = Color.parseColor("#1799ee");

    private Paint mPaint = new Paint();
    private int mVisibleTabCount = 2;
    private float mOffset;
    private ViewPager mViewPager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mPaint.setColor(COLOR_SELECTED);
        setWillNotDraw(false);
    }

    public void setVisibleTabCount(int count) {
        mVisibleTabCount = count;
    }

    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(COLOR_NORMAL);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Every tab gets the same weight, so they share the width equally; the underline width
            // in dispatchDraw matches a tab only when the title count equals mVisibleTabCount.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f / mVisibleTabCount));
        }
    }

    public void setViewPager(ViewPager viewPager, int position) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Page position plus the scroll fraction tracks the drag; e.g. halfway from page 0
                // to page 1 gives 0.5.
                mOffset = position + positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                highLight(position);
            }
        });
        viewPager.setCurrentItem(position);
        // Called directly because onPageSelected does not fire when the pager is already on that
        // page.
        highLight(position);
    }

    private void highLight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float tabWidth = (float) getWidth() / mVisibleTabCount;
        // Drawn after the children so it sits on top; e.g. a width of 720 with 2 visible tabs
        // gives 360 px tabs, and offset 0.5 draws from 180 to 540.
        canvas.drawRect(tabWidth * mOffset, getHeight() - 6, tabWidth * (mOffset + 1), getHeight(), mPaint);
    }
}
