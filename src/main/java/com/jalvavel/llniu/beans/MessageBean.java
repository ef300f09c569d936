/*
 * Holds a message with its title, content, push time and type, plus a nested OptBean of extra
 * fields. Reading an opt value takes two steps, getOpt() then the field getter, and the first
 * returns null unless setOpt has run, so callers must check it.
 */
package com.jalvavel.llniu.beans;

public class MessageBean {

    private String content;
    private String title;
    /**
     * push_time is a primitive long, so an unset value reads as 0 rather than null and cannot be
     * told apart from an explicit 0.
     */
    private long push_time;
    private OptBean opt;
    private String msg_type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPush_time() {
        return push_time;
    }

    public void setPush_time(long push_time) {
        this.push_time = push_time;
    }

    public OptBean getOpt() {
        return opt;
    }

    public void setOpt(OptBean opt) {
        this.opt = opt;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }


    /**
     * Static nested class, so it can be created without a MessageBean instance; is_me is a
     * primitive int that defaults to 0 when never set, and neither this class nor its outer class
     * is Serializable.
     */
    public static class OptBean {

        private String record_id;
        private String course_name;
        private String u_id;
        private int is_me;
        private String t_id;
        private String ask_id;

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getRecord_id() {
            return record_id;
        }

        public void setRecord_id(String record_id) {
            this.record_id = record_id;
        }

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public int getIs_me() {
            return is_me;
        }

        public void setIs_me(int is_me) {
            this.is_me = is_me;
        }

        public String getAsk_id() {
            return ask_id;
        }

        public void setAsk_id(String ask_id) {
            this.ask_id = ask_id;
        }

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }
    }
}
