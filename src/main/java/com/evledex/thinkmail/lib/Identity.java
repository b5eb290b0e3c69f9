/*
 * Immutable sender identity: a display name, an address and a reply-to address, all set once in
 * the constructor. It is Serializable with a fixed serialVersionUID.
 */
package com.evledex.thinkmail.lib;

import java.io.Serializable;

/**
 * 发件身份：发件人名称、地址和回复地址
 */
public class Identity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mName;
    private final String mEmail;
    private final String mReplyTo;

    public Identity(String name, String email, String replyTo) {
        mName = name;
        mEmail = email;
        mReplyTo = replyTo;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getReplyTo() {
        return mReplyTo;
    }
}
