/*
 * Gathers the MIME helpers the mail code shares. Header text is unfolded by dropping line breaks
 * and then has its encoded words decoded by DecoderUtil, while foldAndEncode goes the other way
 * for non-ASCII text. getHeaderParameter and its private helpers split a header value on unquoted
 * ';' and read plain, quoted and RFC 2231 parameters; the charset, MIME-type and part-walking
 * helpers all build on it. MIME types come first from Android's MimeTypeMap and then from the
 * built-in extension table.
 */
package com.evledex.thinkmail.lib.mail.internet;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evledex.thinkmail.lib.mail.Body;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Multipart;
import com.evledex.thinkmail.lib.mail.Part;

import org.apache.james.mime4j.codec.EncoderUtil;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

/**
 * MIME helpers: header unfolding/decoding, header parameters, charsets, MIME types of files.
 */
public class MimeUtility {
    public static final String DEFAULT_ATTACHMENT_MIME_TYPE = "application/octet-stream";

    /** Extension / MIME type pairs the app knows besides Android's own table. */
    private static final String[][] MIME_TYPE_BY_EXTENSION_MAP = new String[][] {
            { "doc", "application/msword" },
            { "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
            { "xls", "application/vnd.ms-excel" },
            { "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
            { "ppt", "application/vnd.ms-powerpoint" },
            { "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
            { "pdf", "application/pdf" },
            { "txt", "text/plain" },
            { "htm", "text/html" },
            { "html", "text/html" },
            { "jpg", "image/jpeg" },
            { "jpeg", "image/jpeg" },
            { "png", "image/png" },
            { "gif", "image/gif" },
            { "bmp", "image/bmp" },
            { "zip", "application/zip" },
            { "rar", "application/x-rar-compressed" },
            { "7z", "application/x-7z-compressed" },
            { "gz", "application/x-gzip" },
            { "tar", "application/x-tar" },
            { "apk", "application/vnd.android.package-archive" },
            { "mp3", "audio/mpeg" },
            { "amr", "audio/amr" },
            { "mp4", "video/mp4" },
            { "eml", "message/rfc822" },
            { "ics", "text/calendar" },
            { "vcf", "text/x-vcard" },
    };

    public static String unfold(String s) {
        if (s == null) {
            return null;
        }
        // Removes every CR and LF but keeps the whitespace that follows them, so "a\r\n b" becomes
        // "a b".
        return s.replaceAll("\r|\n", "");
    }

    public static String decode(String s) {
        return decode(s, null);
    }

    public static String decode(String s, Message message) {
        if (s == null) {
            return null;
        }
        // A null text returns null without reaching the decoder; the message is only handed on to
        // it.
        return DecoderUtil.decodeEncodedWords(s, message);
    }

    public static String unfoldAndDecode(String s) {
        return unfoldAndDecode(s, null);
    }

    public static String unfoldAndDecode(String s, Message message) {
        return decode(unfold(s), message);
    }

    /**
     * Encodes text with non-ASCII characters as RFC 2047 words (the encoder folds long values);
     * ASCII text, which may already be folded, is kept as it is.
     */
    public static String foldAndEncode(String s) {
        if (s == null) {
            return null;
        }
        for (int i = 0; i < s.length(); i++) {
            // One character above 127 anywhere sends the whole string to the encoder; pure ASCII
            // returns the same string object.
            if (s.charAt(i) > 127) {
                return EncoderUtil.encodeEncodedWord(s, EncoderUtil.Usage.TEXT_TOKEN);
            }
        }
        return s;
    }

    /**
     * Decodes the encoded words of a header text. With a charset, that charset is used instead of
     * the one each word declares (for words whose declared charset is wrong).
     */
    public static String decodeText(String text) throws UnsupportedEncodingException {
        return decodeText(text, null);
    }

    public static String decodeText(String text, String charset) throws UnsupportedEncodingException {
        if (text == null) {
            return null;
        }
        if (charset != null) {
            // Checked first so that the rewritten words only ever name a charset Java can decode.
            if (!Charset.isSupported(charset)) {
                throw new UnsupportedEncodingException(charset);
            }
            // Rewrites only the charset field of each encoded word and keeps its B or Q letter:
            // with charset "utf-8", "=?iso-8859-1?Q?" becomes "=?utf-8?Q?".
            text = text.replaceAll("=\\?[^?]*\\?([bBqQ])\\?", "=?" + charset + "?$1?");
        }
        return DecoderUtil.decodeEncodedWords(unfold(text), null);
    }

    /**
     * A parameter of a header value such as Content-Type ("text/plain; charset=utf-8").
     * A null name gives the value before the first ';'. Quotes are removed; RFC 2231 encoded
     * parameters (name*=charset''text) are decoded.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        // Line breaks go first, so a folded value is split as one line.
        header = header.replaceAll("\r|\n", "");
        String[] parts = splitParameters(header);
        if (name == null) {
            // For "text/plain; charset=utf-8" this gives "text/plain"; splitParameters always
            // returns at least one element, so parts[0] exists even for an empty header.
            return parts[0].trim();
        }
        String lowerName = name.toLowerCase(Locale.US);
        StringBuilder continued = null;
        String extCharset = null;
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            int eq = part.indexOf('=');
            // Segments without '=' are skipped, including the empty one after a trailing ';'.
            if (eq < 0) {
                continue;
            }
            // Keys are compared lower-cased, so "Name=" and "NAME=" both match a request for
            // "name".
            String key = part.substring(0, eq).trim().toLowerCase(Locale.US);
            String value = unquote(part.substring(eq + 1).trim());
            if (key.equals(lowerName)) {
                // The first plain match wins at once, even when encoded segments of the same name
                // came before it.
                return value;
            }
            // RFC 2231: name*=charset'lang'value and name*0*=..., name*1*=...
            if (key.startsWith(lowerName + "*")) {
                // A trailing '*' marks a percent-encoded segment; a key such as "name*1" without
                // one is appended as it stands.
                boolean encoded = key.endsWith("*");
                if (encoded && (key.equals(lowerName + "*") || key.equals(lowerName + "*0*"))) {
                    // Only the first segment carries charset'language': "utf-8''my%20file.txt"
                    // sets the charset "utf-8" and the value "my%20file.txt". Without two quotes
                    // the value is kept whole and the charset stays null.
                    int q1 = value.indexOf('\'');
                    int q2 = q1 < 0 ? -1 : value.indexOf('\'', q1 + 1);
                    if (q2 > 0) {
                        extCharset = value.substring(0, q1);
                        value = value.substring(q2 + 1);
                    }
                }
                if (continued == null) {
                    continued = new StringBuilder();
                }
                // Segments are joined in the order they appear, not by their index, and the first
                // segment's charset applies to every later encoded one.
                continued.append(encoded ? percentDecode(value, extCharset) : value);
            }
        }
        return continued == null ? null : continued.toString();
    }

    private static String[] splitParameters(String header) {
        java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < header.length(); i++) {
            char c = header.charAt(i);
            // A '"' toggles the quoted state, so 'a; name="x;y"' splits into "a" and ' name="x;y"'
            // rather than at the inner ';'.
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                parts.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        // The last segment is always added, so an empty header yields one empty element.
        parts.add(sb.toString());
        return parts.toArray(new String[0]);
    }

    private static String unquote(String s) {
        // Only one surrounding pair is removed; a lone '"' is kept because it is shorter than two
        // characters.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static String percentDecode(String s, String charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // i + 2 < length means both hex digits exist, so a "%2" at the very end stays as text.
            if (c == '%' && i + 2 < s.length()) {
                try {
                    // Two hex digits become one byte: "%20" writes 32, and i skips past both
                    // digits.
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: keep the '%'
                }
            }
            // Any other character is written as a single byte holding its low 8 bits.
            out.write(c);
        }
        try {
            // An empty or missing charset means UTF-8; a name Java doesn't know falls back to the
            // platform default through toString().
            return out.toString(charset != null && charset.length() > 0 ? charset : "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return out.toString();
        }
    }

    /**
     * Reads the stream to its end and decodes it with the charset (UTF-8 when the charset is
     * unknown).
     */
    public static String readToString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads in 4 KB chunks until end of stream; the stream is left open for the caller to
        // close.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        if (charset == null || !Charset.isSupported(charset)) {
            charset = "UTF-8";
        }
        return new String(out.toByteArray(), charset);
    }

    /**
     * Maps charset names that Java doesn't know, or that senders mislabel, to the one to use.
     */
    public static String fixupCharset(String charset, Message message) throws MessagingException {
        if (charset == null || "0".equals(charset)) {
            // Null or "0" means US-ASCII, and the result is always lower case, so this comes back
            // as "us-ascii".
            charset = "US-ASCII";
        }
        charset = charset.toLowerCase(Locale.US);
        // Example: "CP932" is lower-cased to "cp932" and becomes "shift_jis"; names not listed
        // here pass through lower-cased.
        if (charset.equals("cp932")) {
            charset = "shift_jis";
        } else if (charset.equals("gb2312") || charset.equals("gbk") || charset.equals("x-gbk")) {
            // GB18030 is a superset of both; senders often label GBK text as gb2312
            charset = "gb18030";
        } else if (charset.equals("ks_c_5601-1987")) {
            charset = "euc-kr";
        } else if (charset.equals("utf8")) {
            charset = "utf-8";
        }
        return charset;
    }

    /**
     * The MIME type for a file name's extension, or application/octet-stream.
     */
    public static String getMimeTypeByExtension(String filename) {
        String returnedType = null;
        String extension = null;
        if (filename != null && filename.lastIndexOf('.') != -1) {
            // Only the text after the last '.' counts, lower-cased: "Report.Final.PDF" gives
            // "pdf", and a name ending in '.' gives "".
            extension = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            // Android's table is asked first; the built-in table only fills its gaps, and a null
            // name goes straight to the default.
            returnedType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (returnedType != null) {
            return returnedType;
        }
        if (extension != null) {
            for (String[] pair : MIME_TYPE_BY_EXTENSION_MAP) {
                if (pair[0].equals(extension)) {
                    return pair[1];
                }
            }
        }
        return DEFAULT_ATTACHMENT_MIME_TYPE;
    }

    /**
     * The file extension for a MIME type (a Content-Type value may be passed), or null.
     */
    public static String getExtensionByMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        // Parameters are stripped before the lookup: "image/png; name=a.png" is looked up as
        // "image/png".
        String lowerCaseMimeType = getHeaderParameter(mimeType, null).toLowerCase(Locale.US);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(lowerCaseMimeType);
        if (extension != null) {
            return extension;
        }
        // The first pair with that type wins, so "text/html" maps to "htm" when Android has no
        // answer.
        for (String[] pair : MIME_TYPE_BY_EXTENSION_MAP) {
            if (pair[1].equals(lowerCaseMimeType)) {
                return pair[0];
            }
        }
        return null;
    }

    /**
     * The type to open an attachment with: a generic type (octet-stream, unknown) is replaced by
     * the one its file name's extension gives.
     */
    public static String getMimeTypeForViewing(String mimeType, String name) {
        // Only generic types are replaced, compared case-insensitively: "application/octet-stream"
        // with "a.pdf" becomes the type that "pdf" maps to. A specific type is returned unchanged
        // even when the name's extension disagrees.
        if (mimeType == null || DEFAULT_ATTACHMENT_MIME_TYPE.equalsIgnoreCase(mimeType)
                || mimeType.toLowerCase(Locale.US).startsWith("application/x-unknown")
                || mimeType.toLowerCase(Locale.US).startsWith("application/unknown")) {
            return getMimeTypeByExtension(name);
        }
        return mimeType;
    }

    public static boolean isImgType(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("image/");
    }

    /**
     * Office documents, PDF and plain text.
     */
    public static boolean isDocType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        String m = mimeType.toLowerCase(Locale.US);
        // Pass a bare type: the exact comparisons here and in isZipType fail for a value with
        // parameters, such as "application/pdf; name=a.pdf".
        return m.startsWith("text/") || m.equals("application/pdf") || m.equals("application/msword")
                || m.startsWith("application/vnd.ms-") || m.startsWith("application/vnd.openxmlformats")
                || m.startsWith("application/vnd.oasis.opendocument") || m.equals("application/rtf");
    }

