/*
 * Unchangeable record of a file waiting to be submitted: an id, a type and a url, read through the
 * type and url getters.
 */
package com.jalvavel.llniu.beans;

/**
 * 待提交的文件：images、videos，或"添加"格
 */
public class AskFileInfo {

    private long id;
    private String type;
    private String url;

    public AskFileInfo(long id, String type, String url) {
        this.id = id;
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
