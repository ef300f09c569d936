/*
 * Holds process-wide static state shared by the video screens: a Base64-encoded key string, the
 * saved playback position (-1 meaning none), counters, a set of selected strings and a Canvas
 * reached through accessors.
 */
package com.jalvavel.llniu.video;

import android.graphics.Canvas;

import com.jalvavel.llniu.utils.Utils;

import java.util.HashSet;
import java.util.Set;

public class Constants {

    private static Canvas canvas;

    /**
     * AES加密密钥
     **/
    public final static String AES_KEY = Utils.Base64Encode("AES_KEY_16_BYTES");

    /**
     * 播放视频暂停的位置
     **/
    public static int playPosition = -1;

    public static int messageNum = 0;

    public static Set<String> selectedCurse = new HashSet<String>();

    public static int imageNums = 1;

    public static Canvas getCanvas() {
        return canvas;
    }

    public static void setCanvas(Canvas canvas) {
        Constants.canvas = canvas;
    }
}
