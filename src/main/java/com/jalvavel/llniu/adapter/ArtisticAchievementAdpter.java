/*
 * Fills the shared time-and-content rows with an achievement, supplying its successe_time and
 * successe_content as the two strings TimeContentAdapter reads for each row.
 */
package com.jalvavel.llniu.adapter;

import android.content.Context;

import com.jalvavel.llniu.beans.ArtisticAchievementBean;

/**
 * 艺术成就：时间和内容
 */
public class ArtisticAchievementAdpter extends TimeContentAdapter<ArtisticAchievementBean> {

    public ArtisticAchievementAdpter(Context context) {
        super(context);
    }

    @Override
    String time(ArtisticAchievementBean bean) {
        return bean.getSuccesse_time();
    }

    @Override
    String content(ArtisticAchievementBean bean) {
        return bean.getSuccesse_content();
    }
}
