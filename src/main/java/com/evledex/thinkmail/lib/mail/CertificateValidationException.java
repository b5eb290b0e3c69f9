/*
 * Signals a failed certificate chain check. It is a MessagingException subtype, so callers can
 * handle it apart from other connection errors.
 */
package com.evledex.thinkmail.lib.mail;

/**
 * The server's certificate chain could not be validated.
 */
public class CertificateValidationException extends MessagingException {
    private static final long serialVersionUID = 1L;

    public CertificateValidationException(String message) {
        super(message);
    }

    public CertificateValidationException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
