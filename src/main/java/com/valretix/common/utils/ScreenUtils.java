package com.valretix.common.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕工具类
 */
public class ScreenUtils {

    /**
     * 是否竖屏
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
