package com.evledex.thinkmail.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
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
import com.evledex.thinkmail.lib.provider.AttachmentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A1: an attachment stored with its message is shown by name in the message's attachment row,
 * and opening it hands its AttachmentProvider URI and type to a viewer (ACTION_VIEW).
 */
@RunWith(RobolectricTestRunner.class)
public class AttachInfoViewTest {

    @Test
    public void opensStoredAttachmentInViewer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = Preferences.getPreferences(context).newAccount();
        LocalStore store = LocalStore.getInstance(account, context);
        MimeMessage m = new MimeMessage();
        m.setUid("10");
        m.setFrom(new Address("dave@example.com"));
        m.setSubject("Report");
        MimeMultipart mp = new MimeMultipart();
        mp.addBodyPart(new MimeBodyPart(new TextBody("see attached"), "text/plain"));
        MimeBodyPart attachment = new MimeBodyPart(new BinaryBody("%PDF-1.4 q".getBytes("US-ASCII")),
                "application/octet-stream;\r\n name=\"report.pdf\"");
        attachment.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, "attachment; filename=\"report.pdf\"");
        mp.addBodyPart(attachment);
        m.setBody(mp);
        LocalStore.LocalFolder inbox = store.getFolder("INBOX");
        inbox.open(Folder.OpenMode.READ_WRITE);
        inbox.appendMessages(new Message[] { m });
        LocalStore.LocalMessage stored = store.getAttachmentManagerInfos(null, null).get(0);
        LocalStore.LocalAttachmentBodyPart part = (LocalStore.LocalAttachmentBodyPart)
                ((MimeMultipart) stored.getBody()).getBodyPart(0);

        AttachInfoView view = (AttachInfoView) LayoutInflater.from(context).inflate(R.layout.attachinfo_view, null);
        view.bindAttachInfo(part, stored, null, null, account);
        assertEquals("report.pdf", ((TextView) view.findViewById(R.id.attachment_name)).getText().toString());

        view.showFile();
        Intent viewer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(AttachmentProvider.getAttachmentUri(account, part.getAttachmentId()), viewer.getData());
        assertEquals("application/pdf", viewer.getType());
    }
}
