package com.telvanex.core.common;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES for the values the app keeps or passes on encrypted (saved passwords, QR contents). Results
 * travel as hex text: toHexString(encrypt(..)) is read back by decrypt(..), and
 * toHexString(encrypt_PKCS7adding(..)) by decrypt_PKCS7adding(..). getKey gives this build's own
 * key.
 */
public class DES {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String KEY = "telvanex";

    public static String getKey() {
        return KEY;
    }

    /**
     * Failures (a bad key, or text that is not what encrypt gave) come out as
     * IllegalArgumentException.
     */
    private static byte[] run(int mode, String transformation, String key, byte[] data) {
        try {
            byte[] keyBytes = key.getBytes(UTF8);
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
            if (transformation.contains("/CBC/")) {
                cipher.init(mode, secretKey, new IvParameterSpec(keyBytes, 0, 8));
            } else {
                cipher.init(mode, secretKey);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * DES/ECB with PKCS5 padding over the UTF-8 bytes of data.
     */
    public static byte[] encrypt(String data, String key) {
        return run(Cipher.ENCRYPT_MODE, "DES/ECB/PKCS5Padding", key, data.getBytes(UTF8));
    }

    /**
     * Reads the hex text that toHexString(encrypt(..)) gives.
     */
    public static String decrypt(String hexData, String key) {
        return new String(run(Cipher.DECRYPT_MODE, "DES/ECB/PKCS5Padding", key, fromHexString(hexData)), UTF8);
    }

    /**
     * DES/CBC with PKCS7 padding (the same as PKCS5 for DES's 8-byte blocks), the key bytes as IV.
     */
    public static byte[] encrypt_PKCS7adding(String data, String key) {
        return run(Cipher.ENCRYPT_MODE, "DES/CBC/PKCS5Padding", key, data.getBytes(UTF8));
    }

    public static String decrypt_PKCS7adding(String hexData, String key) {
        return new String(run(Cipher.DECRYPT_MODE, "DES/CBC/PKCS5Padding", key, fromHexString(hexData)), UTF8);
    }

    public static String toHexString(byte[] data) {
        return EncryptHelper.byte2hex(data, false);
    }

    private static byte[] fromHexString(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
