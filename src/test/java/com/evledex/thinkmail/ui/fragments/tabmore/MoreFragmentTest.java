/*
 * Runs the mail home's More tab against a local MailApiServer and AddressBookServer on free ports,
 * with a real sign-in completed before each test. setUp starts both servers, lets the contact
 * server resolve sessions through the mail server's cookie lookup, and saves, selects and signs in
 * an account that points at both. Screens are started through OpenScreens, and tearDown closes
 * them before stopping the servers. Each test then polls the main looper until the tab shows
 * server data, or waits a fixed time where the expected outcome is that nothing appears.
 */
package com.evledex.thinkmail.ui.fragments.tabmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.MailJobsTest;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.adwebview.AdWebViewActivity;
import com.evledex.thinkmail.ui.qrcode.ScanLoginWebActivity;
import com.evledex.thinkmail.ui.qrcode.ScanSuccesMakeSureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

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
        // Port 0 lets the system choose a free port, and every URL below reads it back through
        // getPort.
        server = MailApiServer.start("127.0.0.1", 0);
        server.addUser("alice@corp.example", "secret");
        contacts = new AddressBookServer(0).start();
        // Only addresses in feedbackUsers get the feedback center; alice is listed by default, and
        // a test that needs the hidden case replaces the list.
        contacts.feedbackUsers.add("alice@corp.example");
        contacts.sessions = server::userOfCookie; // as StandIns joins them
        Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        // The store URI sends the account's mail traffic to this server's port, with the user's
        // address and password after the "::::" separators.
        account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret");
        account.setContactServer(contacts.getHost(), prefs);
        account.save(prefs);
        prefs.setCurrentAccount(account);
        // A one-slot array lets the anonymous listener, which can only capture effectively final
        // locals, hand back either the response map or the VolleyError.
        final Object[] signedIn = new Object[1];
        HttpMailController.getInstance(RuntimeEnvironment.getApplication()).requestLogin(RuntimeEnvironment.getApplication(), account, new LoginRequestListener() {
            public void onLoginResponse(HashMap<String, String> response) { signedIn[0] = response; }
            public void onLoginErrorResponse(VolleyError error) { signedIn[0] = error; }
            public void onLoginSpNeedVerifyCode() { }
        });
        // Allows up to 1000 rounds of 20 ms, about 20 seconds, idling the main looper each time so
        // the listener's callback can run there; the loop stops as soon as either callback fills
        // the slot.
        for (int i = 0; i < 1000 && signedIn[0] == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Only a HashMap means success: null is a timeout and a VolleyError a refused login, and
        // the tab's checks rely on this session.
        assertTrue(signedIn[0] instanceof HashMap);
    }

    @After
    public void tearDown() {
        // Screens close first, so no open screen is still registered on the app-wide controllers
        // when the servers go away.
        screens.closeAll();
        server.stop();
        contacts.stop();
    }

    /** The mail home's More tab; the feedback check sends the session of the sign-in at setup. */
    private Accounts moreTab() throws Exception {
        // The bare activity only serves as the caller: listAccounts records its start intent
        // there, and getNextStartedActivity takes that intent for OpenScreens to launch and track.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Accounts.listAccounts(caller);
        Accounts home = screens.start(Accounts.class, Shadows.shadowOf(caller).getNextStartedActivity());
        home.selectTab(Accounts.TAB_MORE);
        return home;
    }

    @Test
    public void feedbackCenterStaysHiddenForAUserTheServerDoesNotLetIn() throws Exception {
        contacts.feedbackUsers.clear();
        contacts.feedbackUsers.add("bob@corp.example");
        Accounts home = moreTab();
        for (int i = 0; i < 50; i++) { // the check's answer comes back within this time on loopback
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A fixed wait is used because a view that stays hidden gives nothing to poll for; GONE is
        // required, and INVISIBLE would fail.
        assertEquals(View.GONE, home.findViewById(R.id.layFeedbackCenter).getVisibility());
    }

    @Test
    public void moreTabShowsMailboxUsageAndFeedbackCenterAndOpensQrLogin() throws Exception {
        Accounts home = moreTab();
        TextView total = (TextView) home.findViewById(R.id.totalinfoText);
        // A 20-second deadline covers both answers, the usage text and the visible feedback
        // center, which come from two servers in either order.
        long end = System.currentTimeMillis() + 20000;
        View feedback = home.findViewById(R.id.layFeedbackCenter);
        while (total.getText().length() == 0 || feedback.getVisibility() != View.VISIBLE) {
            assertTrue("no mailbox usage or feedback center shown", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The total must be exactly "1GB", while the used line only has to start with the mailsize
        // string, so its figure is left free.
        assertEquals("1GB", total.getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.usedinfoText)).getText().toString().startsWith(home.getString(R.string.mailsize)));

        // getNextStartedActivity consumes the recorded intent, so the next check sees only the
        // following start.
        home.findViewById(R.id.loginWebText).performClick();
        Intent scan = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ScanLoginWebActivity.class.getName(), scan.getComponent().getClassName());

        feedback.performClick();
        Intent page = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(AdWebViewActivity.class.getName(), page.getComponent().getClassName());
        // Only the prefix up to "sid=" is fixed: the page is on the contact server's host and must
        // carry a sid parameter of any value.
        assertTrue(page.getStringExtra("TARGETURL").startsWith("http://" + contacts.getHost() + "/feedBackUser_h5/index.html?sid="));
    }

    /** X1: a code the server refuses keeps the confirm screen open with the failure; a scanned one signs the web page in. */
    @Test
    public void confirmingAQrCodeSignsTheWebPageInOrKeepsTheScreenOpenOnRefusal() throws Exception {
        String code = "http://127.0.0.1:" + server.getPort() + "/RmWeb/qrcode?uuid=";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ScanLoginWebActivity.rediretScanLoginWeb(caller);
        ScanLoginWebActivity scan = screens.start(ScanLoginWebActivity.class, Shadows.shadowOf(caller).getNextStartedActivity());

        // The first confirm screen is opened directly, without decoding, with a uuid the server
        // has never seen, so the confirm request must be refused.
        ScanSuccesMakeSureActivity.actionScanSuccesMakeSureActivity(scan, code + "neverscanned");
        ScanSuccesMakeSureActivity refused = screens.start(ScanSuccesMakeSureActivity.class, Shadows.shadowOf(scan).getNextStartedActivity());
        refused.findViewById(R.id.makeSureLoginButton).performClick();
        // The failure is recognised by the exact toast text in the toast view's message field, not
        // by any toast at all; the screen must then still be open.
        MailJobsTest.await("no failure shown", () -> ShadowToast.getLatestToast() != null
                && "确定登录失败，请稍后再试".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString()));
        assertFalse(refused.isFinishing());

        // dealDecode receives a decoded result directly, as if the camera had read the code.
        scan.dealDecode(new com.zxing.Result(code + "pc42"), null, 1f);
        // peekNextStartedActivity waits for the confirm screen without consuming its intent, which
        // getNextStartedActivity then takes to start it.
        MailJobsTest.await("no confirm screen", () -> Shadows.shadowOf(scan).peekNextStartedActivity() != null);
        ScanSuccesMakeSureActivity confirm = screens.start(ScanSuccesMakeSureActivity.class, Shadows.shadowOf(scan).getNextStartedActivity());
        confirm.findViewById(R.id.makeSureLoginButton).performClick();
        // Finishing marks a successful confirm, and the server must then record alice as the
        // account signed in for code pc42.
        MailJobsTest.await("confirm screen still open", confirm::isFinishing);
        assertEquals("alice@corp.example", server.qrLoginOf("pc42"));
    }
}
