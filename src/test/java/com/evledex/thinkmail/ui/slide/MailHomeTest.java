/*
 * Drives the mail home (Accounts with its SlideMessageListFragment and drawer) and the read screen
 * ShowThreadMsgActivity against a MailApiServer, and checks outcomes on the server's recorded
 * state as well as on screen. setUp starts the server with alice's mailbox and one mail, whose id
 * is kept in mid, and makes a matching HTTP account current. addAccount, startHome and openRow are
 * public static so that other tests can reuse them. Screens are opened through OpenScreens and
 * closed in tearDown before the server stops. Most waits go through MailJobsTest.await, since
 * syncs, sends and server calls complete asynchronously. local() reads the locally stored copy of
 * mid.
 */
package com.evledex.thinkmail.ui.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evledex.thinkmail.ui.MailJobsTest.await;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.provider.EmailProvider;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.MessageCallbackActivity;
import com.evledex.thinkmail.ui.MessageSearchActivity;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.setting.AccountDetailInfo;
import com.evledex.thinkmail.ui.setting.AccountLabels;
import com.evledex.thinkmail.ui.thread.ShowThreadContentActivity;
import com.evledex.thinkmail.ui.thread.ShowThreadMsgActivity;
import com.evledex.thinkmail.ui.thread.ShowThreadView;
import com.evledex.thinkmail.ui.view.input.MailAddressInputView;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.evledex.calendar.app.CalendarSDK;
import cn.evledex.library.base.SingletonFactory;

import standin.calendar.CalendarServer;
import standin.mail.MailApiServer;

/**
 * The mail home and the read screen on the mail HTTP API stand-in: the list and its drawer (M1,
 * M2), reading a message or a conversation opened from the list (M3, M4) and the read screen's
 * actions (M7 flag, move, delete and undo, M9 labels, M10 recall, M11 meeting answer, M12 to-do,
 * A8 forward with the attachments and the original quoted).
 */
@RunWith(RobolectricTestRunner.class)
public class MailHomeTest {

    private MailApiServer server;
    private Application app;
    private Account account;
    /**
     * The id the server returned for the mail delivered in setUp; the read-screen tests check this
     * id's state on the server and in the local store.
     */
    private String mid;

    @Before
    public void setUp() throws Exception {
        server = MailApiServer.start("127.0.0.1", 0);
        server.addUser("alice@corp.example", "secret");
        // This one inbox mail is the row 0 that openFromList opens in most tests.
        mid = server.deliver("alice@corp.example", "bob@corp.example", "Quarterly report", "<p>Numbers inside</p>");
        app = RuntimeEnvironment.getApplication();
        account = addAccount(server, "alice@corp.example");
        Preferences.getPreferences(app).setCurrentAccount(account);
    }

    /** An HTTP account of the user on the mail stand-in, with the special folders named as account setup names them. */
    public static Account addAccount(MailApiServer server, String email) {
        Application app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        Account added = prefs.newAccount();
        added.setEmail(email);
        // The store URI carries the server's port and the user's address. Its password segment is
        // always secret, matching every addUser call in this file.
        added.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::" + email + "::::secret");
        added.setDraftsFolderName(app.getString(R.string.special_mailbox_name_drafts));
        added.setTrashFolderName(app.getString(R.string.special_mailbox_name_trash));
        added.setSentFolderName(app.getString(R.string.special_mailbox_name_sent));
        added.setSpamFolderName(app.getString(R.string.special_mailbox_name_spam));
        // The account is saved but not made current; setUp makes alice's account current itself,
        // while added accounts such as bob's stay secondary.
        added.save(prefs);
        return added;
    }

    /** The screens a test started, closed after it so that none stays registered with the controllers. */
    private final OpenScreens screens = new OpenScreens();

    @After
    public void tearDown() {
        screens.closeAll();
        server.stop();
    }

    private Accounts startHome() {
        return startHome(screens);
    }

    /** Starts the mail home as the launcher's route does. */
    public static Accounts startHome(OpenScreens screens) {
        // Accounts.listAccounts with true records the home's intent on a bare activity. That
        // intent is then opened through OpenScreens so that tearDown closes it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Accounts.listAccounts(caller, true);
        return screens.start(Accounts.class, Shadows.shadowOf(caller).getNextStartedActivity());
    }

