package com.caltelor.streetsweeper.utils;

/**
 * Base64 encoding for photo uploads, handed on to android.util.Base64.
 */
public class Base64 {

    /**
     * Standard Base64 alphabet with padding and no line breaks, so the text can go as one form
     * field and be decoded by any standard decoder.
     */
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
