/*
 * Decodes an image file at a reduced, power-of-two sample size.
 */
package com.evrevex.qushimarket.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class AbImageUtil {

    /**
     * 按要求的宽高缩小采样读取图片文件
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        // Doubles the sample while both halved sides stay at or above the request. For a 4000x3000
        // image asked at 1000x750, the sample goes to 2, then 4, and stops before 8 because 500 <
        // 1000, so the image decodes at 1000x750.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
