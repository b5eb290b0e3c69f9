/*
 * Encrypts the UTF-8 bytes of a string with DES in ECB mode with PKCS5 padding and returns
 * unwrapped Base64. The key is the UTF-8 bytes of encryptKey. DESKeySpec uses the first 8 of those
 * bytes and throws when fewer are given.
 */
package com.evledex.thinkmail.lib.commonutil;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密（ECB/PKCS5），结果为Base64文本
 */
public class DesHelp {

    public static String encryptDES(String encryptString, String encryptKey) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encryptedData = cipher.doFinal(encryptString.getBytes("UTF-8"));
        return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
    }
}
