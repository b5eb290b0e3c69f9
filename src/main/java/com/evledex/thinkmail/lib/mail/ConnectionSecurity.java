/*
 * Store.createUri turns these values into the scheme suffixes +ssl+ and +tls+, or adds no suffix
 * for NONE.
 */
package com.evledex.thinkmail.lib.mail;

/**
 * How a connection to a mail server is protected.
 */
public enum ConnectionSecurity {
    NONE,
    STARTTLS_REQUIRED,
    SSL_TLS_REQUIRED
}
