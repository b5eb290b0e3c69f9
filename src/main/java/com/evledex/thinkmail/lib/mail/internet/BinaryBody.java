/*
 * Keeps a decoded attachment in memory. getInputStream returns the raw bytes, and writeTo emits
 * them as base64, which matches the encoding MimeBodyPart.setBody assigns.
 */
package com.evledex.thinkmail.lib.mail.internet;

import com.evledex.thinkmail.lib.mail.Body;
import com.evledex.thinkmail.lib.mail.MessagingException;

import org.apache.james.mime4j.codec.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decoded content of a non-text part (an attachment) held in memory; written as base64.
 */
public class BinaryBody implements Body {
    private final byte[] mData;

    public BinaryBody(byte[] data) {
        // The array is stored, not copied, so later changes by the caller show up in every stream
        // and in writeTo.
        mData = data;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        return new ByteArrayInputStream(mData);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        Base64OutputStream b64 = new Base64OutputStream(MimeUtility.nonClosing(out));
        b64.write(mData);
        // Closing writes the final base64 group; out is wrapped by MimeUtility.nonClosing before
        // this close.
        b64.close();
    }

    public int getSize() {
        return mData.length;
    }
}
