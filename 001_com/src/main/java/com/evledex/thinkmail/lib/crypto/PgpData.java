package com.evledex.thinkmail.lib.crypto;

/**
 * The PGP state of a shown message: the decrypted text once a crypto provider has decrypted it.
 * Without a provider it stays empty, so the screens show the message's own text.
 */
public class PgpData {
    private String mDecryptedData = null;

    public String getDecryptedData() {
        return mDecryptedData;
    }

    public void setDecryptedData(String data) {
        mDecryptedData = data;
    }
}
