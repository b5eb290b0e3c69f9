package com.evledex.thinkmail.lib.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evledex.thinkmail.lib.mail.CloudAttachInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The body/attachment cache and the cloud-attachment table, through the providers the app
 * registers at start (ThinkMailSDKManager.initialize sets their authorities).
 */
@RunWith(RobolectricTestRunner.class)
public class CacheAndCloudAttachTest {

    private static CacheMessageInfo message(String uid, long date, String subject, String text) {
        CacheMessageInfo m = new CacheMessageInfo();
        m.setUid(uid);
        m.setDate(date);
        m.setSubject(subject);
        m.setTextContent(text);
        return m;
    }

    /** A9: "clear cache" counts and removes only mails cached before the chosen time, with their attachments. */
    @Test
    public void clearCacheBeforeTime() {
        Context context = RuntimeEnvironment.getApplication();
        CacheInfoManager cache = CacheInfoManager.getInstance(context);
        cache.saveCacheMessage(message("old", 1000L, "Hi", "Hello"));
        cache.saveCacheMessage(message("new", 5000L, "Newer", "body"));
        CacheAttachInfo attach = new CacheAttachInfo();
        attach.setFileName("a.pdf");
        cache.saveCacheAttach(cache.getCacheMessageId("old"), new CacheAttachInfo[] { attach });
        assertEquals(1, cache.getCacheAttachmentInfos("" + cache.getCacheMessageId("old")).size());

        assertEquals(7, cache.getCacheMsgByTime(2000L));
        String oldId = "" + cache.getCacheMessageId("old");
        cache.clearCacheMsgByTime(2000L);

        assertFalse(cache.isCacheMessageExist("old"));
        assertTrue(cache.isCacheMessageExist("new"));
        assertEquals(0, cache.getCacheAttachmentInfos(oldId).size());
        assertEquals(0, cache.getCacheMsgByTime(2000L));
    }

    /** A8: a big attachment's cloud link is found by its key and dropped when the account's cloud data is cleared. */
    @Test
    public void cloudAttachStoredAndCleared() {
        CloudAttachManager manager = CloudAttachManager.getInstance(RuntimeEnvironment.getApplication());
        CloudAttachInfo info = new CloudAttachInfo();
        info.setAccountUid("acc-1");
        info.setCloudMsgid("m1");
        info.setName("video.mp4");
        info.setType("bigfile");
        info.setSize("123456");
        info.setFileId("f-9");
        assertTrue(manager.insertOrUpdateAttachInfo(info));

        CloudAttachInfo found = manager.queryOneCloudAttach(info);
        assertNotNull(found);
        assertEquals("f-9", found.getFileId());

        manager.clearAllCloudAttach("acc-1");
        assertNull(manager.queryOneCloudAttach(info));
    }
}
