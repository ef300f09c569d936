/*
 * Holds one successe record as four String fields with pass-through getters and setters, all null
 * until set.
 */
package com.jalvavel.llniu.beans;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the JVM derives one from the class shape and
 * adding or renaming a field breaks reading previously serialized instances.
 */
public class ArtisticAchievementBean implements Serializable {

    private String successe_id;
    private String t_id;
    private String successe_content;
    private String successe_time;

    public String getSuccesse_id() {
        return successe_id;
    }

    public void setSuccesse_id(String successe_id) {
        this.successe_id = successe_id;
    }

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getSuccesse_content() {
        return successe_content;
    }

    public void setSuccesse_content(String successe_content) {
        this.successe_content = successe_content;
    }

    public String getSuccesse_time() {
        return successe_time;
    }

    public void setSuccesse_time(String successe_time) {
        this.successe_time = successe_time;
    }
}
