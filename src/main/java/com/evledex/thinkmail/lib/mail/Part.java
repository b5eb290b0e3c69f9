/*
 * Defines the MIME entity contract shared by Message and BodyPart: header access by name, a body,
 * and type and disposition queries. The body can be a Multipart whose BodyParts are Parts again,
 * which forms a tree. writeTo serializes the headers and body to a stream.
 */
package com.evledex.thinkmail.lib.mail;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A MIME entity: headers plus a body.
 */
public interface Part {
    public void addHeader(String name, String value) throws MessagingException;

    public void removeHeader(String name) throws MessagingException;

    public void setHeader(String name, String value) throws MessagingException;

    /**
     * All values of the header, or null when the part has none.
     */
    public String[] getHeader(String name) throws MessagingException;

    /**
     * May return a Multipart, whose parts point back through BodyPart.getParent.
     */
    public Body getBody();

    public void setBody(Body body) throws MessagingException;

    public String getContentType() throws MessagingException;

    public String getDisposition() throws MessagingException;

    public String getContentId() throws MessagingException;

    public String getMimeType() throws MessagingException;

    public boolean isMimeType(String mimeType) throws MessagingException;

    public int getSize();

    public void writeTo(OutputStream out) throws IOException, MessagingException;
}
