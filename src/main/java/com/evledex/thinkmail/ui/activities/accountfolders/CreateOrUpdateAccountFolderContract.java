/*
 * MVP contract for the folder or label editor: the activity calls Presenter methods, and each
 * reports back through the matching success or fail View method.
 */
package com.evledex.thinkmail.ui.activities.accountfolders;

import com.evledex.thinkmail.ui.BasePresenter;
import com.evledex.thinkmail.ui.BaseView;

/**
 * 账户文件夹管理 MVP契约
 */
public interface CreateOrUpdateAccountFolderContract {

	interface View extends BaseView<Presenter> {
		void deteleFolderSuccess();

		void deteleFolderFail(String msg);

		void createFolderSuccess(String newFolderName);

		void createFolderFail(String msg);

		void renameFolderSuccess(String oldFolderName, String newFolderName);

		void renameFolderFail(String msg);
	}

	interface Presenter extends BasePresenter {
		void deleteFolder(String folderName);

		/**
		 * colorId is the color grid position for labels and 0xFF for folders.
		 */
		void createFolder(String folderName,int colorId);

		void renameFolder(String oldFolderName, String newFolderName);
	}

}
