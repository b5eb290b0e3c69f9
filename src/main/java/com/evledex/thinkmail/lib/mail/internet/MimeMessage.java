/*
 * Represents a whole message as a MimeHeader plus a Body tree. Parsing feeds the events of
 * mime4j's MimeStreamParser into the inner MimeMessageBuilder. The builder keeps a stack of the
 * message, multiparts and parts being filled, and stores headers in wire form. Getters for
 * addresses, date, ids and references parse header text on first use and cache the result in
 * transient fields; setters write the header and then update or clear that cache. writeTo produces
 * the header lines, a blank line and the body, and getInputStream, getPreview and hasAttachments
 * all build on that tree.
 */
package com.evledex.thinkmail.lib.mail.internet;

import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Body;
import com.evledex.thinkmail.lib.mail.BodyPart;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Multipart;
import com.evledex.thinkmail.lib.mail.Part;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.parser.ContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * A message in MIME form: headers and a body tree. It can be parsed from a stream and written
 * back (writeTo).
 */
public class MimeMessage extends Message {
    protected transient MimeHeader mHeader = new MimeHeader();
    /**
     * Parsed address caches; each is null until the matching getter or setter runs, and parse
     * resets them.
     */
    protected transient Address[] mFrom;
    protected transient Address[] mTo;
    protected transient Address[] mCc;
    protected transient Address[] mBcc;
    protected transient Address[] mReplyTo;

    protected transient String mMessageId;
    protected transient String[] mReferences;
    protected transient String[] mInReplyTo;

    protected transient Date mSentDate;
    /**
     * Created on the first addSentDate and reused after that.
     */
    protected transient SimpleDateFormat mDateFormat;

    protected transient Body mBody;
    /**
     * The builder below records sizes for body parts only, never in this field.
     */
    protected transient int mSize;

    public MimeMessage() {
    }

    /**
     * Parses a message from the stream (the stream is read to its end).
     */
    public MimeMessage(InputStream in) throws IOException, MessagingException {
        parse(in);
    }

    protected void parse(InputStream in) throws IOException, MessagingException {
        // Every cache is reset, so values from an earlier parse cannot outlive the new headers.
        mHeader.clear();
        mFrom = null;
        mTo = null;
        mCc = null;
        mBcc = null;
        mReplyTo = null;
        mMessageId = null;
        mReferences = null;
        mInReplyTo = null;
        mSentDate = null;
        mBody = null;

        // Negative limits turn off mime4j's checks on line length, header length and header count,
        // so very long or very many headers are parsed instead of rejected.
        MimeConfig config = new MimeConfig.Builder().setMaxLineLen(-1).setMaxHeaderLen(-1)
                .setMaxHeaderCount(-1).build();
        MimeStreamParser parser = new MimeStreamParser(config);
        parser.setContentHandler(new MimeMessageBuilder());
        try {
            parser.parse(in);
        } catch (MimeException me) {
            // mime4j parse failures surface as MessagingException. An IOException from the stream
            // or from the builder's body handling passes through, and an Error thrown by the
            // builder is not caught.
            throw new MessagingException(me.getMessage(), me);
        }
    }

    @Override
    public Date getSentDate() {
        // Parsed once from the first Date field after unfolding and trimming. An unparseable value
        // leaves the cache null, so the next call parses again.
        if (mSentDate == null) {
            String date = getFirstHeader("Date");
            if (date != null) {
                mSentDate = parseDate(MimeUtility.unfold(date).trim());
            }
        }
        return mSentDate;
    }

    private static Date parseDate(String date) {
        // Patterns are tried in order and the first that parses wins: the full form with weekday
        // and seconds, then no weekday, then no seconds, then a zone name instead of an offset.
        String[] patterns = { "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
                "EEE, d MMM yyyy HH:mm Z", "EEE, d MMM yyyy HH:mm:ss z" };
        // drop a trailing comment such as "(CST)"
        int paren = date.indexOf('(');
        // A comment at position 0 is not stripped, because nothing would remain before it.
        if (paren > 0) {
            date = date.substring(0, paren).trim();
        }
        for (String pattern : patterns) {
            try {
                // DateFormat.parse needs only a matching prefix, so trailing text after the zone
                // is ignored. Locale.US keeps English day and month names working whatever the
                // device locale.
                return new SimpleDateFormat(pattern, Locale.US).parse(date);
            } catch (ParseException e) {
                // try the next form
            }
        }
        // Null when no pattern fits.
        return null;
    }

