/*
 * Builds and writes a multipart body. A new one gets a random boundary and subtype "mixed", while
 * a parsed one keeps the subtype and boundary of its Content-Type. writeTo emits the optional
 * preamble, then each part behind a "--boundary" line, then "--boundary--". getInputStream runs
 * writeTo into memory.
 */
package com.evledex.thinkmail.lib.mail.internet;

import com.evledex.thinkmail.lib.mail.BodyPart;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Multipart;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * A multipart/* body with its boundary.
 */
public class MimeMultipart extends Multipart {
    protected String mPreamble;

    protected String mBoundary;

    protected String mSubType;

    public MimeMultipart() throws MessagingException {
        // The boundary must exist before setSubType, which writes it into the Content-Type; the
        // other order would give boundary="null".
        mBoundary = generateBoundary();
        setSubType("mixed");
    }

    /**
     * A multipart for a parsed Content-Type value (its boundary is kept).
     */
    public MimeMultipart(String contentType) throws MessagingException {
        this.mContentType = contentType;
        try {
            // "multipart/related" gives "related", while "multipart" or "multipart/" leaves no
            // second element and ends in the catch below.
            mSubType = MimeUtility.getHeaderParameter(contentType, null).split("/")[1];
            mBoundary = MimeUtility.getHeaderParameter(contentType, "boundary");
            if (mBoundary == null) {
                throw new MessagingException("MultiPart does not contain boundary: " + contentType);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new MessagingException("Invalid MultiPart Content-Type; must contain subtype and boundary. ("
                    + contentType + ")");
        }
    }

    public String generateBoundary() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        sb.append("----");
        for (int i = 0; i < 30; i++) {
            // Each step adds one base-36 digit, so the boundary is "----" plus 30 digits,
            // upper-cased, 34 characters long.
            sb.append(Integer.toString(random.nextInt(36), 36));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    public void setPreamble(String preamble) {
        this.mPreamble = preamble;
    }

    /**
     * "mixed", "alternative", "related", ...
     */
    public void setSubType(String subType) {
        this.mSubType = subType;
        // The whole Content-Type is rebuilt, so a parsed multipart loses any other parameters:
        // "alternative" gives multipart/alternative; boundary="<current boundary>".
        mContentType = String.format("multipart/%s; boundary=\"%s\"", subType, mBoundary);
    }

    public String getSubType() {
        return mSubType;
    }

    /**
     * The parts themselves (a live list).
     */
    public ArrayList<BodyPart> getBodyPart() {
        return mParts;
    }

    public void writeTo(OutputStream out) throws IOException, MessagingException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out), 1024);
        if (mPreamble != null) {
            writer.write(mPreamble);
            writer.write("\r\n");
        }
        // With no parts the output is an opening boundary line followed directly by the closing
        // one.
        if (mParts.size() == 0) {
            writer.write("--");
            writer.write(mBoundary);
            writer.write("\r\n");
        }
        for (int i = 0, count = mParts.size(); i < count; i++) {
            BodyPart bodyPart = mParts.get(i);
            writer.write("--");
            writer.write(mBoundary);
            writer.write("\r\n");
            // The part writes straight to out, past the writer's buffer, so the boundary is
            // flushed first; otherwise it would land after the part's bytes.
            writer.flush();
            bodyPart.writeTo(out);
            writer.write("\r\n");
        }
        writer.write("--");
        writer.write(mBoundary);
        writer.write("--\r\n");
        // Flushed, not closed, because closing the writer would close the caller's stream as well.
        writer.flush();
    }

    public InputStream getInputStream() throws MessagingException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeTo(out);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (IOException e) {
            throw new MessagingException("Unable to write multipart", e);
        }
    }
}
