/*
 * Checks where the splash screen WelcomeMessage sends the user and how the RichmailStartActivity
 * intro ends. routeFromSplash builds the splash, advances the main looper's clock by one second
 * and returns the intent the splash started. Without an account, the first start goes through
 * OAGuideActivity to AccountSetupBasics, and a second start skips the guide. An account with the
 * net-disk guide flag set is routed through OANetDiskGuideActivity to Accounts, and the flag is
 * cleared. The intro tests let the first page's drawing thread run in real time before advancing
 * the looper clock.
 */
package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import android.support.v4.view.ViewPager;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ThinkMailApp;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppSetting;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.setup.guide.OAGuideActivity;
import com.evledex.thinkmail.ui.setup.guide.OANetDiskGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


/**
 * S1: the splash routes by account state and first start (this build is the OA type); the
 * first-run intro plays its two pages and ends at the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeMessageTest {

    /**
     * Returns null if the splash has started nothing within one second of looper time; each call
     * builds a fresh splash, so calling it twice models two app starts.
     */
    private static Intent routeFromSplash() {
        WelcomeMessage splash = Robolectric.buildActivity(WelcomeMessage.class).setup().get();
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutAccountTheFirstStartShowsTheOaGuideThenAccountSetup() {
        // The app starts from the manifest's Application.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ThinkMailApp);
        // The application that Robolectric built is the same object ThinkMailSDKManager holds,
        // checked before any screen is started.
        assertEquals(app, ThinkMailSDKManager.instance.getApplication());
        Intent guide = routeFromSplash();
        assertEquals(OAGuideActivity.class.getName(), guide.getComponent().getClassName());
        OAGuideActivity guideScreen = Robolectric.buildActivity(OAGuideActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) guideScreen.findViewById(R.id.guide_viewpager);
        // Jumps to the guide's last page; the last child view of the pager is then clicked to
        // leave the guide.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Lets the page change settle before the click.
        ShadowLooper.idleMainLooper();
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertEquals(AccountSetupBasics.class.getName(),
                Shadows.shadowOf(guideScreen).getNextStartedActivity().getComponent().getClassName());

        // The guide shows once: the next start goes straight to account setup.
        assertEquals(AccountSetupBasics.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    @Test
    public void anAccountOnItsFirstStartSeesTheNetDiskGuideThenTheAccounts() {
        Application app = RuntimeEnvironment.getApplication();
        // The account is only saved, not made current, before the splash is started.
        Account account = Preferences.getPreferences(app).newAccount();
        account.setEmail("alice@corp.example");
        account.save(Preferences.getPreferences(app));
        // Setting this flag is what routes the splash to the net-disk guide; the final assertion
        // shows that the guide resets it to false.
        ThinkMailAppSetting.getInstance(app).setIsFirstdynamicNetdiskOpened(true);

        Intent guide = routeFromSplash();
        assertEquals(OANetDiskGuideActivity.class.getName(), guide.getComponent().getClassName());
        OANetDiskGuideActivity guideScreen = Robolectric.buildActivity(OANetDiskGuideActivity.class, guide).setup().get();
        assertEquals(Accounts.class.getName(),
                Shadows.shadowOf(guideScreen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, ThinkMailAppSetting.getInstance(app).isFirstDynamicNetdiskOpened());
    }

    @Test
    public void theFirstRunIntroEndsAtTheLoginPage() throws InterruptedException {
        RichmailStartActivity intro = Robolectric.buildActivity(RichmailStartActivity.class).setup().get();
        // The first page draws its frame from a thread that ends once every step is shown (~1.3 s).
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Then 30 s of looper time, so that any delayed steps still queued on the first page run
        // before next is tapped.
        ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        intro.findViewById(R.id.firstPage_next_bottom).performClick();
        ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        intro.findViewById(R.id.secondPage_enterRichmailImgV).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingNextWhileThePageStillAnimatesEndsAtTheLoginPage() throws InterruptedException {
        RichmailStartActivity intro = Robolectric.buildActivity(RichmailStartActivity.class).setup().get();
        for (int i = 0; i < 150; i++) { // the frame is drawn (~1.3 s)
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the rest shows from 2 s on
        // This tap comes only one second into the looper clock, before the steps due from 2 s have
        // run, and must still reach the second page and its enter button.
        intro.findViewById(R.id.firstPage_next_bottom).performClick();
        ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        intro.findViewById(R.id.secondPage_enterRichmailImgV).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
