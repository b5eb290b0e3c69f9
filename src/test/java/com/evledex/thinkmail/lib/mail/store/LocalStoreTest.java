/*
 * Stores messages in a fresh account's LocalStore and reads them back. One test parses server list
 * JSON with Gson into HttpMimeMessage and checks fields, flags, counts, threading, labels and
 * to-do state. The other two append a message built by ledgerMail, fetch it with
 * FetchProfile.Item.BODY, and then either append it again or write it out. Every test opens its
 * folder READ_WRITE before appending and fetches the body before reading parts.
 */
package com.evledex.thinkmail.lib.mail.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.internet.BinaryBody;
import com.evledex.thinkmail.lib.mail.internet.MimeBodyPart;
import com.evledex.thinkmail.lib.mail.internet.MimeHeader;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.internet.MimeMultipart;
import com.evledex.thinkmail.lib.mail.internet.TextBody;
import com.evledex.thinkmail.ui.view.AttachmentFixture;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Messages of the mail server's JSON (as the list controls parse them) stored in the local store
 * and read back with their server id, flags, thread, labels and to-do state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalStoreTest {

    @Test
    public void serverMessagesKeepFlagsThreadLabelsAndTodo() throws Exception {
        // The from value is HTML-escaped, yet the parsed personal name must come out plain.
        // receiveDate is in seconds and must read back as milliseconds (1700000000 × 1000 =
        // 1700000000000). m2 has no flags, so only m1 counts as read, which gives the unread count
        // of 1 out of 2. Both messages share mailSession 42.
        String json = "[{\"mid\":\"m1\",\"flags\":{\"read\":1,\"starFlag\":1},\"subject\":\"Budget\","
                + "\"receiveDate\":1700000000,\"from\":\"&quot;Bob&quot; &lt;bob@corp.example&gt;\","
                + "\"to\":\"amy@corp.example\",\"size\":120,\"attachmentNum\":1,\"label\":[7],\"mailSession\":42},"
                + "{\"mid\":\"m2\",\"subject\":\"Re: Budget\",\"receiveDate\":1700000100,\"mailSession\":42}]";
        // Gson fills the message objects straight from the JSON keys, so no server is contacted
        // here.
        LocalStore.HttpMimeMessage[] parsed = new Gson().fromJson(json, LocalStore.HttpMimeMessage[].class);

        Context context = RuntimeEnvironment.getApplication();
        Account account = Preferences.getPreferences(context).newAccount();
        LocalStore store = LocalStore.getInstance(account, context);
        LocalStore.LocalFolder label = store.getFolder("Finance");
        // The label value 7 in the JSON must match the first argument here, and "3" is the color
        // that getMessageLabel returns later; 5 and 7 are passed again to getMessageTodoStatus.
        label.create(7, 5, 0, 1, "3");
        LocalStore.LocalFolder inbox = store.getFolder("INBOX");
        inbox.open(Folder.OpenMode.READ_WRITE);
        inbox.appendMessages(parsed);

        LocalStore.HttpMimeMessage stored = (LocalStore.HttpMimeMessage) inbox.getMessage("m1");
        assertEquals("m1", stored.getMid());
        assertEquals("Budget", stored.getSubject());
        assertEquals("Bob", stored.getFrom()[0].getPersonal());
        assertEquals(1700000000000L, stored.getSentDate().getTime());
        assertTrue(stored.isSet(Flag.SEEN));
        assertTrue(stored.isSet(Flag.FLAGGED));
        assertTrue(stored.hasAttachments());
        assertEquals(2, inbox.getMessageCount());
        assertEquals(1, inbox.getUnreadMessageCount());
        // the server's session makes the thread
        assertEquals(2, store.getMessagesInThread(stored.getRootId()).length);

        // Each label comes back as a map with "name" and "color" keys, filled from the label
        // folder created above.
        ArrayList<HashMap<String, String>> labels = store.getMessageLabel("m1", 0, inbox.getId());
        assertEquals(1, labels.size());
        assertEquals("Finance", labels.get(0).get("name"));
        assertEquals("3", labels.get(0).get("color"));

        ArrayList<String> mids = new ArrayList<String>();
        mids.add("m1");
        // The to-do status takes a list of mids; the value 1 set here is read back for m1 with the
        // same 5 and 7 used when the label folder was created.
        store.updateMessageTodoStatus(mids, 1);
        assertEquals(1, store.getMessageTodoStatus("m1", 5, 7));
        // After label 7 is removed, the same label lookup for m1 must return an empty list.
        store.removeMessagesLabel(7);
        assertEquals(0, store.getMessageLabel("m1", 0, inbox.getId()).size());
    }

    @Test
    public void storedMessageSavedAgainKeepsItsAttachment() throws Exception {
        // A draft saved again must not lose its attachment. The message is fetched with its body
        // first, so the second append receives a message that carries both parts.
        Context context = RuntimeEnvironment.getApplication();
        Account account = Preferences.getPreferences(context).newAccount();
        LocalStore.LocalFolder drafts = LocalStore.getInstance(account, context).getFolder("Drafts");
        drafts.open(Folder.OpenMode.READ_WRITE);
        drafts.appendMessages(new Message[] { ledgerMail("d1") });
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.BODY);
        Message draft = drafts.getMessage("d1");
        drafts.fetch(new Message[] { draft }, fp, null);

        // The uid stays "d1", so the following lookup by "d1" must find a body whose second part
        // still holds the full attachment bytes.
        drafts.appendMessages(new Message[] { draft }); // saved again under its uid, as a draft is

        Message saved = drafts.getMessage("d1");
        drafts.fetch(new Message[] { saved }, fp, null);
        // Index 1 is the attachment, because ledgerMail adds the text part first.
        Part attachment = ((MimeMultipart) saved.getBody()).getBodyPart(1);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        InputStream in = attachment.getBody().getInputStream();
        // Reads one byte at a time until -1, so the whole stored attachment is collected before
        // the comparison.
        for (int b; (b = in.read()) != -1; ) {
            content.write(b);
        }
        in.close();
        assertEquals(new String(AttachmentFixture.LEDGER_DATA, "US-ASCII"), content.toString("US-ASCII"));
    }

    @Test
    public void storedMessageReadWithItsBodyIsWrittenWhole() throws Exception {
        // Reading a header from a fetched message must not cut its body short when the message is
        // written.
        Context context = RuntimeEnvironment.getApplication();
        Account account = Preferences.getPreferences(context).newAccount();
        LocalStore.LocalFolder inbox = LocalStore.getInstance(account, context).getFolder("INBOX");
        inbox.open(Folder.OpenMode.READ_WRITE);
        inbox.appendMessages(new Message[] { ledgerMail("m1") });
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.BODY);
        Message stored = inbox.getMessage("m1");
        inbox.fetch(new Message[] { stored }, fp, null);

        assertEquals("Ledger", stored.getHeader("Subject")[0]); // a header read, as before forwarding
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        stored.writeTo(written);

        // Parsing the written bytes again shows that the output is complete MIME with both parts,
        // not just that writeTo returned.
        MimeMessage sent = new MimeMessage(new ByteArrayInputStream(written.toByteArray()));
        assertEquals(2, ((MimeMultipart) sent.getBody()).getCount());
    }

    /** A mail "Ledger" with a text part and ledger.csv attached. */
    private static MimeMessage ledgerMail(String uid) throws Exception {
        MimeMessage m = new MimeMessage();
        // getMessage looks the message up by this uid after the append.
        m.setUid(uid);
        m.setSubject("Ledger");
        MimeMultipart mp = new MimeMultipart();
        mp.addBodyPart(new MimeBodyPart(new TextBody("see attached"), "text/plain"));
        // The Content-Type name parameter and the disposition filename both give the same file
        // name.
        MimeBodyPart ledger = new MimeBodyPart(new BinaryBody(AttachmentFixture.LEDGER_DATA), "text/csv;\r\n name=\"ledger.csv\"");
        ledger.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, "attachment; filename=\"ledger.csv\"");
        mp.addBodyPart(ledger);
        m.setBody(mp);
        return m;
    }
}
