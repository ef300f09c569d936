/*
 * Course detail data with only getters, split into three parts. clist holds the course and its
 * student, classlist holds the weekly schedule entries, and recordlist holds past lessons. Each
 * part is a nested static class.
 */
package com.jalvavel.llniu.beans;

import java.util.List;

/**
 * 课程详情：课程与学生、每周上课时间、上课记录
 */
public class CourseDetailInfo {

    private ClistBean clist;
    private List<ClasslistBean> classlist;
    private List<RecordlistBean> recordlist;

    public ClistBean getClist() {
        return clist;
    }

    public List<ClasslistBean> getClasslist() {
        return classlist;
    }

    public List<RecordlistBean> getRecordlist() {
        return recordlist;
    }

    /**
     * One course with its student: the course name, used and total hours, and the student's name,
     * phone and address, all as strings.
     */
    public static class ClistBean {
        private String course_name;
        private String use_hours;
        private String course_hours;
        private String user_name;
        private String user_phone;
        private String user_address;

        public String getCourse_name() {
            return course_name;
        }

        public String getUse_hours() {
            return use_hours;
        }

        public String getCourse_hours() {
            return course_hours;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_phone() {
            return user_phone;
        }

        public String getUser_address() {
            return user_address;
        }
    }

    /**
     * One weekly slot with day_index, begin_time and include_hours, all kept as strings, so any
     * arithmetic needs parsing first.
     */
    public static class ClasslistBean {
        private String day_index;
        private String begin_time;
        private String include_hours;

        public String getDay_index() {
            return day_index;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public String getInclude_hours() {
            return include_hours;
        }
    }

    /**
     * One past lesson: the course name, time_length and begin_time.
     */
    public static class RecordlistBean {
        private String course_name;
        private String time_length;
        private String begin_time;

        public String getCourse_name() {
            return course_name;
        }

        public String getTime_length() {
            return time_length;
        }

        public String getBegin_time() {
            return begin_time;
        }
    }
}
