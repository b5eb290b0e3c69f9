/*
 * Drives the sign-in, SMS-code, registration and password-reset screens under Robolectric against
 * a local UmcServer, and for mailbox sign-ins a MailApiServer as well. startSignIn runs before
 * each test: it starts UmcServer on a free port, writes that address into the SDK's config
 * preferences and only then initialises UMCSDK. startMail adds the mail server, maps the mail host
 * to its https port and swaps the process-wide default SSL socket factory, which stopSignIn puts
 * back. Every flow ends in a dialog activity started for result; the tests build that dialog
 * themselves, wait for it and hand its result code back to the screen that started it. waitForSms
 * polls the server for the code a screen asked for.
 */
package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.MailJobsTest;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.netdisk.NetDiskActivity;
import com.evledex.thinkmail.ui.slide.SlideMessageListFragment;
import com.evledex.thinkmail.ui.view.SwipePullListView;

import cn.evledex.calendar.app.CalendarSDK;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.trustauthentication.ShadowAuthenticatorAccountManager;
import mail139.umcsdk.util.ConfigProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.mail.MailApiServer;
import standin.netdisk.NetDiskServer;
import standin.umc.UmcServer;

/**
 * The screens on the sign-in SDK against its stand-in: S5 a 139 mailbox typed on the setup screen
 * signs in through the SDK and the 139 sign-in (a phone number) or the middleware sign-in (a name)
 * on the mail stand-in, ends in the mail home and sets the calendar session; its More tab opens the
 * net disk (N1); S6 SMS-code sign-in, S7 register, S8 reset a forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAuthenticatorAccountManager.class)
public class SignInScreensTest {
    static final String NUMBER = "13800138001";
    final UmcServer umc = new UmcServer();
    final OpenScreens screens = new OpenScreens();
    /**
     * Captured when the test instance is built, before startMail replaces the default factory, so
     * that stopSignIn can restore the process-wide default for the tests that follow.
     */
    final SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * Assigned inside startSignIn by the assignment embedded in the string concatenation;
     * startMail later points the mail server's sign-in at this same port.
     */
    int umcPort;
    /**
     * Stays null in tests that never call startMail; stopSignIn relies on that to skip both
     * restoring the socket factory and stopping a server that was never started.
     */
    MailApiServer mail;

    @Before
    public void startSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server address is written and committed synchronously before UMCSDK.init is called;
        // umc.start(0) lets the server pick a free port and returns it.
        app.getSharedPreferences(ConfigProvider.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ConfigProvider.KEY_SERVER, "http://127.0.0.1:" + (umcPort = umc.start(0))).commit();
        UMCSDK.getInstance().init(app);
    }

    @After
    public void stopSignIn() {
        // The screens opened through OpenScreens are closed before the servers they talk to are
        // stopped.
        screens.closeAll();
        umc.stop();
        if (mail != null) {
            // Only startMail changes the default factory, so it is put back only when mail was
            // started, and before that server stops.
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
            mail.stop();
        }
    }

    /**
     * Polls at most 500 times with 20 ms sleeps, which is about 10 s, and idles the main looper
     * each round so the screen's queued callbacks can run. Returns null if no code arrived in
     * time; registersWithTheSmsCode asserts that the result is non-null, while the other callers
     * type whatever comes back.
     */
    static String waitForSms(UmcServer umc, String number) throws InterruptedException {
        for (int i = 0; i < 500 && umc.smsCode(number) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return umc.smsCode(number);
    }

    /** Starts the mail stand-in for the 139 hosts (mail API and the https sign-ins on one port) with this mailbox and one mail. */
    private void startMail(String email, String password) throws Exception {
        // Port 0 lets the server pick a free port. The https listener gets its own free port, and
        // that port, not the plain one, is the one the app is pointed at through the server_hosts
        // preferences.
        mail = MailApiServer.start("127.0.0.1", 0);
        mail.addUser(email, password);
        mail.deliver(email, "bob@corp.example", "Welcome to 139", "<p>Hello</p>");
        // Points the mail server's sign-in at the UmcServer that startSignIn started, so both
        // servers work with the users this test adds.
        mail.setSignInServer("http://127.0.0.1:" + umcPort);
        RuntimeEnvironment.getApplication().getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                .putString("mail.10086.cn", "127.0.0.1:" + mail.listenHttps("127.0.0.1", 0)).commit();
        // This is process-wide: every HttpsURLConnection opened after this line trusts the mail
        // server's certificate until stopSignIn restores platform.
        HttpsURLConnection.setDefaultSSLSocketFactory(mail.trustingSocketFactory());
    }

    /**
     * Fills in the email and password, then taps next. It returns the same screen so the call can
     * be passed straight to signIn, which picks up the dialog that this tap started.
     */
    private static AccountSetupBasics typeOnSetup(AccountSetupBasics setup, String email, String password) {
        ((EditText) setup.findViewById(R.id.login_account_email)).setText(email);
        ((EditText) setup.findViewById(R.id.login_account_password)).setText(password);
        setup.findViewById(R.id.next).performClick();
        return setup;
    }

    /** Runs the sign-in dialog the screen started; on success returns the mail home it opens, with the stand-in's mail listed. */
    private Accounts signIn(Activity screen, String email) throws Exception {
        // Taking the dialog intent from the shadow also removes it from the queue, so a second
        // attempt on the same screen sees its own new dialog.
        Intent dialog = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<LoginDialogActivity> signingIn = Robolectric.buildActivity(LoginDialogActivity.class, dialog).setup();
        // Waits for the dialog to finish. Any result other than RESULT_OK, such as after a wrong
        // password, returns null here, and nothing is handed back to the screen.
        AccountSetupBasicsTest.waitFor(signingIn);
        int result = Shadows.shadowOf(signingIn.get()).getResultCode();
        if (result != Activity.RESULT_OK) {
            return null;
        }
        // The result goes back with no data intent. The screen then has a current account with the
        // typed email and has started the mail home, which the next lines check and open.
        Shadows.shadowOf(screen).receiveResult(dialog, result, null);
        assertEquals(email, Preferences.getPreferences(screen).getCurrentAccount().getEmail());
        Accounts home = screens.start(Accounts.class, Shadows.shadowOf(screen).getNextStartedActivity());
        SwipePullListView list = ((SlideMessageListFragment) home.getSupportFragmentManager().findFragmentById(R.id.accounts_content)).mListView;
        // Waits until the list holds at least one row beyond its header and footer views, so that
        // the position right after the headers, read next, is a mail.
        MailJobsTest.await("the inbox", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Welcome to 139", ((TextView) row.findViewById(R.id.subject_text)).getText().toString());
        return home;
    }

    @Test
    public void signsInAPhoneNumberMailboxAndSetsTheCalendarSession() throws Exception {
        String email = NUMBER + "@139.com";
        umc.addUser(NUMBER, "secret1");
        startMail(email, "secret1");
        Application app = RuntimeEnvironment.getApplication();
        AccountSetupBasics setup = screens.start(AccountSetupBasics.class, null);

        // The same setup screen can be retyped because signIn already took the first attempt's
        // dialog intent.
        assertNull(signIn(typeOnSetup(setup, email, "wrong1"), email));
        assertEquals(setup.getString(R.string.password_error), AccountSetupBasicsTest.lastToast());
        assertNotNull(signIn(typeOnSetup(setup, email, "secret1"), email));
        MailJobsTest.await("the calendar session", () -> email.equals(CalendarSDK.getInstance(app).getCalAccount().getEmail()));
    }

    @Test
    public void signsInANamedMailboxAndOpensItsNetDisk() throws Exception {
        String email = "lily.chen@139.com";
        startMail(email, "lily-pw1");
        // The NetDiskServer serves from the mail server's HTTP server, so the disk is reached
        // through the same host mapping that startMail set up.
        NetDiskServer disk = new NetDiskServer(mail.getHttpServer());
        disk.putDrive(disk.driveRootId(), "plan.txt", new byte[] {1});
        AccountSetupBasics setup = screens.start(AccountSetupBasics.class, null);

        assertNull(signIn(typeOnSetup(setup, email, "wrong1"), email));
        assertEquals(setup.getString(R.string.error), AccountSetupBasicsTest.lastToast());
        Accounts home = signIn(typeOnSetup(setup, email, "lily-pw1"), email);
        // The net disk entry is on the More tab, so that tab is selected before the entry is
        // clicked.
        home.selectTab(Accounts.TAB_MORE);
        home.findViewById(R.id.netDiskText).performClick();
        NetDiskActivity netDisk = screens.start(NetDiskActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
        ListView files = (ListView) netDisk.findViewById(R.id.lv_netdisk_list);
        // Waits until the first listed item is plan.txt, the file put on the drive root above.
        MailJobsTest.await("the disk's files", () -> files.getCount() > 0
                && "plan.txt".equals(((NetDiskFileItem) files.getAdapter().getItem(0)).getName()));
    }

    @Test
    public void signsInWithAnSmsCode() throws Exception {
        String email = NUMBER + "@139.com";
        umc.addUser(NUMBER, "secret1");
        startMail(email, "secret1");
        AccountSetupBasics setup = screens.start(AccountSetupBasics.class, null);
        // Tapping login_lay on the setup screen opens the SMS login screen, taken from the setup
        // screen's started intents.
        setup.findViewById(R.id.login_lay).performClick();
        SmsLoginActivity screen = screens.start(SmsLoginActivity.class, Shadows.shadowOf(setup).getNextStartedActivity());
        EditText number = (EditText) screen.findViewById(R.id.sms_login_username);
        // A seven-digit number is refused with the input_telnum_wrong toast when the code is
        // requested.
        number.setText("1380013");
        screen.findViewById(R.id.sms_login_getsms).performClick();
        assertEquals(screen.getString(R.string.input_telnum_wrong), AccountSetupBasicsTest.lastToast());

        number.setText(NUMBER);
        screen.findViewById(R.id.sms_login_getsms).performClick();
        ((EditText) screen.findViewById(R.id.sms_login_smsCode)).setText(waitForSms(umc, NUMBER));
        // The code typed above is the one UmcServer recorded for NUMBER. The sign-in then goes
        // through the same dialog path as a password sign-in, checked by signIn.
        screen.findViewById(R.id.sms_login_button).performClick();
        assertNotNull(signIn(screen, email));
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        umc.addUser(NUMBER, "secret1");
        // Built directly rather than through OpenScreens, so stopSignIn's closeAll does not close
        // this screen.
        RetrivePasswordActivity screen = Robolectric.buildActivity(RetrivePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.repassword_telNum)).setText(NUMBER);
        screen.findViewById(R.id.repassword_sms_verification).performClick();
        ((EditText) screen.findViewById(R.id.sms_repassword_name)).setText(waitForSms(umc, NUMBER));
        ((EditText) screen.findViewById(R.id.repassword_input_password1)).setText("mail2pass");
        screen.findViewById(R.id.repassword_button).performClick();

        Intent dialog = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        // The check on the component confirms that the submit started the reset dialog and not
        // some other screen.
        assertEquals(RtrivePasswordDialogActivity.class.getName(), dialog.getComponent().getClassName());
        ActivityController<RtrivePasswordDialogActivity> resetting = Robolectric.buildActivity(RtrivePasswordDialogActivity.class, dialog).setup();
        AccountSetupBasicsTest.waitFor(resetting);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(resetting.get()).getResultCode());
        // Without this hand-back the reset screen never learns the outcome, and no success toast
        // would appear.
        Shadows.shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, null);
        assertEquals(screen.getString(R.string.retrive_pwd_successfull), AccountSetupBasicsTest.lastToast());
    }

    @Test
    public void registersWithTheSmsCode() throws Exception {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.register2_telNum)).setText(NUMBER);
        screen.findViewById(R.id.register2_sms_verification).performClick();
        String code = waitForSms(umc, NUMBER);
        assertNotNull(code);

        ((EditText) screen.findViewById(R.id.sms_register2_name)).setText(code);
        ((EditText) screen.findViewById(R.id.register2_input_password1)).setText("123456");
        screen.findViewById(R.id.register2_button).performClick();
        // Six digits in a row are refused before anything is sent.
        assertEquals(screen.getString(R.string.input_diffent_continuous_num_increase), AccountSetupBasicsTest.lastToast());
        // A null next started activity shows that the refused password stopped the flow before any
        // dialog was started.
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());

        ((EditText) screen.findViewById(R.id.register2_input_password1)).setText("mail2pass");
        // The retry with an accepted password starts RegisterDialogActivity for result. Its
        // RESULT_OK, passed back, produces the success toast.
        screen.findViewById(R.id.register2_button).performClick();
        Intent dialog = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<RegisterDialogActivity> registering = Robolectric.buildActivity(RegisterDialogActivity.class, dialog).setup();
        AccountSetupBasicsTest.waitFor(registering);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(registering.get()).getResultCode());

        Shadows.shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, null);
        assertEquals(screen.getString(R.string.register_successfull), AccountSetupBasicsTest.lastToast());
        // After a successful registration the screen goes on to LoginActivity.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
