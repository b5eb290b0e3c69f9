package standin.addressbook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Test set-up for the contacts jobs: the address-book stand-in on loopback and a current HTTP account
 * whose server settings point at it (store URI and contact server), with the address-book hosts the
 * code names mapped to it through the app's "server_hosts" setting.
 */
public final class ContactsEnv {
    public static final String EMAIL = "zhang@corp.example";
    public final AddressBookServer server;
    public final Context app;
    public final Account account;

    public ContactsEnv() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AddressBookServer(0).start();
        Preferences prefs = Preferences.getPreferences(app);
        account = prefs.newAccount();
        account.setEmail(EMAIL);
        account.setStoreUri("http://" + server.getHost() + "/RmWeb/mail::::" + EMAIL + "::::secret");
        account.setContactServer(server.getHost(), prefs);
        account.save(prefs);
        prefs.setCurrentAccount(account);
        SharedPreferences.Editor hosts = app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit();
        for (String host : new String[] { "addrapi.mail.example", "addrapi.mail.10086.cn", "smsrebuild1.mail.example",
                "contacts.example", "mail-server.example", "mail.example", "images.139cm.com", "images.mail.example", "images.example" }) {
            hosts.putString(host, server.getHost());
        }
        hosts.commit();
    }

    /** Runs the main looper until done says so (at most 15 s): HTTP answers are delivered there. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 750 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void close() {
        server.stop();
    }
}
