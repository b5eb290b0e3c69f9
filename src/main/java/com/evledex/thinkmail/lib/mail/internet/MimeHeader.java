/*
 * Keeps header fields as an ordered list of name/value pairs, allows repeated names, and looks
 * fields up by name ignoring case. addHeader stores the value after MimeUtility.foldAndEncode,
 * while addRawHeader stores it unchanged. setHeader replaces all fields with the same name by one
 * new field at the end of the list. writeTo emits the fields in insertion order.
 */
package com.evledex.thinkmail.lib.mail.internet;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The header fields of a MIME entity, in order. Values are kept as they go on the wire
 * (already RFC 2047-encoded where needed).
 */
public class MimeHeader {
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    public static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    public static final String HEADER_CONTENT_ID = "Content-ID";

    private final List<Field> mFields = new ArrayList<Field>();

    public void clear() {
        mFields.clear();
    }

    public String getFirstHeader(String name) {
        String[] header = getHeader(name);
        // Only the first of several fields with the same name is returned; the result is null when
        // there is none.
        return header == null ? null : header[0];
    }

    public void addHeader(String name, String value) {
        mFields.add(new Field(name, MimeUtility.foldAndEncode(value)));
    }

    /**
     * Adds a field exactly as it was read (already folded/encoded).
     */
    public void addRawHeader(String name, String value) {
        mFields.add(new Field(name, value));
    }

    public void setHeader(String name, String value) {
        // A null name or value does nothing, so an existing field with that name is kept rather
        // than removed.
        if (name == null || value == null) {
            return;
        }
        removeHeader(name);
        addHeader(name, value);
    }

    public Set<String> getHeaderNames() {
        // The set keeps first-seen order and the stored spelling, so To and to appear as two names
        // even though getHeader treats them as one.
        Set<String> names = new LinkedHashSet<String>();
        for (Field field : mFields) {
            names.add(field.name);
        }
        return names;
    }

    /**
     * All values of the header (compared ignoring case), or null when there is none.
     */
    public String[] getHeader(String name) {
        List<String> values = new ArrayList<String>();
        for (Field field : mFields) {
            if (field.name.equalsIgnoreCase(name)) {
                values.add(field.value);
            }
        }
        if (values.size() == 0) {
            return null;
        }
        return values.toArray(new String[0]);
    }

    public void removeHeader(String name) {
        // Walking backwards keeps the indexes of fields not yet visited valid when one is removed.
        for (int i = mFields.size() - 1; i >= 0; i--) {
            if (mFields.get(i).name.equalsIgnoreCase(name)) {
                mFields.remove(i);
            }
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        // Each field becomes one "name: value" line ended by CRLF. The US-ASCII encoder writes
        // characters outside ASCII as '?'. The flush matters because the caller writes to out next
        // without this writer.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "US-ASCII"), 1024);
        for (Field field : mFields) {
            writer.write(field.name + ": " + field.value + "\r\n");
        }
        writer.flush();
    }

    private static class Field {
        final String name;
        final String value;

        Field(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
