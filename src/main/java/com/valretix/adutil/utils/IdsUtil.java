package com.valretix.adutil.utils;

import android.text.TextUtils;

/**
 * Names of cached creative files.
 */
public class IdsUtil {

    /**
     * The file name with its extension: the last path segment of the url, without query or
     * fragment. For example "http://host/a/img.jpg?ts=1" gives "img.jpg"; an empty url gives
     * the url itself.
     */
    public static String getFileAllNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String name = url;
        int end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        end = name.indexOf('#');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
