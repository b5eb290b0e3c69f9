/*
 * Wraps a mail folder for list display. It pairs the server name with a display name that swaps in
 * localized labels for the account's special folders, and it keeps an unread count. Constructors
 * call populate, which reads the folder name and resolves the display name through getDisplayName.
 * Equality and hashing use the server name only, while compareTo puts the inbox first and orders
 * the rest by display name.
 */
package com.evledex.thinkmail.lib;

import android.content.Context;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.mail.Folder;

/**
 * 文件夹列表中的一项：文件夹、服务器名和显示名
 */
public class FolderInfoHolder implements Comparable<FolderInfoHolder> {
    public String name;
    public String displayName;
    /**
     * Stays -1 unless a count is passed to the four-argument constructor or to populate.
     */
    public int unreadMessageCount = -1;
    public Folder folder;
    /**
     * 只在本地存在的文件夹（如附件夹、待办）
     */
    public boolean isForLocal = false;

    public FolderInfoHolder() {
    }

    public FolderInfoHolder(Context context, Folder folder, Account account) {
        if (context == null) {
            throw new IllegalArgumentException("null context given");
        }
        populate(context, folder, account);
    }

    /**
     * This constructor skips the null-context check; a null context fails only when the name
     * matches a special folder and getString is reached.
     */
    public FolderInfoHolder(Context context, Folder folder, Account account, int unreadCount) {
        populate(context, folder, account, unreadCount);
    }

    public void populate(Context context, Folder folder, Account account, int unreadCount) {
        populate(context, folder, account);
        this.unreadMessageCount = unreadCount;
    }

    private void populate(Context context, Folder folder, Account account) {
        this.folder = folder;
        this.name = folder.getName();
        this.displayName = getDisplayName(context, account, name);
    }

    /**
     * 特殊文件夹（收件箱、草稿箱等）显示本地化名称，其他文件夹显示服务器名
     */
    public static String getDisplayName(Context context, Account account, String name) {
        String displayName = null;
        if (name == null) {
            return null;
        }
        // The checks run in order, and only the inbox comparison ignores case. For example,
        // "inbox" matches an inbox folder named "INBOX", but "sent" does not match a sent folder
        // named "Sent".
        if (name.equals(account.getSpamFolderName())) {
            displayName = context.getString(R.string.special_mailbox_name_spam);
        } else if (name.equals(account.getSentFolderName())) {
            displayName = context.getString(R.string.special_mailbox_name_sent);
        } else if (name.equals(account.getTrashFolderName())) {
            displayName = context.getString(R.string.special_mailbox_name_trash);
        } else if (name.equals(account.getDraftsFolderName())) {
            displayName = context.getString(R.string.special_mailbox_name_drafts);
        } else if (name.equalsIgnoreCase(account.getInboxFolderName())) {
            displayName = context.getString(R.string.special_mailbox_name_inbox);
        } else if (name.equals(account.getOutboxFolderName())) {
            displayName = context.getString(R.string.special_mailbox_name_outbox);
        }
        if (displayName == null) {
            displayName = name;
        }
        return displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        // Display name and unread count play no part, and a holder with a null name never counts
        // as equal.
        return o instanceof FolderInfoHolder && name != null && name.equals(((FolderInfoHolder) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    /**
     * 收件箱排在最前，其他按显示名排序（不区分大小写）
     */
    @Override
    public int compareTo(FolderInfoHolder o) {
        String s1 = this.name;
        String s2 = o.name;
        // Names that are equal apart from case return 0 before the inbox check. String.valueOf
        // turns a null name into "null", so the comparison does not throw.
        int ret = String.valueOf(s1).compareToIgnoreCase(String.valueOf(s2));
        if (ret == 0) {
            return 0;
        }
        if (Account.INBOX.equalsIgnoreCase(s1)) {
            return -1;
        }
        if (Account.INBOX.equalsIgnoreCase(s2)) {
            return 1;
        }
        // When displayName is null, the server name is used instead. For example, "Work" and
        // "archive" with no display names compare directly, and "archive" sorts first.
        String d1 = this.displayName == null ? String.valueOf(s1) : this.displayName;
        String d2 = o.displayName == null ? String.valueOf(s2) : o.displayName;
        return d1.compareToIgnoreCase(d2);
    }
}
