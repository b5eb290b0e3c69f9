package com.evledex.thinkmail.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private static Preferences reload(Application app) {
        ReflectionHelpers.setStaticField(Preferences.class, "preferences", null);
        return Preferences.getPreferences(app);
    }

    @Test
    public void keepsTwoAccountsAndTheCurrentOneAcrossAReload() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        Account a = prefs.newAccount();
        a.setEmail("alice@corp.example");
        a.setStoreUri("http://127.0.0.1:8080/RmWeb/mail::::alice@corp.example::::pw1");
        a.save(prefs);
        Account b = prefs.newAccount();
        b.setEmail("bob@qq.com");
        b.setStoreUri("imap+ssl+://bob%40qq.com:pw2@imap.qq.com");
        b.save(prefs);
        prefs.setCurrentAccount(b);

        Preferences again = reload(app);
        Account[] accounts = again.getAccounts();
        assertEquals(2, accounts.length);
        assertEquals("alice@corp.example", accounts[0].getEmail());
        assertEquals("pw1", accounts[0].getPassword());
        assertEquals(b.getUuid(), again.getCurrentAccount().getUuid());
        assertEquals(a.getUuid(), again.getDefaultAccount().getUuid());
        assertEquals(b.getUuid(), again.getAccountByEmail("BOB@qq.com").getUuid());

        again.deleteAccount(again.getCurrentAccount());
        Preferences third = reload(app);
        assertEquals(1, third.getAccounts().length);
        assertEquals(a.getUuid(), third.getCurrentAccount().getUuid());
        assertNull(third.getAccount(b.getUuid()));
    }

    @Test
    public void aRegisterAccountIsNotListedAndIsClearedOnLogout() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(app);
        Account pending = prefs.newAccount();
        pending.setEmail("13800000000@139.com");
        pending.saveRegister(prefs);

        Preferences again = reload(app);
        assertEquals(0, again.getAccounts().length);
        assertEquals("13800000000@139.com", Account.getRegister(again, pending.getUuid()).getEmail());
        Account.clearRegister(again);
        assertNull(Account.getRegister(again, pending.getUuid()));
    }
}
