/*
 * Encryption helpers for the config exchange. Each call builds a new Cipher, so the methods keep
 * no state between calls.
 */
package com.gardetro.singkaraokelovetagalog.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV of AppConstants; cipher text travels as Base64.
 */
public class CryptoUtils {

    public static String encrypt(String text) throws Exception {
        // NO_WRAP keeps the Base64 on a single line with no line breaks.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        // DEFAULT decoding accepts text with or without line breaks. A wrong key or damaged text
        // makes doFinal throw, and the exception goes to the caller.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are taken as UTF-8 bytes from AppConstants; if their lengths don't suit AES,
        // init throws.
        cipher.init(mode, new SecretKeySpec(AppConstants.KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(AppConstants.IV.getBytes("UTF-8")));
        return cipher;
    }
}
