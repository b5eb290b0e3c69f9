/*
 * Drives AccountStore.addAccountAsync through the shadowed AccountManager, so the real
 * authenticator stores the account. It checks three things. The first add succeeds, with the
 * number as the account name and the given ks and passid as user data. A second add for the same
 * number is refused without touching the stored data. UMCSyncAdapter, run directly on the account,
 * leaves a marker value in its user data.
 */
package mail139.umcsdk.trustauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import mail139.umcsdk.account.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAuthenticatorAccountManager.class, application = android.app.Application.class)
public class UMCAuthenticatorTest {

    @Test
    public void authenticatorAddsTheAccountWithItsDataAndTheSyncAdapterRunsForIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One-element array so the anonymous callbacks can hand their bundle back; both adds reuse
        // it.
        final Bundle[] added = new Bundle[1];
        AccountStore.getInstance(context).addAccountAsync("13800138000", "13800138000@@13800138000@139.com@@1001",
                "ks-1", "4102444800000", "1001", "u1001", new AccountManagerCallback<Bundle>() {
                    @Override public void run(AccountManagerFuture<Bundle> future) {
                        // A failing getResult becomes an AssertionError raised inside the
                        // callback.
                        try { added[0] = future.getResult(); } catch (Exception e) { throw new AssertionError(e); }
                    }
                });
        // The shadow posts the callback to the main looper; idling runs it, so added[0] is set
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(added[0].getBoolean("account_add_result"));

        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(UMCAuthenticator.ARG_ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("13800138000", accounts[0].name);
        // The user data read here is what the authenticator wrote from the ks and passid passed in
        // above.
        assertEquals("ks-1", am.getUserData(accounts[0], "mail139.umcsdk.account.ks"));
        assertEquals("1001", am.getUserData(accounts[0], "mail139.umcsdk.account.passid"));

        // a second add for the same number is refused and keeps the first data
        AccountStore.getInstance(context).addAccountAsync("13800138000", "x", "ks-2", "0", "1001", "u1001",
                new AccountManagerCallback<Bundle>() {
                    @Override public void run(AccountManagerFuture<Bundle> future) {
                        try { added[0] = future.getResult(); } catch (Exception e) { throw new AssertionError(e); }
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        // The refused add reports false, and the stored ks stays "ks-1", not "ks-2".
        assertEquals(false, added[0].getBoolean("account_add_result"));
        assertEquals("ks-1", am.getUserData(accounts[0], "mail139.umcsdk.account.ks"));

        // onPerformSync is called directly with empty extras and a null provider client, so no
        // sync framework is involved.
        new UMCSyncAdapter(context, true).onPerformSync(accounts[0], new Bundle(), "com.evledex.thinkmail", null,
                new SyncResult());
        assertNotNull(am.getUserData(accounts[0], "cn.evledex.umcsdk.marker"));
    }
}
