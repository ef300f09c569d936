/*
 * Getter-only course management data: today's and tomorrow's course figures arrive as strings, and
 * list holds one entry per student course.
 */
package com.jalvavel.llniu.beans;

import java.util.List;

/**
 * 课程管理：今天的课（已上/总数）、明天的课数和学生的课程列表
 */
public class TeacherClassInfo {

    private String todaycourse;
    private String tomorrowcourse;
    private List<ListBean> list;

    public String getTodaycourse() {
        return todaycourse;
    }

    public String getTomorrowcourse() {
        return tomorrowcourse;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One entry: the student's id and name, the course name and the course image.
     */
    public static class ListBean {
        private String u_id;
        private String user_name;
        private String course_name;
        private String course_image;

        public String getU_id() {
            return u_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getCourse_name() {
            return course_name;
        }

        public String getCourse_image() {
            return course_image;
        }
    }
}
