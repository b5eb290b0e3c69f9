package com.evledex.thinkmail.lib.mail;

/**
 * Failure of a mail operation: store, folder, MIME or transport.
 */
public class MessagingException extends Exception {
    private static final long serialVersionUID = -1L;

    /** True when the operation may succeed if tried again later (e.g. a network error). */
    private boolean permanentFailure = false;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, boolean perm) {
        super(message);
        permanentFailure = perm;
    }

    public MessagingException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public MessagingException(String message, boolean perm, Throwable throwable) {
        super(message, throwable);
        permanentFailure = perm;
    }

    public boolean isPermanentFailure() {
        return permanentFailure;
    }

    public void setPermanentFailure(boolean permanentFailure) {
        this.permanentFailure = permanentFailure;
    }
}
