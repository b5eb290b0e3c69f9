/*
 * Holds a message text and writes it as UTF-8 quoted-printable for sending, while getText and
 * getInputStream hand out the plain text and its raw UTF-8 bytes.
 */
package com.evledex.thinkmail.lib.mail.internet;

import com.evledex.thinkmail.lib.mail.Body;
import com.evledex.thinkmail.lib.mail.MessagingException;

import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A text body, written as UTF-8 quoted-printable.
 */
public class TextBody implements Body {
    private final String mBody;
    /** Length and offset of the text the user typed inside the body (the rest is quoted). */
    private Integer mComposedMessageLength;
    private Integer mComposedMessageOffset;

    public TextBody(String body) {
        this.mBody = body;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        // A null text writes no bytes at all.
        if (mBody != null) {
            byte[] bytes = mBody.getBytes(StandardCharsets.UTF_8);
            // Closing the encoder flushes its last pending bytes; nonClosing turns that close into
            // a flush, so the message stream stays open for whatever follows.
            QuotedPrintableOutputStream qp = new QuotedPrintableOutputStream(MimeUtility.nonClosing(out), false);
            qp.write(bytes);
            qp.close();
        }
    }

    public String getText() {
        return mBody;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        // Unlike writeTo, these bytes are not quoted-printable encoded; a null text gives an empty
        // stream.
        byte[] b = mBody != null ? mBody.getBytes(StandardCharsets.UTF_8) : new byte[0];
        return new ByteArrayInputStream(b);
    }

    public void setComposedMessageLength(Integer composedMessageLength) {
        this.mComposedMessageLength = composedMessageLength;
    }

    public void setComposedMessageOffset(Integer composedMessageOffset) {
        this.mComposedMessageOffset = composedMessageOffset;
    }
}
