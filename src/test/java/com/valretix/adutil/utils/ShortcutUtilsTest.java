package com.valretix.adutil.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutUtilsTest {

    private static final String AUTHORITY = "com.example.launcher.settings";
    private static final String READ_SETTINGS = "com.android.launcher.permission.READ_SETTINGS";

    /** The launcher's favorites table, holding one shortcut titled "Valretix". */
    public static class LauncherFavorites extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().equals("/favorites") && "title=?".equals(selection) && "Valretix".equals(args[0])) {
                cursor.addRow(new Object[]{"Valretix", "icon"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void installLauncher() {
        app = RuntimeEnvironment.getApplication();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.readPermission = READ_SETTINGS;
        provider.packageName = "com.example.launcher";
        provider.name = LauncherFavorites.class.getName();
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.example.launcher";
        launcher.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(launcher);
        Robolectric.setupContentProvider(LauncherFavorites.class, AUTHORITY);
    }

    @Test
    public void addsFindsAndRemovesAShortcut() {
        shadowOf(app).grantPermissions(READ_SETTINGS);
        Intent target = new Intent(Intent.ACTION_MAIN).setClassName(app, "com.example.Main");
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

        ShortcutUtils.addShortcut(app, target, "Valretix", false, icon);
        assertTrue(ShortcutUtils.hasShortcut(app, "Valretix"));
        assertFalse(ShortcutUtils.hasShortcut(app, "Other"));
        ShortcutUtils.removeShortcut(app, "Valretix", icon, target);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        Intent add = sent.get(0);
        assertEquals(ShortcutUtils.ACTION_ADD_SHORTCUT, add.getAction());
        assertEquals("Valretix", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(target, add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        assertFalse(add.getBooleanExtra("duplicate", true));
        Intent remove = sent.get(1);
        assertEquals(ShortcutUtils.ACTION_REMOVE_SHORTCUT, remove.getAction());
        assertEquals("Valretix", remove.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(target, remove.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
    }

    @Test
    public void withoutReadSettingsTheShortcutIsNotFound() {
        shadowOf(app).denyPermissions(READ_SETTINGS);
        assertFalse(ShortcutUtils.hasShortcut(app, "Valretix"));
    }
}
