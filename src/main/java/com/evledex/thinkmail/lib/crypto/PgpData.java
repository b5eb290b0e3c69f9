/*
 * Holds a message's PGP-decrypted text, read through getDecryptedData.
 */
package com.evledex.thinkmail.lib.crypto;

/**
 * 邮件的PGP解密结果；未解密时为null，界面显示原文
 */
public class PgpData {

    private String mDecryptedData = null;

    public String getDecryptedData() {
        return mDecryptedData;
    }
}
