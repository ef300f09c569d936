/*
 * Reads an image file at reduced size and returns it as JPEG bytes at quality 50, never wider than
 * 600 pixels. A bounds-only decode gives the original size, and calculateInSampleSize turns that
 * into an integer decode step so large images are not loaded whole. The decoded bitmap is then
 * scaled to exactly 600 wide with its aspect ratio kept, compressed, and recycled.
 */
package com.jalvavel.llniu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * 图片大小缩放工具类
 */

public class BitmapScaleUtils {

    /**
     * 从文件中读取图片并缩小，最后压缩保存成byte[]
     */
    public static byte[] decodeByteBitmapFromFile(String filepath){

        BitmapFactory.Options options=new BitmapFactory.Options();
        // In bounds-only mode no pixels are allocated; only outWidth and outHeight are filled for
        // the size checks below.
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(filepath,options);
        int picwidth=options.outWidth;
        int picheight=options.outHeight;
        options.inJustDecodeBounds=false;
        // 先按采样率缩小解码，大图不整张读进内存
        options.inSampleSize=calculateInSampleSize(options,600);
        Bitmap bm = BitmapFactory.decodeFile(filepath, options);
        // 宽度超过600像素时按比例缩放到600
        if(picwidth>600) {
            // The target height comes from the original dimensions, not the sampled bitmap. For
            // example, 1200x900 gives a height of 900*(600/1200)=450, so the result is 600x450.
            bm = Bitmap.createScaledBitmap(bm,600,(int)(picheight*(600/(float)picwidth)),true);
        }
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG,50,baos);
        bm.recycle();
        Log.i("bitmap", "字节:"+baos.size());
        return baos.toByteArray();
    }

    /**
     * 计算压缩比例大小
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
        // 原始图片的大小
        int picheight=options.outHeight;
        int picwidth=options.outWidth;
        Log.i("bitmap", "原尺寸:"+picwidth+"*"+picheight);
        int targetheight = picheight;
        int targetwidth = picwidth;
        int inSampleSize=1;
        // Raises the step until width/step drops below reqWidth. For example, width 1300 goes to
        // step 2 (650, still at least 600) and then step 3 (433), so the method returns 3. A width
        // of 600 or less returns 1.
        if(targetwidth>reqWidth) {
            while (targetwidth >= reqWidth) {
                Log.i("bitmap", "压缩:"+inSampleSize+"倍");
                inSampleSize++;
                targetwidth = picwidth / inSampleSize;
                targetheight = picheight / inSampleSize;
            }
        }
        Log.i("bitmap", "最终压缩比例:"+inSampleSize+"倍");
        Log.i("bitmap", "新尺寸:"+targetwidth+"*"+targetheight);
        return inSampleSize;
    }
}
