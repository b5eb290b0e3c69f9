/*
 * Replaces AccountManager.addAccount for UMCAuthenticator.ARG_ACCOUNT_TYPE only; other types go to
 * Robolectric's own shadow. The response stub stores whatever bundle the authenticator hands back.
 * The returned future always reports done and returns that bundle. The callback, if any, runs only
 * when the main looper is idled, so callers must idle it before they read the result.
 */
package mail139.umcsdk.trustauthentication;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Does what the system's account service does for AccountManager.addAccount with the UMC account
 * type: binds the authenticator service the manifest declares for it, calls addAccount on its
 * binder and hands the authenticator's bundle to the caller's callback on the main thread.
 */
@Implements(AccountManager.class)
public class ShadowAuthenticatorAccountManager extends ShadowAccountManager {

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options, Activity activity,
            final AccountManagerCallback<Bundle> callback, Handler handler) {
        if (!UMCAuthenticator.ARG_ACCOUNT_TYPE.equals(accountType)) {
            return super.addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
        }
        // The grant is made on each add of this type and is never revoked here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // One-element array written by the response stub and read by the future.
        final Bundle[] result = new Bundle[1];
        try {
            IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
                    .setupService(UMCAuthenticatorService.class).onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
            authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
                @Override public void onResult(Bundle b) { result[0] = b; }
                @Override public void onRequestContinued() { }
                // An error becomes an empty Bundle, so getBoolean on it yields false rather than
                // the result being left null.
                @Override public void onError(int code, String msg) { result[0] = new Bundle(); }
            }, accountType, authTokenType, requiredFeatures, options);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        // isDone is always true and cancel does nothing. getResult returns result[0] as it stands
        // when called, which is null if the authenticator has not answered, and it ignores the
        // timeout.
        final AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            @Override public boolean cancel(boolean b) { return false; }
            @Override public boolean isCancelled() { return false; }
            @Override public boolean isDone() { return true; }
            @Override public Bundle getResult() { return result[0]; }
            @Override public Bundle getResult(long timeout, TimeUnit unit) { return result[0]; }
        };
        // The handler argument is not used: the callback is always posted to the main looper.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() { callback.run(future); }
            });
        }
        return future;
    }
}
