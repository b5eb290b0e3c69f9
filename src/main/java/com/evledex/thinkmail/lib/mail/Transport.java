/*
 * Creates SMTP-style transports from an account's transport URI and declares the open, send and
 * close contract. It reuses Store.instantiate, so transport URIs resolve by the same scheme rules.
 * Unlike remote stores, transports are not cached.
 */
package com.evledex.thinkmail.lib.mail;

import com.evledex.thinkmail.lib.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends messages (e.g. SmtpTransport). The transport URI has the same form as a store URI.
 */
public abstract class Transport {
    protected static final int SOCKET_CONNECT_TIMEOUT = 10000;

    /** Transport classes by URI scheme (without the security suffix). */
    private static final Map<String, String> sTransportClasses = new HashMap<String, String>();
    static {
        // Only "smtp" is registered. For example "smtp+tls+://..." resolves here after the suffix
        // is dropped.
        sTransportClasses.put("smtp", "com.evledex.thinkmail.lib.mail.transport.SmtpTransport");
    }

    /**
     * A transport for the account's transport URI.
     */
    public synchronized static Transport getInstance(Account account) throws MessagingException {
        String uri = account.getTransportUri();
        if (uri == null) {
            throw new MessagingException("Account has no transport URI");
        }
        // Builds a new transport on every call.
        return (Transport) Store.instantiate(sTransportClasses, uri, account);
    }

    public abstract void open() throws MessagingException;

    public abstract void sendMessage(Message message) throws MessagingException;

    public abstract void close();
}