    /**
     * Sets the Date header unless the message already has one.
     */
    public void addSentDate(Date sentDate) throws MessagingException {
        if (mDateFormat == null) {
            // Uses a two-digit day with a numeric offset, a form that parseDate's first pattern
            // also reads.
            mDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        }
        addHeader("Date", mDateFormat.format(sentDate));
        // The cache takes the given Date directly, so getSentDate does not reparse the formatted
        // text, which carries no milliseconds.
        setInternalSentDate(sentDate);
    }

    @Override
    public void setSentDate(Date sentDate) throws MessagingException {
        // Removing every Date field first leaves exactly one after addSentDate.
        removeHeader("Date");
        addSentDate(sentDate);
    }

    public void setInternalSentDate(Date sentDate) {
        this.mSentDate = sentDate;
    }

    @Override
    public String getContentType() throws MessagingException {
        String contentType = getFirstHeader(MimeHeader.HEADER_CONTENT_TYPE);
        return (contentType == null) ? "text/plain" : contentType;
    }

    @Override
    public String getDisposition() throws MessagingException {
        return getFirstHeader(MimeHeader.HEADER_CONTENT_DISPOSITION);
    }

    @Override
    public String getContentId() throws MessagingException {
        // A message as a whole always reports no content id.
        return null;
    }

    @Override
    public String getMimeType() throws MessagingException {
        return MimeUtility.getHeaderParameter(getContentType(), null).toLowerCase(Locale.US);
    }

