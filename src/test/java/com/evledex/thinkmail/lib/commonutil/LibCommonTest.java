/*
 * Checks the mail library's account helpers in LibCommon. It tests how an account's store URI
 * picks the HTTP or IMAP messaging controller and yields the login, forward, calendar and drive
 * URLs, and how a host setting and the saved login value give the drive URL, session id and
 * cookie. It also checks that an HTTPS server with a self-signed certificate is trusted only after
 * getSslCertificate accepts it. Accounts are saved into Preferences, which the later lookups by
 * address read.
 */
package com.evledex.thinkmail.lib.commonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.controller.impl.HttpMessagingController;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequest;
import com.evledex.thinkmail.lib.interfaces.LoginListener;
import com.evledex.thinkmail.lib.interfaces.LoginManage;
import com.evledex.thinkmail.lib.interfaces.ResultCode.RESULTCODE_ENUM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import standin.mail.MailApiServer;

@RunWith(RobolectricTestRunner.class)
public class LibCommonTest {

    /**
     * Creates and saves an account with only an address and a store URI; saving matters because
     * lookups by address, such as isHaveCalendarAccount, read the saved accounts.
     */
    private static Account account(Preferences prefs, String email, String storeUri) {
        Account account = prefs.newAccount();
        account.setEmail(email);
        account.setStoreUri(storeUri);
        account.save(prefs);
        return account;
    }

    @Test
    public void theStoreUriChoosesTheHttpOrImapControllerAndBuildsTheUrls() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        // The HTTP store URI carries the server URL, the address and the password, separated by
        // "::::".
        Account http = account(prefs, "alice@corp.example", "http://127.0.0.1:8080/RmWeb/mail::::alice@corp.example::::pw");
        Account imap = account(prefs, "bob@qq.com", "imap+ssl+://bob%40qq.com:pw@imap.qq.com");
        // getCalendarBaseUrl takes no account, so it builds its URL from the current account set
        // here.
        prefs.setCurrentAccount(http);

        assertTrue(IMessagingControllerFactory.create(http, app) instanceof HttpMessagingController);
        assertTrue(IMessagingControllerFactory.create(imap, app) instanceof MessagingController);

        // Every URL keeps the scheme, host and port of the store URI; the login URL also keeps the
        // store path, while the forward, calendar and drive URLs use paths of their own.
        assertEquals("http://127.0.0.1:8080/RmWeb/mail?func=user:login", LoginRequest.getLoginUrlByAccount(app, http));
        assertEquals("127.0.0.1:8080", LibCommon.getHttpUrlDomainByAccount(http));
        assertEquals("http://127.0.0.1:8080/s", LibCommon.getForwardBaseMailUrl(http));
        assertEquals("http://127.0.0.1:8080/calendar/s", LibCommon.getCalendarBaseUrl());
        assertEquals("http://127.0.0.1:8080/drive", LibCommon.getThinkDriveBaseUrl("alice@corp.example"));
        // An IMAP account has no HTTP URL, so both getters return null for it.
        assertNull(LibCommon.getHttpUrlByAccount(imap));
        assertNull(LibCommon.getForwardBaseMailUrl(imap));

        // An account that carries only the address (as the calendar broadcast builds it) is
        // judged by the saved account with that address.
        Account byEmail = new Account(app);
        byEmail.setEmail("alice@corp.example");
        assertTrue(LibCommon.isHaveCalendarAccount(byEmail));
        // CalDAV support is false for the HTTP account and true for the IMAP one, the same split
        // as the controller choice above.
        assertFalse(LibCommon.isSupportCalDav(app, "alice@corp.example"));
        assertTrue(LibCommon.isSupportCalDav(app, "bob@qq.com"));
    }

    @Test
    public void aNamedHostIsReadFromTheHostSettingAndTheSessionFromTheLoginValue() {
        Application app = RuntimeEnvironment.getApplication();
        // With no host setting, the drive host is the address's domain prefixed with "mail.".
        assertEquals("http://mail.vendor.example/drive", LibCommon.getThinkDriveBaseUrl("x@vendor.example"));
        // An entry in the server_hosts preferences, keyed by that host, replaces it with the given
        // host and port.
        app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                .putString("mail.vendor.example", "127.0.0.1:9090").commit();
        assertEquals("http://127.0.0.1:9090/drive", LibCommon.getThinkDriveBaseUrl("x@vendor.example"));

        assertTrue(LibCommon.isNevelLogin(app, "alice@corp.example"));
        // Saved under a capitalised address and read under a lowercase one, so the lookup ignores
        // case. From the comma-separated value, the session id is the first field, the RMKEY
        // cookie the second and corpId the fourth.
        LibCommon.saveLoginStringValue(app, "Alice@corp.example", "sid1,RMKEY=k1,13800000000,7");
        assertFalse(LibCommon.isNevelLogin(app, "alice@corp.example"));
        assertEquals("sid1", LibCommon.buildHttpSid(app, "alice@corp.example"));
        assertEquals("RMKEY=k1", LibCommon.buildHttpHeader(app, "alice@corp.example").get("Cookie"));
        assertEquals("k1", LibCommon.buildHttpCookieValue(app, "alice@corp.example"));
        assertEquals("7", LibCommon.getLoginStringValueMap(app, "alice@corp.example").get("corpId"));
        // Saving an empty value puts the address back in the never-logged-in state.
        LibCommon.saveLoginStringValue(app, "alice@corp.example", "");
        assertTrue(LibCommon.isNevelLogin(app, "alice@corp.example"));
    }

    @Test
    public void anHttpsAccountsSelfSignedServerIsTrustedOnlyOnceTheUserAcceptedItsCertificate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MailApiServer server = MailApiServer.start("127.0.0.1", 0);
        // The process-wide HTTPS defaults are saved so finally can restore them for later tests,
        // whatever addHttpsTrust installs.
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        try {
            int port = server.listenHttps("127.0.0.1", 0);
            Account account = account(Preferences.getPreferences(app), "alice@corp.example",
                    "https://127.0.0.1:" + port + "/RmWeb/mail::::alice@corp.example::::secret");
            URL login = new URL("https://127.0.0.1:" + port + "/RmWeb/mail?func=user:login");

            // Before any certificate is accepted, adding trust must still leave the self-signed
            // certificate rejected with an SSLException.
            LibCommon.addHttpsTrust(account, app);
            try {
                ((HttpsURLConnection) login.openConnection()).getResponseCode();
                fail("the certificate that nobody accepted was trusted");
            } catch (SSLException expected) {
            }

            // the user accepts the certificate the server showed, as the setup does
            final BlockingQueue<RESULTCODE_ENUM> accepted = new ArrayBlockingQueue<RESULTCODE_ENUM>(1);
            // The result arrives asynchronously; the one-slot queue hands the code to this thread,
            // and poll returns null if ten seconds pass.
            LoginManage.getInstance(app).getSslCertificate(app, account, new LoginListener() {
                @Override
                public void getSslCertificateResult(RESULTCODE_ENUM resultCode, Account account, Exception e) {
                    accepted.add(resultCode);
                }
            });
            assertEquals(RESULTCODE_ENUM.RESULTCODE_SUCCESS, accepted.poll(10, TimeUnit.SECONDS));
            // Trust is added again after acceptance, and the same login URL now answers 200.
            LibCommon.addHttpsTrust(account, app);
            assertEquals(200, ((HttpsURLConnection) login.openConnection()).getResponseCode());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
            HttpsURLConnection.setDefaultHostnameVerifier(verifier);
            server.stop();
        }
    }
}
