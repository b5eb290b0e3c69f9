package com.evledex.thinkmail.lib.crypto;

/**
 * The PGP state of a shown message: the decrypted text once a crypto provider has decrypted it,
 * and the signature check result. Without a provider it stays empty, so the screens show the
 * message's own text.
 */
public class PgpData {
    private String mDecryptedData = null;
    private String mEncryptedData = null;
    private boolean mSignatureSuccess = false;
    private boolean mSignatureUnknown = false;
    private String mSignatureUserId = null;

    public String getDecryptedData() {
        return mDecryptedData;
    }

    public void setDecryptedData(String data) {
        mDecryptedData = data;
    }

    public String getEncryptedData() {
        return mEncryptedData;
    }

    public void setEncryptedData(String data) {
        mEncryptedData = data;
    }

    public boolean getSignatureSuccess() {
        return mSignatureSuccess;
    }

    public void setSignatureSuccess(boolean success) {
        mSignatureSuccess = success;
    }

    public boolean getSignatureUnknown() {
        return mSignatureUnknown;
    }

    public void setSignatureUnknown(boolean unknown) {
        mSignatureUnknown = unknown;
    }

    public String getSignatureUserId() {
        return mSignatureUserId;
    }

    public void setSignatureUserId(String userId) {
        mSignatureUserId = userId;
    }
}
