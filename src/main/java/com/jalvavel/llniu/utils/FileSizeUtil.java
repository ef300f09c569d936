/*
 * Adds up the bytes of a file, or of everything under a folder, and formats the total with the
 * largest unit that fits.
 */
package com.jalvavel.llniu.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件或文件夹的大小
 */
public class FileSizeUtil {

    /**
     * 自动换算单位，如 "0B"、"1.2MB"；路径不存在时为 "0B"
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        long size = getSize(new File(filePath));
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            // Example: 1536 bytes gives 1536 / 1024.0 = 1.5, shown as "1.5KB"; totals below 1024
            // are shown in plain bytes.
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }

    private static long getSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles is null for a plain file, a missing path or an unreadable folder; only a
            // plain file adds its length.
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File f : files) {
            size += getSize(f);
        }
        return size;
    }
}
