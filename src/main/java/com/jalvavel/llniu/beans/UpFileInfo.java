/*
 * Getter-only upload reply with the file's type and url.
 */
package com.jalvavel.llniu.beans;

/**
 * 上传图片的返回：文件类型和地址
 */
public class UpFileInfo {

    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
