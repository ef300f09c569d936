/*
 * Holds one teaching result as five Strings with plain getters and setters, all starting as null.
 * Unlike the other beans shown, it implements Serializable, so instances can pass through standard
 * Java serialization.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;

/**
 * 教学成果
 */
public class TeachingResultsBean implements Serializable{

    /**
     * No serialVersionUID is declared, so the JVM computes one from the class structure; adding,
     * removing or retyping these fields changes it, and instances written before the change then
     * fail to deserialize.
     */
    private String result_id;
    private String t_id;
    private String result_name;
    private String result_content;
    private String result_day;

    public String getResult_id() {
        return result_id;
    }

    public void setResult_id(String result_id) {
        this.result_id = result_id;
    }

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getResult_name() {
        return result_name;
    }

    public void setResult_name(String result_name) {
        this.result_name = result_name;
    }

    public String getResult_content() {
        return result_content;
    }

    public void setResult_content(String result_content) {
        this.result_content = result_content;
    }

    public String getResult_day() {
        return result_day;
    }

    public void setResult_day(String result_day) {
        this.result_day = result_day;
    }
}
