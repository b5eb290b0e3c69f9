/*
 * Manages the current account's folder and label lists. The presenter is started in onCreate and
 * pushes accounts, folders and labels back through the show* callbacks, each of which builds a
 * fresh adapter and switches the screen into drag mode. Drops on the account and folder lists go
 * to the presenter, which returns the reordered list through the *SwitchSuccess callbacks. Taps on
 * a row or a "new" row open CreateOrUpdateAccountFolderActivity for a result, and onActivityResult
 * updates or reloads a list based on the returned code. Leaving drag mode while folders exist
 * commits the folder order, and the screen closes once that succeeds.
 */
package com.evledex.thinkmail.ui.activities.accountfolders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.mail.store.LocalStore.LocalFolder;
import com.evledex.thinkmail.lib.util.CommonUtil;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.adapter.AccountAdapter;
import com.evledex.thinkmail.ui.adapter.FoldersAdapter;
import com.evledex.thinkmail.ui.dialog.CustomLabelInputDialog;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户文件夹管理
 */
public class AccountFoldersActivity extends ThinkMailBaseActivity implements
        AccountFolderContract.View, View.OnClickListener {
    public static final String DIVIDER = "divider";
    private static final String TAG = AccountFoldersActivity.class
            .getSimpleName();
    /**
     * Holds the row last tapped in either list. onActivityResult reads its type to decide whether
     * a deleted or renamed entry sits in the folders or the labels list, so it must be set before
     * a delete or rename result arrives.
     */
    private LocalFolder currentFolder = null;

    private Account mAccount;

    private LinearLayout navButton;
    private TextView folderEditText;
    private Activity mContext;

    private AccountAdapter accountAdapter;

    private DragSortListView accountsList;
    private DragSortListView foldersList;
    private FoldersAdapter foldersAdapter;

    private DragSortListView labelListView;
    private FoldersAdapter labelsAdapter;

    private AccountFolderContract.Presenter presenter;

    private LinearLayout newFolderLayout;
    private LinearLayout newLabelLayout;
    public static final int OPERATE_OBJECT_FOLDER = 1;
    public static final int OPERATE_OBJECT_LABEL = 2;

    /**
     * True while drag mode is on and the header button reads "completed". The folderEditText click
     * toggles it.
     */
    private boolean isCompleted = false;
    private CustomLabelInputDialog ccd;

    /**
     * Starts the screen with a plain intent, so nothing is returned to the caller.
     */
    public static void acitonAccountFolders(Context mContext) {
        Intent intent = new Intent(mContext, AccountFoldersActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_folders);
        mContext = this;
        // initView runs first so that the list and button fields are set before the presenter is
        // created and started.
        initView();
        initData();
    }

    private void initView() {
        accountsList = (DragSortListView) findViewById(R.id.accountList);
        foldersList = (DragSortListView) findViewById(R.id.foldersList);
        labelListView = (DragSortListView) findViewById(R.id.labelList);

        // Folders and labels share one click listener, which tells them apart by the tapped
        // folder's type.
        foldersList.setOnItemClickListener(itemClickListener);
        labelListView.setOnItemClickListener(itemClickListener);

        navButton = (LinearLayout) findViewById(R.id.navButton);
        navButton.setOnClickListener(this);
        folderEditText = (TextView) findViewById(R.id.folderEditText);
        folderEditText.setOnClickListener(this);

        newFolderLayout = (LinearLayout) findViewById(R.id.newFolderLayout);
        newFolderLayout.setOnClickListener(this);

        newLabelLayout = (LinearLayout) findViewById(R.id.newLabelLayout);
        newLabelLayout.setOnClickListener(this);
    }

    private void initData() {
        setTitle(R.string.app_name_oamail);
        getSupportActionBar().hide();
        setSwipeBackEnable(false);
        mAccount = Preferences.getPreferences(mContext).getCurrentAccount();
        presenter = new AccountFolderPresenter(mContext, this);
        presenter.start();
    }

    /**
     * Puts the screen into drag mode and runs after every adapter rebuild, so each reload leaves
     * dragging enabled on the account and folder lists. Drag handles are shown only on adapters
     * that already exist.
     */
    private void setCompletedStatus() {
        isCompleted = true;
        folderEditText.setText(R.string.completed);
        if (accountAdapter != null) {
            accountAdapter.setDragButtonVisiable(true);
        }
        if (foldersAdapter != null) {
            foldersAdapter.setDragButtonVisiable(true);
        }
        accountsList.setDragEnabled(true);
        foldersList.setDragEnabled(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.newFolderLayout:
            // Passes every existing folder and label name so the editor can reject duplicates and
            // count entries against its limit.
            CreateOrUpdateAccountFolderActivity
                    .actionCreateOrUpdateAccountFolder(
                            mContext,
                            CreateOrUpdateAccountFolderActivity.TYPE_CREATE,
                            null, getFoldersNameList());
            break;
        case R.id.newLabelLayout:
            // Opens the editor in label mode. The "object_label" extra switches its texts and
            // shows the color grid.
            CreateOrUpdateAccountFolderActivity.actionCreateOrUpdateLabel(
                    mContext, CreateOrUpdateAccountFolderActivity.OPERATE_OBJECT_LABEL,
                    CreateOrUpdateAccountFolderActivity.TYPE_CREATE,
                    null, getFoldersNameList());
            break;
        case R.id.navButton:
            finish();
            break;
        // Toggles drag mode. Leaving it hides the handles and locks both lists. If the folder list
        // is not empty, it also sends the current folder order to the presenter and keeps the
        // loading indicator on until foldersDataCommitSuccess or foldersDataCommitFail.
        case R.id.folderEditText:
            if (!isCompleted) {
                isCompleted = true;
                folderEditText.setText(R.string.completed);
                accountAdapter.setDragButtonVisiable(true);
                foldersAdapter.setDragButtonVisiable(true);
                accountsList.setDragEnabled(true);
                foldersList.setDragEnabled(true);
            } else {
                isCompleted = false;
                folderEditText.setText(R.string.edit);
                accountAdapter.setDragButtonVisiable(false);
                foldersAdapter.setDragButtonVisiable(false);
                accountsList.setDragEnabled(false);
                foldersList.setDragEnabled(false);
                if (foldersAdapter != null && foldersAdapter.getDatas() != null
                        && foldersAdapter.getDatas().size() > 0) {
                    setLoading(true);
                    presenter.foldersDataCommit(foldersAdapter.getDatas());
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Opens the editor in update mode for the tapped row and stores that row in currentFolder for
     * the result handler.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            LocalFolder folder = (LocalFolder) parent
                    .getItemAtPosition(position);
            currentFolder = folder;
            // type 3 is a regular folder, anything else is a label
            if(folder.getType()==3){
                CreateOrUpdateAccountFolderActivity
                .actionCreateOrUpdateAccountFolder(
                        mContext,
                        CreateOrUpdateAccountFolderActivity.TYPE_UPDATE,
                        folder.getName(), getFoldersNameList());
            }else{
                CreateOrUpdateAccountFolderActivity.actionCreateOrUpdateLabel(
                        mContext, CreateOrUpdateAccountFolderActivity.OPERATE_OBJECT_LABEL,
                        CreateOrUpdateAccountFolderActivity.TYPE_UPDATE,
                        folder.getName(), getFoldersNameList());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from an editor launched with RESULT_CODE are handled. The result code names
        // the action that succeeded; a back press gives RESULT_CANCELED, which falls to default
        // and changes nothing.
        if (requestCode == CreateOrUpdateAccountFolderActivity.RESULT_CODE) {
            switch (resultCode) {
            // A deletion is applied locally by removing the row from the matching adapter and
            // resizing that list, with no reload.
            case CreateOrUpdateAccountFolderActivity.RESULT_CODE_DELETE_SUCCESS:
                if (currentFolder.getType() == 3) {
                    foldersAdapter.removeFolder(currentFolder);
                    CommonUtil.setListViewHeightBasedOnChildren(foldersList);
                } else {
                    labelsAdapter.removeFolder(currentFolder);
                    CommonUtil.setListViewHeightBasedOnChildren(labelListView);
                }
                break;
            // A new folder or label is picked up by refreshing the remote folder list.
            // getRemoteFolderListSuccess then reloads both lists.
            case CreateOrUpdateAccountFolderActivity.RESULT_CODE_CREATE_SUCCESS:
                setLoading(true);
                presenter.getRemoteListFolder();
                break;
            // A rename reloads only the list the renamed row came from.
            case CreateOrUpdateAccountFolderActivity.RESULT_CODE_RENAME_SUCCESS:
                if (currentFolder.getType() == 3) {
                    presenter.getAllFolders();
                } else {
                    presenter.getAllLabelList();
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void showAccountAllFolder(List<Object> mList) {
    }

    @Override
    public void showAllFolders(List<LocalFolder> folderList) {
        setFoldersAdapter(folderList);
    }

    @Override
    public void showAllLabelList(List<LocalFolder> labelList) {
        setLabelListAdapter(labelList);
    }

    /**
     * Applies the presenter's reordered label list, and is ignored if labels were never loaded.
     */
    @Override
    public void labelsSwitchSuccess(List<LocalFolder> mList) {
        if (labelsAdapter != null) {
            labelsAdapter.resetFoldersPositon(mList);
        }
    }

    @Override
    public void showAllAccount(Account[] arrAccounts) {
        setAccountAdapter(arrAccounts);
    }

    @Override
    public void accountSwitchSuccess(Account[] arrAccounts) {
        if (accountAdapter != null) {
            accountAdapter.resetAccountPostion(arrAccounts);
        }

    }

    /**
     * Once the order is saved, the screen closes right after the toast.
     */
    @Override
    public void foldersDataCommitSuccess() {
        setLoading(false);
        UICommon.showShortToast(TipType.info,
                R.string.update_folder_postion_success, 0);
        finish();
    }

    @Override
    public void foldersDataCommitFail(String msg) {
        setLoading(false);
        UICommon.showShortToast(TipType.error,
                R.string.update_folder_postion_fail, 0);
    }

    @Override
    public void foldersSwitchSuccess(List<LocalFolder> mList) {
        if (foldersAdapter != null) {
            foldersAdapter.resetFoldersPositon(mList);
        }
    }

    /**
     * Both lists are reloaded because a newly created entry may be either a folder or a label.
     */
    @Override
    public void getRemoteFolderListSuccess() {
        setLoading(false);
        presenter.getAllFolders();
        presenter.getAllLabelList();
    }

    @Override
    public void getRemoteFolderListFail(String msg) {
        setLoading(false);
        UICommon.showShortToast(TipType.error, msg, 0);
    }

    /**
     * A drop back onto the same index is ignored, so no switch request is sent. from and to are
     * row indexes in the account list.
     */
    private DragSortListView.DropListener onAccountDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            LogUtil.i(TAG, from + " " + to);
            if (from != to) {
                presenter.accountsSwitch(from, to);
            }
        }
    };
    /**
     * Passes the adapter's current list along with the indexes, so the presenter can move the
     * entry and return the new order through foldersSwitchSuccess.
     */
    private DragSortListView.DropListener onFolderDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            LogUtil.i(TAG, from + " " + to);
            if (from != to) {
                presenter.foldersSwitch(foldersAdapter.getDatas(), from, to);
            }
        }
    };

    /**
     * Works like the folder drop but for labels, and is answered through labelsSwitchSuccess.
     */
    private DragSortListView.DropListener onLabelDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            LogUtil.i(TAG, from + " " + to);
            if (from != to) {
                presenter.labelsSwitch(labelsAdapter.getDatas(), from, to);
            }
        }
    };

    /**
     * Sets the auto-scroll speed while dragging from w. Past 0.8 it returns the folder count
     * divided by 0.001, so 12 folders give 12000. Otherwise it grows linearly, so w = 0.5 gives 5.
     * The account list uses the same profile, so it also scales by the folder count.
     */
    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            if (w > 0.8f) {
                // Traverse all views in a millisecond
                return ((float) foldersAdapter.getCount()) / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };
    /**
     * Each call replaces the account adapter, attaches the drop listener and scroll profile again,
     * and resizes the list to fit its rows.
     */
    private void setAccountAdapter(Account[] accounts) {
        accountsList.setDropListener(onAccountDrop);
        accountsList.setDragScrollProfile(ssProfile);
        accountAdapter = new AccountAdapter(accounts);
        accountsList.setAdapter(accountAdapter);
        CommonUtil.setListViewHeightBasedOnChildren(accountsList);
        setCompletedStatus();
    }

    /**
     * No drop listener or scroll profile is attached to the label list here.
     */
    private void setLabelListAdapter(List<LocalFolder> mList) {
        labelsAdapter = new FoldersAdapter(mList);
        labelListView.setAdapter(labelsAdapter);
        CommonUtil.setListViewHeightBasedOnChildren(labelListView);
        setCompletedStatus();
    }

    private void setFoldersAdapter(List<LocalFolder> mList) {
        foldersList.setDropListener(onFolderDrop);
        foldersList.setDragScrollProfile(ssProfile);
        foldersAdapter = new FoldersAdapter(mList);
        foldersList.setAdapter(foldersAdapter);
        CommonUtil.setListViewHeightBasedOnChildren(foldersList);
        setCompletedStatus();
    }
    
    /**
     * Lists folder names first, then label names, without removing duplicates; for example, 3
     * folders and 2 labels give 5 names. It reads both adapters, so both lists must be loaded
     * before any editor is opened.
     */
    private ArrayList<String> getFoldersNameList(){
    	ArrayList<String> folderNames = new ArrayList<String>();
        List<LocalFolder> mList = foldersAdapter.getDatas();
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                folderNames.add(mList.get(i).getName());
            }
        }
        List<LocalFolder> labelList = labelsAdapter.getDatas();
        if (labelList != null && labelList.size() > 0) {
            for (int i = 0; i < labelList.size(); i++) {
                folderNames.add(labelList.get(i).getName());
            }
        }
        return folderNames;
    }
}
