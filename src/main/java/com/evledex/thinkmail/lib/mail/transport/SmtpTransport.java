/*
 * Sends an account's outgoing mail through Jakarta Mail. The constructor parses the transport URI
 * once, open() builds a session and connects, sendMessage() converts the app's message with
 * toRemote() and hands it to the connected transport, and close() drops the connection.
 * sendMessage() calls open() itself when no transport is held, so sending after close()
 * reconnects. Failures surface as the app's MessagingException or AuthenticationFailedException.
 */
package com.evledex.thinkmail.lib.mail.transport;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.AuthenticationFailedException;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Transport;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.store.ImapStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Properties;

/**
 * The SMTP server of an account (transport URI smtp[+ssl|+tls]://user:password[:AUTH]@host:port).
 * The protocol work is done by Jakarta Mail (Angus Mail).
 */
public class SmtpTransport extends Transport {

    private final ImapStore.ServerUri mServer;
    private jakarta.mail.Session mSession;
    /**
     * Null before the first open() and after close(); sendMessage() connects first only when it is
     * null.
     */
    private jakarta.mail.Transport mTransport;

    public SmtpTransport(Account account) throws MessagingException {
        mServer = ImapStore.ServerUri.parse(account.getTransportUri(), 25, 465);
    }

    @Override
    public void open() throws MessagingException {
        String protocol = mServer.ssl ? "smtps" : "smtp";
        // A null or empty user connects without credentials and sets mail.<protocol>.auth to
        // false.
        boolean auth = mServer.user != null && mServer.user.length() > 0;
        Properties props = mServer.properties(protocol);
        props.put("mail." + protocol + ".auth", String.valueOf(auth));
        mSession = jakarta.mail.Session.getInstance(props);
        try {
            mTransport = mSession.getTransport(protocol);
            if (auth) {
                mTransport.connect(mServer.host, mServer.port, mServer.user, mServer.password);
            } else {
                mTransport.connect(mServer.host, mServer.port, null, null);
            }
        } catch (jakarta.mail.AuthenticationFailedException e) {
            // The catch above this line must come before the general catch: Jakarta Mail's
            // AuthenticationFailedException is a subclass of its MessagingException, so swapping
            // the two catches would report a login failure as a plain error.
            throw new AuthenticationFailedException(e.getMessage());
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    @Override
    public void sendMessage(Message message) throws MessagingException {
        if (mTransport == null) {
            open();
        }
        try {
            jakarta.mail.internet.MimeMessage out = toRemote(mSession, message);
            mTransport.sendMessage(out, out.getAllRecipients());
        } catch (MessagingException e) {
            // The app's own MessagingException passes through as is; anything else, such as a
            // Jakarta Mail failure or a ClassCastException from toRemote(), is wrapped.
            throw e;
        } catch (Exception e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        try {
            if (mTransport != null) {
                mTransport.close();
            }
        } catch (jakarta.mail.MessagingException e) {
            // closed by the server already
        }
        // Cleared even when close() failed, so the next sendMessage() reconnects.
        mTransport = null;
    }

    /** An app message as a Jakarta Mail message, dated now if it has no date. */
    public static jakarta.mail.internet.MimeMessage toRemote(jakarta.mail.Session session, Message message) throws Exception {
        // Writing the message out and parsing it back gives Jakarta Mail the same header and body
        // bytes; the cast throws for any Message that is not the app's MimeMessage.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ((MimeMessage) message).writeTo(bytes);
        jakarta.mail.internet.MimeMessage m = new jakarta.mail.internet.MimeMessage(session, new ByteArrayInputStream(bytes.toByteArray()));
        if (m.getSentDate() == null) {
            m.setSentDate(new Date());
        }
        return m;
    }
}
