package com.evledex.thinkmail.lib.mail.store;

import android.content.Context;
import android.util.Log;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trust decisions for the mail servers' SSL/TLS certificates: the system's trusted CAs, plus the
 * certificates the user accepted for an account (kept in a key store file of the app). The chain
 * of the last rejected server is kept so that the setup screens can show it and let the user
 * accept it (addCertificateChain).
 */
public final class TrustManagerFactory {
    private static final String LOG_TAG = "TrustManagerFactory";
    private static final String KEYSTORE_FILE = "KeyStore.bks";

    private static X509TrustManager sDefaultTrustManager;
    private static X509Certificate[] sLastCertChain = null;
    private static String sLastCertHost = null;
    private static KeyStore sKeyStore;
    private static File sKeyStoreFile;

    private TrustManagerFactory() {
    }

    private static synchronized void init() {
        if (sKeyStore != null) {
            return;
        }
        try {
            javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance("X509");
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    sDefaultTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
            sKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            sKeyStoreFile = new File(ThinkMailSDKManager.instance.getApplication().getDir("KeyStore", Context.MODE_PRIVATE),
                    KEYSTORE_FILE);
            if (sKeyStoreFile.exists()) {
                FileInputStream in = new FileInputStream(sKeyStoreFile);
                try {
                    sKeyStore.load(in, "".toCharArray());
                } finally {
                    in.close();
                }
            } else {
                sKeyStore.load(null, "".toCharArray());
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to set up the key store", e);
        }
    }

    /**
     * The trust manager for a server: trusts what the system trusts and what the user accepted,
     * also without "secure" (no setting lets the user choose to accept every certificate).
     */
    public static X509TrustManager get(String host, boolean secure) {
        init();
        return new SecureX509TrustManager(host);
    }

    /**
     * The certificate chain of the last server whose certificate was not trusted, or null.
     */
    public static X509Certificate[] getLastCertChain() {
        return sLastCertChain;
    }

    /**
     * The host that presented the last certificate chain (getLastCertChain), or null.
     */
    public static String getLastCertHost() {
        return sLastCertHost;
    }

    /**
     * Trusts a certificate chain from now on, under the alias (e.g. "uuid.incoming").
     */
    public static void addCertificateChain(String alias, X509Certificate[] chain) throws CertificateException {
        init();
        try {
            for (int i = 0; i < chain.length; i++) {
                sKeyStore.setCertificateEntry(alias + (i == 0 ? "" : "." + i), chain[i]);
            }
            FileOutputStream out = new FileOutputStream(sKeyStoreFile);
            try {
                sKeyStore.store(out, "".toCharArray());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new CertificateException("Unable to store the certificate: " + e.getMessage());
        }
    }

    private static boolean isAccepted(X509Certificate certificate) {
        try {
            return sKeyStore != null && sKeyStore.getCertificateAlias(certificate) != null;
        } catch (KeyStoreException e) {
            return false;
        }
    }

    private static class SecureX509TrustManager implements X509TrustManager {
        private final String mHost;

        SecureX509TrustManager(String host) {
            mHost = host;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (sDefaultTrustManager == null) {
                throw new CertificateException("No trust manager");
            }
            sDefaultTrustManager.checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            sLastCertChain = chain;
            sLastCertHost = mHost;
            if (chain != null && chain.length > 0 && isAccepted(chain[0])) {
                sLastCertChain = null;
                return;
            }
            if (sDefaultTrustManager == null) {
                throw new CertificateException("Certificate of " + mHost + " is not trusted");
            }
            sDefaultTrustManager.checkServerTrusted(chain, authType);
            sLastCertChain = null;
        }

        public X509Certificate[] getAcceptedIssuers() {
            return sDefaultTrustManager == null ? new X509Certificate[0] : sDefaultTrustManager.getAcceptedIssuers();
        }
    }
}
