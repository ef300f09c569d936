/*
 * Describes one image folder: setDir stores the path and derives name from it, alongside the first
 * image path and the image count.
 */
package com.jalvavel.llniu.beans;

/**
 * 图片文件夹：路径、第一张图片、图片数
 */
public class FolderBean {
    private String dir;
    private String firstImgPath;
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
        // The name is the text after the last slash, so "/sdcard/DCIM/Camera" gives "Camera"; a
        // path without a slash gives the whole path, and a null dir throws.
        this.name = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getFirstImgPath() {
        return firstImgPath;
    }

    public void setFirstImgPath(String firstImgPath) {
        this.firstImgPath = firstImgPath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
