package com.evledex.thinkmail.lib.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.httpmail.control.BaseRequestControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

import standin.mail.MailApiServer;

/**
 * QR-code web login as the scan screens drive it, against the mail stand-in: the scan is
 * announced with "&func=scan", then the confirmation signs the scanned uuid (skey) for the account.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeControlTest {

    private MailApiServer server;
    private Account account;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and getPort reports it for the URLs below.
        server = MailApiServer.start("127.0.0.1", 0);
        server.addUser("alice@corp.example", "secret");
        Application app = RuntimeEnvironment.getApplication();
        account = new Account(app);
        account.setEmail("alice@corp.example");
        account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::alice@corp.example::::secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts one request and waits for its Result. The Observer stores the Result in an
     * AtomicReference, because it is set from a callback and read by the polling loop. The loop
     * idles the main looper every 20 ms and fails after 20 s.
     */
    private BaseRequestControl.Result run(boolean makeSure, String url) throws Exception {
        final AtomicReference<BaseRequestControl.Result> result = new AtomicReference<>();
        Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object data) {
                result.set((BaseRequestControl.Result) data);
            }
        };
        QrCodeControl control = QrCodeControl.getInstance(RuntimeEnvironment.getApplication());
        if (makeSure) {
            control.requestScanSuccessMakeSure(RuntimeEnvironment.getApplication(), account, observer, url);
        } else {
            control.requestScanSuccess(RuntimeEnvironment.getApplication(), account, observer, url);
        }
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void scanThenConfirmLogsTheWebPageIn() throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/RmWeb/qrcode?uuid=pc42";
        assertTrue(run(false, url + "&func=scan").isSuc());
        // After the scan alone, the server holds an empty login for the uuid: the code is known
        // but not yet bound.
        assertEquals("", server.qrLoginOf("pc42"));
        assertTrue(run(true, url).isSuc());
        // The confirm binds the uuid to the account's address.
        assertEquals("alice@corp.example", server.qrLoginOf("pc42"));
    }

    @Test
    public void confirmingAnUnscannedCodeFails() throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/RmWeb/qrcode?uuid=never";
        // A uuid that was never scanned is refused, and the server keeps no record of it at all
        // (null rather than empty).
        assertFalse(run(true, url).isSuc());
        assertNull(server.qrLoginOf("never"));
    }
}
