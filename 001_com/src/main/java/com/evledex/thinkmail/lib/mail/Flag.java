package com.evledex.thinkmail.lib.mail;

/**
 * Flags of a message. The X_ ones are local and never go to the server.
 */
public enum Flag {
    DELETED,
    SEEN,
    ANSWERED,
    FLAGGED,
    DRAFT,
    FORWARDED,

    /** The message was deleted locally and the deletion has not reached the server yet. */
    X_DESTROYED,
    /** Sending the message failed. */
    X_SEND_FAILED,
    /** The message is in the outbox, being sent. */
    X_SEND_IN_PROGRESS,
    /** The whole message is stored locally. */
    X_DOWNLOADED_FULL,
    /** Part of the message is stored locally. */
    X_DOWNLOADED_PARTIAL,
}
