/*
 * Searches the local mail store for messages with attachments and lists them, running one loader
 * per account. decodeArguments turns the intent's account and optional folder into mAccountUuids
 * and the LocalSearch scope. Typing in the box, tapping a tab or picking a popup type calls
 * startSearch, which rebuilds the LocalSearch conditions and restarts one loader per account
 * index. onLoadFinished merges every account's latest result into the shared
 * AttachmentManagerAdapter. Attachment download callbacks from the messaging controller are posted
 * to the main thread, where they enable, disable or refresh the adapter's rows.
 */
package com.evledex.thinkmail.ui.attachment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.mail.FetchProfile;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.Part;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.search.DataItem;
import com.evledex.thinkmail.lib.search.LocalSearch;
import com.evledex.thinkmail.lib.search.SearchSpecification;
import com.evledex.thinkmail.lib.search.SqlQueryBuilder;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.view.AttachInfoView;
import com.evledex.thinkmail.ui.view.MorePopupWindow;
import com.evledex.thinkmail.ui.view.TabIndicateView;

import java.util.ArrayList;
import java.util.List;

public class AttachmentSearchActivity extends ThinkMailBaseActivity implements
        TextWatcher, View.OnClickListener,
        LoaderManager.LoaderCallbacks<List<LocalStore.LocalMessage>>, MorePopupWindow.OnMoreItemClickListener {
    public static String TAG = "AttachmentSearchActivity";


    /**
     * Read in decodeArguments to map UUIDs to accounts, and again in onCreateLoader for each
     * loader's account, so onCreate must set it before decodeArguments runs.
     */
    private Preferences mPreferences;
    private boolean mSingleAccountMode;
    private boolean mSingleFolderMode;
    private boolean mAllAccounts;
    private Account mAccount;
    /**
     * Accounts to search, indexed by loader id. Loader i in startSearch reads mAccountUuids[i] in
     * onCreateLoader.
     */
    private String[] mAccountUuids;
    private LocalSearch mLocalSearch;
    private EditText mSearchEdit;
    private ListView mListView;
    private View backButton;
    private ImageView mClearImag;
    private TabIndicateView mAttachNameTab;
    private TabIndicateView mSendNameTab;
    private TabIndicateView mToNameTab;
    private TabIndicateView fourth_Tab;
    /**
     * Tab currently holding the exclusive selection. It stays null until the first tab tap, so the
     * first search runs with no tab selected.
     */
    private View mLastSelView;
    private ImageButton moreBtn;
    private Context mContext;
    private IMessagingController mController;
    private AttachmentManagerAdapter mAdapter;
    private String mAccountId;
    private String mFoldName;

    private MorePopupWindow<DataItem> mPopupWindow;
    /**
     * Type filters shown in the more popup. The list is rebuilt with fresh items whenever the
     * query is cleared.
     */
    private List<DataItem> dataItems = new ArrayList<DataItem>();
    /**
     * Latest result per loader id, kept so that one account finishing does not wipe the rows of
     * the others.
     */
    private SparseArray<List<LocalStore.LocalMessage>> mLoaderResults = new SparseArray<List<LocalStore.LocalMessage>>();

    /**
     * 开始查询附件
     *
     * @param saccountUuid
     * @param context
     */
    public static void searchAttachment(String saccountUuid, Activity context) {
        // Only the account extra is set here, so mFoldName is null and the search is not limited
        // to a folder.
        Intent intent = new Intent(context, AttachmentSearchActivity.class);
        intent.putExtra("com.evledex.thinkmail.search_account", saccountUuid);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = Preferences.getPreferences(getApplication());
        decodeArguments();
        setContentView(R.layout.activity_attachment_search);
        mContext = this;
        initView();
        initMorePopup();

    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        // Setting the same text again fires the TextWatcher, so a non-empty query is searched
        // again each time the screen resumes.
        String str = mSearchEdit.getText().toString();
        if (str != null && !str.isEmpty()) {
            mSearchEdit.setText(mSearchEdit.getText());
        }
        super.onResume();
    }

    /**
     * Derives the search scope from the intent. A plain UUID gives single-account mode with one
     * entry in mAccountUuids. The literal "allAccounts" expands to every configured account, for
     * example three accounts give three UUIDs and loaders 0 to 2. If that expansion yields exactly
     * one account, it falls back to single-account mode.
     */
    private void decodeArguments() {
        Intent intent = getIntent();
        mAccountId = intent.getStringExtra("com.evledex.thinkmail.search_account");
        mFoldName = intent.getStringExtra("com.evledex.thinkmail.search_folder");
        mAccount = mPreferences.getAccount(mAccountId);

        // The controller is built from the account looked up by the raw id extra, before the mode
        // checks below can reassign mAccount.
        mController = IMessagingControllerFactory.create(
                mAccount, ThinkMailSDKManager.instance.getApplication());
        mLocalSearch = new LocalSearch();
        mLocalSearch.setManualSearch(true);
        mLocalSearch.addAccountUuid(mAccountId);
        //此行代码做文件夹的范围限定
        if (mFoldName != null) {
            mLocalSearch.addAllowedFolder(mFoldName);
        }

        final String[] accountUuids = mLocalSearch.getAccountUuids();

        mSingleAccountMode = false;
        if (accountUuids.length == 1 && !mLocalSearch.searchAllAccounts()) {
            mSingleAccountMode = true;
            mAccount = mPreferences.getAccount(accountUuids[0]);
        }

        mSingleFolderMode = false;
        // Single-folder mode needs single-account mode plus exactly one allowed folder, and then
        // mFoldName takes that folder's name.
        if (mSingleAccountMode && (mLocalSearch.getFolderNames().size() == 1)) {
            mSingleFolderMode = true;
            mFoldName = mLocalSearch.getFolderNames().get(0);

        }

        mAllAccounts = false;

        if (mSingleAccountMode) {
            mAccountUuids = new String[] {
                    mAccount.getUuid()
            };

        } else {
            if (accountUuids.length == 1 && accountUuids[0].equals("allAccounts")) {
                mAllAccounts = true;
                Account[] accounts = mPreferences.getAccounts();
                mAccountUuids = new String[accounts.length];
                int len = accounts.length;
                for (int i = 0; i < len; i++) {
                    mAccountUuids[i] = accounts[i].getUuid();
                }
                if (mAccountUuids.length == 1) {
                    mSingleAccountMode = true;
                    mAccount = accounts[0];

                }
            } else {
                mAccountUuids = accountUuids;

            }
        }
    }

    private void initView() {
        mSearchEdit = (EditText) findViewById(R.id.search_edit);

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                  @Override
                                                  public boolean onEditorAction(TextView v, int actionId,
                                                                                KeyEvent event) {
                                                      // 点击软键盘完成按钮
                                                      if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                          // mContext is this activity, assigned in onCreate
                                                          // before initView runs. The Done key therefore hides
                                                          // the keyboard and consumes the event, and other
                                                          // actions return false so default handling
                                                          // continues.
                                                          Activity topActivity = (Activity) mContext;
                                                          if (topActivity != null && topActivity instanceof ThinkMailBaseActivity) {
                                                              ((ThinkMailBaseActivity) topActivity).hideSoft();
                                                              return true;
                                                          }
                                                      }
                                                      return false;
                                                  }
                                              }
        );

        mSearchEdit.addTextChangedListener(this);
        mClearImag = (ImageView) findViewById(R.id.clear_img);
        mClearImag.setOnClickListener(this);
        findViewById(R.id.cancel_text).setOnClickListener(this);
        moreBtn = (ImageButton) findViewById(R.id.more_btn);
        moreBtn.setOnClickListener(this);

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        // The first three tabs choose which field the query matches. The fourth has no branch of
        // its own in startSearch, so selecting it leaves the first three unselected and the search
        // covers all three fields.
        mAttachNameTab = (TabIndicateView) findViewById(R.id.first_tab);
        mAttachNameTab.setText(getString(R.string.attach_name));
        mAttachNameTab.setOnClickListener(this);
        mAttachNameTab.setVisibility(View.VISIBLE);
        mSendNameTab = (TabIndicateView) findViewById(R.id.second_tab);
        mSendNameTab.setText(getString(R.string.search_field_sender_des));
        mSendNameTab.setOnClickListener(this);
        mToNameTab = (TabIndicateView) findViewById(R.id.third_tab);
        mToNameTab.setText(getString(R.string.search_field_from_des));
        mToNameTab.setOnClickListener(this);
        fourth_Tab = (TabIndicateView) findViewById(R.id.fourth_tab);
        fourth_Tab.setText(getString(R.string.search_field_all_des));
        fourth_Tab.setOnClickListener(this);
        fourth_Tab.setVisibility(View.VISIBLE);


        mListView = (ListView) findViewById(R.id.list);
        // The adapter receives the download listener below, so controller callbacks for its rows
        // reach this activity.
        mAdapter = new AttachmentManagerAdapter(this, mAccount, mController, listener);
        mListView.setAdapter(mAdapter);
    }

    private void initMorePopup() {
        mPopupWindow = new MorePopupWindow<DataItem>(this);

        dataItems.add(new DataItem(getString(R.string.attach_type_img)));
        dataItems.add(new DataItem(getString(R.string.attach_type_doc)));
        dataItems.add(new DataItem(getString(R.string.attach_type_zip)));

        mPopupWindow.setData(dataItems);
        mPopupWindow.setOnMoreItemListenerClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * An empty query hides the clear icon, resets the list and replaces the popup items with new
     * ones, which drops any type choice. Any other text starts a search on every change.
     */
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            mClearImag.setVisibility(View.GONE);
            mAdapter.resetAttachment();
            dataItems.clear();
            dataItems.add(new DataItem(getString(R.string.attach_type_img)));
            dataItems.add(new DataItem(getString(R.string.attach_type_doc)));
            dataItems.add(new DataItem(getString(R.string.attach_type_zip)));
            mPopupWindow.setData(dataItems);
        } else {

            mClearImag.setVisibility(View.VISIBLE);
            startSearch();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backButton:
                finish();
                break;
            case R.id.clear_img:
                mSearchEdit.getEditableText().clear();
                break;
            case R.id.cancel_text:
                finish();
                // Cancel closes with the reverse of the open animations used in searchAttachment.
                overridePendingTransition(R.anim.out_to_center_1, R.anim.out_to_center);
                break;

            case R.id.first_tab:
            case R.id.second_tab:
            case R.id.third_tab:
            case R.id.fourth_tab:
                changeTab(v);
                break;

            case R.id.more_btn:
                mPopupWindow.showPopup(v);
                break;

        }
    }

    /**
     * Tapping a new tab selects it and deselects the previous one. Tapping the same tab toggles
     * it. For example, tapping Sender twice leaves no tab selected, so the next search matches
     * attachment name, sender or recipient.
     */
    private void changeTab(View v) {
        if (mLastSelView != v) {
            if (mLastSelView != null) {
                mLastSelView.setSelected(false);
            }
            v.setSelected(true);
            mLastSelView = v;
            startSearch();

        } else {
            v.setSelected(v.isSelected() ? false : true);
            startSearch();
        }
    }

    /**
     * Does nothing for an empty query. Otherwise the conditions are rebuilt from scratch, so the
     * folder limit is applied again before the field condition.
     */
    private void startSearch() {
        String query1 = mSearchEdit.getEditableText().toString();
        if (!TextUtils.isEmpty(query1)) {
            mLocalSearch.cliearAllCondition();
            //此行代码做文件夹的范围限定
            if (mFoldName != null) {
                mLocalSearch.addAllowedFolder(mFoldName);
            }

            // A selected tab adds one AND condition on its field, and with no tab selected, three
            // OR conditions cover all the fields.
            if (mAttachNameTab.isSelected()) {
                mLocalSearch.and(new SearchSpecification.SearchCondition(
                        SearchSpecification.Searchfield.ATTACH_NAME, SearchSpecification.Attribute.CONTAINS, query1));
            } else if (mSendNameTab.isSelected()) {
                mLocalSearch.and(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SENDER, SearchSpecification.Attribute.CONTAINS, query1));
            } else if (mToNameTab.isSelected()) {
                mLocalSearch.and(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.TO, SearchSpecification.Attribute.CONTAINS, query1));
            } else {
                mLocalSearch.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.ATTACH_NAME, SearchSpecification.Attribute.CONTAINS, query1));
                mLocalSearch.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.SENDER, SearchSpecification.Attribute.CONTAINS, query1));
                mLocalSearch.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.TO, SearchSpecification.Attribute.CONTAINS, query1));
            }

            LoaderManager loaderManager = getSupportLoaderManager();
            // The popup's current items, including which types are chosen, travel to each loader
            // in its bundle.
            ArrayList<DataItem> sel = (ArrayList<DataItem>) mPopupWindow.getData();
            int len = mAccountUuids.length;
            for (int i = 0; i < len; i++) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("data", sel);
                // restartLoader discards any running or finished load for id i and builds a new
                // one through onCreateLoader.
                loaderManager.restartLoader(i, bundle, this);
            }

        }
    }

    @Override
    public Loader<List<LocalStore.LocalMessage>> onCreateLoader(int id, Bundle args) {
        // The loader id doubles as the account index set by the loop in startSearch.
        String accountUuid = mAccountUuids[id];
        Account account = mPreferences.getAccount(accountUuid);

        LocalStore localStore = null;
        try {
            // If the store cannot be opened, the error is printed and the loader is still built,
            // with a null store.
            localStore = account.getLocalStore();
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        StringBuilder query = new StringBuilder();
        List<String> queryArgs = new ArrayList<String>();
        // The search conditions become a SQL WHERE fragment plus positional arguments, built for
        // this account.
        SqlQueryBuilder.buildWhereClause(account, mLocalSearch.getConditions(), query, queryArgs);
        String selection = query.toString();
        String[] selectionArgs = queryArgs.toArray(new String[0]);
        ArrayList<DataItem> selList = null;
        if (args != null) {
            selList = args.getParcelableArrayList("data");
        }
        if (!TextUtils.isEmpty(selection)) {
            // A non-empty fragment is wrapped in parentheses, so "a OR b" becomes "( a OR b )". An
            // empty one is passed on unchanged.
            selection = "( " + selection + " )";
        }
        return new AttachInfoDataLoader(this, localStore, selection, selectionArgs, selList);
    }


    @Override
    public void onLoadFinished(Loader<List<LocalStore.LocalMessage>> loader, List<LocalStore.LocalMessage> data) {
        // Each finished loader replaces its own account's results, and the adapter shows all
        // accounts' results together. The popup then takes the selection list the loader holds.
        mLoaderResults.put(loader.getId(), data);
        List<LocalStore.LocalMessage> all = new ArrayList<LocalStore.LocalMessage>();
        // The whole SparseArray is merged on every callback. For example, if account 0 holds 2
        // messages and account 1 holds 3, the adapter shows 5. Null results are skipped.
        for (int i = 0; i < mLoaderResults.size(); i++) {
            if (mLoaderResults.valueAt(i) != null) {
                all.addAll(mLoaderResults.valueAt(i));
            }
        }
        mAdapter.setData(all);
        if (loader instanceof AttachInfoDataLoader) {
            AttachInfoDataLoader mLoader = (AttachInfoDataLoader) loader;
            // The popup takes the selection list of whichever loader finished last.
            mPopupWindow.setData(mLoader.getSelList());
        }
    }

    @Override
    public void onLoaderReset(Loader<List<LocalStore.LocalMessage>> loader) {
        // The whole list is cleared, even though only one account's loader was reset.
        mAdapter.setData(null);

    }

    @Override
    public void onMoreItemClick(int index) {
        startSearch();
    }


    /**
     * Created when the activity is constructed, so posted runnables run on the main thread where
     * the adapter may be touched.
     */
    private Handler mHandler = new Handler();

    private MessagingListener listener = new MessagingListener() {

        @Override
        public void loadAttachmentStarted(Account account, Message message, Part part, Object tag,
                                          boolean requiresDownload) {
            super.loadAttachmentStarted(account, message, part, tag, requiresDownload);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Attachment actions in the list are disabled while one load is running.
                    mAdapter.setAttachmentsEnabled(false);
                }
            });
        }

        @Override
        public void loadAttachmentProgress(Account account, Message message, Part part, Object tag,
                                           final int progress) {
            super.loadAttachmentProgress(account, message, part, tag, progress);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The adapter finds the row for this part inside the list view and updates its
                    // progress.
                    mAdapter.updateProgress(mListView, part, progress);
                }
            });
        }

        @Override
        public void loadAttachmentFinished(Account account, final Message message, final Part part, Object tag) {
            super.loadAttachmentFinished(account, message, part, tag);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setAttachmentsEnabled(true);

                    // The tag is expected to be an Object[] holding a Boolean download flag at
                    // index 0 and the AttachInfoView at index 1. When the flag is false, the
                    // message is fetched again from its local folder with envelope and body, the
                    // adapter's attachments are refreshed from it, and the file is then shown.
                    // When the flag is true, only the actions are re-enabled.
                    Object[] objs = (Object[]) tag;
                    boolean download = (Boolean) objs[0];
                    AttachInfoView attachment = (AttachInfoView) objs[1];
                    if (!download) {
                        try {
                            LocalStore.LocalFolder folder = (LocalStore.LocalFolder) message.getFolder();
                            folder.open(Folder.OpenMode.READ_WRITE);
                            Message newMmessage = folder.getMessage(message.getUid());
                            FetchProfile fp = new FetchProfile();
                            fp.add(FetchProfile.Item.ENVELOPE);
                            fp.add(FetchProfile.Item.BODY);
                            folder.fetch(new Message[]{newMmessage}, fp, null);
                            // The folder is closed once the single message has been fetched.
                            folder.close();
                            mAdapter.refreshAttachments((LocalStore.LocalMessage) newMmessage);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        // Runs even when the reload above threw, because the exception is caught
                        // and only printed.
                        attachment.showFile();
                    }

                }
            });
        }


        @Override
        public void loadAttachmentFailed(Account account, Message message, Part part, Object tag, String reason) {
            super.loadAttachmentFailed(account, message, part, tag, reason);
            // Copied into a final local so the posted runnable can read it.
            final String failReason = reason;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Actions are re-enabled after a failure, just as they are after a successful
                    // load.
                    mAdapter.setAttachmentsEnabled(true);
                    if (failReason != null && failReason.equals("Timed out")) {
                    }
                }
            });
        }

    };

}
