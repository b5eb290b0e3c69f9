/*
 * Helpers for subscription mail. Two overloads detect such mail by searching the sender text for
 * FROM_MATCH, while isSubscribleMail relies on the flag a LocalMessage carries. Group operations
 * load every local message with a given sender name through LocalStore.getMessageDataBySendName.
 * They then mark the group read, report whether any message is unread, or find a message's index
 * by uid. saveDataToLocal writes text to a file in external storage.
 */
package com.evledex.thinkmail.ui.mpost.util;

import android.content.Context;
import android.os.Environment;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.helper.Contacts;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.internet.MimeUtility;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.mail.store.LocalStore.HttpMimeMessage;
import com.evledex.thinkmail.lib.mail.store.LocalStore.LocalMessage;
import com.evledex.thinkmail.ui.util.MessageDisplayHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 与订阅邮件相关的逻辑
 */

public class SubcribleController {
    private final static String FROM_MATCH = "_cmpost@139.com";
    
    /**
     * 根据发件人判断是否为订阅邮件
     * @param mMessage
     * @param mContext
     * @return
     */
    public static boolean isSubcribleMail(Message mMessage,Context mContext) {
        
        Contacts contacts = null;
        // Contacts are passed to Address.revise only when the SDK is set to show contact names;
        // otherwise null is passed.
        if(ThinkMailSDKManager.showContactName())
            contacts = Contacts.getInstance(mContext);
        else {
            contacts = null;
        }
        // Any exception while reading or packing the From header is swallowed, and the method
        // answers false.
        try {
            Address[] from = Address.revise(mMessage.getFrom(), contacts);
            if((Address.pack(from)).indexOf(FROM_MATCH) != -1) {
                return true;
            }
            
        } catch (Exception e) {
        }
        return false;
    }
    
    /**
     * 将同组所有邮件标记为已读
     * @param mAccount
     * @param name
     */
    public static void markAllMailRead(com.evledex.thinkmail.lib.Account mAccount,
            String name) {
        try {
            LocalStore localStore = mAccount.getLocalStore();
            List<HttpMimeMessage> messages = localStore.getMessageDataBySendName(name);
            IMessagingController mMessagingController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
            List<Long> ids = new ArrayList<Long>();
            // Ids are collected first so that SEEN is set for the whole group in one setFlag call;
            // an empty group passes an empty list.
            for (HttpMimeMessage message : messages) {
                ids.add(message.getId());
            }
            mMessagingController.setFlag(mAccount, ids, Flag.SEEN, true);
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 查询同组邮件未读状态
     * @param mAccount
     * @param name
     * @return 存在未读邮件时返回true
     */
    public static boolean checkMailHasRead(Account mAccount,
            String name) {
        try {
            LocalStore localStore = mAccount.getLocalStore();
            List<HttpMimeMessage> messages = localStore.getMessageDataBySendName(name);
            // Returns true at the first message without SEEN, so the result means some mail is
            // unread; an empty group or a MessagingException gives false.
            for (HttpMimeMessage message : messages) {
                if(!message.isSet(Flag.SEEN)) {
                    return true;
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 根据发件人判断是否为订阅邮件
     * @param mReference
     * @param mContext
     * @return
     */
    public static boolean isSubcribleMail(MessageReference mReference,Context mContext) {

        try {
            // fromList is the raw sender text stored on the reference; a null fromList throws
            // inside the try and yields false.
            if((mReference.fromList).indexOf(FROM_MATCH) != -1) {
                return true;
            }
            
        } catch (Exception e) {
        }
        return false;
    }
    
    /**
     * 判断是否是订阅邮件
     * @param message
     * @return
     */
    public static boolean isSubscribleMail(Message message) {
        boolean isSubcrible = false;
        // Only LocalMessage carries the subscription flag; every other Message type counts as not
        // subscribed.
        if(message instanceof LocalMessage) {
            LocalMessage msg = (LocalMessage)message;
            isSubcrible = msg.isSubscription();
        }
        return isSubcrible;
    }
    
    public static String getClumnDisplayName(Context mContext, MessageReference ref,
            Account account) {
        // 获取发件人对应的昵称
        final MessageDisplayHelper mMessageHelper = MessageDisplayHelper.getInstance(ThinkMailSDKManager.instance.getApplication());
        CharSequence displayName = "";
        // fromList is unfolded and decoded before unpacking so that encoded or folded sender
        // headers parse into Address objects.
        final Address[] fromAddrs = Address.unpack(MimeUtility.unfoldAndDecode(ref.fromList));
        displayName = mMessageHelper.getDisplayName(account, fromAddrs);
        return displayName.toString();
    }
    /**
     * 根据uid返回邮件在同组内的位置
     * @param localStore
     * @param uid
     * @param name
     * @return
     */
    public static int getPositionForMail(LocalStore localStore,String uid,String name) {
        // Returns the zero-based index of the first message whose uid matches. With no match it
        // returns the group size; with a null store or a query failure it returns 0. For messages
        // with uids a, b and c, uid b gives 1 and uid d gives 3.
        int position = 0;
        if(localStore != null) {
            List<HttpMimeMessage> messages;
            try {
                messages = localStore.getMessageDataBySendName(name);
            } catch (MessagingException e) {
                return position;
            }
            for (HttpMimeMessage message : messages) {
                // equals is called on the argument, so uid must be non-null whenever the group is
                // not empty.
                if(uid.equals(message.getUid())) {
                    return position;
                }
                position++;
            }
        }
        return position;
    }

    public static void saveDataToLocal(String title,String text,boolean append) {
        // Nothing is written unless external storage is mounted for reading and writing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        
        // title is used as the file name directly under the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(),title);
        
        OutputStream out = null;
        try {
            // With append true the text goes after the file's existing content; with false the
            // file is truncated first.
            out = new FileOutputStream(file, append);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        PrintWriter pw = new PrintWriter(out, append);
        // println adds a line separator after the text.
        pw.println(text);
        pw.close();
        pw.flush();
    }
}
