/*
 * Computes MD5 digests of UTF-8 text and renders bytes as lowercase hex.
 */
package com.dorbebex.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

    /**
     * 字符串(UTF-8)的md5，小写十六进制
     */
    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Java requires every platform to provide MD5, so this is not expected to throw.
            throw new RuntimeException(e);
        }
    }

    /**
     * 小写十六进制
     */
    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking maps the signed byte to 0–255, so -1 prints 'ff'. %02x pads 10 to '0a', so
            // each byte gives exactly two characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
