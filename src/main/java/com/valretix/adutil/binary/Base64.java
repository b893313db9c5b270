package com.valretix.adutil.binary;

/**
 * Base64 codec over android.util.Base64. Decoding accepts line breaks; encoding writes one line.
 */
public class Base64 {

    public byte[] decode(byte[] input) {
        return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
    }

    public String encodeToString(byte[] input) {
        return android.util.Base64.encodeToString(input, android.util.Base64.NO_WRAP);
    }
}
