/*
 * List of all courses, each with an id, a name and a has flag; has is the only field with a
 * setter, so toggling a course changes the bean in place.
 */
package com.jalvavel.llniu.beans;

import java.util.List;

/**
 * 开设课程：全部课程，has为1表示已开设
 */
public class OpenCurseInfo {

    private List<ClistBean> clist;

    public List<ClistBean> getClist() {
        return clist;
    }

    public static class ClistBean {
        private String c_id;
        private String course_name;
        private int has;

        public String getC_id() {
            return c_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public int getHas() {
            return has;
        }

        public void setHas(int has) {
            this.has = has;
        }
    }
}
