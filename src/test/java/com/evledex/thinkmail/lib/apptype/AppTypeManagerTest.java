package com.evledex.thinkmail.lib.apptype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.ui.setting.AboutInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** X7: the brand is the one the manifest's APP_TYPE names, and the screens show its resources. */
@RunWith(RobolectricTestRunner.class)
public class AppTypeManagerTest {

    @Test
    public void brandNamedInTheManifestDrivesTheAboutScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(LibCommon.isOAMailType());

        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("APP_TYPE", "AppSuNingMailType");
        assertTrue(LibCommon.isSuNingMailType());
        Activity about = Robolectric.buildActivity(AboutInfo.class).setup().get();
        assertEquals(app.getString(R.string.copyright_suningmail),
                ((TextView) about.findViewById(R.id.copyrighttxt)).getText().toString());
    }
}
