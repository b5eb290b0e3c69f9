package com.evledex.thinkmail.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.evledex.thinkmail.ThinkMailApp;
import com.evledex.thinkmail.lib.ThinkMailAppSetting;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeMessageTest {

    @Test
    public void theAppStartsFromTheManifestAndTheSplashRoutesToAccountSetupWithoutAnAccount() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ThinkMailApp);
        assertEquals(app, ThinkMailSDKManager.instance.getApplication());
        ThinkMailAppSetting.getInstance(app).setIsFirstOpened(false);

        WelcomeMessage splash = Robolectric.buildActivity(WelcomeMessage.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(AccountSetupBasics.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
