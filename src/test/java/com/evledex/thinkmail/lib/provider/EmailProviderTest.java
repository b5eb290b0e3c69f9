/*
 * Stores three messages in a new account's INBOX through LocalStore, then reads them back through
 * EmailProvider URIs built from the account's uuid. setUp creates three messages: Plan (oldest),
 * its reply Re: Plan (flagged, tied to Plan by In-Reply-To and References) and Lunch (newest,
 * seen). The tests check sort order, flags, thread grouping, lookup of a thread by its root id,
 * and the where-clauses that SqlQueryBuilder builds from LocalSearch conditions, including two
 * allowed folders. find turns a search into a selection with arguments, and query fixes the sort
 * order for every read.
 */
package com.evledex.thinkmail.lib.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.manager.messagelist.MessageQuery;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.internet.MimeMessage;
import com.evledex.thinkmail.lib.mail.internet.TextBody;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.search.LocalSearch;
import com.evledex.thinkmail.lib.search.SearchSpecification;
import com.evledex.thinkmail.lib.search.SqlQueryBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Messages saved in an account's LocalStore, read back the way the list, thread and search
 * screens read them: through EmailProvider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmailProviderTest {
    private Context context;
    private Account account;
    private LocalStore store;

    private static MimeMessage message(String uid, String from, String subject, long date, String messageId,
            String inReplyTo) throws Exception {
        MimeMessage m = new MimeMessage();
        m.setUid(uid);
        m.setFrom(new Address(from, null));
        m.setRecipients(Message.RecipientType.TO, new Address[] { new Address("me@example.com") });
        m.setSubject(subject);
        m.setSentDate(new Date(date));
        m.setMessageId(messageId);
        if (inReplyTo != null) {
            m.setInReplyTo(inReplyTo);
            m.setReferences(inReplyTo);
        }
        m.setBody(new TextBody("body of " + subject));
        return m;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        account = Preferences.getPreferences(context).newAccount();
        store = LocalStore.getInstance(account, context);
        LocalStore.LocalFolder inbox = store.getFolder("INBOX");
        // Opened for writing because appendMessages stores into it.
        inbox.open(Folder.OpenMode.READ_WRITE);

        MimeMessage first = message("1", "alice@example.com", "Plan", 1000L, "<plan@example.com>", null);
        MimeMessage reply = message("2", "bob@example.com", "Re: Plan", 2000L, "<re@example.com>",
                "<plan@example.com>");
        // Flags are set before appending, so they are saved together with the message.
        reply.setFlag(Flag.FLAGGED, true);
        MimeMessage other = message("3", "carol@example.com", "Lunch", 3000L, "<lunch@example.com>", null);
        other.setFlag(Flag.SEEN, true);
        // All three are appended in one call. Uid 3 is fetched again later to clear its SEEN flag.
        inbox.appendMessages(new Message[] { first, reply, other });
    }

    private Cursor query(String path, String[] projection, String selection, String[] args) {
        // The path under account/<uuid> picks the view: /messages, /messages/threaded or
        // /thread/<root id>.
        Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + account.getUuid() + path);
        // Sorting by date and then id fixes the order: Lunch (3000), Re: Plan (2000), Plan (1000).
        return context.getContentResolver().query(uri, projection, selection, args, "date DESC, id DESC");
    }

    @Test
    public void storedMessagesComeBackWithFlagsThreadsAndSearch() throws Exception {
        Cursor all = query("/messages", MessageQuery.PROJECTION, null, null);
        assertEquals(3, all.getCount());
        all.moveToFirst();
        assertEquals("Lunch", all.getString(MessageQuery.SUBJECT_COLUMN));
        // Lunch was stored with SEEN, so its READ column is 1.
        assertEquals(1, all.getInt(MessageQuery.READ_COLUMN));
        assertEquals("INBOX", all.getString(MessageQuery.FOLDER_NAME_COLUMN));
        assertEquals(account.getUuid(), all.getString(MessageQuery.ACCOUNT_UUID_COLUMN));
        all.moveToNext();
        assertEquals("Re: Plan", all.getString(MessageQuery.SUBJECT_COLUMN));
        assertEquals(1, all.getInt(MessageQuery.FLAGGED_COLUMN));
        assertEquals(0, all.getInt(MessageQuery.READ_COLUMN));
        assertEquals("bob@example.com", MessageQuery.getSenderAddressFromCursor(all));
        // The thread root of Re: Plan is kept for the thread URI and for the store lookup below.
        long root = all.getLong(MessageQuery.THREAD_ROOT_COLUMN);
        all.close();

        // a reply joins the thread of the message it answers
        Cursor threaded = query("/messages/threaded", MessageQuery.THREADED_PROJECTION, null, null);
        // There are two rows: Lunch first, then the Plan thread at position 1. The thread row
        // shows its latest member and a count of 2.
        assertEquals(2, threaded.getCount());
        threaded.moveToPosition(1);
        assertEquals("Re: Plan", threaded.getString(MessageQuery.SUBJECT_COLUMN));
        assertEquals(2, threaded.getInt(MessageQuery.THREAD_COUNT_COLUMN));
        threaded.close();

        Cursor thread = query("/thread/" + root, MessageQuery.PROJECTION, null, null);
        assertEquals(2, thread.getCount());
        thread.close();
        // The store returns the thread with the original message, Plan, first.
        Message[] inThread = store.getMessagesInThread(root, "INBOX");
        assertEquals("Plan", inThread[0].getSubject());

        // the search screen's conditions: unread messages from bob or alice
        LocalSearch search = new LocalSearch();
        // Every sender contains example.com, so only the READ condition filters. Result: the two
        // unseen INBOX messages, Plan and Re: Plan.
        search.and(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SENDER,
                SearchSpecification.Attribute.CONTAINS, "example.com"));
        search.and(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.READ,
                SearchSpecification.Attribute.NOT_EQUALS, "1"));
        search.addAllowedFolder("INBOX");
        Cursor found = find(search);
        assertEquals(2, found.getCount());
        found.close();

        // a flag changed on the stored message shows in the list
        store.getFolder("INBOX").getMessage("3").setFlag(Flag.SEEN, false);
        Cursor unread = find(search);
        assertEquals(3, unread.getCount());
        unread.close();
    }

    @Test
    public void aSecondAllowedFolderIsAnAlternativeToTheFirst() throws Exception {
        LocalStore.LocalFolder sent = store.getFolder("Sent");
        sent.open(Folder.OpenMode.READ_WRITE);
        sent.appendMessages(new Message[] {
                message("4", "alice@example.com", "Sent plan", 4000L, "<sent@example.com>", null),
                message("5", "dave@example.com", "Other", 5000L, "<other@example.com>", null) });

        // alice's messages in the inbox or in Sent
        LocalSearch search = new LocalSearch();
        // Each message lies in exactly one folder, so the two allowed folders have to combine as
        // alternatives, or nothing would match. The expected hits are Plan in INBOX and Sent plan
        // in Sent; Dave's message fails the sender condition.
        search.and(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SENDER,
                SearchSpecification.Attribute.CONTAINS, "alice"));
        search.addAllowedFolder("INBOX");
        search.addAllowedFolder("Sent");
        Cursor found = find(search);
        assertEquals(2, found.getCount());
        found.close();
    }

    /** The messages that the search's conditions select, as the message list queries them. */
    private Cursor find(LocalSearch search) {
        // buildWhereClause appends the SQL to where and the bound values to args, in matching
        // order. Both then go to the provider as the selection and its selectionArgs.
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        SqlQueryBuilder.buildWhereClause(account, search.getConditions(), where, args);
        return query("/messages", MessageQuery.PROJECTION, where.toString(), args.toArray(new String[0]));
    }
}
