/*
 * Holds one teacher record as a flat set of String fields: profile data, login and key fields,
 * verification image and pass fields, and a result and msg pair. Every getter returns the field as
 * stored and every setter overwrites it without checks, so each value is null until set and may
 * hold any text. No member ties result or msg to the other fields, so their meaning comes entirely
 * from whoever sets them.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the JVM computes one from the class shape;
 * any field change alters it and prevents reading instances written before the change.
 */
public class MySelfBean implements Serializable {

    private String t_id;
    private String teacher_name;
    private String teacher_sex;
    private String teacher_birthday;
    private String head_image;
    private String teacher_phone;
    /**
     * No field is transient, so Java serialization writes every value, teacher_pwd and the session
     * and client key fields included, exactly as held in memory.
     */
    private String teacher_pwd;
    /**
     * last_login_time and client_key_time are text, so any time comparison needs parsing by the
     * caller in whatever format the setter received.
     */
    private String last_login_time;
    private String app_session_key;
    private String client_key;
    private String client_key_time;
    private String client_type;
    /**
     * teacher_state is a String, so a state check must use equals; == compares references and can
     * fail on equal text from different sources.
     */
    private String teacher_state;
    private String lev_name;
    private String push_key;
    private String result;
    private String msg;
    /**
     * regist_time and begin_teach_time are text like the other time fields; ordering two of them
     * by compareTo only matches chronological order if they share one fixed-width format.
     */
    private String regist_time;
    private String teacher_point;
    /**
     * teacher_point, teacher_balance and show_count are Strings, so arithmetic needs parsing
     * first; Integer.parseInt throws NumberFormatException on null or on text such as "12.50",
     * which needs BigDecimal or Double instead.
     */
    private String teacher_balance;
    private String show_count;
    private String begin_teach_time;
    private String teach_feature;
    /**
     * Each *_pass field pairs by name with the *_image field after it, but nothing in the class
     * links them: setting an image leaves the matching pass value untouched, so callers must
     * update both when one changes.
     */
    private String degree_pass;
    private String degree_image;
    private String card_pass;
    private String card_image;
    private String certificate_pass;
    private String certificate_image;
    private String video_url;
    private String teacher_province;
    /**
     * teacher_province and teacher_city are set independently, so a record can hold one without
     * the other.
     */
    private String teacher_city;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getTeacher_sex() {
        return teacher_sex;
    }

    public void setTeacher_sex(String teacher_sex) {
        this.teacher_sex = teacher_sex;
    }

    public String getTeacher_birthday() {
        return teacher_birthday;
    }

    public void setTeacher_birthday(String teacher_birthday) {
        this.teacher_birthday = teacher_birthday;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public String getRegist_time() {
        return regist_time;
    }

    public void setRegist_time(String regist_time) {
        this.regist_time = regist_time;
    }

    public String getTeacher_point() {
        return teacher_point;
    }

    public void setTeacher_point(String teacher_point) {
        this.teacher_point = teacher_point;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getTeacher_province() {
        return teacher_province;
    }

    public void setTeacher_province(String teacher_province) {
        this.teacher_province = teacher_province;
    }

    public String getTeacher_city() {
        return teacher_city;
    }

    public void setTeacher_city(String teacher_city) {
        this.teacher_city = teacher_city;
    }

    public String getCard_image() {
        return card_image;
    }

    public void setCard_image(String card_image) {
        this.card_image = card_image;
    }

    public String getCard_pass() {
        return card_pass;
    }

    public void setCard_pass(String card_pass) {
        this.card_pass = card_pass;
    }

    public String getDegree_image() {
        return degree_image;
    }

    public void setDegree_image(String degree_image) {
        this.degree_image = degree_image;
    }

    public String getDegree_pass() {
        return degree_pass;
    }

    public void setDegree_pass(String degree_pass) {
        this.degree_pass = degree_pass;
    }

    public String getCertificate_image() {
        return certificate_image;
    }

    public void setCertificate_image(String certificate_image) {
        this.certificate_image = certificate_image;
    }

    public String getCertificate_pass() {
        return certificate_pass;
    }

    public void setCertificate_pass(String certificate_pass) {
        this.certificate_pass = certificate_pass;
    }

    public String getTeach_feature() {
        return teach_feature;
    }

    public void setTeach_feature(String teach_feature) {
        this.teach_feature = teach_feature;
    }

    public String getTeacher_balance() {
        return teacher_balance;
    }

    public void setTeacher_balance(String teacher_balance) {
        this.teacher_balance = teacher_balance;
    }

    public String getBegin_teach_time() {
        return begin_teach_time;
    }

    public void setBegin_teach_time(String begin_teach_time) {
        this.begin_teach_time = begin_teach_time;
    }

    public String getShow_count() {
        return show_count;
    }

    public void setShow_count(String show_count) {
        this.show_count = show_count;
    }

    public String getTeacher_phone() {
        return teacher_phone;
    }

    public void setTeacher_phone(String teacher_phone) {
        this.teacher_phone = teacher_phone;
    }

    /**
     * Returns teacher_pwd exactly as set; the class does no hashing or masking of its own.
     */
    public String getTeacher_pwd() {
        return teacher_pwd;
    }

    public void setTeacher_pwd(String teacher_pwd) {
        this.teacher_pwd = teacher_pwd;
    }

    public String getLast_login_time() {
        return last_login_time;
    }

    public void setLast_login_time(String last_login_time) {
        this.last_login_time = last_login_time;
    }

    public String getApp_session_key() {
        return app_session_key;
    }

    public void setApp_session_key(String app_session_key) {
        this.app_session_key = app_session_key;
    }

    public String getClient_key() {
        return client_key;
    }

    public void setClient_key(String client_key) {
        this.client_key = client_key;
    }

    public String getClient_key_time() {
        return client_key_time;
    }

    public void setClient_key_time(String client_key_time) {
        this.client_key_time = client_key_time;
    }

    public String getClient_type() {
        return client_type;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public String getTeacher_state() {
        return teacher_state;
    }

    public void setTeacher_state(String teacher_state) {
        this.teacher_state = teacher_state;
    }

    public String getPush_key() {
        return push_key;
    }

    public void setPush_key(String push_key) {
        this.push_key = push_key;
    }

    public String getLev_name() {
        return lev_name;
    }

    public void setLev_name(String lev_name) {
        this.lev_name = lev_name;
    }
}
