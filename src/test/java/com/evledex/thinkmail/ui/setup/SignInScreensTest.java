package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;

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
import standin.umc.UmcServer;

/**
 * The screens on the sign-in SDK against its stand-in: S5 a 139 mailbox signs in through the SDK
 * and the 139 sign-in (mail stand-in) and sets the calendar session, S6 SMS login asks for a code,
 * S7 register, S8 reset a forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAuthenticatorAccountManager.class)
public class SignInScreensTest {
    static final String NUMBER = "13800138001";
    final UmcServer umc = new UmcServer();
    int umcPort;

    @Before
    public void startSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ConfigProvider.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ConfigProvider.KEY_SERVER, "http://127.0.0.1:" + (umcPort = umc.start(0))).commit();
        UMCSDK.getInstance().init(app);
    }

    @After
    public void stopSignIn() {
        umc.stop();
    }

    static String waitForSms(UmcServer umc, String number) throws InterruptedException {
        for (int i = 0; i < 500 && umc.smsCode(number) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return umc.smsCode(number);
    }

    @Test
    public void signsInA139MailboxAndSetsTheCalendarSession() throws Exception {
        String email = NUMBER + "@139.com";
        umc.addUser(NUMBER, "secret1");
        MailApiServer mail = MailApiServer.start("127.0.0.1", 0);
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            mail.addUser(email, "secret1");
            mail.setSignInServer("http://127.0.0.1:" + umcPort);
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                    .putString("mail.10086.cn", "127.0.0.1:" + mail.listenHttps("127.0.0.1", 0)).commit();
            HttpsURLConnection.setDefaultSSLSocketFactory(mail.trustingSocketFactory());
            AccountSetupBasics setup = Robolectric.buildActivity(AccountSetupBasics.class).setup().get();
            Account account = Preferences.getPreferences(app).newAccount();
            account.setEmail(email);

            account.setStoreUri("http://127.0.0.1:" + mail.getPort() + "/RmWeb/mail::::" + email + "::::wrong1");
            LoginDialogActivity.fromUMCLoginDialogActivity(setup, account, "umcLogin");
            Intent dialog = Shadows.shadowOf(setup).getNextStartedActivityForResult().intent;
            AccountSetupBasicsTest.waitFor(Robolectric.buildActivity(LoginDialogActivity.class, dialog).setup());
            assertEquals(setup.getString(R.string.password_error), AccountSetupBasicsTest.lastToast());

            account.setStoreUri("http://127.0.0.1:" + mail.getPort() + "/RmWeb/mail::::" + email + "::::secret1");
            LoginDialogActivity.fromUMCLoginDialogActivity(setup, account, "umcLogin");
            dialog = Shadows.shadowOf(setup).getNextStartedActivityForResult().intent;
            ActivityController<LoginDialogActivity> signingIn = Robolectric.buildActivity(LoginDialogActivity.class, dialog).setup();
            AccountSetupBasicsTest.waitFor(signingIn);
            // RESULT_OK comes after the folder list was read with the new session.
            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(signingIn.get()).getResultCode());
            String sid = LibCommon.buildHttpSid(app, email);
            for (int i = 0; i < 500 && !sid.equals(CalendarSDK.getInstance(app).getCalAccount().getSid()); i++) {
                Thread.sleep(20);
            }
            assertEquals(sid, CalendarSDK.getInstance(app).getCalAccount().getSid());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
            mail.stop();
        }
    }

    @Test
    public void smsLoginSendsACodeToAValidNumberOnly() throws Exception {
        SmsLoginActivity screen = Robolectric.buildActivity(SmsLoginActivity.class).setup().get();
        EditText number = (EditText) screen.findViewById(R.id.sms_login_username);
        number.setText("1380013");
        screen.findViewById(R.id.sms_login_getsms).performClick();
        assertEquals(screen.getString(R.string.input_telnum_wrong), AccountSetupBasicsTest.lastToast());

        number.setText(NUMBER);
        screen.findViewById(R.id.sms_login_getsms).performClick();
        assertNotNull(waitForSms(umc, NUMBER));
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        umc.addUser(NUMBER, "secret1");
        RetrivePasswordActivity screen = Robolectric.buildActivity(RetrivePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.repassword_telNum)).setText(NUMBER);
        screen.findViewById(R.id.repassword_sms_verification).performClick();
        ((EditText) screen.findViewById(R.id.sms_repassword_name)).setText(waitForSms(umc, NUMBER));
        ((EditText) screen.findViewById(R.id.repassword_input_password1)).setText("mail2pass");
        screen.findViewById(R.id.repassword_button).performClick();

        Intent dialog = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RtrivePasswordDialogActivity.class.getName(), dialog.getComponent().getClassName());
        ActivityController<RtrivePasswordDialogActivity> resetting = Robolectric.buildActivity(RtrivePasswordDialogActivity.class, dialog).setup();
        AccountSetupBasicsTest.waitFor(resetting);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(resetting.get()).getResultCode());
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
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());

        ((EditText) screen.findViewById(R.id.register2_input_password1)).setText("mail2pass");
        screen.findViewById(R.id.register2_button).performClick();
        Intent dialog = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<RegisterDialogActivity> registering = Robolectric.buildActivity(RegisterDialogActivity.class, dialog).setup();
        AccountSetupBasicsTest.waitFor(registering);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(registering.get()).getResultCode());

        Shadows.shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, null);
        assertEquals(screen.getString(R.string.register_successfull), AccountSetupBasicsTest.lastToast());
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
