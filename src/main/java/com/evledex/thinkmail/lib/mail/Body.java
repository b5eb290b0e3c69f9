package com.evledex.thinkmail.lib.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The content of a part: raw data (TextBody, a stored attachment) or a Multipart/Message.
 */
public interface Body {
    /**
     * The decoded content as a stream.
     */
    public InputStream getInputStream() throws MessagingException;

    /**
     * Writes the content in its transfer form (as it goes into a MIME message).
     */
    public void writeTo(OutputStream out) throws IOException, MessagingException;
}
