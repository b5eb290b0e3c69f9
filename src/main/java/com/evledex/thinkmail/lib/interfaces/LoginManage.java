/*
 * Runs account connectivity checks and certificate acceptance on new background threads, and
 * reports each outcome to a LoginListener callback with a result code, the account and any
 * exception. checkIncomingServer tests the remote store. checkOutgoingServer tests the transport
 * and, if that works, saves the account and enables services. getSslCertificate stores the chain
 * that TrustManagerFactory last captured under the account's aliases. A check that ends with
 * RESULTCODE_GETCERT means such a chain was captured, so getSslCertificate is meant to follow that
 * result, since it reads the same static last-chain state.
 */
package com.evledex.thinkmail.lib.interfaces;

import android.content.Context;
import android.net.Uri;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.interfaces.ResultCode.RESULTCODE_ENUM;
import com.evledex.thinkmail.lib.mail.AuthenticationFailedException;
import com.evledex.thinkmail.lib.mail.CertificateValidationException;
import com.evledex.thinkmail.lib.mail.Store;
import com.evledex.thinkmail.lib.mail.Transport;
import com.evledex.thinkmail.lib.mail.filter.Hex;
import com.evledex.thinkmail.lib.mail.store.TrustManagerFactory;

import java.security.MessageDigest;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * Description: 登陆管理接口定义 <br / >
 */
public class LoginManage {

    /**
     * Created eagerly when the class loads, so every caller shares this one instance; the class
     * itself holds no per-call state.
     */
    private static final LoginManage instance = new LoginManage();

    private LoginManage() {

    }

    /**
     * The context argument is ignored; the same instance is returned whatever is passed, including
     * null.
     */
    public static final LoginManage getInstance(Context context) {
        return instance;
    }

    /**
     * 检查收件连通性
     *
     * @param mAccount 登陆账号实体
     * @param listener 检查收件登陆操作接口实例
     */
    public void checkIncomingServer(
            final Account mAccount, final LoginListener listener) {
        // 在worker thread 进行测试处理
        new Thread() {
            // Each call starts its own thread, so several checks may run at once, and the callback
            // arrives on this worker thread rather than the caller's.
            public void run() {
                // 初始化结果码为成功
                RESULTCODE_ENUM ret =
                        RESULTCODE_ENUM.RESULTCODE_SUCCESS;
                // Stays null on success and on empty input, so the listener gets a non-null
                // exception only when one was caught.
                Exception exception = null;

                try {
                    // With a null listener the EMTPY code is set but never delivered, because the
                    // callback below is also guarded by the listener check.
                    if (null == mAccount || null == listener) {
                        ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
                    } else {
                        // 设置线程优先权
                        android.os.Process
                                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        // checkSettings is expected to throw on failure; returning normally leaves
                        // ret at RESULTCODE_SUCCESS.
                        Store store = mAccount.getRemoteStore();
                        store.checkSettings();
                    }
                } catch (AuthenticationFailedException afe) {
                    // 登陆验证失败
                    ret = RESULTCODE_ENUM.RESULTCODE_FAIL;
                    // Authentication failures are caught before the general handler so they map to
                    // FAIL instead of EXCEPTION.
                    exception = afe;
                } catch (CertificateValidationException cve) {
                    // 安全证书错误
                    X509Certificate[] chain = TrustManagerFactory
                            .getLastCertChain();
                    // 查看是否需要证书
                    if (null != chain) {
                        // 登陆需要安全证书
                        ret = RESULTCODE_ENUM.RESULTCODE_GETCERT;
                        // A captured chain lets the caller offer it to the user and then call
                        // getSslCertificate, which stores that same chain.
                        exception = cve;
                    } else {
                        // 不需要安全证书导致登陆失败
                        ret = RESULTCODE_ENUM.RESULTCODE_FAIL;
                        // With no captured chain there is nothing to accept, so this is reported
                        // as a plain failure.
                        exception = cve;
                    }
                } catch (Exception e) {
                    // Any other error, such as a network or store creation failure, is reported as
                    // EXCEPTION with the original exception attached.
                    ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
                    exception = e;
                }

                // 根据 listener 是否为null进行异步事件回调
                if (null != listener) {
                    // Invoked exactly once per thread, after every path above has set ret and
                    // exception.
                    listener.checkIncomingServerResult(ret, mAccount, exception);
                }
            }
        }.start();
    }

    ;

