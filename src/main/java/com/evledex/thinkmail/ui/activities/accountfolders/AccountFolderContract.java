/*
 * Defines the screen contract for listing accounts, folders and labels, reordering them, and
 * committing a new order: the presenter does each job and answers through the View callback named
 * after it, with a success and a fail variant for commit and remote refresh.
 */
package com.evledex.thinkmail.ui.activities.accountfolders;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.BasePresenter;
import com.evledex.thinkmail.ui.BaseView;

import java.util.List;

public interface AccountFolderContract {
    interface View extends BaseView<Presenter> {
        void showAllAccount(Account[] accounts);

        /**
         * Receives one mixed list of accounts, a divider string and local folders, in that order.
         */
        void showAccountAllFolder(List<Object> dataList);

        void showAllFolders(List<LocalStore.LocalFolder> folderList);

        void showAllLabelList(List<LocalStore.LocalFolder> folderList);

        void accountSwitchSuccess(Account[] accounts);

        void foldersSwitchSuccess(List<LocalStore.LocalFolder> mList);

        void labelsSwitchSuccess(List<LocalStore.LocalFolder> mList);

        void foldersDataCommitSuccess();

        void foldersDataCommitFail(String message);

        void getRemoteFolderListSuccess();

        void getRemoteFolderListFail(String message);
    }

    interface Presenter extends BasePresenter {
        void getAccountAllFolder();

        void getAccounts();

        void getAllFolders();

        void getAllLabelList();

        /**
         * Both arguments are positions in the list as currently shown.
         */
        void accountsSwitch(int from, int to);

        void foldersSwitch(List<LocalStore.LocalFolder> mList, int from, int to);

        void labelsSwitch(List<LocalStore.LocalFolder> mList, int from, int to);

        /**
         * Takes the whole list in its final order, not just the moved item.
         */
        void foldersDataCommit(List<LocalStore.LocalFolder> mList);

        void getRemoteListFolder();
    }
}
