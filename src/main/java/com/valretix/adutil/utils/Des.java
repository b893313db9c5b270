package com.valretix.adutil.utils;

import com.valretix.adutil.binary.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Des {

    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final String IV = "alwaysbe";

    private static byte[] encrypt(String keyString, byte[] clear) {
        byte[] bRet = null;
        try {
            DESKeySpec keySpec = new DESKeySpec(keyString.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
            bRet = cipher.doFinal(clear);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    private static byte[] decrypt(String keyString, byte[] encrypted) {
        byte[] bRet = null;
        try {
            DESKeySpec keySpec = new DESKeySpec(keyString.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            bRet = cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    public static String decode(String keyString, String content) {
        Base64 base64 = new Base64();
        byte[] bytes = Des.decrypt(keyString, base64.decode(content.getBytes()));
        return new String(bytes);
    }

    public static String encode(String keyString, String content) {
        byte[] bytes = Des.encrypt(keyString, content.getBytes());
        Base64 base64 = new Base64();
        return base64.encodeToString(bytes);
    }
}
