/*
 * Runs IMAP and SMTP account setup against GreenMail servers on dynamic ports. A Provider built in
 * the test points at those ports, and AccountSetupFactory turns it into the setup that fills in
 * the account. check plays each AccountImapSetupCheckSettings screen the host starts: it waits
 * until the screen finishes and feeds its result code back, which lets the host go on to its next
 * step.
 */
package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.Provider;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.setup.accountsetup.AccountSetup;
import com.evledex.thinkmail.ui.setup.accountsetup.AccountSetupFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.URI;

/**
 * S2 (IMAP provider) and S4 (manual server settings) against GreenMail: the automatic setup with
 * a wrong password fails the IMAP check; the settings screen with the right password checks the
 * incoming, then the outgoing server and saves the account.
 */
@RunWith(RobolectricTestRunner.class)
public class ImapAccountSetupTest {
    private GreenMail mail;

    @Before
    public void startServers() {
        // The user's login name is alice and its password is secret, which is why the server
        // settings screen is given alice as the account name.
        mail = new GreenMail(new ServerSetup[]{ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.IMAP.dynamicPort()});
        mail.start();
        mail.setUser("alice@corp.example", "alice", "secret");
    }

    @After
    public void stopServers() {
        mail.stop();
    }

    /** Runs the check screen the host started and feeds its result back to the host. */
    static int check(Activity host) throws InterruptedException {
        // Asserts that the host started the IMAP check and runs it until it finishes. It then
        // delivers the result code with no data to the host, and returns that code so the caller
        // can assert it.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AccountImapSetupCheckSettings.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<AccountImapSetupCheckSettings> c =
                Robolectric.buildActivity(AccountImapSetupCheckSettings.class, started.intent).setup();
        AccountSetupBasicsTest.waitFor(c);
        int result = Shadows.shadowOf(c.get()).getResultCode();
        Shadows.shadowOf(host).receiveResult(started.intent, result, null);
        return result;
    }

    @Test
    public void aWrongPasswordFailsTheCheckAndTheServerSettingsSaveTheAccount() throws Exception {
        AccountSetupBasics basics = Robolectric.buildActivity(AccountSetupBasics.class).setup().get();
        Provider provider = new Provider();
        provider.domain = "corp.example";
        // Both templates point at loopback on GreenMail's ports, and $user is the username
        // template in both directions.
        provider.incomingUriTemplate = new URI("imap://127.0.0.1:" + mail.getImap().getPort());
        provider.incomingUsernameTemplate = "$user";
        provider.outgoingUriTemplate = new URI("smtp://127.0.0.1:" + mail.getSmtp().getPort());
        provider.outgoingUsernameTemplate = "$user";
        AccountSetup setup = AccountSetupFactory.newInstance(provider, basics);
        Account account = Preferences.getPreferences(basics).newAccount();
        // finishAutoSetup fills the account from the provider with the wrong password and returns
        // true. After initData, basics must have started an IMAP check, which check runs.
        assertTrue(setup.finishAutoSetup(account, "alice@corp.example", "wrong"));
        setup.initData(account);
        assertEquals(AccountImapSetupCheckSettings.ACTIVITY_FINISH_RESULT, check(basics));
        // The failed login is reported in a toast whose text starts with the expected message.
        assertTrue(AccountSetupBasicsTest.lastToast().startsWith("用户名或密码不正确"));

        // The same account is opened in the server settings screen, whose receive server is
        // prefilled with the provider's host.
        AccountSetupAccountInfo.actionSelectAccountInfo(basics, account, true);
        Intent info = Shadows.shadowOf(basics).getNextStartedActivityForResult().intent;
        AccountSetupAccountInfo screen = Robolectric.buildActivity(AccountSetupAccountInfo.class, info).setup().get();
        assertEquals("127.0.0.1", ((EditText) screen.findViewById(R.id.recvserveredit)).getText().toString());
        ((EditText) screen.findViewById(R.id.recvportedit)).setText("" + mail.getImap().getPort());
        ((EditText) screen.findViewById(R.id.recvaccountedit)).setText("alice");
        ((EditText) screen.findViewById(R.id.recvpwdedit)).setText("secret");
        ((EditText) screen.findViewById(R.id.sendserveredit)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.sendportedit)).setText("" + mail.getSmtp().getPort());
        ((EditText) screen.findViewById(R.id.sendaccountedit)).setText("alice");
        ((EditText) screen.findViewById(R.id.sendpwdedit)).setText("secret");
        // Save starts one check, and its OK result leads the screen to start the second. Both pass
        // through check, so both must be IMAP check screens that return RESULT_OK.
        screen.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, check(screen));
        assertEquals(Activity.RESULT_OK, check(screen));

        // Only after both checks does the screen start Accounts. The saved store URI puts the auth
        // type, the login and the password before the host.
        assertEquals(Accounts.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Account saved = Preferences.getPreferences(screen).getAccountByEmail("alice@corp.example");
        assertTrue(saved.getStoreUri(), saved.getStoreUri().startsWith("imap://PLAIN:alice:secret@127.0.0.1:"));
    }

    @Test
    public void aClearedReceivePortIsToldOnSaveAndNothingIsChecked() throws Exception {
        AccountSetupBasics basics = Robolectric.buildActivity(AccountSetupBasics.class).setup().get();
        // The account is built directly with URIs for both servers, so only the cleared receive
        // port can make the save fail. Note that the store URI and the transport URI order the
        // auth type and the credentials differently.
        Account account = Preferences.getPreferences(basics).newAccount();
        account.setEmail("alice@corp.example");
        account.setStoreUri("imap://PLAIN:alice:secret@127.0.0.1:" + mail.getImap().getPort() + "/");
        account.setTransportUri("smtp://alice:secret:PLAIN@127.0.0.1:" + mail.getSmtp().getPort());
        AccountSetupAccountInfo.actionSelectAccountInfo(basics, account, true);
        Intent info = Shadows.shadowOf(basics).getNextStartedActivityForResult().intent;
        AccountSetupAccountInfo screen = Robolectric.buildActivity(AccountSetupAccountInfo.class, info).setup().get();
        ((EditText) screen.findViewById(R.id.recvportedit)).setText("");
        // An empty port is refused on save with a toast, and no check is started for a result.
        screen.findViewById(R.id.save).performClick();

        assertTrue(AccountSetupBasicsTest.lastToast(), AccountSetupBasicsTest.lastToast().startsWith("服务器设置有误"));
        assertNull(Shadows.shadowOf(screen).getNextStartedActivityForResult());
    }
}
