/*
 * Enumerates the per-message flags that Message keeps in its flag set and that Folder.setFlags
 * applies in bulk.
 */
package com.evledex.thinkmail.lib.mail;

/**
 * Flags of a message. The X_ ones are local and never go to the server.
 */
public enum Flag {
    DELETED,
    SEEN,
    ANSWERED,
    FLAGGED,
    FORWARDED,

    /** The message was deleted locally and the deletion has not reached the server yet. */
    X_DESTROYED,
    /** The whole message is stored locally. */
    X_DOWNLOADED_FULL,
}
