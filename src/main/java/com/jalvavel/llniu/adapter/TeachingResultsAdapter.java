/*
 * Fills the shared time-and-content rows with a teaching result, using result_day as the time line
 * and result_content as the content line.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;

import com.jalvavel.llniu.beans.TeachingResultsBean;

/**
 * 教学成果：时间和内容
 */
public class TeachingResultsAdapter extends TimeContentAdapter<TeachingResultsBean> {

    public TeachingResultsAdapter(Context context) {
        super(context);
    }

    @Override
    String time(TeachingResultsBean bean) {
        return bean.getResult_day();
    }

    @Override
    String content(TeachingResultsBean bean) {
        return bean.getResult_content();
    }
}
