package com.evledex.thinkmail.ui.fragments.tabmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.adwebview.AdWebViewActivity;
import com.evledex.thinkmail.ui.qrcode.ScanLoginWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.addressbook.AddressBookServer;
import standin.mail.MailApiServer;

/**
 * X2: the More tab of the mail home shows the mailbox usage from the server, the feedback center
 * when the contact server allows it, and opens its entries.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /** The mail home the test starts: closed afterwards, so that its listeners leave the app-wide controllers. */
    private final OpenScreens screens = new OpenScreens();

    private MailApiServer server;
    private AddressBookServer contacts;

    @Before
    public void setUp() throws Exception {
        server = MailApiServer.start("127.0.0.1", 0);
        server.addUser("alice@corp.example", "secret");
        contacts = new AddressBookServer(0).start();
        contacts.feedbackCenter = true;
        Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret");
        account.setContactServer(contacts.getHost(), prefs);
        account.save(prefs);
        prefs.setCurrentAccount(account);
    }

    @After
    public void tearDown() {
        screens.closeAll();
        server.stop();
        contacts.stop();
    }

    @Test
    public void moreTabShowsMailboxUsageAndFeedbackCenterAndOpensQrLogin() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Accounts.listAccounts(caller);
        Accounts home = screens.start(Accounts.class, Shadows.shadowOf(caller).getNextStartedActivity());
        home.selectTab(Accounts.TAB_MORE);

        TextView total = (TextView) home.findViewById(R.id.totalinfoText);
        long end = System.currentTimeMillis() + 20000;
        View feedback = home.findViewById(R.id.layFeedbackCenter);
        while (total.getText().length() == 0 || feedback.getVisibility() != View.VISIBLE) {
            assertTrue("no mailbox usage or feedback center shown", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("1GB", total.getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.usedinfoText)).getText().toString().startsWith(home.getString(R.string.mailsize)));

        home.findViewById(R.id.loginWebText).performClick();
        Intent scan = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ScanLoginWebActivity.class.getName(), scan.getComponent().getClassName());

        feedback.performClick();
        Intent page = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(AdWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("TARGETURL").startsWith("http://" + contacts.getHost() + "/feedBackUser_h5/index.html?sid="));
    }
}
