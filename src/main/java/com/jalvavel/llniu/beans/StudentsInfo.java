/*
 * Getter-only student record with an id and a name.
 */
package com.jalvavel.llniu.beans;

/**
 * 我的学生
 */
public class StudentsInfo {

    private String u_id;
    private String user_name;

    public String getU_id() {
        return u_id;
    }

    public String getUser_name() {
        return user_name;
    }
}
