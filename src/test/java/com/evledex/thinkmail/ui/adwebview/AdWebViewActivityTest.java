package com.evledex.thinkmail.ui.adwebview;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.mail.store.TrustManagerFactory;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.OpenScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.security.cert.X509Certificate;
import java.time.Duration;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standin.mail.MailApiServer;

/** X3: the ad the server announces shows above the inbox, and a tap opens its page inside the app. */
@RunWith(RobolectricTestRunner.class)
public class AdWebViewActivityTest {

    /** The mail home the test starts: closed afterwards, so that its listeners leave the app-wide controllers. */
    private final OpenScreens screens = new OpenScreens();

    // a 1x1 PNG
    private static final String PIC = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    private MailApiServer server;

    @Before
    public void setUp() throws Exception {
        server = MailApiServer.start("127.0.0.1", 0);
        server.addUser("alice@corp.example", "secret");
        server.startActivity("Spring campaign", PIC, "/activity/spring.html");
        Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret");
        account.save(prefs);
        prefs.setCurrentAccount(account);
    }

    @After
    public void tearDown() {
        screens.closeAll();
        server.stop();
    }

    @Test
    public void inboxAdOpensItsPageInTheApp() throws Exception {
        // the page carries the account's session (the home may have logged in again meanwhile, so any of its sids)
        String url = openAd();
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:" + server.getPort() + "/activity/spring\\.html\\?sid=\\w+&rmkey=\\w+"));
    }

    @Test
    public void anHttpsAccountsAdPageIsOpenedOverHttps() throws Exception {
        int port = server.listenHttps("127.0.0.1", 0);
        Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = prefs.getAccountByEmail("alice@corp.example");
        account.setStoreUri("https://127.0.0.1:" + port + "/RmWeb/mail::::alice@corp.example::::secret");
        account.save(prefs);
        // the server's certificate is self-signed: the user accepted it for the account
        TrustManagerFactory.addCertificateChain(account.getUuid() + ".incoming", new X509Certificate[]{server.certificate()});
        SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
        try {
            String url = openAd();
            assertTrue(url, url.matches("https://127\\.0\\.0\\.1:" + port + "/activity/spring\\.html\\?sid=\\w+&rmkey=\\w+"));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(platform);
            HttpsURLConnection.setDefaultHostnameVerifier(verifier);
        }
    }

    /** Opens the mail home, waits for the ad above the inbox, taps it and gives the url its page loads. */
    private String openAd() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Accounts.listAccounts(caller, true);
        Accounts home = screens.start(Accounts.class, Shadows.shadowOf(caller).getNextStartedActivity());
        // the list asks for the ad 2 s after it opens
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ListView list = (ListView) home.findViewById(R.id.message_list);
        long end = System.currentTimeMillis() + 20000;
        while (list.getHeaderViewsCount() == 0) {
            assertTrue("no ad above the inbox", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View ad = list.getAdapter().getView(0, null, list);
        list.performItemClick(ad, 0, 0);
        Intent page = Shadows.shadowOf(home).getNextStartedActivity();
        AdWebViewActivity web = Robolectric.buildActivity(AdWebViewActivity.class, page).setup().get();
        return Shadows.shadowOf((WebView) web.findViewById(R.id.mainWebView)).getLastLoadedUrl();
    }
}
