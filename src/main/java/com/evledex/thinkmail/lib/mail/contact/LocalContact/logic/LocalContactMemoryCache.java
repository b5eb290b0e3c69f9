/*
 * Keeps an in-memory list of local contacts, shared through one lazily created instance, that is
 * filled from a database cache on a worker thread and rebuilt from the system address book when
 * that book has more entries. When the mail type check passes, construction registers an observer
 * on the system contacts URI and starts a first load, and each change notification calls loadData
 * again. A load ends in the handler callback, which appends the loaded rows, compares the system
 * contact count with the list size, may start a rebuild, and then tells registered observers. The
 * isLoading flag keeps a second database read from starting while one is in flight.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.PhoneContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LocalContactMemoryCache extends ArrayList<LocalContact> {
    private static LocalContactMemoryCache instance;
    private final String TAG = LocalContactMemoryCache.class.getSimpleName();

    private final int QUERY_LOCALCONTACT = 1;
    /**
     * The handler binds to the looper of the thread that first calls getInstance, so the list is
     * appended to and observers are told on that thread, although messages come from the worker
     * thread, from loadData and from the rebuild listener.
     */
    private final Handler handler = new Handler(new Handler.Callback() {//数据加载完成，交给主线程处理
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_LOCALCONTACT:
                    if (msg.obj != null) { // the rows a load read from the database
                        addAll((List<LocalContact>) msg.obj);
                        isLoading = false;
                    }
                    // Runs for every QUERY_LOCALCONTACT message, including the empty one loadData
                    // sends when the list already has entries; for example 120 system contacts
                    // against 100 cached entries starts a rebuild, while 100 against 100 does not.
                    if (isUpdateLoContact(size())) {
                        updateLoContactBySysLoContact();
                    }
            }
            // Observers are told on every message, including the what-zero message sent after a
            // rebuild, which skips the switch entirely.
            notifier.dataChangeNotify();
            return true;
        }
    });

    public static synchronized LocalContactMemoryCache getInstance() {
        if (instance == null) {
            instance = new LocalContactMemoryCache();
        }
        return instance;
    }

    private boolean isLoading;

    private LocalContactMemoryCache() {
        if (LibCommon.is139MailTyep()) {
            ContentResolver cr = ThinkMailSDKManager.instance.getApplication().getContentResolver();

            cr.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    loadData();
                }
            });
            loadData();
        }
    }

    public void loadData() {
        // A cache that already holds entries is only compared with the system contacts here.
        if (!isEmpty()) {
            handler.sendEmptyMessage(QUERY_LOCALCONTACT);
        } else if (!isLoading) {
            isLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LocalContactLocalCache lcc = new LocalContactLocalCache(ThinkMailSDKManager.instance.getApplication());
                    // Reads the stored rows on the worker thread; the handler appends them and
                    // then compares their count with the system contacts.
                    Message msg = handler.obtainMessage();
                    msg.what = QUERY_LOCALCONTACT;
                    msg.obj = lcc.query();
                    msg.sendToTarget();
                }
            }).start();
        }
    }

    /**
     * 判断是否需要刷新联系人 规则：若当前用户自定义通讯录的条目数小于用户通讯录的条目数则更新
     */
    public boolean isUpdateLoContact(int size) {
        // 获取通讯录联系人的数量
        int count = 0;
        Context context = ThinkMailSDKManager.instance.getApplication();
        try {
            // Counts every row of the contacts table with no projection or filter; any exception
            // is logged and leaves count at zero, so the method then returns false.
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "query error" + e);
        }

        Log.e("通讯录", "count" + count + "size" + size);
        return count > size ? true : false;
    }

    public void printMemory() {
        long mTotal;
        long mFree;
        // Each byte count is divided by 1024 twice with integer division, so 268435456 bytes is
        // logged as 256.
        int max = (int) Runtime.getRuntime().maxMemory() / 1024 / 1024;
        mTotal = (int) Runtime.getRuntime().totalMemory() / 1024 / 1024;
        mFree = (int) Runtime.getRuntime().freeMemory() / 1024 / 1024;
        Log.e("内存", "最大" + max
                + " 已获得" + mTotal
                + "已获取未使用" + mFree
        );
    }


    /**
     * 通过直接打电话的系统通讯录将联系人导入自定义通讯录
     */
    public void updateLoContactBySysLoContact() {
        // Set so that a loadData call made while the list is empty does not start a database read
        // during the rebuild.
        isLoading = true;
        ContactProvider cp = new ContactProvider(ThinkMailSDKManager.instance.getApplication());
        cp.loadInAsyn(new ContactProvider.ContactObtainCompleteListener() {
            @Override
            public void onContactObtainComplete(List<PhoneContactInfo> pcis) {
                // 清空内存缓存，使用直接打电话的系统通讯录，重建自定义通讯录
                if (!isEmpty()) {
                    clear();
                }
                // The list is refilled from the phone contacts and then the whole list is written
                // to the database cache.
                LocalContactHelper.fillData(pcis, LocalContactMemoryCache.this);
                //再持久化到数据库
                LocalContactLocalCache lcc = new LocalContactLocalCache(ThinkMailSDKManager.instance.getApplication());
                lcc.insert(LocalContactMemoryCache.this);

                // This message has what zero, so the handler skips the append and the count check
                // and only notifies observers.
                Message msg = handler.obtainMessage();
                msg.sendToTarget();
                isLoading = false;
            }
        }, false);
    }


    public boolean isLoading() {
        return isLoading;
    }


    /**
     * Observable only notifies after setChanged, so dataChangeNotify pairs the two calls.
     */
    private class Notifier extends Observable {
        public void dataChangeNotify() {
            setChanged();
            notifyObservers();
        }
    }


    private final Notifier notifier = new Notifier();

    public void addObserver(Observer observer) {
        notifier.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        notifier.deleteObserver(observer);
    }
}
