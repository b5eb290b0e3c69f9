/*
 * Tests the first setup screen, AccountSetupBasics. With a valid address and password it starts
 * the HTTP check screen for a result. The test runs that check to the end against a local
 * MailApiServer, passes its result back, and expects the account saved and Accounts started. The
 * static helpers lastToast and waitFor are also used by ImapAccountSetupTest.
 */
package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.mail.MailApiServer;

/**
 * S2: an e-mail address and password become an HTTP account after the login check against the
 * mail HTTP API stand-in; a malformed address is refused before anything starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSetupBasicsTest {

    /**
     * Idles the main looper first so that a posted toast is shown, then returns its message text,
     * or null when no toast appeared.
     */
    static String lastToast() {
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /**
     * Polls until the check activity finishes, which is how it reports its result. It fails with
     * "no answer" after 20 s, and it idles the main looper so that work posted to the main thread
     * can run.
     */
    static void waitFor(ActivityController<?> c) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!c.get().isFinishing()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void addsAnHttpAccountAfterTheServerCheck() throws Exception {
        // Port 0 lets the server pick a free port. getPort reads it back for the host mapping and
        // for the expected URI.
        MailApiServer server = MailApiServer.start("127.0.0.1", 0);
        try {
            server.addUser("alice@corp.example", "secret");
            Application app = RuntimeEnvironment.getApplication();
            // The domain is in no provider list: the screen uses mail.<domain>, here on loopback.
            app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                    .putString("mail.corp.example", "127.0.0.1:" + server.getPort()).commit();

            AccountSetupBasics screen = Robolectric.buildActivity(AccountSetupBasics.class).setup().get();
            ((EditText) screen.findViewById(R.id.login_account_email)).setText("alice@corp.example");
            ((EditText) screen.findViewById(R.id.login_account_password)).setText("secret");
            screen.findViewById(R.id.next).performClick();

            // Clicking next only starts the check for a result; the test then runs that screen
            // itself.
            Intent check = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(AccountHttpSetupCheckSettings.class.getName(), check.getComponent().getClassName());
            ActivityController<AccountHttpSetupCheckSettings> checking =
                    Robolectric.buildActivity(AccountHttpSetupCheckSettings.class, check).setup();
            waitFor(checking);
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(checking.get()).getResultCode());

            // Once the OK result comes back, the screen is expected to start Accounts. The current
            // account must then have a store URI built from the server's host and port, the
            // address and the password.
            Shadows.shadowOf(screen).receiveResult(check, Activity.RESULT_OK, null);
            assertEquals(Accounts.class.getName(),
                    Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            Account saved = Preferences.getPreferences(app).getCurrentAccount();
            assertEquals("alice@corp.example", saved.getEmail());
            assertEquals("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret",
                    saved.getStoreUri());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aMalformedAddressIsRefused() {
        AccountSetupBasics screen = Robolectric.buildActivity(AccountSetupBasics.class).setup().get();
        ((EditText) screen.findViewById(R.id.login_account_email)).setText("alice@@corp");
        ((EditText) screen.findViewById(R.id.login_account_password)).setText("secret");
        screen.findViewById(R.id.next).performClick();

        // The malformed address is refused on the click itself: the error toast appears, no screen
        // starts, and Preferences still holds no account.
        assertEquals(screen.getString(R.string.erroremail), lastToast());
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        assertEquals(0, Preferences.getPreferences(screen).getAccounts().length);
    }
}
