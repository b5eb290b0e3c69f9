/*
 * Runs the phone-check, activation and bill screens under Robolectric against a SuningServer on a
 * free port, which the app finds through the server_hosts preferences. The activation test goes
 * from the check screen to the activation screen. A wrong service password keeps the user on the
 * check screen with a toast. The right one starts SuningActivationActivity for result; its form is
 * filled with the captcha the server issued, and its result handed back finishes the check screen.
 * The bill test sets up a current account and its saved login string, then reads the rows the bill
 * screen loads for the current month. Waits are bounded polls of 500 × 20 ms.
 */
package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.ui.setup.suning.SuningActivationActivity;
import com.evledex.thinkmail.ui.setup.suning.SuningBillActivity;
import com.evledex.thinkmail.ui.setup.suning.SuningBillEntity;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.suning.SuningServer;

/**
 * S9: a phone number checked with its service password activates a Suning mail account; the bill
 * screen shows this month's bill of the current account.
 */
@RunWith(RobolectricTestRunner.class)
public class SuningActivationTest {

    @Test
    public void aCheckedPhoneActivatesAMailAccount() throws Exception {
        // Each test owns its server and stops it in finally, so a failed assertion still frees the
        // port.
        SuningServer suning = new SuningServer();
        int port = suning.start(0);
        try {
            // Registers the phone with its service password; the "1111" typed below is
            // deliberately different from it.
            suning.addPhone("13900000000", "8888");
            Application app = RuntimeEnvironment.getApplication();
            // The mail host key is mapped to the local port before any screen is built, because
            // the screens look the host up when they make their requests.
            app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                    .putString("mail.10035.com.cn", "127.0.0.1:" + port).commit();

            SuningPhoneCheckActivity check = Robolectric.buildActivity(SuningPhoneCheckActivity.class).setup().get();
            ((EditText) check.findViewById(R.id.phone_number)).setText("13900000000");
            ((EditText) check.findViewById(R.id.service_number)).setText("1111");
            check.findViewById(R.id.next).performClick();
            // Polls for up to about 10 s until the expected toast text is the latest one; unlike
            // the later loops, this one does not idle the main looper.
            for (int i = 0; i < 500 && !"认证失败".equals(AccountSetupBasicsTest.lastToast()); i++) {
                Thread.sleep(20);
            }
            assertEquals("认证失败", AccountSetupBasicsTest.lastToast());

            ((EditText) check.findViewById(R.id.service_number)).setText("8888");
            check.findViewById(R.id.next).performClick();
            ShadowActivity shadow = Shadows.shadowOf(check);
            // The peek leaves the intent queued, so getNextStartedActivityForResult below can
            // still take it together with its request data.
            for (int i = 0; i < 500 && shadow.peekNextStartedActivityForResult() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            ShadowActivity.IntentForResult activation = shadow.getNextStartedActivityForResult();
            ActivityController<SuningActivationActivity> c =
                    Robolectric.buildActivity(SuningActivationActivity.class, activation.intent).setup();
            // By the time this loop ends, setting up the activation screen has made SuningServer
            // record a captcha. That value is typed into the form, so the loop waits for it to be
            // non-null.
            for (int i = 0; i < 500 && suning.lastCaptcha() == null; i++) {
                Thread.sleep(20);
            }
            SuningActivationActivity screen = c.get();
            ((EditText) screen.findViewById(R.id.account_email)).setText("zhangsan");
            ((EditText) screen.findViewById(R.id.account_password)).setText("mail2pass");
            ((EditText) screen.findViewById(R.id.confirm_password)).setText("mail2pass");
            ((EditText) screen.findViewById(R.id.verification_code)).setText(suning.lastCaptcha());
            ShadowLooper.idleMainLooper();
            // The form's account name, password, confirmation and captcha are all filled in before
            // next is tapped.
            screen.findViewById(R.id.next).performClick();
            AccountSetupBasicsTest.waitFor(c);

            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
            // The account name typed as a bare name is created on the server under the full
            // address, with the chosen password.
            assertEquals("mail2pass", suning.accountPassword("zhangsan@10035.com.cn"));
            // The activation's result code and data intent are passed back to the check screen by
            // hand; receiving them is what finishes the check screen.
            shadow.receiveResult(activation.intent, Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
            assertTrue(check.isFinishing());
        } finally {
            suning.stop();
        }
    }

    @Test
    public void theBillScreenShowsThisMonthsBill() throws Exception {
        SuningServer suning = new SuningServer();
        int port = suning.start(0);
        try {
            // The bill is keyed by the current month in yyyyMM form, the same value the first row
            // is expected to show.
            String month = new SimpleDateFormat("yyyyMM").format(new Date());
            // Links the phone, service password and mail address on the server; the bill item
            // added next belongs to that address.
            suning.addAccount("13900000000", "8888", "zhangsan@10035.com.cn", "mail2pass");
            suning.addBillItem("zhangsan@10035.com.cn", month, "套餐月费", "58.00");
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                    .putString("mail.10035.com.cn", "127.0.0.1:" + port).commit();
            Preferences prefs = Preferences.getPreferences(app);
            // The bill screen works from the current account, so one with the address is created,
            // saved and made current.
            Account account = prefs.newAccount();
            account.setEmail("zhangsan@10035.com.cn");
            account.save(prefs);
            prefs.setCurrentAccount(account);
            // Saves a login string for the address as comma-separated parts; the phone number
            // asserted below is its last part.
            LibCommon.saveLoginStringValue(app, "zhangsan@10035.com.cn", "sid1,RMKEY=k1,13900000000");

            SuningBillActivity screen = Robolectric.buildActivity(SuningBillActivity.class).setup().get();
            ListView rows = (ListView) screen.findViewById(R.id.content_list);
            // Polls until the adapter has rows, idling the main looper so the loaded rows can be
            // posted to the list.
            for (int i = 0; i < 500 && rows.getAdapter().getCount() == 0; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals("13900000000", ((TextView) screen.findViewById(R.id.phone_number)).getText().toString());
            SuningBillEntity first = (SuningBillEntity) rows.getAdapter().getItem(0);
            // The first row carries the month as its value; the seeded bill item is expected as
            // the last row.
            assertEquals("账单月份", first.getName());
            assertEquals(month, first.getValue());
            SuningBillEntity last = (SuningBillEntity) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
            assertEquals("套餐月费", last.getName());
            assertEquals("58.00", last.getValue());
        } finally {
            suning.stop();
        }
    }
}