    @Override
    public boolean isMimeType(String mimeType) throws MessagingException {
        return MimeUtility.mimeTypeMatches(getMimeType(), mimeType);
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public Address[] getRecipients(RecipientType type) throws MessagingException {
        // Each recipient list is parsed once from the first field of its name and then cached. The
        // lookup ignores case, so a Cc field matches CC.
        if (type == RecipientType.TO) {
            if (mTo == null) {
                mTo = Address.parse(MimeUtility.unfold(getFirstHeader("To")));
            }
            return mTo;
        } else if (type == RecipientType.CC) {
            if (mCc == null) {
                mCc = Address.parse(MimeUtility.unfold(getFirstHeader("CC")));
            }
            return mCc;
        } else if (type == RecipientType.BCC) {
            if (mBcc == null) {
                mBcc = Address.parse(MimeUtility.unfold(getFirstHeader("BCC")));
            }
            return mBcc;
        }
        // Any other type, including null, is rejected.
        throw new MessagingException("Unrecognized recipient type.");
    }

    @Override
    public void setRecipients(RecipientType type, Address[] addresses) throws MessagingException {
        String name;
        if (type == RecipientType.TO) {
            name = "To";
        } else if (type == RecipientType.CC) {
            name = "CC";
        } else if (type == RecipientType.BCC) {
            name = "BCC";
        } else {
            throw new MessagingException("Unrecognized recipient type.");
        }
        // A null or empty array removes the header. Otherwise the encoded list is stored raw, so
        // addHeader's encoding is not applied a second time.
        if (addresses == null || addresses.length == 0) {
            removeHeader(name);
        } else {
            setEncodedHeader(name, Address.toEncodedString(addresses));
        }
        // The cache is set to the array passed, even an empty one, so the getter returns it
        // without parsing.
        if (type == RecipientType.TO) {
            mTo = addresses;
        } else if (type == RecipientType.CC) {
            mCc = addresses;
        } else {
            // Reached only for BCC, because other types threw above.
            mBcc = addresses;
        }
    }

    @Override
    public String getSubject() {
        // The subject is decoded on every call; nothing is cached.
        return MimeUtility.unfoldAndDecode(getFirstHeader("Subject"), this);
    }

    @Override
    public void setSubject(String subject) throws MessagingException {
        // A null subject leaves an existing Subject field unchanged, because MimeHeader.setHeader
        // ignores null values.
        setHeader("Subject", subject);
    }

    @Override
    public Address[] getFrom() {
        if (mFrom == null) {
            String list = MimeUtility.unfold(getFirstHeader("From"));
            // Sender is used when From is missing or unfolds to an empty string.
            if (list == null || list.length() == 0) {
                list = MimeUtility.unfold(getFirstHeader("Sender"));
            }
            mFrom = Address.parse(list);
        }
        return mFrom;
    }

    @Override
    public void setFrom(Address from) throws MessagingException {
        // A null argument only clears the cache; a From field already present stays and is parsed
        // again by the next getFrom.
        if (from != null) {
            setEncodedHeader("From", from.toEncodedString());
            this.mFrom = new Address[] { from };
        } else {
            this.mFrom = null;
        }
    }

    @Override
    public Address[] getReplyTo() {
        if (mReplyTo == null) {
            mReplyTo = Address.parse(MimeUtility.unfold(getFirstHeader("Reply-to")));
        }
        return mReplyTo;
    }

    @Override
    public void setReplyTo(Address[] replyTo) throws MessagingException {
        if (replyTo == null || replyTo.length == 0) {
            removeHeader("Reply-to");
            mReplyTo = null;
        } else {
            setEncodedHeader("Reply-to", Address.toEncodedString(replyTo));
            mReplyTo = replyTo;
        }
    }

    @Override
    public String getMessageId() throws MessagingException {
        // The stored field is read first. An id is generated only when none exists, and
        // setMessageId writes it, so later calls and writeTo see the same id.
        if (mMessageId == null) {
            mMessageId = getFirstHeader("Message-ID");
        }
        if (mMessageId == null) {
            // a new message gets its id here, so that replies can refer to it
            setMessageId(generateMessageId());
        }
        return mMessageId;
    }

    private String generateMessageId() {
        String hostname = null;
        Address[] from = getFrom();
        // The host is the text after the first @ of the first From address, with a constant host
        // used when that is missing or empty. The id is an upper-case random UUID plus that host,
        // in angle brackets.
        if (from != null && from.length > 0 && from[0].getAddress() != null) {
            int at = from[0].getAddress().indexOf('@');
            if (at >= 0) {
                hostname = from[0].getAddress().substring(at + 1);
            }
        }
        if (hostname == null || hostname.length() == 0) {
            hostname = "email.android.com";
        }
        return "<" + UUID.randomUUID().toString().toUpperCase(Locale.US) + "@" + hostname + ">";
    }

    public void setMessageId(String messageId) throws MessagingException {
        setHeader("Message-ID", messageId);
        mMessageId = messageId;
    }

    @Override
    public void setInReplyTo(String inReplyTo) throws MessagingException {
        setHeader("In-Reply-To", inReplyTo);
    }

    /**
     * All In-Reply-To values, cached after the first read; null when the header is absent.
     */
    public String[] getInReplyTo() throws MessagingException {
        if (mInReplyTo == null) {
            mInReplyTo = getHeader("In-Reply-To");
        }
        return mInReplyTo;
    }

    @Override
    public String[] getReferences() throws MessagingException {
        if (mReferences == null) {
            // All References fields, or null when there are none. setReferences clears this cache
            // so that the next call reads the new value.
            mReferences = getHeader("References");
        }
        return mReferences;
    }

    @Override
    public void setReferences(String references) throws MessagingException {
        // References can be long; keep at most the first and the last ones (RFC 2822 3.6.4)
        final int limit = 1000 - 2 - 12;
        // Trimming applies only above limit, which is 986 characters. Tokens are split on
        // whitespace, the first is kept, and tokens from the end are prepended to the tail while
        // first, a space and the tail still fit. For example, 30 ids of 40 characters (1229 in
        // all) keep the first and the last 23, 983 characters in total. A single token is kept
        // whole whatever its length.
        if (references != null && references.length() > limit) {
            List<String> refs = new LinkedList<String>();
            for (String r : references.split("\\s+")) {
                if (r.length() > 0) {
                    refs.add(r);
                }
            }
            if (refs.size() > 1) {
                String first = refs.remove(0);
                StringBuilder tail = new StringBuilder();
                for (int i = refs.size() - 1; i >= 0; i--) {
                    String candidate = refs.get(i) + (tail.length() > 0 ? " " : "") + tail;
                    if (first.length() + 1 + candidate.length() > limit) {
                        break;
                    }
                    tail = new StringBuilder(candidate);
                }
                // When even the last id does not fit next to the first, only the first remains.
                references = tail.length() > 0 ? first + " " + tail : first;
            }
        }
        setHeader("References", references);
        mReferences = null;
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public void setBody(Body body) throws MessagingException {
        this.mBody = body;
        // MIME-Version 1.0 is set for every body, binary ones included.
        setHeader("MIME-Version", "1.0");
        // Bodies other than multipart and text leave Content-Type and transfer encoding untouched.
        if (body instanceof Multipart) {
            Multipart multipart = ((Multipart) body);
            multipart.setParent(this);
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, multipart.getContentType());
        } else if (body instanceof TextBody) {
            // The base type from getMimeType is kept and any existing parameters are dropped, so
            // text/html; charset=gbk becomes text/html with a folded charset=utf-8.
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, String.format("%s;\r\n charset=utf-8",
                    getMimeType()));
            setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, "quoted-printable");
        }
    }

    protected String getFirstHeader(String name) {
        return mHeader.getFirstHeader(name);
    }

    @Override
    public void addHeader(String name, String value) throws MessagingException {
        mHeader.addHeader(name, value);
    }

    @Override
    public void setHeader(String name, String value) throws MessagingException {
        mHeader.setHeader(name, value);
    }

    /**
     * Sets a header whose value is already in wire form (e.g. encoded address lists).
     */
    private void setEncodedHeader(String name, String value) {
        // Works like setHeader but skips MimeUtility.foldAndEncode, for values already encoded
        // such as address lists.
        mHeader.removeHeader(name);
        mHeader.addRawHeader(name, value);
    }

    @Override
    public String[] getHeader(String name) throws MessagingException {
        return mHeader.getHeader(name);
    }

    @Override
    public void removeHeader(String name) throws MessagingException {
        mHeader.removeHeader(name);
    }

    @Override
    public Set<String> getHeaderNames() throws MessagingException {
        return mHeader.getHeaderNames();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        // Headers go straight to out through MimeHeader.writeTo. This writer only adds the blank
        // separator line and is flushed before the body, so out receives the header, then the
        // blank line, then the body.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out), 1024);
        mHeader.writeTo(out);
        writer.write("\r\n");
        writer.flush();
        if (mBody != null) {
            mBody.writeTo(out);
        }
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            // The full message is serialized into memory on each call.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeTo(out);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (IOException e) {
            throw new MessagingException("Unable to write message", e);
        }
    }

    /**
     * The text of the first text/plain part (or of text/html without tags), shortened to 512
     * characters.
     */
    @Override
    public String getPreview() {
        try {
            // text/plain wins over text/html; HTML is turned into text by HtmlConverter only when
            // no plain text was found.
            Part part = MimeUtility.findFirstPartByMimeType(this, "text/plain");
            String text = MimeUtility.getTextFromPart(part);
            if (text == null) {
                part = MimeUtility.findFirstPartByMimeType(this, "text/html");
                text = MimeUtility.getTextFromPart(part);
                if (text != null) {
                    text = com.evledex.thinkmail.lib.helper.HtmlConverter.htmlToText(text);
                }
            }
            if (text == null) {
                return null;
            }
            // Whitespace runs collapse to one space before the cut, so Hi, two newlines, two
            // spaces and there become Hi there.
            text = text.replaceAll("\\s+", " ").trim();
            return text.length() > 512 ? text.substring(0, 512) : text;
        } catch (MessagingException e) {
            // Any MessagingException while locating or reading parts gives no preview instead of
            // an error.
            return null;
        }
    }

    @Override
    public boolean hasAttachments() {
        try {
            List<Part> attachments = new ArrayList<Part>();
            // A body that is not a multipart counts as having no attachments, without being
            // inspected.
            if (mBody instanceof Multipart) {
                MimeUtility.collectAttachments(this, attachments);
            }
            return attachments.size() > 0;
        } catch (MessagingException e) {
            return false;
        }
    }

    /**
     * Builds the part tree from the parser's events.
     */
    private class MimeMessageBuilder implements ContentHandler {
        /**
         * The top of the stack is the entity that receives the current events: the message, a
         * nested message, a multipart or a body part.
         */
        private final LinkedList<Object> stack = new LinkedList<Object>();

        private void expect(Class<?> c) {
            // Guards the event order; an event that arrives while the top has the wrong type ends
            // parsing with IllegalStateException.
            if (!c.isInstance(stack.peek())) {
                throw new IllegalStateException("Internal stack error: " + "Expected '"
                        + c.getName() + "' found '" + stack.peek().getClass().getName() + "'");
            }
        }

        @Override
        public void startMessage() {
            // The first startMessage is the outer message itself. Later ones are embedded
            // messages, which become the body of the current part through setBody before becoming
            // the new top.
            if (stack.isEmpty()) {
                stack.addFirst(MimeMessage.this);
            } else {
                expect(Part.class);
                MimeMessage m = new MimeMessage();
                try {
                    ((Part) stack.peek()).setBody(m);
                } catch (MessagingException me) {
                    // Checked exceptions are rethrown as Error, which parse does not catch.
                    throw new Error(me);
                }
                stack.addFirst(m);
            }
        }

        @Override
        public void endMessage() {
            expect(MimeMessage.class);
            stack.removeFirst();
        }

        @Override
        public void startHeader() {
            expect(Part.class);
        }

        @Override
        public void field(Field parsedField) {
            expect(Part.class);
            String name = parsedField.getName();
            // The raw field text after its first colon is used, trimmed, so folding and encoded
            // words stay as received. getBody is the fallback when there is no raw text. For
            // example, Subject:  Hi is stored as Hi.
            String raw = parsedField.getRaw() != null ? parsedField.getRaw().toString() : null;
            String value = parsedField.getBody();
            if (raw != null) {
                int colon = raw.indexOf(':');
                if (colon >= 0) {
                    value = raw.substring(colon + 1).trim();
                }
            }
            Object top = stack.peek();
            // addRawHeader keeps the value from being encoded again.
            if (top instanceof MimeMessage) {
                ((MimeMessage) top).mHeader.addRawHeader(name, value);
            } else {
                ((MimeBodyPart) top).mHeader.addRawHeader(name, value);
            }
        }

        @Override
        public void endHeader() {
            expect(Part.class);
        }

        @Override
        public void startMultipart(BodyDescriptor bd) {
            expect(Part.class);
            Part e = (Part) stack.peek();
            try {
                // The multipart is built from the parent's Content-Type and assigned directly
                // instead of through setBody, so the parsed Content-Type and the other headers are
                // not rewritten.
                MimeMultipart multiPart = new MimeMultipart(e.getContentType());
                if (e instanceof MimeMessage) {
                    ((MimeMessage) e).mBody = multiPart;
                    multiPart.setParent(e);
                } else {
                    ((MimeBodyPart) e).mBody = multiPart;
                    multiPart.setParent(e);
                }
                stack.addFirst(multiPart);
            } catch (MessagingException me) {
                throw new Error(me);
            }
        }

        @Override
        public void body(BodyDescriptor bd, InputStream in) throws IOException {
            expect(Part.class);
            Part part = (Part) stack.peek();
            // Base64 and quoted-printable are decoded; any other encoding, or none, passes through
            // as is.
            InputStream decoded = in;
            String encoding = bd.getTransferEncoding();
            if ("base64".equalsIgnoreCase(encoding)) {
                decoded = new Base64InputStream(in);
            } else if ("quoted-printable".equalsIgnoreCase(encoding)) {
                decoded = new QuotedPrintableInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole decoded body is read into memory in chunks of 4096 bytes.
            byte[] buf = new byte[4096];
            int n;
            while ((n = decoded.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // This length is the decoded size stored on body parts; a message-level body records
            // no size.
            byte[] data = out.toByteArray();
            try {
                Body body;
                if (bd.getMimeType() != null && bd.getMimeType().toLowerCase(Locale.US).startsWith("text/")) {
                    String charset = MimeUtility.fixupCharset(bd.getCharset(), null);
                    body = new TextBody(MimeUtility.readToString(new ByteArrayInputStream(data), charset));
                } else {
                    body = new BinaryBody(data);
                }
                // keep the parsed headers as they are: only remember the content
                if (part instanceof MimeMessage) {
                    ((MimeMessage) part).mBody = body;
                } else {
                    ((MimeBodyPart) part).mBody = body;
                    ((MimeBodyPart) part).mSize = data.length;
                }
            } catch (MessagingException me) {
                // A MessagingException from the text conversion reaches parse as an IOException.
                throw new IOException(me);
            }
        }

        @Override
        public void endMultipart() {
            // Pops without a type check; balanced events from the parser leave the owning part on
            // top.
            stack.removeFirst();
        }

        @Override
        public void startBodyPart() {
            // Each new part is attached to the multipart before it is pushed, so parts keep their
            // order from the message.
            expect(MimeMultipart.class);
            try {
                MimeBodyPart bodyPart = new MimeBodyPart();
                ((MimeMultipart) stack.peek()).addBodyPart(bodyPart);
                stack.addFirst(bodyPart);
            } catch (MessagingException me) {
                throw new Error(me);
            }
        }

        @Override
        public void endBodyPart() {
            expect(BodyPart.class);
            stack.removeFirst();
        }

        /**
         * Epilogue text is not read and is dropped.
         */
        @Override
        public void epilogue(InputStream is) throws IOException {
        }

        @Override
        public void preamble(InputStream is) throws IOException {
            expect(MimeMultipart.class);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            // The preamble is copied byte by byte and turned into a String with the platform
            // charset.
            while ((b = is.read()) != -1) {
                out.write(b);
            }
            ((MimeMultipart) stack.peek()).setPreamble(out.toString());
        }

        @Override
        public void raw(InputStream is) throws IOException {
            // Raw events are not supported and end parsing.
            throw new UnsupportedOperationException("Not supported");
        }
    }
}
