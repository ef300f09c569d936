/*
 * Personal experience entry with only getters: an id, begin and end days and the content text.
 * Because it is Serializable, it can be put into an Intent or Bundle extra.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;

/**
 * 个人经历：开始、结束的年月和内容
 */
public class PersonalExperienceBean implements Serializable {

    private String history_id;
    private String begin_day;
    private String end_day;
    private String history_content;

    public String getHistory_id() {
        return history_id;
    }

    public String getBegin_day() {
        return begin_day;
    }

    public String getEnd_day() {
        return end_day;
    }

    public String getHistory_content() {
        return history_content;
    }
}
