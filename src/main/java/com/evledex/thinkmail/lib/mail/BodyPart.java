/*
 * Adds to Part a link back to the containing Multipart. Multipart.addBodyPart sets this link when
 * the part is added.
 */
package com.evledex.thinkmail.lib.mail;

/**
 * A part inside a Multipart.
 */
public abstract class BodyPart implements Part {
    private Multipart mParent;

    public Multipart getParent() {
        return mParent;
    }

    public void setParent(Multipart parent) {
        mParent = parent;
    }
}
