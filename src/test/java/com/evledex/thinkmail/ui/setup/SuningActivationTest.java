package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.setup.suning.SuningActivationActivity;
import com.evledex.thinkmail.ui.setup.suning.SuningPhoneCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.suning.SuningServer;

/** S9: a phone number checked with its service password activates a Suning mail account. */
@RunWith(RobolectricTestRunner.class)
public class SuningActivationTest {

    @Test
    public void aCheckedPhoneActivatesAMailAccount() throws Exception {
        SuningServer suning = new SuningServer();
        int port = suning.start(0);
        try {
            suning.addPhone("13900000000", "8888");
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                    .putString("mail.10035.com.cn", "127.0.0.1:" + port).commit();

            SuningPhoneCheckActivity check = Robolectric.buildActivity(SuningPhoneCheckActivity.class).setup().get();
            ((EditText) check.findViewById(R.id.phone_number)).setText("13900000000");
            ((EditText) check.findViewById(R.id.service_number)).setText("1111");
            check.findViewById(R.id.next).performClick();
            for (int i = 0; i < 500 && !"认证失败".equals(AccountSetupBasicsTest.lastToast()); i++) {
                Thread.sleep(20);
            }
            assertEquals("认证失败", AccountSetupBasicsTest.lastToast());

            ((EditText) check.findViewById(R.id.service_number)).setText("8888");
            check.findViewById(R.id.next).performClick();
            ShadowActivity shadow = Shadows.shadowOf(check);
            for (int i = 0; i < 500 && shadow.peekNextStartedActivityForResult() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            ShadowActivity.IntentForResult activation = shadow.getNextStartedActivityForResult();
            ActivityController<SuningActivationActivity> c =
                    Robolectric.buildActivity(SuningActivationActivity.class, activation.intent).setup();
            for (int i = 0; i < 500 && suning.lastCaptcha() == null; i++) {
                Thread.sleep(20);
            }
            SuningActivationActivity screen = c.get();
            ((EditText) screen.findViewById(R.id.account_email)).setText("zhangsan");
            ((EditText) screen.findViewById(R.id.account_password)).setText("mail2pass");
            ((EditText) screen.findViewById(R.id.confirm_password)).setText("mail2pass");
            ((EditText) screen.findViewById(R.id.verification_code)).setText(suning.lastCaptcha());
            ShadowLooper.idleMainLooper();
            screen.findViewById(R.id.next).performClick();
            AccountSetupBasicsTest.waitFor(c);

            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
            assertEquals("mail2pass", suning.accountPassword("zhangsan@10035.com.cn"));
            shadow.receiveResult(activation.intent, Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
            assertTrue(check.isFinishing());
        } finally {
            suning.stop();
        }
    }
}
