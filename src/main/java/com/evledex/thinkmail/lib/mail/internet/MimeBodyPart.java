/*
 * Represents one part of a MIME message as an ordered MimeHeader plus a Body. setBody keeps
 * Content-Type and Content-Transfer-Encoding in step with the kind of body. The constructor adds
 * any given Content-Type first, so setBody can build on it. The parser in MimeMessage fills
 * mHeader, mBody and mSize directly instead of calling setBody, so parsed headers stay untouched.
 * writeTo emits the headers, a blank line and then the body.
 */
package com.evledex.thinkmail.lib.mail.internet;

import com.evledex.thinkmail.lib.mail.Body;
import com.evledex.thinkmail.lib.mail.BodyPart;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Multipart;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * A body part with MIME headers.
 */
public class MimeBodyPart extends BodyPart {
    protected final MimeHeader mHeader = new MimeHeader();
    protected Body mBody;
    /**
     * Decoded body size in bytes, set by the parser or by setSize; it stays 0 until then.
     */
    protected int mSize;

    public MimeBodyPart() throws MessagingException {
        this(null);
    }

    public MimeBodyPart(Body body) throws MessagingException {
        this(body, null);
    }

    /**
     * @param mimeType the Content-Type to set (a charset is added for text bodies)
     */
    public MimeBodyPart(Body body, String mimeType) throws MessagingException {
        if (mimeType != null) {
            addHeader(MimeHeader.HEADER_CONTENT_TYPE, mimeType);
        }
        setBody(body);
    }

    protected String getFirstHeader(String name) {
        return mHeader.getFirstHeader(name);
    }

    public void addHeader(String name, String value) throws MessagingException {
        mHeader.addHeader(name, value);
    }

    public void setHeader(String name, String value) throws MessagingException {
        mHeader.setHeader(name, value);
    }

    public String[] getHeader(String name) throws MessagingException {
        return mHeader.getHeader(name);
    }

    public void removeHeader(String name) throws MessagingException {
        mHeader.removeHeader(name);
    }

    public Body getBody() {
        return mBody;
    }

    public void setBody(Body body) throws MessagingException {
        this.mBody = body;
        if (body instanceof Multipart) {
            Multipart multipart = ((Multipart) body);
            multipart.setParent(this);
            // A multipart body sets this part's Content-Type and records this part as its parent.
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, multipart.getContentType());
        } else if (body instanceof TextBody) {
            // For text, an existing Content-Type is kept, and utf-8 is appended only when no
            // charset is given. A bare text/html gains a folded charset=utf-8 parameter, while
            // text/html; charset=gbk stays as it is. A missing header starts from text/plain.
            String contentType = getContentType();
            if (getFirstHeader(MimeHeader.HEADER_CONTENT_TYPE) == null) {
                contentType = "text/plain";
            }
            if (MimeUtility.getHeaderParameter(contentType, "charset") == null) {
                contentType = MimeUtility.getHeaderParameter(contentType, null) + ";\r\n charset=utf-8";
            }
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, contentType);
            setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, "quoted-printable");
        } else if (body instanceof BinaryBody) {
            // Binary bodies change only the transfer encoding; Content-Type stays as the caller
            // set it.
            setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, "base64");
        }
    }

    public String getContentType() throws MessagingException {
        String contentType = getFirstHeader(MimeHeader.HEADER_CONTENT_TYPE);
        return (contentType == null) ? "text/plain" : contentType;
    }

    public String getDisposition() throws MessagingException {
        return getFirstHeader(MimeHeader.HEADER_CONTENT_DISPOSITION);
    }

    public String getContentId() throws MessagingException {
        String contentId = getFirstHeader(MimeHeader.HEADER_CONTENT_ID);
        if (contentId == null) {
            return null;
        }
        // Strips angle brackets, so <part1> yields part1. A value without a closing bracket after
        // the opening one is returned unchanged.
        int first = contentId.indexOf('<');
        int last = contentId.lastIndexOf('>');
        return (first != -1 && last > first) ? contentId.substring(first + 1, last) : contentId;
    }

    public String getMimeType() throws MessagingException {
        // Uses the base value of Content-Type in lower case, so TEXT/Plain; charset=x gives
        // text/plain. Parameters never take part in isMimeType.
        return MimeUtility.getHeaderParameter(getContentType(), null).toLowerCase(Locale.US);
    }

    public boolean isMimeType(String mimeType) throws MessagingException {
        return MimeUtility.mimeTypeMatches(getMimeType(), mimeType);
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public void writeTo(OutputStream out) throws IOException, MessagingException {
        mHeader.writeTo(out);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out), 1024);
        writer.write("\r\n");
        // The flush puts the blank line on out before the body writes to out directly. Left in the
        // buffer, the line would land after the body or be lost.
        writer.flush();
        if (mBody != null) {
            mBody.writeTo(out);
        }
    }
}
