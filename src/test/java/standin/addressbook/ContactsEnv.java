/*
 * Sets up one current HTTP account whose store URI and contact server point at a freshly started
 * AddressBookServer, and maps a fixed list of host names to that server in the "server_hosts"
 * preferences. Tests build one env per test, call login when a job needs a signed-in session and
 * serveTls when a host must be reached over https, and call close at the end. close undoes
 * serveTls's process-wide change to the default SSL socket factory and stops the server. await is
 * static and works without an instance.
 */
package standin.addressbook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.httpmail.HttpMailController;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.RuntimeEnvironment;

/**
 * Test set-up for the contacts jobs: the address-book stand-in on loopback and a current HTTP account
 * whose server settings point at it (store URI and contact server), with the address-book hosts the
 * code names mapped to it through the app's "server_hosts" setting.
 */
public final class ContactsEnv {
    /**
     * The account's address; tests also pass it to queries that should match this account.
     */
    public static final String EMAIL = "zhang@corp.example";
    public final AddressBookServer server;
    public final Context app;
    public final Account account;
    /**
     * The HTTPS socket factory in use before serveTls, restored by close; null while serveTls has
     * not run.
     */
    private SSLSocketFactory defaultTls;

    public ContactsEnv() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the contact screens' app-wide flags start as at a fresh start (a test's screens leave them set)
        LibCommon.isContactsPersonal = LibCommon.isContactsPersonalOrganization = LibCommon.isContactsStop = false;
        // Port 0 gives the server a free port; getHost supplies the host and port used in the URIs
        // below.
        server = new AddressBookServer(0).start();
        Preferences prefs = Preferences.getPreferences(app);
        account = prefs.newAccount();
        account.setEmail(EMAIL);
        // The address and a password are packed into the store URI with "::::" separators.
        account.setStoreUri("http://" + server.getHost() + "/RmWeb/mail::::" + EMAIL + "::::secret");
        account.setContactServer(server.getHost(), prefs);
        // Saved before it becomes the current account.
        account.save(prefs);
        prefs.setCurrentAccount(account);
        // Each listed name is mapped to the server's host, so requests the code sends to any of
        // them reach this server.
        SharedPreferences.Editor hosts = app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit();
        for (String host : new String[] { "addrapi.mail.example", "addrapi.mail.10086.cn", "smsrebuild1.mail.example",
                "contacts.example", "mail-server.example", "mail.example", "images.139cm.com", "images.mail.example", "images.example" }) {
            hosts.putString(host, server.getHost());
        }
        // commit rather than apply, so the mappings are written before the constructor returns.
        hosts.commit();
    }

    /** Signs the account in as the app does (user:login on its server), which stores "sid,cookie,phone,corpId". */
    public void login() throws Exception {
        final Object[] done = new Object[1];
        HttpMailController.getInstance(app).requestLogin(app, account, new LoginRequestListener() {
            // Only the first response is kept; a later one does not replace it.
            public void onLoginResponse(HashMap<String, String> response) { if (done[0] == null) done[0] = response; }
            // An error or a verify-code request is stored as a non-map value, which the check
            // below reports as a failed login.
            public void onLoginErrorResponse(VolleyError error) { done[0] = error; }
            public void onLoginSpNeedVerifyCode() { done[0] = "verify"; }
        });
        // Waits up to about 15 s; if nothing arrives, done[0] stays null and the check below
        // fails.
        await(() -> done[0] != null);
        if (!(done[0] instanceof HashMap)) throw new AssertionError("login failed: " + done[0]);
    }

    /** Serves the host the code names over https from the stand-in, whose certificate the device then trusts. */
    public void serveTls(String host) throws Exception {
        // startTls returns the https host, which replaces the plain mapping for this one host
        // only.
        String tlsHost = server.startTls();
        app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit().putString(host, tlsHost).commit();
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty key store, so the server's certificate is the only
        // one trusted.
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", server.certificate());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        // This is process-wide: every HttpsURLConnection opened afterwards uses this factory until
        // close.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /** Runs the main looper until done says so (at most 15 s): HTTP answers are delivered there. */
    public static void await(Callable<Boolean> done) throws Exception {
        // 750 rounds of 20 ms, about 15 s, ending early once done returns true.
        for (int i = 0; i < 750 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs whatever is still queued. The method returns without failing when
        // done never became true, so callers check the outcome themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void close() {
        // Restored only if serveTls ran.
        if (defaultTls != null) HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
        server.stop();
    }
}
