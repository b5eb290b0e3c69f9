/*
 * Is the abstract message that store classes extend. It keeps the uid, the internal date, the
 * owning folder, the local id and meeting data, and leaves the header accessors to subclasses.
 * Flags live in an in-memory set that setFlag and setFlags change and isSet and getFlags read.
 * Identity rests on the uid plus the folder name, and cloning is shallow.
 */
package com.evledex.thinkmail.lib.mail;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A mail message: envelope, flags and MIME content. MimeMessage holds the MIME side; the store
 * classes add what they keep per message.
 */
public abstract class Message implements Part, Body, Cloneable {

    public enum RecipientType {
        TO, CC, BCC,
    }

    protected transient String mUid;

    /**
     * A plain HashSet, so concurrent flag changes need outside synchronization.
     */
    protected transient final Set<Flag> mFlags = new HashSet<Flag>();

    protected transient Date mInternalDate;

    protected transient Folder mFolder;

    /** The local database id; -1 while the message is not stored. */
    protected transient long mId = -1;

    /** Meeting invitation data the mail server sends with a message. */
    protected transient int mIsMeetting;
    protected transient int mMeettingStatus;
    protected transient String mMeettingOrganizer;
    protected transient int mDenyForward;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public long getId() {
        return mId;
    }

    public abstract String getSubject();

    public abstract void setSubject(String subject) throws MessagingException;

    public Date getInternalDate() {
        return mInternalDate;
    }

    public void setInternalDate(Date internalDate) {
        this.mInternalDate = internalDate;
    }

    public abstract Date getSentDate();

    public abstract void setSentDate(Date sentDate) throws MessagingException;

    public abstract Address[] getRecipients(RecipientType type) throws MessagingException;

    public abstract void setRecipients(RecipientType type, Address[] addresses) throws MessagingException;

    public abstract Address[] getFrom();

    public abstract void setFrom(Address from) throws MessagingException;

    public abstract Address[] getReplyTo();

    public abstract void setReplyTo(Address[] from) throws MessagingException;

    public abstract String getMessageId() throws MessagingException;

    public abstract void setInReplyTo(String inReplyTo) throws MessagingException;

    public abstract String[] getReferences() throws MessagingException;

    public abstract void setReferences(String references) throws MessagingException;

    public abstract Set<String> getHeaderNames() throws MessagingException;

    public abstract String getPreview();

    public abstract boolean hasAttachments();

    public Flag[] getFlags() {
        // Returns a new array each call, so changing it does not touch the set.
        return mFlags.toArray(new Flag[0]);
    }

    /**
     * In this class setFlag changes only the in-memory set; nothing is sent to a server.
     */
    public void setFlag(Flag flag, boolean set) throws MessagingException {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    public void setFlags(Flag[] flags, boolean set) throws MessagingException {
        // Goes through setFlag for each flag, so a subclass override of setFlag also applies to
        // bulk changes.
        for (Flag flag : flags) {
            setFlag(flag, set);
        }
    }

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    public void destroy() throws MessagingException {
    }

    public int getIsMeetting() {
        return mIsMeetting;
    }

    public int getMeettingStatus() {
        return mMeettingStatus;
    }

    public String getMeettingOrganizer() {
        return mMeettingOrganizer;
    }

    public int getDenyForward() {
        return mDenyForward;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Message)) {
            return false;
        }
        Message other = (Message) o;
        // A message with a null uid equals only itself.
        if (mUid == null || !mUid.equals(other.getUid())) {
            return false;
        }
        Folder f = getFolder();
        Folder of = other.getFolder();
        // Compares folders by name only. Uid "42" in two folders both named INBOX counts as equal
        // even across accounts, and two folderless messages with the same uid are equal too.
        return (f == null) ? of == null : (of != null && f.getName().equals(of.getName()));
    }

    @Override
    public int hashCode() {
        // Uses the uid alone, which stays consistent with equals because equal messages share a
        // uid.
        return mUid == null ? 0 : mUid.hashCode();
    }

    /**
     * A copy of this message that the viewer keeps (a shallow copy: the body is shared).
     */
    @Override
    public Message clone() {
        // Object.clone copies field references, so the clone shares the same mFlags set and
        // folder. Setting a flag on either copy shows on both.
        try {
            return (Message) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
