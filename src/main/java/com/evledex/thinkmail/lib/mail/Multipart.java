/*
 * Holds an ordered list of body parts and the content type of a multipart body. Adding a part also
 * sets the part's parent link to this multipart. Its own parent is the Part that holds it as a
 * body.
 */
package com.evledex.thinkmail.lib.mail;

import java.util.ArrayList;

/**
 * A body made of body parts (multipart/*).
 */
public abstract class Multipart implements Body {
    /**
     * The Part whose body this multipart is; null until setParent is called.
     */
    protected Part mParent;

    protected final ArrayList<BodyPart> mParts = new ArrayList<BodyPart>();

    protected String mContentType;

    public void addBodyPart(BodyPart part) {
        mParts.add(part);
        // Keeps both directions in step, so part.getParent() returns this multipart right after
        // the add.
        part.setParent(this);
    }

    public BodyPart getBodyPart(int index) {
        // The index is 0-based in insertion order; an index outside 0 to getCount()-1 makes
        // ArrayList throw IndexOutOfBoundsException.
        return mParts.get(index);
    }

    public String getContentType() {
        return mContentType;
    }

    public int getCount() {
        return mParts.size();
    }

    public Part getParent() {
        return mParent;
    }

    public void setParent(Part parent) {
        this.mParent = parent;
    }
}
