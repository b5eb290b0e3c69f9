/*
 * Drives the contact screens under Robolectric against a ContactsEnv created for each test, whose
 * server records groups, linkmen and VIPs. Each test builds an activity from the intent a caller
 * or another screen fired, clicks views by id, and waits with ContactsEnv.await for asynchronous
 * loads. The detail tests open ContactDetailActivity either from a ContactClickInfoBean or from a
 * contact id. The helper detail also presses the save-to-phone bar. person and row find,
 * respectively, the personal-contacts fragment view and a list row by its org_name text, so the
 * tests can poll lists that fill later.
 */
package com.evledex.thinkmail.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.data.contact.ContactClickInfoBean;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.manager.QueryVipManager;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.provider.AddressManager;
import com.evledex.thinkmail.ui.Halls;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.view.input.MailAddressInputView;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.addressbook.AddressBookServer;
import standin.addressbook.ContactsEnv;

/** C1 the contacts home in picker mode, C3 its personal contacts (a group and a contact added), C4 the contact detail (save to phone, VIP) and C5 the local contact search, as the screens run. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
    private ContactsEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ContactsEnv();
    }

    @After
    public void tearDown() {
        env.close();
    }

    @Test
    public void pickerHomeListsWhomTheAccountMailedAndOpensPhoneContactsForPicking() throws Exception {
        // A plain activity acts as the caller, so the compose intent can be read back from its
        // shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MessageCompose.actionCompose(caller, env.account, false);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ((MailAddressInputView) compose.findViewById(R.id.compose_to)).addMailContact(new MailContact("Bob", "bob@example.com"));
        // Sending records Bob in AddressManager under the sending account. The picker's common
        // list below then shows him.
        compose.findViewById(R.id.compose_send).performClick();
        // Waits until the send has stored the recipient. Its host mail ties the entry to the
        // account that sent it.
        ContactsEnv.await(() -> AddressManager.getInstance(env.app).queryAddressByEmail("bob@example.com") != null);
        assertEquals(env.account.getEmail(), AddressManager.getInstance(env.app).queryAddressByEmail("bob@example.com").getHostMail());

        Intent intent = new Intent(env.app, ContactUserActivity.class);
        // In picker mode the bottom bar shows, and the common-contacts fragment is the one
        // displayed.
        intent.putExtra(ContactUserActivity.EXTRA_IS_FOR_SELECT_USER, true);
        ContactUserActivity home = Robolectric.buildActivity(ContactUserActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_bar).getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.user_fragment) instanceof ContactCommonFragment);
        final ListView common = (ListView) home.findViewById(R.id.listView);
        ContactsEnv.await(() -> common.getAdapter().getCount() == 2); // the header and Bob
        ContactUserInfo bob = (ContactUserInfo) common.getAdapter().getItem(1);
        assertEquals("bob@example.com", bob.getEmail());
        // Clicking position 1 (position 0 is the header) selects Bob. The selection lands in the
        // MailContactCache singleton, which the assertion reads.
        common.performItemClick(null, 1, 0);
        assertTrue(MailContactCache.getInstance().contains(bob));
        // The phone header passes picker mode on to LocalContactActivity through the
        // mIsForSelectUser extra.
        home.findViewById(R.id.phone_header).performClick();
        Intent phone = shadowOf(home).getNextStartedActivity();
        assertEquals(LocalContactActivity.class.getName(), phone.getComponent().getClassName());
        assertTrue(phone.getBooleanExtra("mIsForSelectUser", false));
    }

    /**
     * Opens the detail screen for a contact with a fixed phone number and user id, then presses
     * the save-to-phone bar. The caller inspects the next started activity, or its absence.
     */
    private ContactDetailActivity detail(String name, String email) {
        ContactClickInfoBean bean = new ContactClickInfoBean();
        bean.setName(name);
        bean.setAddress(email);
        bean.setPhone("13900000003");
        bean.setUserId("7");
        Intent intent = new Intent(env.app, ContactDetailActivity.class);
        intent.putExtra(ContactDetailActivity.EXTRA_CONTACTCLICKINFOBEAN, bean);
        ContactDetailActivity activity = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        activity.findViewById(R.id.saveContactBar).performClick();
        return activity;
    }

    @Test
    public void saveToPhoneOpensTheNewContactFormFilledIn() {
        // The insert intent carries the name, email and phone in the platform's ContactsContract
        // insert extras.
        Intent insert = shadowOf(detail("Carol", "carol@example.com")).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Carol", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("carol@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("13900000003", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void contactWithoutNameIsNotSaved() {
        // With an empty name, the save bar starts no activity at all.
        assertNull(shadowOf(detail("", "carol@example.com")).getNextStartedActivity());
    }

    @Test
    public void callButtonOfAPersonalContactDialsItsMobile() {
        ContactClickInfoBean bean = new ContactClickInfoBean(); // as the personal contacts list opens a contact
        bean.setName("Carol");
        bean.setAddress("carol@example.com");
        bean.setPhone("13900000003");
        // No user id is set here, unlike in the detail helper.
        Intent intent = new Intent(env.app, ContactDetailActivity.class);
        intent.putExtra(ContactDetailActivity.EXTRA_CONTACTCLICKINFOBEAN, bean);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        // The call button dials the bean's phone as a tel: URI with ACTION_CALL.
        detail.findViewById(R.id.mobilephoneLayout_call_up).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000003", call.getDataString());
    }

    @Test
    public void detailOpenedByIdShowsTheServersContactAndCancelsItsVip() throws Exception {
        String email = "13900000001@139.com"; // VIPs are offered on 139 mailboxes
        // The account is switched to this address and saved before login, so the session belongs
        // to it.
        env.account.setEmail(email);
        env.account.setStoreUri("http://" + env.server.getHost() + "/RmWeb/mail::::" + email + "::::secret");
        env.account.save(Preferences.getPreferences(env.app));
        env.serveTls("contacts.mail.example"); // remove-VIP goes there over https
        env.login();
        AddressBookServer.Linkman carol = env.server.addLinkman("Carol", "carol@example.com", "", null);
        // Marks Carol as a VIP on the server, by her serialId.
        env.server.vips.add(carol.serialId);
        final boolean[] synced = new boolean[1];
        // QueryVipManager pulls the VIP list into the app. The wait on synced has to finish before
        // the screen opens, so the screen can show Carol as a VIP.
        new QueryVipManager(env.account, new QueryVipManager.QueryVipManagerListener() {
            public void onUpdateVipSucceed() { synced[0] = true; }
            public void onUpdateVipFailed() { }
        }, env.app).updateContactInfo();
        ContactsEnv.await(() -> synced[0]);

        Intent intent = new Intent(env.app, ContactDetailActivity.class); // as a mail header opens a sender
        intent.putExtra(ContactDetailActivity.EXTRA_CONTACT_ID, carol.serialId);
        // HAS_VIP makes the screen offer the VIP bar. The contact is fetched by id, hence the wait
        // for her name.
        intent.putExtra(ContactDetailActivity.HAS_VIP, true);
        final ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        final TextView name = (TextView) detail.findViewById(R.id.nameTextView);
        ContactsEnv.await(() -> name.getText().toString().equals("Carol"));
        final TextView vip = (TextView) detail.findViewById(R.id.setVipBar);
        // A VIP's bar reads cancel_vip. Clicking it removes the VIP on the server, and the label
        // then turns to set_vip.
        assertEquals(detail.getString(R.string.cancel_vip), vip.getText().toString());
        vip.performClick();
        ContactsEnv.await(() -> vip.getText().toString().equals(detail.getString(R.string.set_vip)));
        assertTrue(env.server.vips.isEmpty());
    }

    @Test
    public void personalContactsFromTheHomeAddAGroupAndAContactInIt() throws Exception {
        env.login();
        // Halls is the app's home. Its contact entry fires the intent that opens
        // ContactUserActivity.
        Halls halls = Robolectric.buildActivity(Halls.class).setup().get();
        halls.findViewById(R.id.hall_contact).performClick();
        final ContactUserActivity home = Robolectric.buildActivity(ContactUserActivity.class, shadowOf(halls).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.person_header).performClick();
        // The fragment's view exists only after the header click. Its loading view is hidden once
        // the load has ended.
        ContactsEnv.await(() -> person(home) != null && person(home).findViewById(R.id.loadingView).getVisibility() == View.GONE);
        home.findViewById(R.id.addBtn).performClick();
        // addBtn opens a dialog that asks for the group name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("Friends");
        dialog.findViewById(R.id.cancel_btn).performClick(); // the right button, which reads OK
        ContactsEnv.await(() -> env.server.groups.containsValue("Friends"));
        assertTrue(env.server.groups.containsValue("Friends"));

        final ListView list = (ListView) person(home).findViewById(R.id.listView);
        // The new group's row appears only after the list reloads, so it is polled.
        ContactsEnv.await(() -> row(list, "Friends") != null);
        row(list, "Friends").findViewById(R.id.moreImageView).performClick(); // the group's menu: new contact
        // The option list is reached through the application shadow's latest popup window.
        // Position 2 is the new-contact entry.
        shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_attachment_opt_list)).performItemClick(2);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("Dora");
        ((EditText) dialog.findViewById(R.id.input2)).setText("dora@example.com");
        dialog.findViewById(R.id.cancel_btn).performClick();
        // The server started with no linkmen, so the first one to appear is Dora.
        ContactsEnv.await(() -> !env.server.linkmen.isEmpty());
        AddressBookServer.Linkman dora = env.server.linkmen.values().iterator().next();
        assertEquals("Dora dora@example.com", dora.name + " " + dora.email);
        // Looks up the group's id by its name in the server's groups map, then checks that id
        // among Dora's groups.
        assertTrue(dora.groups.contains(env.server.groups.entrySet().stream().filter(g -> g.getValue().equals("Friends")).findFirst().get().getKey()));
    }

    @Test
    public void fragmentsLauncherOpensTheContactsScreenOnPersonalContacts() throws Exception {
        env.login();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher's extras open ContactUserActivity with the personal-contacts fragment
        // shown.
        ContactUserFragment.actionShowContactUserToPersonalActivity(caller, env.account, "Carol", "carol@example.com");
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(ContactUserActivity.class.getName(), started.getComponent().getClassName());
        ContactUserActivity home = Robolectric.buildActivity(ContactUserActivity.class, started).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.user_fragment) instanceof ContactPersonFragment);
    }

    @Test
    public void carrierAccountsCompanyRowShowsItsArrowInsteadOfTheDownloadButton() throws Exception {
        String email = "zhang@carrier-mail.example"; // such accounts get no download button
        env.account.setEmail(email);
        env.account.setStoreUri("http://" + env.server.getHost() + "/RmWeb/mail::::" + email + "::::secret");
        env.account.save(Preferences.getPreferences(env.app));
        env.login();
        Halls halls = Robolectric.buildActivity(Halls.class).setup().get();
        halls.findViewById(R.id.hall_contact).performClick();
        ContactUserActivity home = Robolectric.buildActivity(ContactUserActivity.class, shadowOf(halls).getNextStartedActivity()).setup().get();
        // The company header switches the fragment. Idling the main looper runs the pending work
        // before the list is read.
        home.findViewById(R.id.company_header).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final ListView list = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.user_fragment).getView().findViewById(R.id.listView);
        // Waits both for the corp adapter and for a row carrying the server's corp name.
        ContactsEnv.await(() -> list.getAdapter() instanceof ContactCorpAdapter && row(list, env.server.corpName) != null);
        View corp = row(list, env.server.corpName);
        // For such accounts the row hides downloadView and shows the tagImageView arrow instead.
        assertEquals(View.GONE, corp.findViewById(R.id.downloadView).getVisibility());
        assertEquals(View.VISIBLE, corp.findViewById(R.id.tagImageView).getVisibility());
    }

    /** The personal contacts' view on the home, once shown. */
    private static View person(ContactUserActivity home) {
        // Returns null until the home shows ContactPersonFragment, so await can poll before the
        // switch without a cast failure.
        Object shown = home.getSupportFragmentManager().findFragmentById(R.id.user_fragment);
        return shown instanceof ContactPersonFragment ? ((ContactPersonFragment) shown).getView() : null;
    }

    /** The list's row that shows the text, or null. */
    private static View row(ListView list, String text) {
        // Builds each row afresh with getView and compares its org_name text. The first match is
        // returned; with no match the result is null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.org_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void searchScreenListsTheMatchingContact() throws Exception {
        // Adds two users in two departments under parent "0". Only Alice matches the query typed
        // below.
        env.server.addUser(env.server.addDept("0", "Sales").id, "Alice Wang", "alice@corp.example", "13800000001", "Manager");
        env.server.addUser(env.server.addDept("0", "Support").id, "Bob Li", "bob@corp.example", "13800000002", "Engineer");
        env.login();
        Intent intent = new Intent(env.app, ContactSearchActivity.class);
        intent.putExtra(ContactSearchActivity.EXTRA_CONTACT_TYPE, ContactUserAdapter.ContactType.ContactCommonSearch);
        final ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("alice");
        final ListView list = (ListView) search.findViewById(R.id.listview);
        ContactsEnv.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Exactly one row, Alice's, comes back; Bob is left out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("alice@corp.example", ((ContactUserInfo) list.getAdapter().getItem(0)).getEmail());
    }
}
