/*
 * Adds folder edits for the HTTP accounts on top of the account's local store: each method writes
 * the folders table by the folder's id through the shared database. deleteFolder goes through
 * LocalFolder so that the folder's messages, attachment files and row are removed together.
 */
package com.evledex.thinkmail.lib.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.MessagingException;

/**
 * The local store with the folder operations of the HTTP mail server's accounts, whose folders
 * are kept under the server's folder ids.
 */
public class LocalHttpStore extends LocalStore {

    /**
     * Instances come only from LocalStore.getInstance, which builds this subclass for every
     * account and caches it per uuid.
     */
    protected LocalHttpStore(Account account, Context context) {
        super(account, context);
    }

    /**
     * Moves a folder to another position in the folder list.
     */
    public void updateFolderLocation(long folderId, int sortLocation) throws MessagingException {
        ContentValues cv = new ContentValues();
        cv.put("sort_location", sortLocation);
        getDatabase().update("folders", cv, "id = ?", new String[] { Long.toString(folderId) });
    }

    public void updateFolderName(long folderId, String name) throws MessagingException {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        getDatabase().update("folders", cv, "id = ?", new String[] { Long.toString(folderId) });
        notifyChange();
    }

    /**
     * Removes the folder with its messages.
     */
    public void deleteFolder(int folderId) throws MessagingException {
        SQLiteDatabase db = getDatabase();
        // getFolderById opens the folder, so delete(true) runs with its id loaded; an unknown id
        // returns null and the call does nothing.
        LocalFolder folder = getFolderById(folderId);
        if (folder != null) {
            folder.delete(true);
        }
    }
}