    /**
     * 检查发件连通性
     *
     * @param mAccount 登陆账号实体
     * @param listener 检查发件登陆操作接口实例
     */
    public void checkOutgoingServer(final Context context,
                                    final Account mAccount, final LoginListener listener) {
        // 在worker thread 进行测试处理
        new Thread() {
            public void run() {
                // 初始化结果码为成功
                RESULTCODE_ENUM ret =
                        RESULTCODE_ENUM.RESULTCODE_SUCCESS;
                // Follows the same result and exception rules as checkIncomingServer, but the
                // context is needed here to save the account and enable services.
                Exception exception = null;

                try {
                    if (null == context || null == mAccount
                            || null == listener) {
                        ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
                    } else {
                        // 设置线程优先权
                        android.os.Process
                                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        // The transport is closed both before and after open, so the test just
                        // opens and closes it; success means open did not throw.
                        Transport transport = Transport.getInstance(mAccount);
                        transport.close();
                        transport.open();
                        transport.close();

                        // These settings are applied only after open succeeded; if the transport
                        // check throws, nothing is changed or saved.
                        mAccount.setDescription(mAccount.getEmail());
                        // Sets the automatic check interval to 30 minutes for a newly verified
                        // account.
                        mAccount.setAutomaticCheckIntervalMinutes(30);
                        // Saved before services are enabled, so the services start with the stored
                        // account in place.
                        mAccount.save(Preferences
                                .getPreferences(context));

                        // 开启新邮件提示服务监听
                        ThinkMailSDKManager.setServicesEnabled(context);
                    }
                } catch (AuthenticationFailedException afe) {
                    // 登陆验证失败
                    ret = RESULTCODE_ENUM.RESULTCODE_FAIL;
                    // As in the incoming check, authentication failures map to FAIL.
                    exception = afe;
                } catch (CertificateValidationException cve) {
                    // 安全证书错误
                    X509Certificate[] chain = TrustManagerFactory
                            .getLastCertChain();
                    // 查看是否需要证书
                    if (null != chain) {
                        // 登陆需要安全证书
                        ret = RESULTCODE_ENUM.RESULTCODE_GETCERT;
                        // The chain captured during the failed transport open is the one
                        // getSslCertificate will later read and store.
                        exception = cve;
                    } else {
                        // 不需要安全证书导致登陆失败
                        ret = RESULTCODE_ENUM.RESULTCODE_FAIL;
                        exception = cve;
                    }
                } catch (Exception e) {
                    ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
                    exception = e;
                }

                // 根据 listener 是否为null进行异步事件回调
                if (null != listener) {
                    listener.checkOutgoingServerResult(ret, mAccount, exception);
                }
            }
        }.start();
    }

    ;

