/*
 * Drives session handling through the app's real controllers against a local mail HTTP server that
 * each test starts on a free port. Each test saves an account in Preferences whose store URI
 * points at that server and carries the address and password. It then triggers one path: a relogin
 * the server refuses, a screen-unlock broadcast, a device check after a server-side logout, or a
 * password-change broadcast. Finally it polls the main looper until the expected screen, login
 * state or account removal appears. Each test that starts a server stops it in a finally block, so
 * the port closes even when an assertion fails.
 */
package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.manager.DeviceManagerControl;
import com.evledex.thinkmail.lib.service.CheckDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.mail.MailApiServer;

/**
 * S10: a session that the server refuses after every relogin opens the login page for that
 * address; a changed password asks the user, then the local account is logged out (S12's logout
 * broadcast) and account setup opens.
 * S11: unlocking the screen logs the current account in again on the mail HTTP API stand-in.
 * S12: the device check finds this device logged out on the server and removes the account; a
 * password with angle brackets reaches the server as typed.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void aSessionRefusedAfterEveryReloginOpensTheLoginPageForThatAddress() throws Exception {
        // Port 0 lets the server pick a free port, so the store URI can only be built after start,
        // from getPort().
        MailApiServer server = MailApiServer.start("127.0.0.1", 0);
        try {
            server.addUser("alice@corp.example", "secret");
            // Refusing every session for this address makes each relogin attempt fail, which is
            // the path this test exercises.
            server.refuseSessions("alice@corp.example");
            Application app = RuntimeEnvironment.getApplication();
            Preferences prefs = Preferences.getPreferences(app);
            Account account = prefs.newAccount();
            account.setEmail("alice@corp.example");
            // The store URI joins the server's host and port with the address and password,
            // separated by "::::", so the controller talks to this server with these credentials.
            account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret");
            account.save(prefs);
            // Seeds a stored login value for the address, so the alias request starts from a saved
            // session that the server then refuses.
            LibCommon.saveLoginStringValue(app, "alice@corp.example", "expired,RMKEY=1,");

            // The callback is empty because the test watches only for the started activity, not
            // the request's result.
            HttpMailController.getInstance(app).requestAlias(app, account, "alice@corp.example", (o, r) -> { });
            Intent login = null;
            // Polls at most 1000 times, 20 ms apart (about 20 s). Each round drains the main
            // looper so callbacks posted from the network side can run and start the login
            // activity, and the loop ends as soon as an intent is captured.
            for (int i = 0; i < 1000 && login == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
                login = Shadows.shadowOf(app).getNextStartedActivity();
            }
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // Building the activity from the captured intent passes its extras, so the screen
            // receives the address it was opened for.
            LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
            EditText email = (EditText) screen.findViewById(R.id.login_account_email);
            assertEquals("alice@corp.example", email.getText().toString());
            // The address comes prefilled and locked, so only the password is left to enter.
            assertFalse(email.isEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unlockingTheScreenLogsTheCurrentAccountIn() throws Exception {
        MailApiServer server = MailApiServer.start("127.0.0.1", 0);
        try {
            server.addUser("alice@corp.example", "secret");
            Application app = RuntimeEnvironment.getApplication();
            Preferences prefs = Preferences.getPreferences(app);
            Account account = prefs.newAccount();
            account.setEmail("alice@corp.example");
            account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret");
            account.save(prefs);
            // The unlock handler acts on the current account, so the account must be set as
            // current before the broadcast.
            prefs.setCurrentAccount(account);
            // Precondition: isNevelLogin is true for the address before the unlock, and the test
            // waits for it to turn false.
            assertTrue(LibCommon.isNevelLogin(app, "alice@corp.example"));

            // ACTION_USER_PRESENT is the broadcast Android sends when the user unlocks the screen.
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            // Same bounded poll as above, but it exits as soon as the login state changes.
            for (int i = 0; i < 1000 && LibCommon.isNevelLogin(app, "alice@corp.example"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertFalse(LibCommon.isNevelLogin(app, "alice@corp.example"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theDeviceCheckRemovesAnAccountLoggedOutOnTheServer() throws Exception {
        MailApiServer server = MailApiServer.start("127.0.0.1", 0);
        try {
            // The password contains angle brackets, so the login below succeeds only if the server
            // receives them exactly as typed.
            server.addUser("alice@corp.example", "se<cr>et");
            Application app = RuntimeEnvironment.getApplication();
            Preferences prefs = Preferences.getPreferences(app);
            Account account = prefs.newAccount();
            account.setEmail("alice@corp.example");
            account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::se<cr>et");
            account.save(prefs);
            prefs.setCurrentAccount(account);
            // Logs the device in first, and the loop waits until that has taken effect, because
            // the device check has nothing to remove before then.
            DeviceManagerControl.login(app, prefs, account, true);
            for (int i = 0; i < 1000 && LibCommon.isNevelLogin(app, "alice@corp.example"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertFalse(LibCommon.isNevelLogin(app, "alice@corp.example"));
            // This open activity is the one from which account setup is expected to start once the
            // account is removed, and its shadow is queried at the end.
            LoginActivity open = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Marks the address's devices as logged out on the server, which is what the device
            // check has to detect.
            server.logoutDevices("alice@corp.example");

            // Under Robolectric, startService only records the intent, so the service is created
            // and started by hand with the captured intent.
            CheckDeviceService.startService(app);
            Intent check = Shadows.shadowOf(app).getNextStartedService();
            // startCommand(0, 1) passes no flags and start id 1.
            Robolectric.buildService(CheckDeviceService.class, check).create().startCommand(0, 1);
            // Waits until the account is gone from Preferences, using the same bounded poll.
            for (int i = 0; i < 1000 && prefs.getAccountByEmail("alice@corp.example") != null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertNull(prefs.getAccountByEmail("alice@corp.example"));
            assertEquals(AccountSetupBasics.class.getName(),
                    Shadows.shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aChangedPasswordLogsTheAccountOut() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        // No server runs in this test: the dialog and the local logout are what is checked, and
        // the URI only gives the account its address and password.
        account.setStoreUri("http://127.0.0.1:1/RmWeb/mail::::alice@corp.example::::old");
        account.save(prefs);
        // An open activity hosts the confirmation dialog and records the setup activity started
        // after confirming.
        LoginActivity open = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Intent changed = new Intent(LibCommon.PASSWORD_CHANGE_ACTION);
        changed.putExtra("account", "alice@corp.example");
        // The "account" extra names the address whose password changed.
        app.sendOrderedBroadcast(changed, null);
        // Idling lets the receiver run, so the dialog exists before it is looked up.
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog text must be the excetpion_account string formatted with the address.
        assertEquals(open.getString(R.string.excetpion_account, "alice@corp.example"),
                ((TextView) ask.findViewById(R.id.content)).getText().toString());
        // Confirming leads to the logout and account removal, which the next idle lets run before
        // the checks.
        ask.findViewById(R.id.sure_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(prefs.getAccountByEmail("alice@corp.example"));
        assertEquals(AccountSetupBasics.class.getName(),
                Shadows.shadowOf(open).getNextStartedActivity().getComponent().getClassName());
    }
}
