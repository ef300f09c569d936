/*
 * Holds one answer element as plain String fields with paired getters and setters that store and
 * return values unchanged. Fields start null, setters accept null or any text, and no accessor
 * depends on another, so callers may set them in any order and must null-check before use.
 */
package com.jalvavel.llniu.beans;

/**
 * Only the implicit no-argument constructor exists and the class is not Serializable, so passing
 * an instance to Java object serialization throws NotSerializableException.
 */
public class AnswerInfo {

    private String t_id;
    private String body_name;
    private String body_head;
    private String element_id;
    private String ask_id;
    private String u_id;
    private String element_body_id;
    private String element_body_type;
    private String element_text;
    private String element_voice;
    /**
     * element_voice_length is text rather than a number, so a caller that needs a duration must
     * parse it and handle null or malformed values itself.
     */
    private String element_voice_length;
    private String element_images;
    private String element_time;
    /**
     * report_state and tishi are free text here; nothing in the class limits them to particular
     * values, so any check on their content belongs to the caller.
     */
    private String report_state;
    private String tishi;

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getBody_name() {
        return body_name;
    }

    public void setBody_name(String body_name) {
        this.body_name = body_name;
    }

    /**
     * The report_state accessors sit out of declaration order, between body_name and body_head;
     * order in the source has no effect.
     */
    public String getReport_state() {
        return report_state;
    }

    public void setReport_state(String report_state) {
        this.report_state = report_state;
    }

    public String getBody_head() {
        return body_head;
    }

    public void setBody_head(String body_head) {
        this.body_head = body_head;
    }

    public String getElement_id() {
        return element_id;
    }

    public void setElement_id(String element_id) {
        this.element_id = element_id;
    }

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

    public String getElement_body_id() {
        return element_body_id;
    }

    public void setElement_body_id(String element_body_id) {
        this.element_body_id = element_body_id;
    }

    public String getElement_body_type() {
        return element_body_type;
    }

    public void setElement_body_type(String element_body_type) {
        this.element_body_type = element_body_type;
    }

    public String getElement_text() {
        return element_text;
    }

    public void setElement_text(String element_text) {
        this.element_text = element_text;
    }

    public String getElement_voice() {
        return element_voice;
    }

    public void setElement_voice(String element_voice) {
        this.element_voice = element_voice;
    }

    public String getElement_voice_length() {
        return element_voice_length;
    }

    public void setElement_voice_length(String element_voice_length) {
        this.element_voice_length = element_voice_length;
    }

    public String getElement_images() {
        return element_images;
    }

    public void setElement_images(String element_images) {
        this.element_images = element_images;
    }

    public String getElement_time() {
        return element_time;
    }

    public void setElement_time(String element_time) {
        this.element_time = element_time;
    }

    public String getTishi() {
        return tishi;
    }

    public void setTishi(String tishi) {
        this.tishi = tishi;
    }
}