    /**
     * 获取安全证书
     *
     * @param mAccount 登陆账号实体
     * @param listener 获取安全证书操作接口实例
     */
    public void getSslCertificate(final Context context, final Account mAccount,
                                  final LoginListener listener) {
        // 在worker thread 进行测试处理
        new Thread() {
            public void run() {
                // 初始化结果码为成功
                RESULTCODE_ENUM ret =
                        RESULTCODE_ENUM.RESULTCODE_SUCCESS;
                // Unlike the two checks, this method has a single catch, so every failure,
                // including the host mismatch below, is reported as EXCEPTION.
                Exception exception = null;

                try {
                    if (null == context || null == mAccount
                            || null == listener) {
                        ret = RESULTCODE_ENUM.RESULTCODE_EMTPY;
                    } else {
                        // Reads the static chain left by the most recent failed validation, so
                        // this call depends on a prior check having captured one.
                        X509Certificate[] chain = TrustManagerFactory
                                .getLastCertChain();
                        // 只信任本账号收件或发件服务器给出的证书链
                        String lastHost = TrustManagerFactory.getLastCertHost();
                        // Case-insensitive host match: for example, a last host of
                        // IMAP.EXAMPLE.COM is accepted for a store URI on imap.example.com; the
                        // transport host is tried only when a transport URI exists.
                        if (!lastHost.equalsIgnoreCase(Uri.parse(mAccount.getStoreUri()).getHost())
                                && !(mAccount.getTransportUri() != null && lastHost.equalsIgnoreCase(Uri.parse(mAccount.getTransportUri()).getHost()))) {
                            // Thrown inside the try, so it reaches the callback as
                            // RESULTCODE_EXCEPTION and no chain is stored.
                            throw new CertificateException("Certificate chain of " + lastHost + " is not of this account's servers");
                        }
                        // Builds a readable description of each certificate in the chain: its
                        // subject, matching alternative names, issuer and SHA-1 fingerprint.
                        StringBuilder chainInfo = new StringBuilder(100);
                        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");

                        // display certificate chain information
                        for (int i = 0; i < chain.length; i++) {
                            // display certificate chain information
                            chainInfo.append("Certificate chain[").append(i)
                                    .append("]:\n");
                            // Subject information
                            chainInfo.append("Subject: ")
                                    .append(chain[i].getSubjectDN().toString())
                                    .append("\n");

                            // Errors while reading alternative names are swallowed, so that
                            // section is skipped for this certificate while its issuer and
                            // fingerprint are still added.
                            try {
                                // Per the X509Certificate API, each entry is a two-element list
                                // holding an Integer type code and a value; null means the
                                // extension is absent.
                                Collection<List<?>> subjectAlternativeNames = chain[i]
                                        .getSubjectAlternativeNames();
                                if (subjectAlternativeNames != null) {
                                    StringBuilder altNamesText = new StringBuilder();
                                    altNamesText.append("Subject has ")
                                            .append(subjectAlternativeNames.size())
                                            .append(" alternative names\n");
                                    final String storeURIHost = Uri.parse(
                                            mAccount.getStoreUri()).getHost();
                                    final String transportURIHost = Uri.parse(
                                            mAccount.getTransportUri()).getHost();

                                    for (List<?> subjectAlternativeName : subjectAlternativeNames) {
                                        // The Integer is unboxed by the switch; codes 1, 2, 6 and
                                        // 7 carry String values and are compared, while the other
                                        // codes continue to the next name.
                                        Integer type = (Integer) subjectAlternativeName
                                                .get(0);
                                        Object value = subjectAlternativeName.get(1);
                                        String name;
                                        switch (type) {
                                            case 0:
                                                // full name, different format
                                                continue;
                                            case 1:
                                                // rfc822 - E-Mail
                                                name = (String) value;
                                                break;
                                            case 2:
                                                // dNSName - DNS
                                                name = (String) value;
                                                break;
                                            case 3:
                                                // x400Address
                                                continue;
                                            case 4:
                                                // directoryName - X.500 dir.
                                                // address
                                                continue;
                                            case 5:
                                                // ediPartyName
                                                continue;
                                            case 6:
                                                // uniformResourceIdentifier
                                                name = (String) value;
                                                break;
                                            case 7:
                                                // ipAddress
                                                name = (String) value;
                                                break;
                                            default:
                                                // must not happen..
                                                LogUtil.w("ThinkMail",
                                                        "unsupported SubjectAltName of unknown type");
                                                continue;
                                        }
                                        // An exact, case-insensitive match with either server host
                                        // is listed, and continue skips the wildcard test.
                                        if (name
                                                .equalsIgnoreCase(storeURIHost)
                                                || name
                                                .equalsIgnoreCase(transportURIHost)) {
                                            altNamesText.append("Subject(alt): ")
                                                    .append(name).append(",...\n");
                                            // Skipping the wildcard test here keeps the same name
                                            // from being appended twice.
                                            continue;
                                        }
                                        // wildcard names matching the store or transport host
                                        if (name.startsWith("*.")
                                                && (storeURIHost
                                                .endsWith(name.substring(2)) || transportURIHost
                                                .endsWith(name.substring(2))))
                                            altNamesText.append("Subject(alt): ")
                                                    .append(name).append(",...\n");
                                        // TODO: display warning if alternative names
                                        // don't match store and transport URI
                                    }
                                    // Appended only when the extension exists, so certificates
                                    // without alternative names show just subject, issuer and
                                    // fingerprint.
                                    chainInfo.append(altNamesText);
                                }
                            } catch (Exception e) {
                            }

                            // Issuer
                            chainInfo.append("Issuer: ")
                                    .append(chain[i].getIssuerDN().toString())
                                    .append("\n");
                            // sha-1 fingerprint
                            if (sha1 != null) {
                                // Clears the shared digest before each certificate, so each
                                // fingerprint covers only that certificate's encoded bytes.
                                sha1.reset();
                                try {
                                    // The digest is hex-encoded into characters; an encoding
                                    // failure drops only this certificate's fingerprint line.
                                    char[] sha1sum = Hex.encodeHex(sha1.digest(chain[i]
                                            .getEncoded()));
                                    chainInfo.append("Fingerprint (SHA-1): ")
                                            .append(new String(sha1sum)).append("\n");
                                } catch (CertificateEncodingException e) {
                                }
                            }
                        }
                        // The account UUID is the base alias, which gives, for example,
                        // uuid.incoming and uuid.outgoing.
                        String alias = mAccount.getUuid();
                        String incomingalias = alias + ".incoming";
                        String outgoingalias = alias + ".outgoing";
                        // The same chain is stored under both aliases, so it is accepted for both
                        // incoming and outgoing connections, whichever server produced it.
                        TrustManagerFactory.addCertificateChain(incomingalias,
                                chain);
                        TrustManagerFactory.addCertificateChain(outgoingalias,
                                chain);
                    }
                } catch (Exception e) {
                    // Covers the host mismatch, a missing SHA-1 algorithm and failures while
                    // storing the chain, all reported the same way.
                    ret = RESULTCODE_ENUM.RESULTCODE_EXCEPTION;
                    exception = e;
                }

                // 根据 listener 是否为null进行异步事件回调
                if (null != listener) {
                    // Called once, after either the chain has been stored or an exception has been
                    // recorded.
                    listener.getSslCertificateResult(ret, mAccount, exception);
                }
            }
        }.start();
    }

    ;

}
