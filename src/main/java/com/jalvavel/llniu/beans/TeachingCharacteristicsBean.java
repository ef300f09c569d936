/*
 * Feature tag with a name and a has flag; setHas lets TeachingCharacteristicsAdapter restyle the
 * tag after it changes.
 */
package com.jalvavel.llniu.beans;

/**
 * 教学特点标签，has为1表示已选
 */
public class TeachingCharacteristicsBean {

    private String feature_name;
    private int has;

    public String getFeature_name() {
        return feature_name;
    }

    public int getHas() {
        return has;
    }

    public void setHas(int has) {
        this.has = has;
    }
}
