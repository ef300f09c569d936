/*
 * Holds one static MediaPlayer and path string; getInitanse checks the player for null twice, the
 * second time while holding the class lock.
 */
package com.jalvavel.llniu.video;

import android.media.MediaPlayer;

public class MediaPlayUtil {

    private static MediaPlayer mediaPlayer;
    private static String pathString;

    public static void getInitanse(String path) {

        if (mediaPlayer == null) {
            synchronized (MediaPlayUtil.class) {
                if (mediaPlayer == null) {

                }
            }
        }
    }
}