    private static SlideMessageListFragment list(Accounts home) {
        // The list fragment lives in the home's accounts_content container.
        return (SlideMessageListFragment) home.getSupportFragmentManager().findFragmentById(R.id.accounts_content);
    }

    /** The subjects the list shows. */
    private static List<String> subjects(Accounts home) {
        // Only rows whose item is a Cursor are mail; the ad header and the footer are skipped.
        // Column 3 of each cursor is read as the subject.
        List<String> out = new ArrayList<>();
        ListView rows = list(home).mListView;
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) instanceof Cursor) {
                out.add(((Cursor) rows.getItemAtPosition(i)).getString(3));
            }
        }
        return out;
    }

    private static View footer(Accounts home) {
        ListView rows = list(home).mListView;
        // The footer is taken from the list's last position, built fresh from the adapter.
        return rows.getAdapter().getView(rows.getCount() - 1, null, rows);
    }

    /** Taps the row of the folder with this name; false while there is none. */
    private static boolean clickFolder(ListView folders, String name) {
        // Each drawer item is a FolderInfoHolder. The first one whose name matches is clicked,
        // with its position used as the id; returning false lets await retry until the drawer is
        // filled.
        for (int i = 0; i < folders.getCount(); i++) {
            if (name.equals(((FolderInfoHolder) folders.getItemAtPosition(i)).name)) {
                folders.performItemClick(null, i, i);
                return true;
            }
        }
        return false;
    }

    /** Starts the home, waits for the inbox and taps its first row; returns the read screen. */
    private ShowThreadMsgActivity openFromList() throws Exception {
        return openFromList(null);
    }

    /** As above, after choosing the named folder in the drawer (and pulling its list) when one is given. */
    private ShowThreadMsgActivity openFromList(String folder) throws Exception {
        final Accounts home = startHome();
        if (folder != null) {
            ListView folders = (ListView) home.findViewById(R.id.menu_folder_list);
            await("no such folder in the drawer", () -> clickFolder(folders, folder));
            // Runs the fragment transaction that the folder tap queued, so that the list belongs
            // to the new folder before its rows are counted.
            home.getSupportFragmentManager().executePendingTransactions();
        }
        return openRow(screens, home, 0);
    }

    /** Waits for the home's list to show that row, taps it and returns the read screen it opens. */
    public static ShowThreadMsgActivity openRow(OpenScreens screens, Accounts home, int row) throws Exception {
        // Waits for more non-footer rows than the row index; for example, row 0 needs at least
        // one.
        await("folder not listed", () -> list(home).mListView.getCount() - list(home).mListView.getFooterViewsCount() > row);
        // Calls the list's swipe listener directly, as a tap on the row's front view would, and
        // takes the intent that this started.
        list(home).mOnSwipeListViewListener.onClickFrontView(row);
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        return screens.start(ShowThreadMsgActivity.class, opened);
    }

    /** Account setup lists the server's folders into the local store. */
    private void listFoldersAsSetupDoes() throws Exception {
        // A one-element array so that the anonymous listener can set a flag that the await lambda
        // reads.
        final boolean[] listed = new boolean[1];
        IMessagingControllerFactory.create(account, app).listFolders(account, true, new MessagingListener() {
            @Override
            public void listFoldersFinished(Account account) {
                listed[0] = true;
            }
        });
        await("folders not listed", () -> listed[0]);
    }

    private LocalStore.LocalMessage local() throws Exception {
        // Opens the local inbox read-write on every call and looks mid up. The result stays null
        // until the message has reached the local store.
        LocalStore.LocalFolder inbox = account.getLocalStore().getFolder(account.getInboxFolderName());
        inbox.open(Folder.OpenMode.READ_WRITE);
        return inbox.getMessage(mid);
    }

    @Test
    public void drawerFolderSwitchesTheList() throws Exception {
        Accounts home = startHome();
        // The starred folder is found in the drawer by the account's own name for it, then checked
        // as the list's current folder.
        String flagged = account.getStarFolderName();
        assertTrue("no flagged folder in the drawer", clickFolder((ListView) home.findViewById(R.id.menu_folder_list), flagged));
        home.getSupportFragmentManager().executePendingTransactions();
        assertEquals(flagged, list(home).getCurrentFolder());
    }

    @Test
    public void secondAccountsRowSwitchesToIt() throws Exception {
        server.addUser("bob@corp.example", "secret");
        server.deliver("bob@corp.example", "carol@corp.example", "Agenda for Bob", "<p>Items</p>");
        addAccount(server, "bob@corp.example");
        Accounts home = startHome();
        // The account list sits inside the drawer's account frame; position 1 is the second
        // account, bob.
        ListView rows = (ListView) home.findViewById(R.id.menu_account_frame).findViewById(android.R.id.list);
        assertEquals("bob@corp.example", ((Account) rows.getItemAtPosition(1)).getEmail());
        rows.performItemClick(null, 1, 1);
        await("bob's mail not listed", () -> subjects(home).equals(Arrays.asList("Agenda for Bob")));
    }

    @Test
    public void longPressOnEachAccountsRowManagesThatAccount() throws Exception {
        server.addUser("bob@corp.example", "secret");
        Account bob = addAccount(server, "bob@corp.example");
        Accounts home = startHome();
        home.findViewById(R.id.home).performClick(); // opens the drawer
        ListView rows = (ListView) home.findViewById(R.id.menu_account_frame).findViewById(android.R.id.list);
        // Measured and laid out at 400×800 so that the list creates the child views that
        // getChildAt needs below.
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 800);
        for (Account each : Arrays.asList(account, bob)) {
            // Each account's row is found by its email text rather than by assuming a position.
            int row = Shadows.shadowOf(rows).findIndexOfItemContainingText(each.getEmail());
            rows.getChildAt(row).performLongClick();
            Dialog manage = ShadowDialog.getLatestDialog();
            assertEquals(each.getEmail(), ((TextView) manage.findViewById(R.id.title)).getText().toString());
            // The option is chosen by its label text, and must start AccountDetailInfo with that
            // account's address and uuid as extras.
            Shadows.shadowOf((ListView) manage.findViewById(R.id.listview)).clickFirstItemContainingText("查看账号");
            Intent detail = Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals(AccountDetailInfo.class.getName(), detail.getComponent().getClassName());
            assertEquals(Arrays.asList(each.getEmail(), each.getUuid()), Arrays.asList(detail.getStringExtra("name"), detail.getStringExtra("uuid")));
        }
    }

    @Test
    public void flaggedAndTodoEntriesListTheServersMarkedMail() throws Exception {
        server.addUser("bob@corp.example", "secret");
        server.deliver("alice@corp.example", "bob@corp.example", "Lunch menu", "<p>Soup</p>");
        // Marks mid as starred, and the mail sent next as a to-do, so each of the two folders
        // below should list exactly one subject.
        server.mark("alice@corp.example", mid, "starFlag", 1);
        server.mark("alice@corp.example", server.send("alice@corp.example", "bob@corp.example", "Minutes", "<p>To write</p>"), "taskFlag", 1);
        // The folder list is fetched into the local store before the home starts.
        listFoldersAsSetupDoes();
        Accounts home = startHome();
        ListView folders = (ListView) home.findViewById(R.id.menu_folder_list);
        // Two mails in the inbox: the one from setUp and "Lunch menu".
        await("inbox not listed", () -> subjects(home).size() == 2);
        assertTrue(clickFolder(folders, account.getStarFolderName()));
        await("flagged mail not listed", () -> subjects(home).equals(Arrays.asList("Quarterly report")));
        assertTrue(clickFolder(folders, account.getTodoFolderName()));
        await("to-do mail not listed", () -> subjects(home).equals(Arrays.asList("Minutes")));
    }

    @Test
    public void failedSendWaitsInTheOutboxAndGoesOutFromIt() throws Exception {
        server.addUser("bob@corp.example", "secret");
        Accounts home = startHome();
        await("inbox not listed", () -> subjects(home).size() == 1);
        // While the server is paused, the send fails and the app shows the send_fail toast; the
        // mail then waits in the outbox.
        server.pause();
        MessageCompose.actionCompose(home, account, false);
        MessageCompose compose = screens.start(MessageCompose.class, Shadows.shadowOf(home).getNextStartedActivity());
        ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@corp.example"));
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Offline note");
        compose.findViewById(R.id.compose_send).performClick();
        await("no send failure shown", () -> app.getString(R.string.send_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Returns to the home after compose before the drawer is used.
        screens.leaveAndReturn(home);
        ListView folders = (ListView) home.findViewById(R.id.menu_folder_list);
        assertTrue("no outbox in the drawer", clickFolder(folders, account.getOutboxFolderName()));
        await("failed mail not in the outbox", () -> subjects(home).equals(Arrays.asList("Offline note")));

        server.resume();
        // Opening the outbox again with the server resumed sends the waiting mail. It then appears
        // in bob's inbox, and the outbox list becomes empty.
        assertTrue(clickFolder(folders, account.getOutboxFolderName()));
        await("not sent from the outbox", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Offline note"));
        await("sent mail still in the outbox", () -> subjects(home).isEmpty());
    }

    @Test
    public void draftSavedFromComposeOpensFromTheDraftsFolderAndIsSent() throws Exception {
        server.addUser("bob@corp.example", "secret");
        Accounts home = startHome();
        home.findViewById(R.id.accounts_compose).performClick();
        MessageCompose compose = screens.start(MessageCompose.class, Shadows.shadowOf(home).getNextStartedActivity());
        ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@corp.example"));
        ((EditText) compose.findViewById(R.id.compose_subject)).setText("Trip plan");
        ((EditText) compose.findViewById(R.id.compose_body)).setText("Leave at nine");
        // Going back from compose saves a draft; the compose_draft_saved toast confirms it.
        compose.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.compose_draft_saved),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        screens.leaveAndReturn(home);
        ListView folders = (ListView) home.findViewById(R.id.menu_folder_list);
        await("no drafts folder in the drawer", () -> clickFolder(folders, account.getDraftsFolderName()));
        await("draft not listed", () -> subjects(home).equals(Arrays.asList("Trip plan")));
        Thread.sleep(1000); // the folder's refresh and the server check after it
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Row 0 of the drafts list opens in MessageCompose, not in the read screen, with the saved
        // recipient, subject and body.
        list(home).mOnSwipeListViewListener.onClickFrontView(0);
        MessageCompose draft = screens.start(MessageCompose.class, Shadows.shadowOf(home).getNextStartedActivity());
        List<MailContact> to = ((MailAddressInputView) draft.findViewById(R.id.compose_to)).getMailContactList();
        assertEquals(1, to.size());
        assertEquals("bob@corp.example", to.get(0).getAddress());
        assertEquals("Trip plan", ((EditText) draft.findViewById(R.id.compose_subject)).getText().toString());
        assertEquals("Leave at nine", ((EditText) draft.findViewById(R.id.compose_body)).getText().toString());
        draft.findViewById(R.id.compose_send).performClick();
        await("draft not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Trip plan"));
    }

    @Test
    public void loadMoreReachesMailBeyondTheNewest() throws Exception {
        // i runs from 1 to 22, delivering 22 mails. Together with setUp's one, 20 exist when the
        // folders are listed at i == 20, and 23 exist in total.
        for (int i = 1; i < 23; i++) {
            if (i == 20) {
                listFoldersAsSetupDoes(); // 20 mails at setup, 3 more after it
            }
            server.deliver("alice@corp.example", "bob@corp.example", "Note " + i, "<p>" + i + "</p>");
        }
        Accounts home = startHome();
        // The home first shows 20 mails and a footer whose main_text holds the expected load-more
        // text.
        await("no more to load", () -> subjects(home).size() == 20
                && "加载更多".equals(((TextView) footer(home).findViewById(R.id.main_text)).getText().toString()));
        // Clicking the footer's position loads the rest, which brings the list to 23.
        list(home).mListView.performItemClick(footer(home), list(home).mListView.getCount() - 1, 0);
        await("older mail not loaded", () -> subjects(home).size() == 23);
    }

    @Test
    public void neverSyncedFolderListsItsMailWhenOpened() throws Exception {
        server.addUser("bob@corp.example", "secret");
        // Sent by alice, so the mail is only in her sent folder, which is opened for the first
        // time here.
        server.send("alice@corp.example", "bob@corp.example", "Signed contract", "<p>Attached</p>");
        listFoldersAsSetupDoes();
        Accounts home = startHome();
        assertTrue(clickFolder((ListView) home.findViewById(R.id.menu_folder_list), account.getSentFolderName()));
        await("sent mail not listed", () -> subjects(home).equals(Arrays.asList("Signed contract")));
    }

    @Test
    public void searchOpensFromTheDrawer() {
        Accounts home = startHome();
        home.findViewById(R.id.menu_search).performClick();
        Intent search = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MessageSearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void swipeDeleteIsUndoneWithinItsWindowAndDoneAfterIt() throws Exception {
        final Accounts home = startHome();
        await("inbox not listed", () -> list(home).mListView.getCount() - list(home).mListView.getFooterViewsCount() > 0);
        // onDismiss on position 0 is a swipe-delete; the popup's revoction_btn then undoes it.
        list(home).mOnSwipeListViewListener.onDismiss(new int[] { 0 });
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.revoction_btn).performClick();
        // Six seconds of looper time take the clock past the undo timer. The real-time sleep and
        // the idle give any server call time to finish before the mail is checked as still there.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // past the undo window
        Thread.sleep(1000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("undone delete was carried out", server.subjects("alice@corp.example", MailApiServer.INBOX).contains("Quarterly report"));

        // A second swipe without undo: after the same 6 s the delete reaches the server.
        list(home).mOnSwipeListViewListener.onDismiss(new int[] { 0 });
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        await("delete not carried out", () -> !server.subjects("alice@corp.example", MailApiServer.INBOX).contains("Quarterly report"));
    }

    @Test
    public void swipeDeleteBelowTheInboxAdDeletesThatRowsMessage() throws Exception {
        // a 1x1 PNG
        server.startActivity("Spring campaign", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", "/activity/spring.html");
        server.deliver("alice@corp.example", "bob@corp.example", "Lunch menu", "<p>Soup</p>");
        final Accounts home = startHome();
        final ListView rows = list(home).mListView;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the list asks for the ad 2 s after it opens
        await("no ad above the inbox", () -> rows.getHeaderViewsCount() > 0 && subjects(home).size() == 2);
        // the rows as the next frame lays them out: the ad, then the messages
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        // Position 0 is the ad header, so positions 1 and 2 are the two mails. Child 1 is the
        // first mail row, and its delete button must remove that message and leave the other.
        String tapped = ((Cursor) rows.getItemAtPosition(1)).getString(3);
        String other = ((Cursor) rows.getItemAtPosition(2)).getString(3);
        rows.getChildAt(1).findViewById(R.id.deleteBtn).performClick();
        await("tapped row's message not deleted", () -> !server.subjects("alice@corp.example", MailApiServer.INBOX).contains(tapped));
        assertTrue(server.subjects("alice@corp.example", MailApiServer.INBOX).contains(other));
    }

    @Test
    public void openedMessageIsReadFromTheServer() throws Exception {
        ShowThreadMsgActivity read = openFromList();
        // X_DOWNLOADED_FULL on the local copy means the full body has been fetched.
        await("body not fetched", () -> local() != null && local().isSet(Flag.X_DOWNLOADED_FULL));
        await("body not shown", () -> read.findViewById(R.id.messageWebview).isShown());
        // server.state returns the mail's stored state as a map; seen set to TRUE means the app
        // reported the mail as read.
        await("not marked read on the server", () -> Boolean.TRUE.equals(server.state("alice@corp.example", mid).get("seen")));
        TextView subject = (TextView) read.findViewById(R.id.subjectTextView);
        assertEquals("Quarterly report", subject.getText().toString());
    }

    @Test
    public void imapMessageOpenedIsSeenOnTheServer() throws Exception {
        // GreenMail with SMTP and IMAP on free ports provides an IMAP account; the same
        // openFromList path must then set the seen flag on that server.
        GreenMail mail = new GreenMail(new ServerSetup[]{ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.IMAP.dynamicPort()});
        mail.start();
        try {
            GreenMailUser carol = mail.setUser("carol@corp.example", "carol", "secret");
            GreenMailUtil.sendTextEmail("carol@corp.example", "bob@corp.example", "Minutes", "Notes inside", mail.getSmtp().getServerSetup());
            Preferences prefs = Preferences.getPreferences(app);
            Account imap = prefs.newAccount();
            imap.setEmail("carol@corp.example");
            imap.setStoreUri("imap://PLAIN:carol:secret@127.0.0.1:" + mail.getImap().getPort() + "/");
            imap.setSentFolderName("Sent");
            imap.setTrashFolderName("Trash");
            imap.save(prefs);
            prefs.setCurrentAccount(imap);
            openFromList();
            await("not \\Seen on the server", () -> mail.getManagers().getImapHostManager().getInbox(carol)
                    .getMessages().get(0).isSet(jakarta.mail.Flags.Flag.SEEN));
        } finally {
            mail.stop();
        }
    }

    @Test
    public void conversationShowsEachOfItsMessages() throws Exception {
        server.deliverReply("alice@corp.example", "bob@corp.example", "Re: Quarterly report", "<p>One more</p>", mid);
        // With thread mode on, the list opens a conversation, so the read screen gets showThread
        // set to true.
        LibCommon.saveThreadMode(app, true);
        ShowThreadMsgActivity read = openFromList();
        assertTrue(read.getIntent().getBooleanExtra("showThread", false));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The conversation holds mid and the reply delivered above with mid as its parent, so the
        // first child has 1 + 2 = 3 rows.
        ShowThreadView thread = (ShowThreadView) read.findViewById(R.id.scrollView);
        // the subject row, then one row a message
        assertEquals(3, ((ViewGroup) thread.getChildAt(0)).getChildCount());
    }

    @Test
    public void fullScreenBodyShowsTheMessageAndAMailLinkOpensCompose() throws Exception {
        ShowThreadMsgActivity read = openFromList();
        await("body not fetched", () -> local() != null && local().isSet(Flag.X_DOWNLOADED_FULL));
        // Opens the full-screen body for the locally stored message; the intent it starts is run
        // through OpenScreens.
        ShowThreadContentActivity.showThreadContent(read, local(), account.getUuid(), "bob");
        ShowThreadContentActivity full = screens.start(ShowThreadContentActivity.class, Shadows.shadowOf(read).getNextStartedActivity());
        final WebView web = (WebView) full.findViewById(R.id.contentWebView);
        await("body not shown", () -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Numbers inside"));

        // The shadow WebView reports an email hit, so the client treats the mailto link as an
        // address tap and starts MessageCompose.
        Shadows.shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EMAIL_TYPE, "carol@corp.example"));
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:carol@corp.example");
        Intent compose = Shadows.shadowOf(full).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), compose.getComponent().getClassName());
    }

    @Test
    public void calendarLinkEndingWithItsIdOpensFromTheBody() throws Exception {
        ShowThreadMsgActivity read = openFromList();
        await("body not fetched", () -> local() != null && local().isSet(Flag.X_DOWNLOADED_FULL));
        ShowThreadContentActivity.showThreadContent(read, local(), account.getUuid(), "bob");
        ShowThreadContentActivity full = screens.start(ShowThreadContentActivity.class, Shadows.shadowOf(read).getNextStartedActivity());
        final WebView web = (WebView) full.findViewById(R.id.contentWebView);
        // The link is expected to open as a started intent whose data is exactly this link.
        String link = "http://mail.10086.cn/?calendarId=42";
        Shadows.shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        await("link not opened", () -> Shadows.shadowOf(full).peekNextStartedActivity() != null);
        assertEquals(link, Shadows.shadowOf(full).getNextStartedActivity().getDataString());
    }

    @Test
    public void readScreenFlagsAndDeletesTheMessage() throws Exception {
        ShowThreadMsgActivity read = openFromList();
        await("body not fetched", () -> local() != null && local().isSet(Flag.X_DOWNLOADED_FULL));
        read.findViewById(R.id.flag).performClick();
        // Tapping flag sets starFlag to 1 for mid on the server.
        await("not flagged on the server", () -> Integer.valueOf(1).equals(server.state("alice@corp.example", mid).get("starFlag")));

        read.findViewById(R.id.more).performClick();
        PopupWindow more = Shadows.shadowOf(app).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.delete).performClick();
        // Delete from the more popup removes mid from the server's inbox and finishes the read
        // screen.
        await("not deleted on the server", () -> !server.mids("alice@corp.example", MailApiServer.INBOX).contains(mid));
        assertTrue(read.isFinishing());
    }

    @Test
    public void deleteOnOneMessageOfAConversationLeavesTheOtherOnTheServer() throws Exception {
        String reply = server.deliverReply("alice@corp.example", "bob@corp.example", "Re: Quarterly report", "<p>One more</p>", mid);
        ShowThreadMsgActivity read = openFromList();
        // The reply is the row that gets opened; waiting until it is marked read means the read
        // screen has loaded it.
        await("not marked read on the server", () -> Boolean.TRUE.equals(server.state("alice@corp.example", reply).get("seen")));
        // the store tells the account's URI; Android passes that on to the screen's observer of the
        // account's messages below it, Robolectric only to observers of the very URI
        app.getContentResolver().notifyChange(Uri.withAppendedPath(EmailProvider.CONTENT_URI, "account/" + account.getUuid() + "/messages"), null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        read.findViewById(R.id.more).performClick();
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        await("not deleted on the server", () -> !server.mids("alice@corp.example", MailApiServer.INBOX).contains(reply));
        // Only the reply may leave the server inbox; mid, the other message of the conversation,
        // must remain.
        assertTrue("the other message went too", server.mids("alice@corp.example", MailApiServer.INBOX).contains(mid));
    }

    @Test
    public void labelChosenOnTheReadScreenIsSetOnTheServer() throws Exception {
        // Creates the Urgent label through the controller, then waits until the server lists it.
        IMessagingControllerFactory.create(account, app).createRemoteFolder(account, new MessagingListener(), "Urgent", 2);
        await("label not created", () -> server.folderNames("alice@corp.example").contains("Urgent"));
        ShowThreadMsgActivity read = openFromList();
        await("body not fetched", () -> local() != null && local().isSet(Flag.X_DOWNLOADED_FULL));
        read.findViewById(R.id.more).performClick();
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.setLabel).performClick();
        Intent choose = Shadows.shadowOf(read).getNextStartedActivity();
        AccountLabels labels = screens.start(AccountLabels.class, choose);
        final ListView rows = (ListView) labels.findViewById(R.id.accountfolderlistview);
        await("no label to choose", () -> rows.getCount() > 0);
        // Clicks the first row's layout to tick that label; save then sets the result that is read
        // below.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.singlfolderlayout).performClick();
        labels.findViewById(R.id.save).performClick();

                // Robolectric does not deliver the labels screen's result, so it is passed back to
                // the read screen by hand.
                Shadows.shadowOf(read).receiveResult(choose, Shadows.shadowOf(labels).getResultCode(), Shadows.shadowOf(labels).getResultIntent());
        await("label not set on the server", () -> ((java.util.List<?>) server.state("alice@corp.example", mid).get("labels")).contains("Urgent"));
    }

    @Test
    public void unreadSentMessageIsRecalled() throws Exception {
        server.addUser("bob@corp.example", "secret");
        server.send("alice@corp.example", "bob@corp.example", "Wrong numbers", "<p>Ignore</p>");
        listFoldersAsSetupDoes();
        // Opens the sent folder, whose only mail is row 0.
        ShowThreadMsgActivity read = openFromList(account.getSentFolderName());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        read.findViewById(R.id.callback_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick(); // the dialog's right ("recall") button
        await("not recalled", () -> !server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Wrong numbers"));
        // The recall result screen is started once the server call has finished.
        await("no recall result shown", () -> Shadows.shadowOf(read).peekNextStartedActivity() != null);
        MessageCallbackActivity result = screens.start(MessageCallbackActivity.class, Shadows.shadowOf(read).getNextStartedActivity());
        ListView rows = (ListView) result.findViewById(R.id.lv_callback_list);
        // Row 0 of the result list shows the recall status, which is compared with the expected
        // text as is.
        TextView status = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.status);
        assertEquals("成功召回", status.getText().toString());
    }

    @Test
    public void todoFromTheReadScreenReachesMailAndCalendar() throws Exception {
        CalendarServer calendar = new CalendarServer(0);
        calendar.addSession("sid-1");
        calendar.start();
        try {
            // the calendar SDK is a process singleton: start from a fresh one with the account's session
            Field instance = CalendarSDK.class.getDeclaredField("mInstance");
            // Clears the static mInstance by reflection and empties the SingletonFactory cache, so
            // that getInstance builds a new SDK for this test.
            instance.setAccessible(true);
            instance.set(null, null);
            SingletonFactory.releaseCache();
            CalendarSDK sdk = CalendarSDK.getInstance(app);
            sdk.initCalendarThinkMail(null);
            // The session id matches the one given to the CalendarServer, and its calendar URL
            // points the SDK at that server.
            sdk.setEnterpriseSessionCredentials("alice@corp.example", "13800000000", "rmkey-1", "sid-1", calendar.getCalendarUrl());

            ShowThreadMsgActivity read = openFromList();
            await("body not fetched", () -> local() != null && local().isSet(Flag.X_DOWNLOADED_FULL));
            read.findViewById(R.id.todo).performClick();
            // The to-do sets taskFlag to 1 on the mail server, and the calendar server records an
            // event keyed by mid.
            await("not a to-do on the server", () -> Integer.valueOf(1).equals(server.state("alice@corp.example", mid).get("taskFlag")));
            await("no calendar event for the mail", () -> calendar.getMailEvents().containsKey(mid));
        } finally {
            calendar.stop();
        }
    }

    @Test
    public void meetingInvitationIsAcceptedFromTheReadScreen() throws Exception {
        server.addUser("bob@corp.example", "secret");
        String invitation = server.invite("alice@corp.example", "bob@corp.example", "【会议邀请】Planning");
        final ShowThreadMsgActivity read = openFromList();
        // the body's arrival rebuilds the message's view from the store, so answer once it is read
        await("not marked read on the server", () -> Boolean.TRUE.equals(server.state("alice@corp.example", invitation).get("seen")));
        await("no answer buttons", () -> read.findViewById(R.id.accept_Btn).isShown());
        read.findViewById(R.id.accept_Btn).performClick();
        // partStat 1 on the server records the accepted answer for the invitation.
        await("answer not on the server", () -> Integer.valueOf(1).equals(server.state("alice@corp.example", invitation).get("partStat")));
        await("answer not shown", () -> read.findViewById(R.id.meetting_status).isShown());
        assertTrue(((TextView) read.findViewById(R.id.meetting_status)).getText().toString().startsWith("您已经接受了"));
    }

    @Test
    public void readScreenMovesTheMessageToTheChosenFolder() throws Exception {
        IMessagingControllerFactory.create(account, app).createRemoteFolder(account, new MessagingListener(), "Projects", 255);
        await("folder not created", () -> server.folderNames("alice@corp.example").contains("Projects"));
        listFoldersAsSetupDoes();
        ShowThreadMsgActivity read = openFromList();
        await("body not fetched", () -> local() != null && local().isSet(Flag.X_DOWNLOADED_FULL));
        read.findViewById(R.id.more).performClick();
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.move).performClick();
        final ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.accountfolderlistview);
        await("no folder to move to", () -> clickFolder(folders, "Projects"));
        await("not moved on the server", () -> !server.mids("alice@corp.example", MailApiServer.INBOX).contains(mid));
        // The mail has left the inbox but still has state on the server, which shows it was moved
        // rather than deleted.
        assertTrue(server.state("alice@corp.example", mid) != null);
    }

    @Test
    public void forwardDeliversBothAttachments() throws Exception {
        server.addUser("bob@corp.example", "secret");
        // Two attachments in this order; the forward must deliver both names in the same order.
        server.attach("alice@corp.example", mid, "plan.pdf", "%PDF-1.4 plan".getBytes("US-ASCII"));
        server.attach("alice@corp.example", mid, "costs.csv", "item,cost\nrent,10".getBytes("US-ASCII"));
        ShowThreadMsgActivity read = openFromList();
        await("body not fetched", () -> local() != null && local().isSet(Flag.X_DOWNLOADED_FULL));
        read.findViewById(R.id.transpon_btn).performClick();
        MessageCompose compose = screens.start(MessageCompose.class, Shadows.shadowOf(read).getNextStartedActivity());
        ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@corp.example"));
        compose.findViewById(R.id.compose_send).performClick();
        await("forward not delivered", () -> server.subjects("bob@corp.example", MailApiServer.INBOX).contains("Fwd: Quarterly report"));
        assertEquals(Arrays.asList("plan.pdf", "costs.csv"), server.attachmentNames("bob@corp.example", MailApiServer.INBOX));
        // the original is quoted inside the one html document
        String content = (String) server.state("bob@corp.example", server.mids("bob@corp.example", MailApiServer.INBOX).get(0)).get("content");
        // A single "<html" in the content means the quoted original sits inside the forward's one
        // document.
        assertTrue(content.contains("Numbers inside") && content.indexOf("<html") == content.lastIndexOf("<html"));
    }
}
