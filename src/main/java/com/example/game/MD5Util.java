/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lower-case hex, in one
 * static call that keeps no state.
 */
package com.example.game;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * MD5 of the text's UTF-8 bytes
     * @return 32 lower-case hex digits
     */
    public static String encrypt(String text) {
        StringBuilder hex = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            for (byte b : digest) {
                // Masking with 0xff lifts the signed byte into 0 to 255, so the byte -1 prints as
                // "ff" rather than "ffffffff".
                hex.append(String.format("%02x", b & 0xff));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, the builder stays empty and an empty string comes back.
        return hex.toString();
    }
}
