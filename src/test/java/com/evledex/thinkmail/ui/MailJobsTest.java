package com.evledex.thinkmail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.service.MailService;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.ui.contact.ContactDetailActivity;
import com.evledex.thinkmail.ui.mpost.subcrible.SubScribleContentActivity_;
import com.evledex.thinkmail.ui.mpost.subcrible.SubScribleContentListActivity;
import com.evledex.thinkmail.ui.setting.AccountFolders;
import com.evledex.thinkmail.ui.slide.MailHomeTest;
import com.evledex.thinkmail.ui.slide.SlideMessageListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.addressbook.AddressBookServer;
import standin.addressbook.ContactsEnv;
import standin.mail.MailApiServer;
import standin.subscribe.SubscribePagesServer;

/**
 * The mail jobs after reading (M6-M16) on the mail HTTP API stand-in, each from the screen that
 * starts it, with the result checked on the stand-in or in the local store.
 */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {

    private MailApiServer server;
    private Application app;
    private Account account;
    private Activity caller;
    /**
     * Holds the server id of the "Budget 2027" mail delivered in setUp. The search and
     * periodic-check tests look for it in the local inbox.
     */
    private String mid;

    @Before
    public void setUp() throws Exception {
        server = MailApiServer.start("127.0.0.1", 0);
        server.addUser("alice@corp.example", "secret");
        server.addUser("bob@corp.example", "secret");
        mid = server.deliver("alice@corp.example", "bob@corp.example", "Budget 2027", "<p>Draft figures</p>");
        app = RuntimeEnvironment.getApplication();
        // The account is added through MailHomeTest, so it points at this server's port.
        account = MailHomeTest.addAccount(server, "alice@corp.example");
        Preferences.getPreferences(app).setCurrentAccount(account);
        // A plain activity acts as the caller; each test captures the intent it starts and opens
        // the real screen with it.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screens a test started, closed after it so that none stays registered with the controllers. */
    private final OpenScreens screens = new OpenScreens();

    @After
    public void tearDown() {
        // Screens are closed first so that no controller callback reaches a stopped server.
        screens.closeAll();
        server.stop();
    }

    /**
     * Calls `done` every 20 ms, idling the main looper between calls so posted work runs. It fails
     * with `what` once 20 s have passed without `done` becoming true.
     */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the stored message with that uid, or null while it has not been synchronized. The
     * folder is opened again on every call.
     */
    private LocalStore.LocalMessage local(String folder, String uid) throws Exception {
        LocalStore.LocalFolder f = account.getLocalStore().getFolder(folder);
        f.open(Folder.OpenMode.READ_WRITE);
        return f.getMessage(uid);
    }

    @Test
    public void searchFindsAServerMessage() throws Exception {
        MessageSearchActivity.search(caller, account.getUuid(), account.getInboxFolderName());
        MessageSearchActivity search = screens.start(MessageSearchActivity.class, Shadows.shadowOf(caller).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.search_edit)).setText("Budget");
        final ListView list = (ListView) search.findViewById(R.id.list);
        // The footer that searches the server appears only after the typed text has been
        // processed.
        await("no footer to search the server", () -> list.getFooterViewsCount() > 0);
        // The footer is the list's last item, so its position is count − 1.
        int footer = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        // Clicking the footer searches the server. Success means the message is fetched into the
        // local inbox and then listed above the footer.
        await("server message not found", () -> local(account.getInboxFolderName(), mid) != null);
        await("found message not listed", () -> list.getCount() - list.getFooterViewsCount() > 0);
        // Building row 0's view checks that the found message's row binds without an exception.
        list.getAdapter().getView(0, null, list);
    }

    @Test
    public void folderIsCreatedFromFolderManagement() throws Exception {
        AccountFolders.actionAccountFloders(caller, account.getUuid(), account.getInboxFolderName());
        AccountFolders folders = screens.start(AccountFolders.class, Shadows.shadowOf(caller).getNextStartedActivity());
        folders.findViewById(R.id.folder_add).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input)).setText("Projects");
        input.findViewById(R.id.cancel_btn).performClick(); // the dialog's right ("OK") button
        // The folder must appear in the server's folder list for alice, not just on screen.
        await("folder not created on the server", () -> server.folderNames("alice@corp.example").contains("Projects"));
    }

    @Test
    public void periodicCheckFetchesNewMailAndNotifies() throws Exception {
        // A positive interval lets MailService schedule an alarm. actionReset then starts the
        // service that sets it up.
        account.setAutomaticCheckIntervalMinutes(5);
        account.save(Preferences.getPreferences(app));
        MailService.actionReset(app, null);
        // The reset start is run so that the alarm gets scheduled.
        Robolectric.buildService(MailService.class, Shadows.shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The saved intent of the scheduled alarm's PendingIntent is what the alarm would deliver.
        // Running it with start id 2 stands for the alarm firing.
        Intent wake = Shadows.shadowOf(Shadows.shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(MailService.class, wake).create().startCommand(0, 2);

        await("new mail not fetched", () -> local(account.getInboxFolderName(), mid) != null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The new mail must also produce at least one notification.
        await("no new-mail notification", () -> !Shadows.shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void subscriptionMailsShowAsOneRowThatListsTheArticlesAndOpensOneFromItsPage() throws Exception {
        SubscribePagesServer pages = SubscribePagesServer.start("127.0.0.1", 0);
        try {
            // publish returns the link to the article page. The morning mail's digest item points
            // to that link.
            String href = pages.publish("Rates rise", "<p>The bank raised its rates.</p>");
            String news = server.deliver("alice@corp.example", "news_cmpost@139.com", "Morning news",
                    "<div class=\"item_digest\"><a target=\"_blank\" href=\"" + href + "\">"
                            + "<span class=\"item_title_down\">Rates rise</span></a>"
                            + "<span id=\"itemsummary1\">The bank moved.</span></div>");
            // The second mail from the same sender makes two lines in one subscription row.
            server.deliver("alice@corp.example", "news_cmpost@139.com", "Evening news", "<p>Later</p>");
            // Thread mode is switched on before the home starts, and the home then shows one
            // subscription row.
            LibCommon.saveThreadMode(app, true);
            Accounts.listAccounts(caller, true);
            Accounts home = screens.start(Accounts.class, Shadows.shadowOf(caller).getNextStartedActivity());
            // The home's message list is read from the fragment hosted in accounts_content.
            ListView rows = ((SlideMessageListFragment) home.getSupportFragmentManager().findFragmentById(R.id.accounts_content)).mListView;
            // the budget mail's row and one subscription row with a line for each news mail
            await("no subscription row with both mails", () -> subscriptionLines(rows) != null && subscriptionLines(rows).getChildCount() == 2);
            // Not counting headers and footers, there are two rows: the budget mail and the
            // subscription row.
            assertEquals(2, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
            ViewGroup lines = subscriptionLines(rows);
            // Only the "Morning news" line is clicked, because that is the mail holding the
            // article link.
            for (int i = 0; i < lines.getChildCount(); i++) {
                TextView subject = (TextView) lines.getChildAt(i).findViewById(R.id.subscrible_subject);
                if (subject.getText().toString().equals("Morning news")) {
                    subject.performClick();
                }
            }
            SubScribleContentListActivity list = screens.start(SubScribleContentListActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
            final ListView items = (ListView) list.findViewById(R.id.contentListView);
            // a date row, then the article
            await("articles not listed", () -> items.getAdapter() != null && items.getCount() > 1);
            items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);

            SubScribleContentActivity_ article = screens.start(SubScribleContentActivity_.class, Shadows.shadowOf(list).getNextStartedActivity());
            final WebView page = (WebView) article.findViewById(R.id.subcrible_webView);
            // The article screen loads the fetched page with loadDataWithBaseURL, and its data
            // must contain the published text.
            await("article page not shown", () -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null);
            assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("The bank raised its rates."));
        } finally {
            pages.stop();
        }
    }

    /** The lines of the list's subscription row; null while the list shows none. */
    private static ViewGroup subscriptionLines(ListView rows) {
        // Each non-footer row is rendered into a new view, and the first one whose subscription
        // lines are visible is returned. The result is a detached copy, so the caller re-reads it
        // after each change.
        for (int i = 0; i < rows.getCount() - rows.getFooterViewsCount(); i++) {
            View lines = rows.getAdapter().getView(i, null, rows).findViewById(R.id.subscrible_line);
            if (lines != null && lines.getVisibility() == View.VISIBLE) {
                return (ViewGroup) lines;
            }
        }
        return null;
    }

    @Test
    public void senderIsMadeVipFromTheContactDetailAndARefusalShowsTheFailure() throws Exception {
        ContactsEnv contacts = new ContactsEnv();
        try {
            AddressBookServer.Linkman bob = contacts.server.addLinkman("Bob", "bob@corp.example", "13900000002", null);
            PersonalContactInfo contact = new PersonalContactInfo();
            // The contact is filled with the linkman's serial id and email, so the VIP request
            // names him on the address book.
            contact.setSd(bob.serialId);
            contact.setY(bob.email);
            ContactDetailActivity.showContactDetail(caller, contacts.account, contact, true);
            ContactDetailActivity detail = screens.start(ContactDetailActivity.class, Shadows.shadowOf(caller).getNextStartedActivity());
            contacts.server.linkmen.remove(bob.serialId); // the address book no longer knows him: ResultCode 21
            detail.findViewById(R.id.setVipBar).performClick();
            String refused = detail.getString(R.string.vip_set_fail);
            // The latest toast's message must be the vip_set_fail text.
            await("no failure shown", () -> ShadowToast.getLatestToast() != null
                    && refused.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString()));
            // With the linkman restored, the same click must add his serial id to the server's VIP
            // set.
            contacts.server.linkmen.put(bob.serialId, bob);
            detail.findViewById(R.id.setVipBar).performClick();
            await("not a VIP on the address book", () -> contacts.server.vips.contains(bob.serialId));
        } finally {
            contacts.close();
        }
    }
}
