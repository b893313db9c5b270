package com.valretix.common.utils;

import android.graphics.BitmapFactory;

/**
 * 图片工具类
 */
public class BitmapUtil {

    /**
     * Reads only the image bounds of the file, without decoding its pixels.
     *
     * @return {width, height}; both are -1 when the file cannot be decoded
     */
    public static int[] getImageDimenByPathName(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
