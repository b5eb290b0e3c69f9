/*
 * Runs UMCSDK against a local UmcServer. setUp writes the server's address into ConfigProvider's
 * preferences before init. Each test passes a Result as the callback and blocks in await, which
 * idles the main looper until the SDK calls back. The tests cover password login with a stored
 * account and automatic login until logout, the error for a wrong password, and registering and
 * changing a password with SMS codes read back from the server through smsCode. The shadowed
 * AccountManager lets the SDK's account storage run its own authenticator inside the test.
 */
package mail139.umcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackModifyPassword;
import mail139.umcsdk.interfaces.CallbackRegister;
import mail139.umcsdk.interfaces.CallbackSMSCode;
import mail139.umcsdk.trustauthentication.ShadowAuthenticatorAccountManager;
import mail139.umcsdk.util.ConfigProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.umc.UmcServer;

/**
 * The shadow replaces AccountManager.addAccount with one that calls the SDK's own authenticator.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAuthenticatorAccountManager.class, application = android.app.Application.class)
public class UMCSDKTest {
    /**
     * Registered with the server in setUp before it starts.
     */
    private static final String NUMBER = "13800138000";
    private final UmcServer server = new UmcServer();
    private Context context;

    /** What the SDK handed to the caller's callback. */
    static class Result implements CallbackGetAuthToken, CallbackSMSCode, CallbackRegister, CallbackModifyPassword {
        /**
         * done is what await polls; the other fields keep the values of the last callback.
         */
        boolean done, success;
        String errorCode, passId, authToken, mobileNumber;

        /**
         * All three callback shapes end here, so a Result holds only the latest answer; these
         * tests use a new Result for each call.
         */
        @Override
        public void onCallback(boolean success, String errorCode, String desc, String passId, String authToken,
                String tokenNonce, String tokenTimeStamp, String machineCode, String mobileNumber, String uId) {
            this.done = true;
            this.success = success;
            this.errorCode = errorCode;
            this.passId = passId;
            this.authToken = authToken;
            this.mobileNumber = mobileNumber;
        }

        @Override
        public void onCallback(boolean success, String errorCode, String desc) {
            // The short form leaves passId, authToken and mobileNumber null.
            onCallback(success, errorCode, desc, null, null, null, null, null, null, null);
        }

        @Override
        public void onCallback(boolean success, String errorCode, String desc, String passid, String exParam) {
            // passid is kept; exParam is dropped.
            onCallback(success, errorCode, desc, passid, null, null, null, null, null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server.addUser(NUMBER, "secret1");
        // Port 0 picks a free port, and the returned value is the one written into the server URL.
        int port = server.start(0);
        // commit, unlike apply, finishes the write before init is called on the next line.
        context.getSharedPreferences(ConfigProvider.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(ConfigProvider.KEY_SERVER, "http://127.0.0.1:" + port).commit();
        UMCSDK.getInstance().init(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in all, stopping as
     * soon as done is set.
     */
    private Result await(Result r) throws InterruptedException {
        for (int i = 0; i < 500 && !r.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A callback that never arrives fails here, so later assertions never read unset fields.
        assertTrue("no answer from the SDK", r.done);
        return r;
    }

    @Test
    public void loginWithThePasswordGetsAVerifiedTokenAndKeepsTheAccount() throws Exception {
        Result r = new Result();
        UMCSDK.getInstance().login(context, NUMBER, "secret1", "1", r);
        await(r);
        assertTrue(r.errorCode, r.success);
        assertEquals(NUMBER, r.mobileNumber);
        assertNotNull(r.authToken);
        // The login also left an account for the number in the SDK's store.
        assertNotNull(UMCSDK.getInstance().getAccount(context, NUMBER));

        // the stored ks signs a new token that the server accepts, until the user logs out
        Result again = await(autoLogin());
        // errorCode is the failure message, so a refused automatic login shows the server's code.
        assertTrue(again.errorCode, again.success);
        // The automatic login resolves to the same passId as the password login.
        assertEquals(r.passId, again.passId);
        UMCSDK.getInstance().logOut(context, NUMBER);
        // The main looper is idled before the lookup, so anything logOut left queued there has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UMCSDK.getInstance().getAccount(context, NUMBER));
        // With no stored account, the automatic login fails.
        assertFalse(await(autoLogin()).success);
    }

    private Result autoLogin() {
        Result r = new Result();
        UMCSDK.getInstance().autoLogin(context, r);
        return r;
    }

    @Test
    public void wrongPasswordGivesThePasswordErrorAndNoAccount() throws Exception {
        Result r = new Result();
        UMCSDK.getInstance().login(context, NUMBER, "wrong-one", "1", r);
        await(r);
        assertFalse(r.success);
        // The login with the old password later in these tests expects this same code.
        assertEquals("210", r.errorCode);
        assertNull(UMCSDK.getInstance().getAccount(context, NUMBER));
    }

    @Test
    public void registerAndResetThePasswordWithSmsCodes() throws Exception {
        String number = "13900139000";
        UMCSDK sdk = UMCSDK.getInstance();
        Result r = new Result();
        // No SMS code has been requested for this number yet, so this register fails with "104".
        sdk.register(context, number, "first11", "000000", r);
        assertEquals("104", await(r).errorCode);

        // A fresh Result per call, since a used one already has done set and await would return at
        // once.
        sdk.getSmsCode(context, number, 2, r = new Result());
        assertTrue(await(r).success);
        // smsCode reads the code the server issued for the number.
        sdk.register(context, number, "first11", server.smsCode(number), r = new Result());
        assertTrue(await(r).success);
        assertNotNull(r.passId);

        sdk.getSmsCode(context, number, 2, r = new Result());
        await(r);
        sdk.modifyPassword(context, server.smsCode(number), number, "second22", r = new Result());
        assertTrue(await(r).success);
        // After the change, the old password is refused with the same code as a wrong one.
        sdk.login(context, number, "first11", "1", r = new Result());
        assertEquals("210", await(r).errorCode);
        sdk.login(context, number, "second22", "1", r = new Result());
        assertTrue(await(r).success);
    }
}
