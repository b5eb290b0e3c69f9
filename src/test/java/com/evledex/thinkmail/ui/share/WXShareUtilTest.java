/*
 * Calls WXShareUtil.shareWeb where no WeChat client is installed and checks the text of the toast
 * view it shows.
 */
package com.evledex.thinkmail.ui.share;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.Toast;

import com.evledex.thinkmail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing to WeChat without the WeChat client installed shows the code's own message instead of
 * sending anything.
 */
@RunWith(RobolectricTestRunner.class)
public class WXShareUtilTest {

    @Test
    public void shareWithoutWeChatAsksToInstallIt() {
        WXShareUtil.getInstance(RuntimeEnvironment.getApplication())
                .shareWeb("http://127.0.0.1/ad", "title", "description");
        // Idled so that any toast the call posted is shown before the latest one is read.
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        // The text is read from the toast's own view by R.id.message, and is compared as is.
        assertEquals("请先安装微信客户端",
                ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
    }
}
