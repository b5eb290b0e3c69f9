/*
 * Receives the intent that addAccount returns when no account name is given. It only shows a
 * message that accounts cannot be added manually and then finishes at once, so no account is
 * added.
 */
package mail139.umcsdk.trustauthentication;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;
import android.widget.Toast;

import mail139.umcsdk.util.Logger;

public class VerifyActivity extends  AccountAuthenticatorActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Logger.d("VerifyActivity", "onCreate");
        Toast.makeText(this, "不支持手动添加账户信息", Toast.LENGTH_LONG).show();
        finish();
    }
}
