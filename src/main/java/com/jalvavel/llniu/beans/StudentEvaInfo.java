/*
 * Carries one evaluation as four Strings: course name, star value, content and time, each with a
 * plain getter and setter. All four start as null, and nothing is validated or converted.
 */
package com.jalvavel.llniu.beans;

public class StudentEvaInfo {

    private String course_name;
    /**
     * The names match RatedDetailInfo's user_evaluate_* fields and course_name, so an instance can
     * be copied from one of those field for field.
     */
    private String user_evaluate_star;
    private String user_evaluate_content;
    private String user_evaluate_time;

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getUser_evaluate_star() {
        return user_evaluate_star;
    }

    public void setUser_evaluate_star(String user_evaluate_star) {
        this.user_evaluate_star = user_evaluate_star;
    }

    public String getUser_evaluate_content() {
        return user_evaluate_content;
    }

    public void setUser_evaluate_content(String user_evaluate_content) {
        this.user_evaluate_content = user_evaluate_content;
    }

    public String getUser_evaluate_time() {
        return user_evaluate_time;
    }

    public void setUser_evaluate_time(String user_evaluate_time) {
        this.user_evaluate_time = user_evaluate_time;
    }
}
