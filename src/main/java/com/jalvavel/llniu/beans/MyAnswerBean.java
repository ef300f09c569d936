/*
 * Holds one ask record with the same thirteen String fields as AskInfo, exposed by plain getters
 * and setters that store values unchanged. The two classes are separate types, so a value of one
 * cannot be passed where the other is expected without copying each field across.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the JVM derives one from the class shape;
 * adding, removing or renaming a field breaks reading data serialized before the change.
 */
public class MyAnswerBean implements Serializable{

    private String ask_id;
    private String u_id;
    private String ask_title;
    private String ask_text;
    private String ask_video;
    private String ask_voice;
    private String ask_voice_length;
    private String ask_time;
    /**
     * answer_count is text; turning it into a number is the caller's job, and Integer.parseInt
     * throws NumberFormatException on null or on non-digit text.
     */
    private String answer_count;
    private String ask_state;
    private String head_image;
    private String user_name;
    /**
     * ask_images is one String; any splitting into several images happens outside this class.
     */
    private String ask_images;

    public String getAsk_id() {
        return ask_id;
    }

    public void setAsk_id(String ask_id) {
        this.ask_id = ask_id;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getAsk_title() {
        return ask_title;
    }

    public void setAsk_title(String ask_title) {
        this.ask_title = ask_title;
    }

    public String getAsk_text() {
        return ask_text;
    }

    public void setAsk_text(String ask_text) {
        this.ask_text = ask_text;
    }

    public String getAsk_video() {
        return ask_video;
    }

    public void setAsk_video(String ask_video) {
        this.ask_video = ask_video;
    }

    public String getAsk_voice() {
        return ask_voice;
    }

    public void setAsk_voice(String ask_voice) {
        this.ask_voice = ask_voice;
    }

    public String getAsk_voice_length() {
        return ask_voice_length;
    }

    public void setAsk_voice_length(String ask_voice_length) {
        this.ask_voice_length = ask_voice_length;
    }

    public String getAsk_images() {
        return ask_images;
    }

    public void setAsk_images(String ask_images) {
        this.ask_images = ask_images;
    }

    public String getAsk_time() {
        return ask_time;
    }

    public void setAsk_time(String ask_time) {
        this.ask_time = ask_time;
    }

    public String getAnswer_count() {
        return answer_count;
    }

    public void setAnswer_count(String answer_count) {
        this.answer_count = answer_count;
    }

    public String getAsk_state() {
        return ask_state;
    }

    public void setAsk_state(String ask_state) {
        this.ask_state = ask_state;
    }

    public String getHead_image() {
        return head_image;
    }

    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
