/*
 * Hashes the UTF-8 bytes of a text with MD5 and renders the 16-byte digest as 32 hex characters,
 * lowercase from md5to and uppercase from encryptt.
 */
package com.fenmerix.guoranhao.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The two password hashes the server expects.
 */
public class Md5Util {

    /**
     * 支付密码：MD5，32位小写十六进制
     */
    public static String md5to(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(text)) {
            // Masking to 0–255 keeps each byte at exactly two digits, so 0x0A gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 登录密码：MD5，32位大写十六进制
     */
    public static String encryptt(String text) {
        return md5to(text).toUpperCase();
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
