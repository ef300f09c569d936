/*
 * Shows fixed text from the about_ours string in the shared text layout, under a title bar whose
 * back icon closes the screen.
 */
package com.jalvavel.llniu.teacher;

import android.view.View;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutOursActivity extends BaseActivity {

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_text);
    }

    @Override
    protected void doLogicBeforeInitView() {
        // Passing 0 for both resources keeps the layout's default icon and button.
        initTitles("关于我们", 0, 0);
        title_left.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.text_content)).setText(R.string.about_ours);
    }

    @Override
    protected void doLogicAfterInitView() {
    }

    @Override
    protected void onEventClick(View v) {
        if (v.getId() == R.id.title_left) {
            finish();
        }
    }
}
