/*
 * Covers the mail home's attachment folder and the search started from it, against a local mail
 * API server. Three messages are stored in Archive, two of them with attachments.
 * openAttachmentFolder clicks that folder in the drawer, waits until the fragment's adapter holds
 * the two attachment messages, and returns the fragment's list. Each test then drives a different
 * control: the type filter popup in the action bar, or the search button, whose screen is built
 * from the recorded intent. The shared await helper polls a condition while idling the main looper
 * and fails after 20 s.
 */
package com.evledex.thinkmail.ui.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.view.AttachmentFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import standin.mail.MailApiServer;

/**
 * A5: the mail home's attachment folder lists the stored messages with attachments, and its bar
 * filters them by type; A6: the drawer's search, with that folder open, finds them by attachment
 * name.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentManagerTest {

    /** The mail home the test starts: closed afterwards, so that its listeners leave the app-wide controllers. */
    private final OpenScreens screens = new OpenScreens();
    private MailApiServer server;
    private Account account;

    /**
     * The condition runs on the test thread between idles, so it may read views and adapters
     * directly.
     */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String firstSubject(ListView list) {
        // Builds row 0 without a recycled view and reads its subject; the assertions expect "About
        // " followed by the attachment name.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.subject_text)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        server = MailApiServer.start("127.0.0.1", 0);
        server.addUser("alice@corp.example", "secret");
        Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret");
        account.save(prefs);
        prefs.setCurrentAccount(account);
        // Message 1 has no attachment, so only messages 2 and 3 should appear in the attachment
        // folder; that is the count of 2 awaited later.
        AttachmentFixture.store(account, "Archive", "1", null, null, null);
        AttachmentFixture.store(account, "Archive", "2", "report.pdf", "application/pdf", new byte[] { 1, 2, 3 });
        AttachmentFixture.store(account, "Archive", "3", "beach.jpg", "image/jpeg", new byte[] { 1, 2, 3 });
    }

    @After
    public void tearDown() {
        screens.closeAll();
        server.stop();
    }

    /** The mail home with its drawer's attachment folder open; returns the folder's list. */
    private ListView openAttachmentFolder(Accounts home) throws Exception {
        ListView folders = (ListView) home.findViewById(R.id.menu_folder_list);
        for (int i = 0; i < folders.getCount(); i++) {
            // The folder is found by name, since its position in the drawer list is not fixed by
            // this test.
            if (Accounts.ATTACHMENT_FOLDER_NAME.equals(((FolderInfoHolder) folders.getItemAtPosition(i)).name)) {
                folders.performItemClick(null, i, i);
            }
        }
        // Runs the fragment change that the click queued, so findFragmentById returns the new
        // fragment now rather than after a later idle.
        home.getSupportFragmentManager().executePendingTransactions();
        final AttachmentManagerFragment manager = (AttachmentManagerFragment)
                home.getSupportFragmentManager().findFragmentById(R.id.accounts_content);
        // mAdapter is read directly because the listing loads asynchronously; a count of 2 means
        // messages 2 and 3.
        await("attachments not listed", () -> manager.mAdapter.getCount() == 2);
        return (ListView) manager.getView().findViewById(R.id.list);
    }

    private Accounts startHome() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // listAccounts only fires an intent at the caller; the recorded intent launches the home
        // through OpenScreens, so tearDown closes it.
        Accounts.listAccounts(caller, true);
        return screens.start(Accounts.class, Shadows.shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void attachmentFolderFiltersByType() throws Exception {
        Accounts home = startHome();
        final ListView list = openAttachmentFolder(home);

        home.getSupportActionBar().getCustomView().findViewById(R.id.choose_type).performClick();
        // The type choices open in a popup, so its list is taken from the latest popup window
        // Robolectric recorded; four choices are expected.
        ListView types = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(4, types.getCount());
        // After choice 1 only the jpeg message may remain, so that choice must be the picture
        // filter.
        Shadows.shadowOf(types).performItemClick(1);
        await("pictures not filtered", () -> list.getAdapter().getCount() == 1);
        assertEquals("About beach.jpg", firstSubject(list));
    }

    @Test
    public void searchFindsAttachmentByName() throws Exception {
        Accounts home = startHome();
        openAttachmentFolder(home);
        // The search button does not search in place; it must start AttachmentSearchActivity,
        // which is checked by component class name.
        home.findViewById(R.id.menu_search).performClick();
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(AttachmentSearchActivity.class.getName(), started.getComponent().getClassName());

        AttachmentSearchActivity search = Robolectric.buildActivity(AttachmentSearchActivity.class, started).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.list);
        // The first tab is selected before typing, and "report" must then match only the message
        // carrying report.pdf.
        search.findViewById(R.id.first_tab).performClick();
        ((EditText) search.findViewById(R.id.search_edit)).setText("report");
        await("attachment not found", () -> list.getAdapter().getCount() == 1);
        assertEquals("About report.pdf", firstSubject(list));
    }
}
