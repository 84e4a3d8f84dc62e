/*
 * Each call gives different output for the same text because the IV is fresh every time. Whoever
 * decrypts needs the same seed and must take the first 16 decoded bytes as the IV.
 */
package com.huawei.remote.liveroom.impl;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with the key taken from the SHA-256 of the seed. The result is Base64 of a random
 * 16-byte IV followed by the cipher text.
 */
public class SimpleCrypto {

    /**
     * Returns null if text is null or the cipher fails.
     */
    public static String encryptString(String seed, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] key = new byte[16];
            // Keeps the first 16 of the 32 digest bytes as a 128-bit key. A null seed throws here,
            // and the catch turns that into a null result.
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 0,
                    key, 0, key.length);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            // For a 5-byte text, PKCS5 pads to one 16-byte block, so out is 32 bytes and the
            // Base64 string is 44 characters with no line breaks.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
