/*
 * Defines a folder of one account for the store classes to implement. The usual call order is
 * open, then counts, getMessages or fetch, then close. The non-abstract getters return placeholder
 * values (-1, 0, NO_CLASS, false) that store subclasses override when they know more. refresh is a
 * no-op here.
 */
package com.evledex.thinkmail.lib.mail;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.controller.MessageRetrievalListener;

import java.io.Serializable;

/**
 * A mail folder (or, on the mail server, a label) of one account.
 */
public abstract class Folder implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a Folder restored by Java deserialization has a null account.
     */
    protected final transient Account mAccount;

    /** Where a folder is shown: in the first or second group, or hidden. */
    public enum FolderClass {
        NO_CLASS, FIRST_CLASS, SECOND_CLASS, HIDE
    }

    public enum OpenMode {
        READ_WRITE, READ_ONLY
    }

    protected Folder(Account account) {
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * Opens the folder; it is created first where the store needs that.
     */
    public abstract void open(OpenMode mode) throws MessagingException;

    public abstract void close();

    public abstract boolean isOpen();

    public abstract OpenMode getMode();

    public abstract boolean exists() throws MessagingException;

    public abstract boolean create() throws MessagingException;

    public abstract int getMessageCount() throws MessagingException;

    public abstract int getUnreadMessageCount() throws MessagingException;

    /**
     * The message with that uid, or null when the folder has none.
     */
    public abstract Message getMessage(String uid) throws MessagingException;

    public abstract Message[] getMessages(MessageRetrievalListener listener) throws MessagingException;

    public abstract void appendMessages(Message[] messages) throws MessagingException;

    public abstract void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException;

    /**
     * Loads into the messages what the profile names.
     */
    public abstract void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
            throws MessagingException;

    public abstract void delete(boolean recurse) throws MessagingException;

    public abstract String getName();

    /**
     * The id of the folder on the server side (the HTTP mail server's fid).
     */
    public long getId() {
        // -1 means the folder has no server-side id.
        return -1;
    }

    /**
     * The folder type as the mail server numbers it (5 is a label).
     */
    public int getType() {
        // Stores without server folder types report 0.
        return 0;
    }

    /**
     * Messages the server says the folder holds (may be more than are stored locally).
     */
    public int getServerMessageCount() {
        // -1 means the server count is unknown.
        return -1;
    }

    public FolderClass getDisplayClass() {
        return FolderClass.NO_CLASS;
    }

    public boolean isInTopGroup() {
        return false;
    }

    /**
     * Re-reads the folder's display settings.
     */
    public void refresh(Preferences preferences) throws MessagingException {
    }

    @Override
    public String toString() {
        // Prints as the subclass's name, so lists and logs show folder names.
        return getName();
    }
}
