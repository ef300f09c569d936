/*
 * Getter-only row of a course evaluation list with the student's id, name and head image and the
 * course name.
 */
package com.jalvavel.llniu.beans;

/**
 * 课程评价列表的一项：学生和课程
 */
public class RatedInfo {

    private String u_id;
    private String user_name;
    private String course_name;
    private String head_image;

    public String getU_id() {
        return u_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getHead_image() {
        return head_image;
    }
}