    public static boolean isZipType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        String m = mimeType.toLowerCase(Locale.US);
        return m.equals("application/zip") || m.equals("application/x-zip-compressed")
                || m.equals("application/x-rar-compressed") || m.equals("application/x-rar")
                || m.equals("application/x-7z-compressed") || m.equals("application/x-gzip")
                || m.equals("application/gzip") || m.equals("application/x-tar");
    }

    public static boolean mimeTypeMatches(String mimeType, String matchAgainst) {
        if (mimeType == null || matchAgainst == null) {
            return false;
        }
        if (matchAgainst.endsWith("/*")) {
            return mimeType.toLowerCase(Locale.US).startsWith(
                    matchAgainst.substring(0, matchAgainst.length() - 1).toLowerCase(Locale.US));
        }
        return mimeType.equalsIgnoreCase(matchAgainst);
    }

    /**
     * The first part (depth first) of that type, or null.
     */
    public static Part findFirstPartByMimeType(Part part, String mimeType) throws MessagingException {
        // A multipart is searched but never returned itself: in a multipart/alternative of
        // text/plain and text/html, "text/html" finds the second child.
        if (part.getBody() instanceof Multipart) {
            Multipart multipart = (Multipart) part.getBody();
            for (int i = 0; i < multipart.getCount(); i++) {
                Part ret = findFirstPartByMimeType(multipart.getBodyPart(i), mimeType);
                if (ret != null) {
                    return ret;
                }
            }
        } else if (part.isMimeType(mimeType)) {
            return part;
        }
        return null;
    }

    /**
     * The text of a part's body, decoded with the charset its Content-Type names; null for
     * a part without a readable body.
     */
    public static String getTextFromPart(Part part) {
        try {
            if (part == null || part.getBody() == null) {
                return null;
            }
            Body body = part.getBody();
            // A text body returns its string as is, with no charset handling.
            if (body instanceof TextBody) {
                return ((TextBody) body).getText();
            }
            if (body instanceof Multipart) {
                return null;
            }
            // Other bodies are decoded with the Content-Type's charset after fixupCharset;
            // readToString falls back to UTF-8 when it is missing or unknown.
            String charset = getHeaderParameter(part.getContentType(), "charset");
            charset = charset == null ? null : fixupCharset(charset, null);
            InputStream in = body.getInputStream();
            try {
                return readToString(in, charset);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Collects the parts that are attachments: every non-multipart part that has a file name or
     * an attachment disposition, or is not text.
     */
    public static void collectAttachments(Part part, List<Part> attachments) throws MessagingException {
        Body body = part.getBody();
        // Multipart bodies are only descended into, never added, even when the part is an embedded
        // Message.
        if (body instanceof Multipart) {
            Multipart mp = (Multipart) body;
            for (int i = 0; i < mp.getCount(); i++) {
                collectAttachments(mp.getBodyPart(i), attachments);
            }
            return;
        }
        if (part instanceof Message) {
            // A message with a non-multipart body is added whole unless it is text.
            if (!part.isMimeType("text/*")) {
                attachments.add(part);
            }
            return;
        }
        String disposition = part.getDisposition();
        // The name comes from the Content-Type's name, and otherwise from the disposition's
        // filename; both are unfolded and decoded first.
        String name = getHeaderParameter(unfoldAndDecode(part.getContentType()), "name");
        if (name == null) {
            name = getHeaderParameter(unfoldAndDecode(disposition), "filename");
        }
        // Only the disposition value before ';' counts: "attachment; filename=a.txt" is an
        // attachment, "inline" is not. The null check keeps the parameter call from running on a
        // missing disposition.
        boolean isAttachment = disposition != null
                && getHeaderParameter(disposition, null).equalsIgnoreCase("attachment");
        // Example: an inline text/html part without a name is skipped as body text, while an
        // inline image/png without a name is still added because it is not text.
        if (isAttachment || name != null || !part.isMimeType("text/*")) {
            attachments.add(part);
        }
    }

    /**
     * Wraps a stream so that closing an encoder on top of it flushes but keeps it open.
     */
    static OutputStream nonClosing(OutputStream out) {
        return new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // FilterOutputStream's own range write goes one byte at a time; this passes the
                // whole range to the wrapped stream at once.
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                // Close only flushes, so an encoder layered on top can be closed without closing
                // the message stream.
                out.flush();
            }
        };
    }

}
