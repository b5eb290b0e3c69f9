package com.evledex.thinkmail.lib.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.mail.CloudAttachInfo;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.MailJobsTest;
import com.evledex.thinkmail.ui.slide.MailHomeTest;
import com.evledex.thinkmail.ui.thread.ShowThreadMsgActivity;
import com.evledex.thinkmail.ui.view.AttachmentFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.mail.MailApiServer;

/**
 * The body/attachment cache and the cloud-attachment table, through the providers the app
 * registers at start (ThinkMailSDKManager.initialize sets their authorities).
 */
@RunWith(RobolectricTestRunner.class)
public class CacheAndCloudAttachTest {

    /**
     * Every activity started through this helper is closed in tearDown, so no screen stays alive
     * into the next test.
     */
    private final OpenScreens screens = new OpenScreens();

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** The clear-cache row's dialog, once the row has measured the cache, and the text of its entry. */
    private static String clearCacheEntry(Accounts home) throws Exception {
        // Opening the row brings up the dialog. The dialog's first adapter item is a Map whose
        // "content" value holds the size text.
        home.findViewById(R.id.clearcachelayout).performClick();
        // One second of main-looper time lets the row's delayed measurement run before the dialog
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the row measures after 200 ms
        ListView entries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        return (String) ((Map<?, ?>) entries.getAdapter().getItem(0)).get("content");
    }

    /**
     * A9: two mails older than the cache's 15 days, read from the mail home's list, are in the cache
     * that the settings' "clear cache" row measures (subject, HTML and text: 2 + 1031 + 1024
     * characters each), and choosing its entry clears them.
     */
    @Test
    public void readMailIsCachedAndClearedFromSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The word "figures " is 8 characters, and 128 copies of it make 1024. The tags raise the
        // total to 1031.
        String body = "<p>" + "figures ".repeat(128) + "</p>";
        MailApiServer server = AttachmentFixture.receive("alice@corp.example");
        try {
            for (String subject : new String[] { "Q1", "Q2" }) {
                // Each mail is backdated 20 days, which puts it past the cache's 15-day window, so
                // the clear-cache row counts it.
                server.backdate("alice@corp.example", server.deliver("alice@corp.example", "bob@corp.example", subject, body), 20);
            }
            Accounts home = MailHomeTest.startHome(screens);
            // List rows 1 and 2 are the two mails. Waiting for each WebView to show makes sure the
            // body has been loaded, and so cached, before the next row is opened.
            for (int row = 1; row <= 2; row++) {
                ShowThreadMsgActivity read = MailHomeTest.openRow(screens, home, row);
                MailJobsTest.await("body not shown", () -> read.findViewById(R.id.messageWebview).isShown());
            }
            // The clear-cache row is on the settings tab, so the tab must be selected before
            // clearCacheEntry can find it.
            home.selectTab(Accounts.TAB_SETTING);
            // Each mail adds 2 + 1031 + 1024 = 2057 characters, so two mails add 4114. That is
            // 4114 / 1024 ≈ 4.017, which the expected text gives as "4.01K".
            assertEquals(context.getString(R.string.clear_30ctdays_caches, "4.01K"), clearCacheEntry(home));

            // This is the dialog opened by clearCacheEntry above, still the latest one. Its entry
            // 0 is the clear action.
            ListView entries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
            entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the clearing runs after 200 ms
            // Measuring again opens a fresh dialog. It now reports zero, which shows the clearing
            // removed both mails.
            assertEquals(context.getString(R.string.clear_30ctdays_caches, "0.0K"), clearCacheEntry(home));
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop();
        }
    }

    /** A8: a big attachment's cloud link is found by its key and dropped when the account's cloud data is cleared. */
    @Test
    public void cloudAttachStoredAndCleared() {
        // The manager comes from the application context, so it uses the same provider the app
        // registers.
        CloudAttachManager manager = CloudAttachManager.getInstance(RuntimeEnvironment.getApplication());
        CloudAttachInfo info = new CloudAttachInfo();
        info.setAccountUid("acc-1");
        info.setCloudMsgid("m1");
        info.setName("video.mp4");
        info.setType("bigfile");
        info.setSize("123456");
        info.setFileId("f-9");
        assertTrue(manager.insertOrUpdateAttachInfo(info));

        // The lookup uses the same info object that was inserted. The returned record must carry
        // the stored file id.
        CloudAttachInfo found = manager.queryOneCloudAttach(info);
        assertNotNull(found);
        assertEquals("f-9", found.getFileId());

        // Clearing by account uid "acc-1" must remove the record, so the same lookup then returns
        // null.
        manager.clearAllCloudAttach("acc-1");
        assertNull(manager.queryOneCloudAttach(info));
    }
}
