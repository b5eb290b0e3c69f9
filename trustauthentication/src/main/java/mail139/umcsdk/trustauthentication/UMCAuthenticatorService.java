/*
 * Exposes UMCAuthenticator to the account framework: each bind builds a new authenticator on this
 * service's context and returns its binder, which carries AccountManager's calls to it.
 */
package mail139.umcsdk.trustauthentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 此服务用于连接UMCAuthenticator到AccountManagerService
 * 当请求Account权限时
 * AccountManagerService查找此服务，如果没有此服务，将不会查找到UMCAuthenticator
 */
public class UMCAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        final UMCAuthenticator authenticator = new UMCAuthenticator(this);
        return authenticator.getIBinder();
    }
}
