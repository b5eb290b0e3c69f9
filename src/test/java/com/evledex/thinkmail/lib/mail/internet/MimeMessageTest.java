/*
 * Builds a two-part MIME message with non-ASCII subject, sender and recipient names and a
 * 3000-byte binary attachment, writes it to bytes, and parses those bytes into a new MimeMessage.
 * The checks confirm that the written subject uses an encoded word instead of raw characters. They
 * also confirm that the subject, addresses, sent date, text part, attachment name and attachment
 * bytes all come back unchanged. EncoderUtilName supplies the RFC 2047 form of the attachment's
 * file name for its Content-Type.
 */
package com.evledex.thinkmail.lib.mail.internet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.Multipart;
import com.evledex.thinkmail.lib.mail.Part;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A message with an attachment and non-ASCII headers, written as MIME and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MimeMessageTest {

    @Test
    public void messageWithAttachmentAndEncodedHeaderSurvivesWriteAndRead() throws Exception {
        // The cast keeps only the low eight bits of i * 7, so the payload holds zeros and bytes
        // above 127 that a text-only transfer encoding would damage; for example, i = 37 gives
        // 259, which is stored as 3.
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        MimeMessage message = new MimeMessage();
        message.addSentDate(new Date(1700000000000L));
        // The display name contains a comma, so it must be quoted or encoded on the wire for the
        // parsed From to hold one address instead of splitting at the comma.
        message.setFrom(new Address("zhang@example.com", "张三, Sales"));
        message.setRecipients(Message.RecipientType.TO, new Address[] { new Address("li@example.com", "李四") });
        message.setSubject("周报 – Grüße");
        MimeMultipart mp = new MimeMultipart();
        mp.addBodyPart(new MimeBodyPart(new TextBody("正文 first line\r\nsecond line"), "text/plain"));
        MimeBodyPart attachment = new MimeBodyPart(new BinaryBody(data),
                "application/octet-stream;\r\n name=\"" + EncoderUtilName.encode("报告.pdf") + "\"");
        attachment.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, "attachment");
        mp.addBodyPart(attachment);
        message.setBody(mp);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        String wire = out.toString("US-ASCII");
        assertFalse("headers must be 7-bit on the wire", wire.contains("周报"));
        // The subject header must start with the encoded-word marker, which shows that the
        // non-ASCII subject was RFC 2047 encoded and not written raw.
        assertTrue(wire.contains("Subject: =?"));

        MimeMessage read = new MimeMessage(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("周报 – Grüße", read.getSubject());
        assertEquals("张三, Sales", read.getFrom()[0].getPersonal());
        assertEquals("zhang@example.com", read.getFrom()[0].getAddress());
        assertEquals("李四", read.getRecipients(Message.RecipientType.TO)[0].getPersonal());
        // The date header carries whole seconds, and this value has no millisecond remainder
        // (1700000000000 % 1000 = 0), so it can round-trip exactly.
        assertEquals(1700000000000L, read.getSentDate().getTime());
        assertTrue(read.hasAttachments());

        Multipart body = (Multipart) read.getBody();
        assertEquals(2, body.getCount());
        assertEquals("正文 first line\r\nsecond line", MimeUtility.getTextFromPart(body.getBodyPart(0)));
        List<Part> attachments = new ArrayList<Part>();
        // collectAttachments walks the parsed message; a count of 1 shows that the text/plain part
        // is not taken for an attachment.
        MimeUtility.collectAttachments(read, attachments);
        assertEquals(1, attachments.size());
        Part part = attachments.get(0);
        assertEquals("报告.pdf", MimeUtility.getHeaderParameter(
                MimeUtility.unfoldAndDecode(part.getContentType()), "name"));
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        java.io.InputStream in = part.getBody().getInputStream();
        byte[] buf = new byte[1024];
        int n;
        // Reading until -1 gathers the whole decoded body across as many 1024-byte reads as the
        // stream needs, so the 3000 bytes can be compared in full.
        while ((n = in.read(buf)) != -1) {
            content.write(buf, 0, n);
        }
        assertArrayEquals(data, content.toByteArray());
    }

    /** RFC 2047 form of a file name, as mail programs put it into Content-Type. */
    private static class EncoderUtilName {
        /**
         * mime4j's EncoderUtil with TEXT_TOKEN usage returns the name as a single encoded word.
         */
        static String encode(String name) {
            return org.apache.james.mime4j.codec.EncoderUtil.encodeEncodedWord(name,
                    org.apache.james.mime4j.codec.EncoderUtil.Usage.TEXT_TOKEN);
        }
    }
}
