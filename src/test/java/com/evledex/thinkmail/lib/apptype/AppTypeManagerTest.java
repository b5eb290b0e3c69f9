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

/** X7: the brand AppTypeManager builds (OA mail) drives the screens' resources. */
@RunWith(RobolectricTestRunner.class)
public class AppTypeManagerTest {

    @Test
    public void theBuiltBrandDrivesTheAboutScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(LibCommon.isOAMailType());
        Activity about = Robolectric.buildActivity(AboutInfo.class).setup().get();
        assertEquals(app.getString(R.string.copyright_richmail),
                ((TextView) about.findViewById(R.id.copyrighttxt)).getText().toString());
    }
}
