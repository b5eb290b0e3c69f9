/*
 * Resolves display names for email addresses: callers queue tasks, one background thread looks
 * each address up in the shared contact cache, and the result goes back through a handler to the
 * task's replace method. The queue is the shared state and its monitor guards every access; excute
 * offers and wakes a waiting worker, while the worker waits when the queue is empty and then
 * polls. getRealName turns the found name, or none, into the text passed to replace.
 */
package com.evledex.thinkmail.lib.mail.contact.LocalContact.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;

import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;

import java.util.LinkedList;
import java.util.Queue;

public class LocalContactNameReplace {
    /**
     * 任务
     */
    public static interface NameReplaceTask {
        /**
         * 是否需要替换名字
         */
        boolean isReplace();

        /**
         * 获取邮箱地址
         */
        String obtainEmail();

        /**
         * 替换名字
         *
         * @param email
         * @param name
         */
        void replace(String email, String name);
    }

    private final Queue<NameReplaceTask> queue = new LinkedList<NameReplaceTask>();
    public static String TAG = LocalContactNameReplace.class.getSimpleName();


    private static LocalContactNameReplace instance;

    public static synchronized LocalContactNameReplace getInstance() {
        if (instance == null)
            instance = new LocalContactNameReplace();
        return instance;
    }

    /**
     * Field initializers, including workThread and handler, run before this body, so the first
     * getInstance call creates the handler on its own thread and starts the worker.
     */
    private LocalContactNameReplace() {
        int len = workThread.length;
        for (int i = 0; i < len; i++) {
            workThread[i] = new WrokThread();
            workThread[i].start();
        }
    }

    /**
     * Tasks whose isReplace returns false are dropped here and never see replace called; notify
     * wakes one thread waiting on the queue.
     */
    public void excute(final NameReplaceTask task) {
        if (task.isReplace()) {
            synchronized (queue) {
                queue.offer(task);
                queue.notify();
            }
        }
    }

    private class WrokThread extends Thread {
        @Override
        public void run() {
            loop:
            while (true) {
                try {
                    NameReplaceTask task;
                    synchronized (queue) {
                        if (queue.isEmpty()) {
                            // wait releases the queue monitor until excute offers a task and calls
                            // notify.
                            queue.wait();
                        }
                        task = queue.poll();
                    }
                    // 1.遍历通讯录查找名字
                    String src = task.obtainEmail();
                    LocalContactMemoryCache cache = LocalContactMemoryCache.getInstance();
                    // Size is read on each pass. The match uses exact, case-sensitive equals, and the
                    // first matching contact wins.
                    for (int i = 0; i < cache.size(); i++) {
                        LocalContact lc;
                        try {
                            // The cache can shrink on its own thread while this loop runs; an
                            // index that has gone out of range ends the search and falls through
                            // to the not-found message.
                            lc = cache.get(i);
                        } catch (IndexOutOfBoundsException e) {
                            break;
                        }
                        String email = lc.getEmail();
                        if (src.equals(email)) {
                            Log.d(TAG, "[for]" + lc.getName());

                            Message msg = handler.obtainMessage();
                            msg.obj = task;

                            Bundle data = new Bundle();
                            data.putString("name", lc.getName());
                            data.putString("src", src);

                            msg.setData(data);

                            msg.sendToTarget();
                            // Moves on to the next task, so the not-found message below is not
                            // also sent for a match.
                            continue loop;
                        }
                    }
                    // 2.如通讯录无对应名字，则按邮箱地址截取@之前的字段
                    Log.d(TAG, "[src]" + src);
                    Message msg = handler.obtainMessage();
                    msg.obj = task;

                    Bundle data = new Bundle();
                    // A null name makes getRealName return null, so replace receives a null name.
                    data.putString("name", null);
                    data.putString("src", src);

                    msg.setData(data);

                    msg.sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private final WrokThread[] workThread = new WrokThread[1];


    /**
     * Runs on the looper of the thread that created the instance, so replace is called there
     * rather than on the worker; returning false also lets Handler.handleMessage run.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //数据加载完成，交给主线程处理
            NameReplaceTask task = (NameReplaceTask) msg.obj;

            Bundle bundle = msg.getData();
            String name = getRealName(bundle.getString("name"));
            String src = bundle.getString("src");

            task.replace(src, name);
            return false;
        }
    });

    /**
     * 根据RFC822邮件地址获取用户名字，如果是RFC822标准有改变，这里需要做相应改变
     *
     * @param email
     * @return
     */
    public String getRealName(String email) {
        String userName = null;
        String realEmail = null;
        if (email == null || email.trim().equals("")) return null;
        if (email != null) {
            // Only the first token is used, so a string holding several addresses yields the first
            // one's name and address.
            Rfc822Token recipientToken = Rfc822Tokenizer.tokenize(email)[0];
            userName = recipientToken.getName();
            realEmail = recipientToken.getAddress();
        }
        if (userName == null) {
            String[] emailSplit = realEmail.split("@", 2);
            if (emailSplit != null && emailSplit.length > 1) {
                userName = emailSplit[0];
            }
        }
        if (TextUtils.isEmpty(userName)) {
            userName = realEmail;
        }
        return userName;
    }

}
