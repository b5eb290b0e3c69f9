/*
 * Is the base checked exception for mail failures. AuthenticationFailedException and
 * CertificateValidationException extend it, so one catch handles all three.
 */
package com.evledex.thinkmail.lib.mail;

/**
 * Failure of a mail operation: store, folder, MIME or transport.
 */
public class MessagingException extends Exception {
    private static final long serialVersionUID = -1L;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
