/*
 * Stores a message with a text part and a PDF-named attachment in a fresh account's inbox. It then
 * finds the message through getAttachmentManagerInfos and resolves the attachment's
 * AttachmentProvider URI to a file path with LibCommon.getRealPath. Reading that file must give
 * back the original bytes, and the viewing URI must report application/pdf.
 */
package com.evledex.thinkmail.lib.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.internet.BinaryBody;
import com.evledex.thinkmail.lib.mail.internet.MimeBodyPart;
import com.evledex.thinkmail.lib.mail.internet.MimeHeader;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.internet.TextBody;
import com.evledex.thinkmail.lib.mail.store.LocalStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * An attachment stored with its message comes back through AttachmentProvider, the way the
 * attachment view and the forward upload reach its file (LibCommon.getRealPath on its URI).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttachmentProviderTest {

    @Test
    public void servesStoredAttachment() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = Preferences.getPreferences(context).newAccount();
        LocalStore store = LocalStore.getInstance(account, context);
        // Plain ASCII bytes, so the comparison at the end checks the stored file byte for byte.
        byte[] data = "%PDF-1.4 quarterly numbers".getBytes("US-ASCII");
        MimeMessage m = new MimeMessage();
        m.setUid("10");
        m.setFrom(new Address("dave@example.com"));
        m.setSubject("Report");
        MimeMultipart mp = new MimeMultipart();
        mp.addBodyPart(new MimeBodyPart(new TextBody("see attached"), "text/plain"));
        MimeBodyPart attachment = new MimeBodyPart(new BinaryBody(data),
                "application/octet-stream;\r\n name=\"report.pdf\"");
        attachment.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, "attachment; filename=\"report.pdf\"");
        mp.addBodyPart(attachment);
        m.setBody(mp);
        LocalStore.LocalFolder inbox = store.getFolder("INBOX");
        inbox.open(Folder.OpenMode.READ_WRITE);
        inbox.appendMessages(new Message[] { m });

        // Exactly one message with attachments is expected, since this fresh account holds only
        // the one appended above.
        List<LocalStore.LocalMessage> withAttachments = store.getAttachmentManagerInfos(null, null);
        assertEquals(1, withAttachments.size());
        MimeMultipart body = (MimeMultipart) withAttachments.get(0).getBody();
        // Index 0 casts to LocalAttachmentBodyPart, so the body returned by this query starts with
        // the attachment and not with the text part.
        LocalStore.LocalAttachmentBodyPart part = (LocalStore.LocalAttachmentBodyPart) body.getBodyPart(0);

        ContentResolver resolver = context.getContentResolver();
        // The attachment id from the stored part builds the provider URI, which getRealPath turns
        // into a file path that can be opened directly.
        String path = LibCommon.getRealPath(context, AttachmentProvider.getAttachmentUri(account, part.getAttachmentId()));
        InputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int n;
        // Reads in 256-byte chunks until -1, so the whole file is collected however large it is.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        assertArrayEquals(data, out.toByteArray());
        assertEquals("application/pdf",
                resolver.getType(AttachmentProvider.getAttachmentUriForViewing(account, part.getAttachmentId())));
    }
}
