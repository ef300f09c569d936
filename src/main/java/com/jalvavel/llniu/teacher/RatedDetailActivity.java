/*
 * Shows course reviews in two swipeable tabs, pending and reviewed. Each tab is a FragmentRated
 * created with its tab title and the u_id and course_name read from the launching intent.
 * doLogicBeforeInitView reads the extras before initView builds the fragments, so the fragments
 * receive them.
 */
package com.jalvavel.llniu.teacher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.fragment.FragmentRated;
import com.jalvavel.llniu.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Describe: 课程点评
 */

public class RatedDetailActivity extends BaseActivity {


    private ViewPagerIndicator mIndicator;
    private ViewPager mViewPager;

    /**
     * Tab order and fragment order both follow this list, and each title is also passed to its
     * fragment.
     */
    private List<String> mTitles = Arrays.asList("待评价", "已评价");

    private List<FragmentRated> mContents = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    private String name;
    private String u_id;
    private String course_name;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_my_rated_detail);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Without extras, u_id and course_name stay null and reach the fragments as null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            name = bundle.getString("name");
            u_id = bundle.getString("u_id");
            course_name = bundle.getString("course_name");
        }
        initTitles("课程点评", 0, 0);
        title_left.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        mIndicator = (ViewPagerIndicator) findViewById(R.id.activity_my_rated_detail_tabs);
        mViewPager = (ViewPager) findViewById(R.id.activity_my_rated_detail_pager);
        mIndicator.setVisibleTabCount(2);
        mIndicator.setTabItemTitles(mTitles);
        // Must run before setAdapter, because mAdapter is only created here.
        initDatas();
        mViewPager.setAdapter(mAdapter);
        // Binds the indicator to the pager and selects the first tab.
        mIndicator.setViewPager(mViewPager, 0);
    }

    @Override
    protected void doLogicAfterInitView() {

    }
    @Override
    protected void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }
    /**
     * Both fragments are built up front and kept in mContents; the adapter returns these same
     * instances rather than creating new ones.
     */
    private void initDatas() {
        for (String title : mTitles) {
            mContents.add(FragmentRated.newInstance(title, u_id, course_name));

        }
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mContents.get(position);
            }
        };
    }
}
