/*
 * Builds the state the attachment tests start from and drives the attachment row the way a user
 * would. receive starts a mail server with two users and one delivered mail carrying LEDGER, then
 * makes the recipient's account current. openRow opens that mail from the mail home and returns
 * its AttachInfoView, and choose clicks an entry in the row's menu. store and row do the same
 * without a server: they write a message into a local folder and bind its row on a given activity.
 * nextStarted and openRow both poll through MailJobsTest.await until their result is non-null.
 */
package com.evledex.thinkmail.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.MailJobsTest;
import com.evledex.thinkmail.ui.slide.MailHomeTest;
import com.evledex.thinkmail.ui.thread.ShowThreadMsgActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;

import standin.mail.MailApiServer;

/**
 * Test fixture: stored messages with attachments, a received mail with an attachment on the mail
 * stand-in, and an attachment's row with its menu.
 */
public final class AttachmentFixture {

    public static final String LEDGER = "ledger.csv";
    /**
     * The bytes receive delivers as the text/csv attachment named LEDGER.
     */
    public static final byte[] LEDGER_DATA = "date,amount\n2027-01-04,1200\n".getBytes(StandardCharsets.US_ASCII);

    /**
     * Starts the mail stand-in with the user email (and bob@corp.example), a mail from bob to that
     * user carrying ledger.csv, never opened, and makes the user's HTTP account the current one.
     */
    public static MailApiServer receive(String email) throws Exception {
        // Port 0 lets the server pick a free port; the account is then built from the server
        // object rather than from a fixed port.
        MailApiServer server = MailApiServer.start("127.0.0.1", 0);
        server.addUser(email, "secret");
        server.addUser("bob@corp.example", "secret");
        // A mail from the second user to email, with an HTML body and LEDGER as a text/csv
        // attachment.
        server.deliver(email, "bob@corp.example", "Ledger", "<p>see attached</p>", LEDGER, "text/csv", LEDGER_DATA);
        Preferences.getPreferences(RuntimeEnvironment.getApplication()).setCurrentAccount(MailHomeTest.addAccount(server, email));
        return server;
    }

    /** Opens the received mail from the mail home's list; returns the attachment row of its read screen. */
    public static AttachInfoView openRow(OpenScreens screens) throws Exception {
        // Row 0 of the mail home's list, which here holds only the mail delivered by receive.
        ShowThreadMsgActivity read = MailHomeTest.openRow(screens, MailHomeTest.startHome(screens), 0);
        // One-element array so the lambda passed to await can hand back the found row.
        AttachInfoView[] row = new AttachInfoView[1];
        // Each poll walks the read screen's whole view tree again until an AttachInfoView is
        // found.
        MailJobsTest.await("no attachment row", () -> (row[0] = find(read.getWindow().getDecorView())) != null);
        return row[0];
    }

    /**
     * Depth-first, pre-order search that returns the first AttachInfoView it meets, or null when
     * the tree holds none.
     */
    private static AttachInfoView find(View view) {
        if (view instanceof AttachInfoView) {
            return (AttachInfoView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a plain View, so
        // leaves need no separate case.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AttachInfoView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next screen the activity starts (after a download, say), waited for. */
    public static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call yields
        // the next started screen, not the same one again.
        MailJobsTest.await("no screen started", () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Stores a message "About NAME" with a text part and, unless name is null, one attachment, in
     * a folder of the account's local store.
     */
    public static void store(Account account, String folder, String uid, String name, String type, byte[] data)
            throws Exception {
        MimeMessage m = new MimeMessage();
        m.setUid(uid);
        m.setFrom(new Address("dave@example.com"));
        m.setSubject("About " + name);
        MimeMultipart mp = new MimeMultipart();
        // The text part always comes first; the attachment, if there is one, is the second body
        // part.
        mp.addBodyPart(new MimeBodyPart(new TextBody("see attached"), "text/plain"));
        if (name != null) {
            // The file name goes into a name parameter on a folded Content-Type line and also into
            // Content-Disposition below, so either header yields it.
            MimeBodyPart attachment = new MimeBodyPart(new BinaryBody(data), type + ";\r\n name=\"" + name + "\"");
            attachment.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, "attachment; filename=\"" + name + "\"");
            mp.addBodyPart(attachment);
        }
        m.setBody(mp);
        LocalStore.LocalFolder f = account.getLocalStore().getFolder(folder);
        // The folder is opened read-write before appendMessages and is not closed here.
        f.open(Folder.OpenMode.READ_WRITE);
        f.appendMessages(new Message[] { m });
    }

    /** The row of the newest stored attachment, bound as the message screen binds it. */
    public static AttachInfoView row(Activity host, Account account) throws Exception {
        // Takes the first entry of getAttachmentManagerInfos(null, null); when several attachments
        // are stored, which one this is depends on that query's order.
        LocalStore.LocalMessage stored = account.getLocalStore().getAttachmentManagerInfos(null, null).get(0);
        // Inflated with no parent, then set as the activity's content, so the row sits in the
        // activity's window before it is bound and clicked.
        AttachInfoView view = (AttachInfoView) LayoutInflater.from(host).inflate(R.layout.attachinfo_view, null);
        host.setContentView(view);
        // Binds body part 0 of the stored body; AttachInfoViewTest rebuilds the URI from this same
        // part.
        view.bindAttachInfo(((MimeMultipart) stored.getBody()).getBodyPart(0), stored, null, null, account);
        return view;
    }

    /** Opens the row's menu and chooses the entry with that text. */
    public static void choose(AttachInfoView row, int text) {
        // Opens the popup; the list is then read from the latest popup window Robolectric recorded
        // for the application.
        row.findViewById(R.id.iv_attachment_opt).performClick();
        ListView menu = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_attachment_opt_list);
        for (int i = 0; i < menu.getCount(); i++) {
            // Compares the resolved string with each adapter item, so items must be Strings equal
            // to the resource text. Every matching entry is clicked, and a text with no match
            // clicks nothing and raises no error.
            if (row.getContext().getString(text).equals(menu.getAdapter().getItem(i))) {
                Shadows.shadowOf(menu).performItemClick(i);
            }
        }
    }
}
