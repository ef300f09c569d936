/*
 * Holds the detail of one record as twenty-two String properties, each with a plain getter and
 * setter and no logic between them. The fields cover user and teacher names and images, a course,
 * a time span, billing and state values, an address, and the text and times of two evaluations.
 * Every field starts as null and stays null until its setter runs. Nothing is checked or
 * converted, so callers must parse or format any time, star or hour strings themselves.
 */
package com.jalvavel.llniu.beans;

/**
 * No constructor is declared, so only the implicit no-argument one exists; an instance is filled
 * one setter at a time.
 */
public class RatedDetailInfo {

    private String user_name;
    private String head_image;
    /**
     * record_id, t_id and u_id are plain text, so matching them against ids in other beans such as
     * TeachingResultsBean needs String equals rather than ==.
     */
    private String record_id;
    private String t_id;
    private String course_name;
    private String u_id;
    private String course_image;
    private String course_form;
    /**
     * begin_time, end_time and time_length are stored separately and none is derived from the
     * others here, so a caller that changes one must update the rest to keep them consistent.
     */
    private String begin_time;
    private String end_time;
    private String time_length;
    /**
     * billing_hours is also independent of time_length, and nothing in this class computes one
     * from the other.
     */
    private String billing_hours;
    private String record_state;
    private String record_address;
    /**
     * The star value is text, so a caller that wants a number must parse it and handle null or
     * non-numeric input itself.
     */
    private String user_evaluate_star;
    private String user_evaluate_content;
    private String user_evaluate_time;
    private String teacher_evaluate_content;
    private String teacher_evaluate_time;
    private String teacher_name;
    private String teacher_image;
    /**
     * This is one String like the rest, and whatever it holds is returned exactly as stored, with
     * no splitting into separate entries.
     */
    private String teacher_evaluate_images;

    /**
     * Each setter stores the given reference as is, null included, and each getter returns it
     * unchanged; no accessor in this class reads or writes any other field.
     */
    public String getTeacher_evaluate_images() {
        return teacher_evaluate_images;
    }

    public void setTeacher_evaluate_images(String teacher_evaluate_images) {
        this.teacher_evaluate_images = teacher_evaluate_images;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getCourse_image() {
        return course_image;
    }

    public void setCourse_image(String course_image) {
        this.course_image = course_image;
    }

    public String getCourse_form() {
        return course_form;
    }

    public void setCourse_form(String course_form) {
        this.course_form = course_form;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTime_length() {
        return time_length;
    }

    public void setTime_length(String time_length) {
        this.time_length = time_length;
    }

    public String getBilling_hours() {
        return billing_hours;
    }

    public void setBilling_hours(String billing_hours) {
        this.billing_hours = billing_hours;
    }

    public String getRecord_state() {
        return record_state;
    }

    public void setRecord_state(String record_state) {
        this.record_state = record_state;
    }

    public String getRecord_address() {
        return record_address;
    }

    public void setRecord_address(String record_address) {
        this.record_address = record_address;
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

    public String getTeacher_evaluate_content() {
        return teacher_evaluate_content;
    }

    public void setTeacher_evaluate_content(String teacher_evaluate_content) {
        this.teacher_evaluate_content = teacher_evaluate_content;
    }

    public String getTeacher_evaluate_time() {
        return teacher_evaluate_time;
    }

    public void setTeacher_evaluate_time(String teacher_evaluate_time) {
        this.teacher_evaluate_time = teacher_evaluate_time;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getTeacher_image() {
        return teacher_image;
    }

    public void setTeacher_image(String teacher_image) {
        this.teacher_image = teacher_image;
    }
}
