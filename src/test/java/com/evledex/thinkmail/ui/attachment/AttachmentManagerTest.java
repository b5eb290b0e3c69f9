package com.evledex.thinkmail.ui.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * A5: the attachment manager lists the stored messages with attachments and filters them by type;
 * A6: the attachment search finds them by attachment name.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentManagerTest {
    private Account account;

    private void store(String uid, String from, String name, String type) throws Exception {
        MimeMessage m = new MimeMessage();
        m.setUid(uid);
        m.setFrom(new Address(from));
        m.setSubject("About " + name);
        MimeMultipart mp = new MimeMultipart();
        mp.addBodyPart(new MimeBodyPart(new TextBody("see attached"), "text/plain"));
        if (name == null) {
            m.setBody(mp);
            LocalStore.LocalFolder inbox = account.getLocalStore().getFolder("INBOX");
            inbox.open(Folder.OpenMode.READ_WRITE);
            inbox.appendMessages(new Message[] { m });
            return;
        }
        MimeBodyPart attachment = new MimeBodyPart(new BinaryBody(new byte[] { 1, 2, 3 }), type + ";\r\n name=\"" + name + "\"");
        attachment.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, "attachment; filename=\"" + name + "\"");
        mp.addBodyPart(attachment);
        m.setBody(mp);
        LocalStore.LocalFolder inbox = account.getLocalStore().getFolder("INBOX");
        inbox.open(Folder.OpenMode.READ_WRITE);
        inbox.appendMessages(new Message[] { m });
    }

    private static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String subject(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.subject_text)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        account.save(prefs);
        store("1", "carol@example.com", null, null);
        store("2", "dave@example.com", "report.pdf", "application/pdf");
        store("3", "erin@example.com", "beach.jpg", "image/jpeg");
    }

    @Test
    public void managerFiltersByType() throws Exception {
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        final AttachmentManagerFragment fragment = AttachmentManagerFragment.newInstance(account.getUuid());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        await("all attachments not listed", () -> fragment.mAdapter.getCount() == 2);

        fragment.refreshAccount(account.getUuid(), 1);
        await("images not filtered", () -> fragment.mAdapter.getCount() == 1);
        assertEquals("About beach.jpg", subject((ListView) fragment.getView().findViewById(R.id.list)));
    }

    @Test
    public void searchFindsAttachmentByName() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentSearchActivity.searchAttachment(account.getUuid(), caller);
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        AttachmentSearchActivity search = Robolectric.buildActivity(AttachmentSearchActivity.class, started).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.list);
        search.findViewById(R.id.first_tab).performClick();
        ((EditText) search.findViewById(R.id.search_edit)).setText("report");
        await("attachment not found", () -> list.getAdapter().getCount() == 1);
        assertEquals("About report.pdf", subject(list));
    }
}
