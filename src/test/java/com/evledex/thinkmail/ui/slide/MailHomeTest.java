package com.evledex.thinkmail.ui.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.MessageSearchActivity;
import com.evledex.thinkmail.ui.thread.ShowThreadMsgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.mail.MailApiServer;

/**
 * The mail home (M1-M3) on the mail HTTP API stand-in: after login it fetches the inbox into the
 * list, a tap on a row opens the message, and the drawer's folder list switches the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MailHomeTest {

    private MailApiServer server;
    private Application app;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = MailApiServer.start("127.0.0.1", 0);
        server.addUser("alice@corp.example", "secret");
        server.deliver("alice@corp.example", "bob@corp.example", "Quarterly report", "<p>Attached</p>");
        app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret");
        // as account setup names the special folders
        account.setDraftsFolderName(RuntimeEnvironment.getApplication().getString(R.string.special_mailbox_name_drafts));
        account.setTrashFolderName(RuntimeEnvironment.getApplication().getString(R.string.special_mailbox_name_trash));
        account.save(prefs);
        prefs.setCurrentAccount(account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Accounts startHome() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Accounts.listAccounts(caller, true);
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(Accounts.class, started).setup().get();
    }

    private static SlideMessageListFragment list(Accounts home) {
        return (SlideMessageListFragment) home.getSupportFragmentManager().findFragmentById(R.id.accounts_content);
    }

    @Test
    public void inboxIsFetchedAndARowOpensTheMessage() throws Exception {
        final Accounts home = startHome();
        assertEquals(account.getInboxFolderName(), list(home).getCurrentFolder());
        // the list's rows, without its footer
        await("inbox not listed", () -> list(home).mListView.getCount() - list(home).mListView.getFooterViewsCount() > 0);

        list(home).mOnSwipeListViewListener.onClickFrontView(0);
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ShowThreadMsgActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void drawerFolderSwitchesTheList() throws Exception {
        Accounts home = startHome();
        ListView folders = (ListView) home.findViewById(R.id.menu_folder_list);
        String flagged = account.getStarFolderName();
        int position = -1;
        for (int i = 0; i < folders.getCount(); i++) {
            if (flagged.equals(((FolderInfoHolder) folders.getItemAtPosition(i)).name)) {
                position = i;
            }
        }
        assertTrue("no flagged folder in the drawer", position >= 0);
        folders.performItemClick(null, position, position);
        home.getSupportFragmentManager().executePendingTransactions();
        assertEquals(flagged, list(home).getCurrentFolder());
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
        list(home).mOnSwipeListViewListener.onDismiss(new int[] { 0 });
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.revoction_btn).performClick();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // past the undo window
        Thread.sleep(1000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("undone delete was carried out", server.subjects("alice@corp.example", MailApiServer.INBOX).contains("Quarterly report"));

        list(home).mOnSwipeListViewListener.onDismiss(new int[] { 0 });
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        await("delete not carried out", () -> !server.subjects("alice@corp.example", MailApiServer.INBOX).contains("Quarterly report"));
    }
}
