/*
 * Drives the mail home's settings jobs end to end under Robolectric. Each test starts Accounts on
 * a tab through listAccounts, then opens a sub-screen by clicking a row. It builds that activity
 * from the intent the click recorded, and checks the effect in the stored Account, in
 * SharedPreferences, in a started intent or in a shown view. setUp saves one account and makes it
 * current, so row 0 of the settings tab's account list is that account. Work that ends on other
 * threads is waited for by polling the main looper in await.
 */
package com.evledex.thinkmail.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FileManage;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.OpenScreens;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** T2, T3, T8, T9, T10: the settings jobs reached from the mail home's settings and More tabs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** The mail home the test starts: closed afterwards, so that its listeners leave the app-wide controllers. */
    private final OpenScreens screens = new OpenScreens();

    private Application app;
    private Account account;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        account = addAccount("alice@corp.example");
        Preferences.getPreferences(app).setCurrentAccount(account);
    }

    /**
     * Each call adds one more saved account to the shared Preferences. Its HTTP store URI has the
     * same "::::"-separated address and password shape that account setup saves.
     */
    private Account addAccount(String email) {
        Preferences prefs = Preferences.getPreferences(app);
        Account a = prefs.newAccount();
        a.setEmail(email);
        a.setStoreUri("http://127.0.0.1:1/RmWeb/mail::::" + email + "::::pw");
        a.save(prefs);
        return a;
    }

    /**
     * Goes through the real entry point: listAccounts starts the home from a throwaway activity,
     * and the recorded intent is passed to screens so that tearDown can close the home later.
     */
    private Accounts home(int tab) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Accounts.listAccounts(caller);
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        Accounts home = screens.start(Accounts.class, started);
        home.selectTab(tab);
        return home;
    }

    private static void choose(Dialog dialog, int position) {
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        // A ListView creates its row views only during layout, so it is measured and laid out at
        // 400 by 800 first; without that, getChildAt returns null and the click reaches no row.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Opens the account's own settings from the settings tab's account list. */
    private Activity accountDetails(Accounts home, int row) {
        ListView list = (ListView) home.findViewById(R.id.accountlistview);
        // The same layout step as in choose, needed before the account rows exist as child views.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        list.performItemClick(list.getChildAt(row), row, row);
        Intent detail = Shadows.shadowOf(home).getNextStartedActivity();
        // The click only records the start, so the detail screen is built from that intent and
        // gets the extras a real start would give it.
        return Robolectric.buildActivity(AccountDetailInfo.class, detail).setup().get();
    }

    /** Runs the main looper until done (at most 10 s): answers from other threads are posted there. */
    private static void await(Callable<Boolean> done) throws Exception {
        // 500 rounds of a 20 ms sleep plus an idle give the 10 s limit. On timeout the loop just
        // ends, and the caller's assertions report the failure.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Fetches the account again by UUID from Preferences, which is where the screens' saves are
     * checked.
     */
    private Account stored(Account a) {
        return Preferences.getPreferences(app).getAccount(a.getUuid());
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    @Test
    public void t2CheckIntervalChosenInAccountSettingsIsKept() {
        Activity details = accountDetails(home(Accounts.TAB_SETTING), 0);
        details.findViewById(R.id.frequencylayout).performClick();
        // Row 2 is the dialog's third choice, and the test expects it to mean 30 minutes, both in
        // the stored interval and in the label text.
        choose(ShadowDialog.getLatestDialog(), 2);
        assertEquals(30, stored(account).getAutomaticCheckIntervalMinutes());
        assertEquals(details.getString(R.string.account_setup_options_mail_check_frequency_30min),
                ((TextView) details.findViewById(R.id.frequencytxt)).getText().toString());
    }

    @Test
    public void t2DeletingTheCurrentAccountMakesTheOtherOneCurrent() {
        // Bob is added and made the default, while the account under test stays row 0 and current;
        // after its deletion, Bob must be current.
        Account bob = addAccount("bob@corp.example");
        Preferences.getPreferences(app).setDefaultAccount(bob);
        Activity details = accountDetails(home(Accounts.TAB_SETTING), 0);
        details.findViewById(R.id.deleteaccounttxt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick(); // its right button, "确定"

        Preferences prefs = Preferences.getPreferences(app);
        assertEquals(null, prefs.getAccount(account.getUuid()));
        assertEquals(bob.getUuid(), prefs.getCurrentAccount().getUuid());
        // 100 is the result code the details screen is expected to set after deleting the account.
        assertEquals(100, Shadows.shadowOf(details).getResultCode());
    }

    @Test
    public void t2AvatarPickedFromTheAlbumIsStoredForTheAccount() {
        // External storage is reported as mounted for the avatar flow. The picked photo ends up in
        // a file whose path is kept in the "data" SharedPreferences under the account's address.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity details = accountDetails(home(Accounts.TAB_SETTING), 0);
        details.findViewById(R.id.img_head).performClick();
        // Row 1 of the avatar dialog is the album choice, which starts a GET_CONTENT pick for a
        // result.
        choose(ShadowDialog.getLatestDialog(), 1);
        Intent pick = Shadows.shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
        // The result carries a 200 by 200 bitmap under "data". The saved file must be non-empty,
        // and the failure message shows the path, or null when none was stored.
        Shadows.shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        String path = app.getSharedPreferences("data", 0).getString(account.getEmail(), null);
        assertTrue(String.valueOf(path), path != null && new File(path).length() > 0);
    }

    @Test
    public void t3SignatureSavedFromAccountSettingsIsKeptAndShown() {
        Activity details = accountDetails(home(Accounts.TAB_SETTING), 0);
        details.findViewById(R.id.sign_layout).performClick();
        // The signature editor is started for a result. The test builds it and saves, checks the
        // stored account first, then passes the editor's result code and intent back so that
        // details refreshes the shown text.
        Intent edit = Shadows.shadowOf(details).getNextStartedActivityForResult().intent;
        Activity sign = Robolectric.buildActivity(AccountSignInfo.class, edit).setup().get();
        ((EditText) sign.findViewById(R.id.signedit)).setText("Alice, Sales");
        sign.findViewById(R.id.save).performClick();

        assertEquals("Alice, Sales", stored(account).getSignInfo());
        Shadows.shadowOf(details).receiveResult(edit, Shadows.shadowOf(sign).getResultCode(),
                Shadows.shadowOf(sign).getResultIntent());
        assertEquals("Alice, Sales", ((TextView) details.findViewById(R.id.sign_text)).getText().toString());
    }

    @Test
    public void t8HotlineDialsAndFeedbackMailCarriesTheDeviceReportAndLogs() throws Exception {
        Accounts home = home(Accounts.TAB_SETTING);
        home.findViewById(R.id.phonelayout).performClick();
        // The hotline row only starts a dial intent with a tel: URI; no call is placed.
        Intent dial = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());

        // the feedback mail row (other brands than the OA one): a debug log on the SD card goes along
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An empty debuglog.txt in the app's SD folder gets attached; the file only has to exist.
        File log = new File(FileManage.getAppSDPath() + "debuglog.txt");
        log.getParentFile().mkdirs();
        new FileOutputStream(log).close();
        // A connected Wi-Fi NetworkInfo becomes the active network. Its type name is set by
        // reflection because the device report in the mail text is expected to include WIFI.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as a device names it
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ((AccountSettingInfoFragment) home.getSupportFragmentManager().findFragmentByTag("tab" + Accounts.TAB_SETTING))
                .prepareFeedbackToSend(home);
        // The composer is not started during prepareFeedbackToSend itself, so the test polls for
        // the start. The intent is kept in an AtomicReference because the lambda cannot assign a
        // local variable.
        final AtomicReference<Intent> started = new AtomicReference<Intent>();
        await(() -> {
            started.set(Shadows.shadowOf(home).getNextStartedActivity());
            return started.get() != null;
        });
        Intent mail = started.get();
        assertEquals(MessageCompose.class.getName(), mail.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The composer gets the current account's UUID, the device report as text, and the log
        // file's URI in the stream list.
        assertEquals(account.getUuid(), mail.getStringExtra("account"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("WIFI"));
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(files.toString(), files.contains(Uri.fromFile(log)));
    }

    @Test
    public void t9SharingTheDownloadPageToQqWithoutQqAsksToInstallIt() {
        Accounts home = home(Accounts.TAB_SETTING);
        home.findViewById(R.id.checkqrcodelayout).performClick();
        Intent qr = Shadows.shadowOf(home).getNextStartedActivity();
        // The QR row opens the download page, which is built from the recorded intent.
        Activity page = Robolectric.buildActivity(QrcodeDownloadActivity.class, qr).setup().get();
        page.findViewById(R.id.ivQqShare).performClick();
        // With no QQ client installed in Robolectric's package manager, the share button shows a
        // toast. The main looper is idled before the toast text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请先安装QQ客户端",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void t10AboutShowsTheVersionAndTheTermsPageShowsTheTerms() {
        Activity about = Robolectric.buildActivity(AboutInfo.class).setup().get();
        // The about screen is built directly, and its version line is the versionno string
        // followed by 1.0.
        assertEquals(about.getString(R.string.versionno) + "1.0",
                ((TextView) about.findViewById(R.id.versiontxt)).getText().toString());

        // actionServiceDesc only records a start from the about screen. The terms page built from
        // it must show the serviceterm title, and the HTML it loads through loadDataWithBaseURL
        // must contain the expected terms heading.
        ServiceDesc.actionServiceDesc(about, true);
        Intent terms = Shadows.shadowOf(about).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ServiceDesc.class, terms).setup().get();
        assertEquals(page.getString(R.string.serviceterm), ((TextView) page.findViewById(R.id.title)).getText().toString());
        String html = Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.webview))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("服务条款"));
    }
}
