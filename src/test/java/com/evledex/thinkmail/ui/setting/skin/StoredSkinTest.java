/*
 * Checks that a skin stored before startup decides the theme. PurpleSkinApp writes the skin name,
 * theme_purple as skinvalue and headicon false into the "data" settings before
 * ThinkMailApp.onCreate runs. The test then reads the static Common.THEME_COLOR and Common.IS_HEAD
 * that startup left behind.
 */
package com.evledex.thinkmail.ui.setting.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ThinkMailApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** T6: the skin kept in the "data" settings (no screen in the tree chooses one) is applied when the app starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoredSkinTest.PurpleSkinApp.class)
public class StoredSkinTest {

    /** The app as it starts after purple and no avatars were chosen. */
    public static class PurpleSkinApp extends ThinkMailApp {
        @Override
        public void onCreate() {
            // commit writes synchronously, so the values are in place before super.onCreate reads
            // them.
            getSharedPreferences("data", 0).edit().putString("skin", "紫").putInt("skinvalue", R.style.theme_purple)
                    .putBoolean("headicon", false).commit();
            super.onCreate();
        }
    }

    @Test
    public void storedSkinIsTheThemeAfterStart() {
        assertEquals(R.style.theme_purple, Common.THEME_COLOR);
        assertFalse(Common.IS_HEAD);
    }
}
