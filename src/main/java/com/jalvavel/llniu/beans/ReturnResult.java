/*
 * Getter-only reply from the server; besides result, msg and state, it also carries a url field.
 */
package com.jalvavel.llniu.beans;

/**
 * 服务器的通用返回：result 为 "ok" 时成功，否则 msg 为提示；state 为 1 表示手机号已注册
 */
public class ReturnResult {

    private String result;
    private String msg;
    private int state;
    private String url;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }
}
