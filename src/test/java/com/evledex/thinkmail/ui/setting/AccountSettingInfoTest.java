/*
 * Covers the account settings screen. The preview-lines dialog is tested, including a click in a
 * scrolled list where the clicked row is not the first child. The account's name and aliases must
 * be read from a local mail server. Each test saves an account and makes it current before
 * AccountSettingInfo is built. The dialog's ListView is measured and laid out by hand so it has
 * rows to click, and server results are awaited in bounded loops that sleep and idle the main
 * looper.
 */
package com.evledex.thinkmail.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.mail.MailApiServer;
import org.robolectric.shadows.ShadowLooper;

/** T1: the settings home changes the preview lines, and the choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingInfoTest {

    @Test
    public void previewLinesChoiceIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        // Port 1 is used with no server started on it; the preview dialog is exercised without any
        // server reply.
        account.setStoreUri("http://127.0.0.1:1/RmWeb/mail::::alice@corp.example::::pw");
        account.save(prefs);
        prefs.setCurrentAccount(account);

        Activity settings = Robolectric.buildActivity(AccountSettingInfo.class).setup().get();
        settings.findViewById(R.id.previewlayout).performClick();
        // Runs the click's posted work so the dialog exists before getLatestDialog is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        // A ListView creates child rows only during layout; an unspecified measure (0) and a
        // 400×800 layout give room for all four rows, so getChildAt(3) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        list.performItemClick(list.getChildAt(3), 3, 3);

        // Clicking position 3 must store 3 preview lines.
        assertEquals(3, ThinkMailSDKManager.messageListPreviewLines());
    }

    @Test
    public void previewLinesChosenFromAScrolledListAreKept() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        Account account = prefs.newAccount();
        account.setEmail("alice@corp.example");
        account.setStoreUri("http://127.0.0.1:1/RmWeb/mail::::alice@corp.example::::pw");
        account.save(prefs);
        prefs.setCurrentAccount(account);

        Activity settings = Robolectric.buildActivity(AccountSettingInfo.class).setup().get();
        settings.findViewById(R.id.previewlayout).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        // The second layout shrinks the list to twice the first row's height, so only two of the
        // four rows fit.
        list.layout(0, 0, 400, 2 * list.getChildAt(0).getHeight()); // room for two of the four rows
        list.setSelection(2); // scrolled down to the last two
        // Measuring and laying out again with exact specs at that height applies the selection and
        // rebuilds the children from position 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, list.getHeight());
        assertEquals(2, list.getFirstVisiblePosition());
        // With first visible position 2, child 0 is position 2 and child 1 is position 3, so child
        // 1 is passed with position 3.
        list.performItemClick(list.getChildAt(1), 3, 3);

        assertEquals(3, ThinkMailSDKManager.messageListPreviewLines());
        // The check mark follows the position, not the child index: child 1 (position 3) shows it
        // and child 0 (position 2) hides it.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checkimage).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.checkimage).getVisibility());
    }

    @Test
    public void defaultAccountChooserListsTheServersAliasesAsAddresses() throws Exception {
        MailApiServer server = MailApiServer.start("127.0.0.1", 0);
        try {
            server.addUser("carol@corp.example", "secret");
            Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
            Account account = prefs.newAccount();
            account.setEmail("carol@corp.example");
            account.setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::carol@corp.example::::secret");
            account.save(prefs);
            prefs.setCurrentAccount(account);

            Activity settings = Robolectric.buildActivity(AccountSettingInfo.class).setup().get();
            // Up to 400 rounds of 50 ms, about 20 seconds, until the account re-read by uuid holds
            // aliases from the server.
            for (int i = 0; i < 400 && prefs.getAccount(account.getUuid()).getAllAliasInfos().isEmpty(); i++) { // the aliases arrive
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            ShadowLooper.idleMainLooper();
            settings.findViewById(R.id.defaultaccountlayout).performClick();
            // While no dialog has appeared, the click is repeated after each idle, since the
            // screen refreshes after the aliases are saved and an earlier click may have come too
            // soon.
            for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) { // the screen's refresh follows the save
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                settings.findViewById(R.id.defaultaccountlayout).performClick();
            }
            ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
            List<Object> rows = new ArrayList<Object>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                rows.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("content"));
            }
            // Rows must be the login address first, then the server's alias address; each row's
            // text is under the "content" key of its map.
            assertEquals(Arrays.asList("carol@corp.example", "13800000001@corp.example"), rows);
        } finally {
            server.stop();
        }
    }

    @Test
    public void eachAccountGetsItsOwnNameAndAliasFromTheServer() throws Exception {
        MailApiServer server = MailApiServer.start("127.0.0.1", 0);
        try {
            Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
            // Two accounts on one server with only the first made current; the wait covers both,
            // so every account is expected to be filled from the server.
            Account[] accounts = new Account[2];
            String[] users = { "carol", "dave" };
            for (int i = 0; i < 2; i++) {
                server.addUser(users[i] + "@corp.example", "secret");
                accounts[i] = prefs.newAccount();
                accounts[i].setEmail(users[i] + "@corp.example");
                accounts[i].setStoreUri("http://127.0.0.1:" + server.getPort() + "/RmWeb/mail::::" + users[i] + "@corp.example::::secret");
                accounts[i].save(prefs);
            }
            prefs.setCurrentAccount(accounts[0]);

            Robolectric.buildActivity(AccountSettingInfo.class).setup();
            for (int i = 0; i < 400 && (prefs.getAccount(accounts[0].getUuid()).getAllAliasInfos().isEmpty()
                    || prefs.getAccount(accounts[1].getUuid()).getAllAliasInfos().isEmpty()); i++) { // the aliases arrive
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            for (int i = 0; i < 2; i++) {
                Account stored = prefs.getAccount(accounts[i].getUuid());
                // Each stored account must carry its own user's name and its own address as alias,
                // not the current account's values.
                assertEquals(users[i], stored.getName());
                assertEquals(users[i] + "@corp.example", stored.getAlias());
            }
        } finally {
            server.stop();
        }
    }
}
