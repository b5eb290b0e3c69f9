/*
 * A MessagingException subtype for parse failures; the no-argument constructor passes an empty
 * message.
 */
package com.evledex.thinkmail.lib.mail.internet;

import com.evledex.thinkmail.lib.mail.MessagingException;


public class ParseException extends MessagingException {

    private static final long serialVersionUID = 7649991205183658089L;

    public ParseException() {
        super("");
    }

    public ParseException(String s) {
        super(s);
    }
}
