package com.valretix.adutil.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {

    @Before
    public void forgetTheLoader() throws Exception {
        Field instance = ResourceLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * An app context whose assets are the given files, packed into an apk that Robolectric's
     * AssetManager opens.
     */
    private static Context appWithAssets(Map<String, String> files) throws Exception {
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (Map.Entry<String, String> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry("assets/" + e.getKey()));
                zip.write(e.getValue().getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        final AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }

    private static Map<String, String> files(String... nameAndContent) {
        Map<String, String> files = new TreeMap<>();
        for (int i = 0; i < nameAndContent.length; i += 2) {
            files.put(nameAndContent[i], nameAndContent[i + 1]);
        }
        return files;
    }

    @Test
    public void readsTheDesEncryptedIdsConfig() throws Exception {
        Field keyField = ResourceLoader.class.getDeclaredField("keyMaterial");
        keyField.setAccessible(true);
        String key = keyField.get(null).toString();
        String plain = URLEncoder.encode("{\"app_id\":\"a1\",\"channel\":\"store & web\"}", "UTF-8");
        int half = plain.length() / 2;
        JSONArray encrypted = new JSONArray()
                .put(Des.encode(key, plain.substring(0, half)))
                .put(Des.encode(key, plain.substring(half)));

        ResourceLoader loader = ResourceLoader.getDefault(appWithAssets(files(
                "ids_config.txt", encrypted.toString(),
                "skynet_config.txt", "{\"app_id\":\"skynet\"}")));
        assertEquals("a1", loader.getConfig("app_id"));
        assertEquals("store & web", loader.getConfig("channel"));
        assertEquals("", loader.getConfig("no_such_key"));
    }

    @Test
    public void fallsBackToThePlainSkynetConfigAndAnswersEmptyForABrokenOrMissingFile() throws Exception {
        ResourceLoader skynet = ResourceLoader.getDefault(appWithAssets(files(
                "skynet_config.txt", "{\"app_id\":\"skynet\",\"retry\":3}")));
        assertEquals("skynet", skynet.getConfig("app_id"));
        assertEquals("3", skynet.getConfig("retry"));

        forgetTheLoader();
        ResourceLoader broken = ResourceLoader.getDefault(appWithAssets(files(
                "ids_config.txt", "{\"app_id\": \"cut")));
        assertEquals("", broken.getConfig("app_id"));

        forgetTheLoader();
        ResourceLoader none = ResourceLoader.getDefault(appWithAssets(files()));
        assertEquals("", none.getConfig("app_id"));
    }
}
