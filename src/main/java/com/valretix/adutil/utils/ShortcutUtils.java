package com.valretix.adutil.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.valretix.common.utils.AdLogger;
import com.valretix.common.utils.ContextUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 快捷方式相关的功能
 */
@SuppressWarnings({ "unused" })
public class ShortcutUtils {

    private static final String TAG = "ValretixAds_ShortcutUtils";

    private ShortcutUtils() throws InstantiationException {
        throw new InstantiationException("This class is not for instantiation");
    }

    public static final String PERM_INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";
    public static final String PERM_UNINSTALL_SHORTCUT = "com.android.launcher.permission.UNINSTALL_SHORTCUT";
    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String ACTION_REMOVE_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    private static final String DUPLICATE_EXTRA = "duplicate";//是否可以重复添加快捷方式

    // launcher|2|3的authority
    static String findAuthority(Context context) {
        AdLogger.d(TAG, "getAuthority");
        String authority = null;
        List<PackageInfo> packInfos = null;
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("ge");
            buffer.append("tI");
            buffer.append("nsta");
            buffer.append("lledP");
            buffer.append("ackages");
            Method method = PackageManager.class.getDeclaredMethod(buffer.toString(), Integer.TYPE);
            method .setAccessible(true);
            packInfos = (List<PackageInfo>) method.invoke(context.getPackageManager(), PackageManager.GET_PROVIDERS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packInfos != null) {
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (provider.readPermission != null && provider.readPermission.matches("com.android.launcher[\\d]?.permission.READ_SETTINGS")) {
                            return provider.authority;
                        }
                        if (provider.writePermission != null && provider.writePermission.matches("com.android.launcher[\\d]?.permission.READ_SETTINGS")) {
                            return provider.authority;
                        }
                    }
                }
            }
        }
        return authority;
    }

    public static void addShortcut(Context context, Intent shortcut, String name, boolean isDuplicate, Bitmap icon) {
        Intent addShortcutIntent = new Intent(ACTION_ADD_SHORTCUT);

        addShortcutIntent.putExtra(DUPLICATE_EXTRA, isDuplicate);

        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        AdLogger.d(TAG, "addShortcutIntent-->" + addShortcutIntent.getExtras());
        context.sendBroadcast(addShortcutIntent);
    }

    public static boolean hasShortcut(Context context, String name) {
        boolean isInstallShortcut = false;
        if ( !ContextUtil.checkPermission(context.getApplicationContext(), "com.android.launcher.permission.READ_SETTINGS")) {
            AdLogger.w(TAG, "com.android.launcher|2|3.permission.READ_SETTINGS hadn't regited in the manifest!");
        }else {
            String authority = findAuthority(context);
            if (authority == null) {
                isInstallShortcut = false;
            } else {
                Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
                AdLogger.d(TAG, "快捷方式是否存在: " + CONTENT_URI.toString());
                Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[]{"title", "iconResource"}, "title=?", new String[]{ name }, null);
                if (cursor != null && cursor.getCount() > 0) {
                    isInstallShortcut = true;
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isInstallShortcut;
    }

    public static void removeShortcut(Context context, String name, Bitmap icon, Intent shortcut) {

        Intent removeShortcutIntent = new Intent(ACTION_REMOVE_SHORTCUT);
        removeShortcutIntent.putExtra(DUPLICATE_EXTRA, false);
        removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);

        AdLogger.d(TAG, "removeShortcut-->" + removeShortcutIntent.getExtras());
        context.sendBroadcast(removeShortcutIntent);
    }
}
