/*
 * Runs the mail search screen: the search text, five field tabs and two popup filters (unread, has
 * attachment) are turned into LocalSearch conditions, and one CursorLoader per account runs them
 * against the local message provider. Loaded rows are merged when several accounts are searched
 * and drawn by the inner MessageListAdapter, with a footer row below them. Tapping the footer asks
 * the messaging controller for a server search, and MessageListActivityListener reports its
 * progress and results through MessageListHandler. For the text tab, uids returned by the server
 * are fed back into a new local query. The call order matters: onAttach stores the activity,
 * onCreate reads the intent and builds the controller, onCreateView builds the views and the
 * popup, and onActivityCreated selects the All tab.
 */
package com.evledex.thinkmail.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.EvtLogUtil;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.helper.MergeCursorWithUniqueId;
import com.evledex.thinkmail.lib.helper.StringUtils;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.manager.messagelist.MessageQuery;
import com.evledex.thinkmail.lib.provider.EmailProvider;
import com.evledex.thinkmail.lib.search.DataItem;
import com.evledex.thinkmail.lib.search.LocalSearch;
import com.evledex.thinkmail.lib.search.SearchRemoteHelper;
import com.evledex.thinkmail.lib.search.SearchSpecification.Attribute;
import com.evledex.thinkmail.lib.search.SearchSpecification.SearchCondition;
import com.evledex.thinkmail.lib.search.SearchSpecification.Searchfield;
import com.evledex.thinkmail.lib.search.SqlQueryBuilder;
import com.evledex.thinkmail.ui.mpost.subcrible.SubScribleContentListActivity;
import com.evledex.thinkmail.ui.mpost.util.SubcribleController;
import com.evledex.thinkmail.ui.thread.ShowThreadMsgActivity;
import com.evledex.thinkmail.ui.util.MessageDisplayHelper;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.MorePopupWindow;
import com.evledex.thinkmail.ui.view.TabIndicateView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class MessageSearchFragment extends Fragment implements View.OnClickListener, TextWatcher,
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        MorePopupWindow.OnMoreItemClickListener {

    /**
     * Left margin in dp that setMarginsLeft applies to each row's address layout every time a row
     * is bound.
     */
    private static final float MARGINS_LEFT_UNSELECTED = 35f;
    private LocalSearch mLocalSearch;
    private Activity mContext;
    private ListView mListView;
    /**
     * Extra messages handed over by the controller's remoteSearchFinished callback, replaced on
     * each finished server search.
     */
    public List<Message> mExtraSearchResults;
    private TextView mFooterText;
    private ProgressBar mFooterProgress;
    private View mFooterView;

    private String mAccountId;
    private String mFoldName;
    private boolean mSingleFolderMode;

    private Preferences mPreferences;
    private Account mAccount;
    private MessageDisplayHelper mMessageHelper;
    private boolean mSenderAboveSubject = false;
    /**
     * Server-side uids gathered for the text tab by remoteSearchServerQueryComplete. While it is
     * non-empty and the text tab is selected, onCreateLoader queries by these uids instead of the
     * LocalSearch conditions. Back, cancel, clear, the first four tabs and onDestroy set it back
     * to null.
     */
    private ArrayList<String> uidList = null;
    private TabIndicateView mAllTab, mSendTab, mToTab, mSubjectTab, mTextTab;
    /**
     * The tab that changeTab last selected. changeTab compares against it to decide between moving
     * the selection and toggling the same tab.
     */
    private View mLastSelView;
    /**
     * Set only in single-folder mode by decodeArguments. It is null otherwise, and also when
     * getFolder cannot open the folder.
     */
    private FolderInfoHolder mCurrentFolder;
    private IMessagingController mController;

    /**
     * Holds the server-search state used here: the clicked tab index, the finish tag that decides
     * whether a footer tap starts a server search, and the lower time bound. It is reset on text
     * changes and in onDestroy.
     */
    private SearchRemoteHelper mLoadRemoteHelper;

    @Override
    public void onAttach(Activity activity) {
        // The activity is kept because onCreate and decodeArguments read its intent and
        // application before any view exists.
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // decodeArguments has to run before the controller is created, because it resolves
        // mAccount, which IMessagingControllerFactory.create receives. The receiver is only built
        // here; onResume registers it.
        mLoadRemoteHelper = new SearchRemoteHelper();
        Context appContext = mContext.getApplicationContext();
        mPreferences = Preferences.getPreferences(mContext.getApplication());
        mPreviewLines = ThinkMailSDKManager.messageListPreviewLines();
        mMessageHelper = MessageDisplayHelper.getInstance(ThinkMailSDKManager.instance.getApplication());
        mSenderAboveSubject = ThinkMailSDKManager.messageListSenderAboveSubject();
        decodeArguments();
        mController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
        createCacheBroadcastReceiver(appContext);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click goes through onClick, which clears the filters, marks the All tab selected and
        // calls startLocalSearch. With an empty search box that search returns at once, so this
        // only sets the starting tab.
        mAllTab.performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Matches onPause. The cache receiver and the controller listener get events only while
        // the fragment is resumed.
        mLocalBroadcastManager.registerReceiver(mCacheBroadcastReceiver, mCacheIntentFilter);
        mListener.onResume(mContext);
        mController.addListener(mListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocalBroadcastManager.unregisterReceiver(mCacheBroadcastReceiver);
        mListener.onPause(mContext);
        mController.removeListener(mListener);
    }

    /**
     * Reads the account and the optional folder from the activity's intent extras and derives the
     * account mode. Example: account "A" with folder "INBOX" gives one uuid and one folder, so
     * single-account and single-folder mode both turn on and mCurrentFolder is loaded for INBOX.
     * With no folder extra, single-folder mode stays off. mAccountUuids fixes how many loaders
     * startLocalSearch starts.
     */
    private void decodeArguments() {
        Intent intent = mContext.getIntent();
        mAccountId = intent.getStringExtra("com.evledex.thinkmail.search_account");
        mFoldName = intent.getStringExtra("com.evledex.thinkmail.search_folder");
        mAccount = mPreferences.getAccount(mAccountId);

        mLocalSearch = new LocalSearch();
        mLocalSearch.setManualSearch(true);
        mLocalSearch.addAccountUuid(mAccountId);
        if (mFoldName != null) {
            mLocalSearch.addAllowedFolder(mFoldName);
        }

        String[] accountUuids = mLocalSearch.getAccountUuids();

        mSingleAccountMode = false;
        // Single-account mode needs exactly one uuid and a search that is not flagged as covering
        // all accounts.
        if (accountUuids.length == 1 && !mLocalSearch.searchAllAccounts()) {
            mSingleAccountMode = true;
            mAccount = mPreferences.getAccount(accountUuids[0]);
        }

        mSingleFolderMode = false;
        if (mSingleAccountMode && (mLocalSearch.getFolderNames().size() == 1)) {
            mSingleFolderMode = true;
            mFoldName = mLocalSearch.getFolderNames().get(0);
            mCurrentFolder = getFolder(mFoldName, mAccount);
        }

        mAllAccounts = false;
        if (mSingleAccountMode) {
            mAccountUuids = new String[]{
                    mAccount.getUuid()
            };
        } else {
            // The literal uuid "allAccounts" expands to every configured account. If only one
            // account exists, the search falls back to single-account mode with that account.
            if (accountUuids.length == 1 && accountUuids[0].equals("allAccounts")) {
                mAllAccounts = true;

                Account[] accounts = mPreferences.getAccounts();

                mAccountUuids = new String[accounts.length];
                for (int i = 0, len = accounts.length; i < len; i++) {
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

    private BroadcastReceiver mCacheBroadcastReceiver;
    private IntentFilter mCacheIntentFilter;
    private LocalBroadcastManager mLocalBroadcastManager;

    private void createCacheBroadcastReceiver(Context appContext) {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        // Any local broadcast with this action redraws the bound rows through notifyDataSetChanged
        // without reloading the cursor. It relies on mAdapter, which initView creates before
        // onResume registers the receiver.
        mCacheBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mAdapter.notifyDataSetChanged();
            }
        };
        mCacheIntentFilter = new IntentFilter("EmailProviderCache.ACTION_CACHE_UPDATED");
    }

    private FolderInfoHolder getFolder(String folder, Account account) {

        // Any exception, including one from getLocalStore, makes this return null. The finally
        // block closes the folder on both paths, after FolderInfoHolder has been built from it.
        LocalStore.LocalFolder localFolder = null;
        try {
            LocalStore localStore = account.getLocalStore();
            localFolder = localStore.getFolder(folder);
            return new FolderInfoHolder(mContext, localFolder, account);
        } catch (Exception e) {
            return null;
        } finally {
            if (localFolder != null) {
                localFolder.close();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_attachment_search, container, false);
        initView(view);
        initMorePopup();
        return view;
    }

    /**
     * 更新底部文案
     */
    public void updateFooter(String text) {
        // Does nothing before getFooterView has inflated the footer. A null text keeps the current
        // text. The text view is shown only while its text is non-empty, so updateFooter("") hides
        // it.
        if (mFooterView != null) {
            if (text != null) {
                mFooterText.setText(text);
            }
            if (mFooterText.getText().length() > 0) {
                mFooterText.setVisibility(View.VISIBLE);
            } else {
                mFooterText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from MessageListHandler runnables and from onLoadFinished. Does nothing until the
     * footer exists.
     */
    public void updateFooterTextColorBlack() {
        if ((mFooterView != null) && (mFooterText != null)) {
            mFooterText.setTextColor(mContext.getResources().getColor(R.color.black));
        }
    }

    public void updateFooterTextColorBlue() {
        if ((mFooterView != null) && (mFooterText != null)) {
            mFooterText.setTextColor(mContext.getResources().getColor(R.color.actionbar_bg_liteblue_color));
        }
    }

    /**
     * Rebuilds every condition from the current text, the selected tab and the filter items, then
     * restarts one loader per account uuid. Each loader id equals its index in mAccountUuids, so
     * onLoadFinished can store each cursor in mCursors[id]. Empty text returns at once and leaves
     * the previous conditions and list as they were.
     */
    private void startLocalSearch() {
        String search = mEditText.getEditableText().toString();
        if (TextUtils.isEmpty(search)) {
            return;
        }
        // All earlier conditions are dropped first, so switching tabs or changing the text never
        // stacks old terms.
        mLocalSearch.cliearAllCondition();
        // 发件人
        if (mSendTab.isSelected()) {
            mLocalSearch.and(new SearchCondition(Searchfield.SENDER,
                    Attribute.CONTAINS, search));
            // dataItems index 0 is the unread filter (read flag "0") and index 1 the attachment
            // filter (count above 0). Each single-field tab below repeats the same pair of checks.
            if (dataItems.get(0).select) {
                mLocalSearch.and(new SearchCondition(Searchfield.READ,
                        Attribute.EQUALS, "0"));
            }
            if (dataItems.get(1).select) {
                mLocalSearch.and(new SearchCondition(Searchfield.ATTACHMENT_COUNT,
                        Attribute.GREATER, "0"));
            }
        } else if (mToTab.isSelected()) {
            // 收件人
            mLocalSearch.and(new SearchCondition(Searchfield.TO,
                    Attribute.CONTAINS, search));
            if (dataItems.get(0).select) {
                mLocalSearch.and(new SearchCondition(Searchfield.READ,
                        Attribute.EQUALS, "0"));
            }
            if (dataItems.get(1).select) {
                mLocalSearch.and(new SearchCondition(Searchfield.ATTACHMENT_COUNT,
                        Attribute.GREATER, "0"));
            }
        } else if (mSubjectTab.isSelected()) {
            // 主题
            mLocalSearch.and(new SearchCondition(Searchfield.SUBJECT,
                    Attribute.CONTAINS, search));
            if (dataItems.get(0).select) {
                mLocalSearch.and(new SearchCondition(Searchfield.READ,
                        Attribute.EQUALS, "0"));
            }
            if (dataItems.get(1).select) {
                mLocalSearch.and(new SearchCondition(Searchfield.ATTACHMENT_COUNT,
                        Attribute.GREATER, "0"));
            }
        } else if (mTextTab.isSelected()) {
            //  文本
            mLocalSearch.and(new SearchCondition(Searchfield.UID,
                    Attribute.CONTAINS, search));
            if (dataItems.get(0).select) {
                mLocalSearch.and(new SearchCondition(Searchfield.READ,
                        Attribute.EQUALS, "0"));
            }
            if (dataItems.get(1).select) {
                mLocalSearch.and(new SearchCondition(Searchfield.ATTACHMENT_COUNT,
                        Attribute.GREATER, "0"));
            }
        } else if (mAllTab.isSelected()) {
            // 全部
            mLocalSearch.or(new SearchCondition(Searchfield.SENDER,
                    Attribute.CONTAINS, search));
            mLocalSearch.or(new SearchCondition(Searchfield.TO,
                    Attribute.CONTAINS, search));
            mLocalSearch.or(new SearchCondition(Searchfield.SUBJECT,
                    Attribute.CONTAINS, search));
            mLocalSearch.or(new SearchCondition(Searchfield.MESSAGE_CONTENTS,
                    Attribute.CONTAINS, search));
        }
        // Every search excludes the folder named 已删除, whichever tab is active.
        mLocalSearch.and(new SearchCondition(Searchfield.FOLDER,
                Attribute.NOT_EQUALS, "已删除"));
        // Popup items are matched by their display text against the same string resources
        // initMorePopup used to create them. The unread test here uses read != 1, while the tab
        // branches use read == "0".
        List<DataItem> sel = mPopupWindow.getData();
        if (sel != null && sel.size() > 0) {
            for (DataItem dataItem : sel) {
                if (dataItem.select) {
                    if (getString(R.string.search_status_unread_des).equals(
                            dataItem.content)) {
                        mLocalSearch.and(new SearchCondition(Searchfield.READ,
                                Attribute.NOT_EQUALS, String.valueOf(1)));
                    } else if (getString(R.string.search_attach_has_attache_des)
                            .equals(dataItem.content)) {
                        mLocalSearch.and(new SearchCondition(
                                Searchfield.ATTACHMENT_COUNT, Attribute.GREATER,
                                String.valueOf(0)));
                    }
                }
            }
        }

        LoaderManager loaderManager = getLoaderManager();
        int len = mAccountUuids.length;
        // New arrays are allocated so cursors from an earlier search are never merged with new
        // ones. Each slot stays marked invalid until its loader delivers.
        mCursors = new Cursor[len];
        mCursorValid = new boolean[len];
        for (int i = 0; i < len; i++) {
            loaderManager.restartLoader(i, null, this);
            mCursorValid[i] = false;
        }
    }

    /**
     * Wires up every view the fragment later uses. It must run before onActivityCreated clicks
     * mAllTab and before any load, because onLoadFinished needs mAdapter and mListView.
     */
    private void initView(View view) {

        view.findViewById(R.id.cancel_text).setOnClickListener(this);
        view.findViewById(R.id.backButton).setOnClickListener(this);

        mClearImg = (ImageView) view.findViewById(R.id.clear_img);
        mClearImg.setVisibility(View.INVISIBLE);
        mClearImg.setOnClickListener(this);

        mEditText = (EditText) view.findViewById(R.id.search_edit);
        mEditText.addTextChangedListener(this);
        mEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // Editor action id 6 hides the soft keyboard and consumes the event when
                        // the host is a ThinkMailBaseActivity. Any other action, or another host,
                        // returns false and gets the default handling.
                        if (actionId == 6) {
                            Activity activity = MessageSearchFragment.this.mContext;
                            if (activity != null
                                    && activity instanceof ThinkMailBaseActivity) {
                                ((ThinkMailBaseActivity) activity).hideSoft();
                                return true;
                            }
                        }
                        return false;
                    }
                });
        moreBtn = (ImageButton) view.findViewById(R.id.more_btn);
        moreBtn.setOnClickListener(this);

        mAllTab = (TabIndicateView) view.findViewById(R.id.first_tab);
        mAllTab.setText(getString(R.string.search_field_all_des));
        mAllTab.setOnClickListener(this);

        mSendTab = (TabIndicateView) view.findViewById(R.id.second_tab);
        mSendTab.setText(getString(R.string.search_field_sender_des));
        mSendTab.setOnClickListener(this);

        mToTab = (TabIndicateView) view.findViewById(R.id.third_tab);
        mToTab.setText(getString(R.string.search_field_from_des));
        mToTab.setOnClickListener(this);

        mSubjectTab = (TabIndicateView) view.findViewById(R.id.fourth_tab);
        mSubjectTab.setText(getString(R.string.search_field_subject_des));
        mSubjectTab.setOnClickListener(this);

        mTextTab = (TabIndicateView) view.findViewById(R.id.fifth_tab);
        mTextTab.setText(getString(R.string.search_field_text_des));
        mTextTab.setOnClickListener(this);

        if (LibCommon.isOAMailType()) {//OA邮箱不需要全文搜索
            mAllTab.setVisibility(View.VISIBLE);
            mTextTab.setVisibility(View.GONE);
        }

        // The adapter starts with no cursor. onLoadFinished attaches it to the list on the first
        // load, after the footer has been added.
        mAdapter = new MessageListAdapter();

        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setSelector(getResources().getDrawable(R.drawable.bg_list_sel));
        // Any touch on the list hides the keyboard. Returning false lets the list still handle
        // scrolling and item clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Activity activity = MessageSearchFragment.this.mContext;
                if (activity != null
                        && activity instanceof ThinkMailBaseActivity) {
                    ((ThinkMailBaseActivity) activity).hideSoft();
                }
                return false;
            }
        });
    }

    /**
     * Index 0 is the unread item and index 1 the has-attachment item. startLocalSearch,
     * updateCount, setButtonBackground and setCheckbox all rely on this order through get(0) and
     * get(1).
     */
    private void initMorePopup() {
        mPopupWindow = new MorePopupWindow<>(mContext);
        mPopupWindow.setOnMoreItemListenerClickListener(this);
        dataItems.add(new DataItem(getString(R.string.search_status_unread_des)));
        dataItems.add(new DataItem(getString(R.string.search_attach_has_attache_des)));
        mPopupWindow.setData(dataItems);
    }

    private View getFooterView(ViewGroup parent) {
        // The footer is inflated once and reused. This sets mFooterText and mFooterProgress, which
        // updateFooter and the colour methods need.
        if (mFooterView == null) {
            mFooterView = getLayoutInflater(null).inflate(R.layout.search_list_item_footer,
                    parent, false);
            mFooterView.setId(R.id.ll_footer_view);
            mFooterText = (TextView) mFooterView.findViewById(R.id.main_text);
            mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.progress);
        }
        return mFooterView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Each tab tells the remote helper its index (0 for All up to 4 for text), clears both
        // filters through setCheckbox, and then changeTab reruns the local search.
        switch (v.getId()) {
            case R.id.backButton:
            case R.id.cancel_text:
                if (mContext != null) {
                    mContext.onBackPressed();
                }
                uidList = null;
                break;
            case R.id.clear_img:
                mEditText.getEditableText().clear();
                uidList = null;
                break;
            case R.id.first_tab:
                mLoadRemoteHelper.changeStatsByUIClickIndex(0);
                setCheckbox();
                changeTab(v);
                uidList = null;
                break;
            case R.id.second_tab:
                mLoadRemoteHelper.changeStatsByUIClickIndex(1);
                setCheckbox();
                changeTab(v);
                uidList = null;
                break;
            case R.id.third_tab:
                mLoadRemoteHelper.changeStatsByUIClickIndex(2);
                setCheckbox();
                changeTab(v);
                uidList = null;
                break;
            case R.id.fourth_tab:
                mLoadRemoteHelper.changeStatsByUIClickIndex(3);
                setCheckbox();
                changeTab(v);
                uidList = null;
                break;
            case R.id.fifth_tab:
                mLoadRemoteHelper.changeStatsByUIClickIndex(4);
                setCheckbox();
                changeTab(v);
                // Unlike the other tabs, the text tab leaves uidList as it is, so onCreateLoader
                // can keep querying by the server uids already collected.
                break;
            case R.id.more_btn:
                mPopupWindow.showPopup(v);
                break;
            default:
                break;
        }

    }

    /**
     * Returns the sent date in milliseconds of one list row, or 0. A row is used only when the
     * adapter count minus the footer count is above 1. Example: 6 adapter items and 1 footer give
     * 5, so position 4 is read. A MessagingException also gives 0.
     */
    private long getMessageLastTime() {
        long lastSentDate = 0;
        if (mAdapter != null && mAdapter.getCount() - mListView.getFooterViewsCount() > 1) {

            MessageReference ref = getReferenceForPosition(mAdapter.getCount() - mListView.getFooterViewsCount() - 1);

            String mid = ref.uid;
            Account account = mAccount;
            LocalStore.LocalFolder mMessageFolder;
            try {
                // The message is looked up in mAccount's local store by the row's folder and uid,
                // even when the row came from another account.
                mMessageFolder = account.getLocalStore().getFolder(ref.folderName);
                Message mMessage = mMessageFolder.getMessage(mid);
                lastSentDate = mMessage.getSentDate().getTime();
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
        return lastSentDate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoadRemoteHelper.reset();
        uidList = null;
    }

    private void changeTab(View v) {
        // Clicking a different tab moves the selection to it. Clicking the same tab again toggles
        // it. When no tab is selected, startLocalSearch adds no field term, so only the folder and
        // popup terms remain.
        if (mLastSelView != v) {
            if (mLastSelView != null) {
                mLastSelView.setSelected(false);
            }
            v.setSelected(true);
            mLastSelView = v;
            startLocalSearch();
        } else {
            v.setSelected(v.isSelected() ? false : true);
            startLocalSearch();
        }
    }

    @Override
    public void afterTextChanged(Editable edt) {
        if (edt.toString().trim().equals("")) {
            dataItems.get(0).count = 0;
            dataItems.get(1).count = 0;
        }
        setCheckbox();
        if (TextUtils.isEmpty(mEditText.getText().toString())) {
            mLoadRemoteHelper.reset();
            mClearImg.setVisibility(View.INVISIBLE);
            mAdapter.swapCursor(null);
            mListView.setVisibility(View.VISIBLE);
            updateFooter("");
        } else {
            mLoadRemoteHelper.reset();
            mClearImg.setVisibility(View.VISIBLE);
            startLocalSearch();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private void progress(final boolean progress) {
    }

    private String buildSortOrder() {
        // Gives "date DESC, id DESC": newest messages first, with equal dates ordered by
        // descending id.
        String sortColumn = "date";

        String sortDirection = " DESC";

        String sortOrder = sortColumn + sortDirection + ", " + "id"
                + " DESC";

        return sortOrder;    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String accountUuid = mAccountUuids[id];
        Account account = mPreferences.getAccount(accountUuid);

        Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI,
                "account/" + accountUuid + "/messages");

        String[] projection = MessageQuery.PROJECTION;

        boolean needConditions = true;
        StringBuilder query = new StringBuilder();
        List<String> queryArgs = new ArrayList<String>();

        // needConditions is always true, so the LocalSearch conditions are always turned into a
        // SQL where clause with separate arguments.
        if (needConditions) {
            SqlQueryBuilder.buildWhereClause(account, mLocalSearch.getConditions(), query, queryArgs);
        }

        String selection = query.toString();
        String[] sArgs = queryArgs.toArray(new String[0]);
        String sortOrder = buildSortOrder();

        CursorLoader loader;
        // 正文搜索时按服务器返回的uid列表查询
        if (mTextTab.isSelected() && uidList != null && uidList.size() > 0) {
            // Each uid is quoted with single quotes doubled. Example: uids a and b'c give
            // ('a','b''c'), and the full selection becomes (uid IN ('a','b''c') AND (folder_id !=
            // 4)). The last closing parenthesis comes from folderid_selection. No selection
            // arguments are passed on this path.
            StringBuffer uid_selection = new StringBuffer();
            uid_selection.append("(");
            for (int i = 0; i < uidList.size(); i++) {
                String uid = uidList.get(i).replace("'", "''");
                if (i == uidList.size() - 1) {
                    uid_selection.append("'" + uid + "'");
                } else {
                    uid_selection.append("'" + uid + "',");
                }
            }
            uid_selection.append(")");
            String folderid_selection = "(folder_id != 4))";
            String selection1 = "(" + "uid IN " + uid_selection.toString() + " AND " + folderid_selection;
            loader = new CursorLoader(mContext,
                    uri, projection, selection1, null, sortOrder);
            return loader;
        } else {
            loader = new
                    CursorLoader(mContext,
                    uri, projection, selection, sArgs, sortOrder);
            return loader;
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Stores this loader's cursor in its slot, then shows either that cursor or a merge of all
        // slots.
        int loaderId = loader.getId();
        mCursors[loaderId] = data;
        mCursorValid[loaderId] = true;

        Cursor cursor;
        // Only searches over several accounts merge cursors, ordered by
        // MessageQuery.DateComparator. A single account shows its cursor directly.
        if (mCursors.length > 1) {
            cursor = new MergeCursorWithUniqueId(
                    mCursors, new MessageQuery.DateComparator());
        } else {
            cursor = data;
        }
        mListView.setVisibility(View.VISIBLE);
        // The footer is added once, before the adapter is first set on the list.
        if (mListView.getFooterViewsCount() <= 0) {
            mListView.addFooterView(getFooterView(mListView));
        }
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mAdapter);
        }
        mAdapter.swapCursor(cursor);
        // Counts come only from the cursor that just finished, not from the merged cursor.
        updateCount(data);
        // A set finish tag means the footer offers a server search (blue text). Otherwise it shows
        // the black no-server-result text.
        if (mLoadRemoteHelper.isFisish_tag()) {
            mFooterText.setTextColor(mContext.getResources().getColor(R.color.actionbar_bg_liteblue_color));
            updateFooter(getString(R.string.search_on_server));
        } else {
            mFooterText.setTextColor(mContext.getResources().getColor(R.color.black));
            updateFooter(getString(R.string.search_no_result_on_server));
        }
        if (!LibCommon.isOurHttpServer(mAccount) && mListView.getFooterViewsCount() > 0) {//非云邮箱有结果时隐藏底部的远程搜索项
            if (mAdapter.getCount() - mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(mFooterView);
            }else {
                // With no local rows, the finish tag goes false, so a footer tap will not start a
                // server search.
                mLoadRemoteHelper.setFisish_tag(false);
                mFooterText.setTextColor(mContext.getResources().getColor(R.color.black));
                updateFooter(getString(R.string.search_no_result_on_local));
            }
            
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the shown cursor so the list no longer reads from the cursor of a reset loader.
        mAdapter.swapCursor(null);
    }

    private void updateCount(Cursor data) {
        // Walks every row and counts unread rows (read flag not 1) and rows with attachments.
        // Example: read flags 1,0,0 with attachment counts 0,2,0 give 2 unread and 1 with
        // attachments. These counts go into dataItems for the popup. A null or empty cursor gives
        // 0 and 0.
        int unReadCount = 0;
        int hasAttach = 0;
        if (data != null && data.moveToFirst()) {
            do {
                // The read flag is 1 for a read message.
                if (data.getInt(MessageQuery.READ_COLUMN) != 1) {
                    unReadCount += 1;
                }
                if (data.getInt(MessageQuery.ATTACHMENT_COUNT_COLUMN) > 0) {
                    hasAttach += 1;
                }

            } while (data.moveToNext());
        }
        dataItems.get(0).count = unReadCount;
        dataItems.get(1).count = hasAttach;
        // 设置未读邮件的数量
        mPopupWindow.updateData();

    }

    private Account getAccountFromCursor(Cursor cursor) {
        String accountUuid = cursor.getString(MessageQuery.ACCOUNT_UUID_COLUMN);
        return mPreferences.getAccount(accountUuid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // A footer tap starts a server search only while the finish tag is set; otherwise it does
        // nothing. Any other row with a cursor opens that message.
        if (view == mFooterView) {

            if (mLoadRemoteHelper.isFisish_tag()) {
                mListView.setSelector(getResources().getDrawable(R.drawable.bg_list_sel));
                onRemoteSearch();
            }
        } else {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            if (cursor != null) {
                openMessage(position);
            }
        }
    }

    /**
     * Builds the reference for the tapped row, records the position, and adds a snapshot of every
     * row's reference as preData before routing.
     */
    private void openMessage(int position) {
        MessageReference ref = getReferenceForPosition(position);
        ref.clickIndex = position;
        ref.preData = getMessageReferences();
        // isInThread holds the thread root of the row. Zero opens the subscription list at the
        // position found for this uid and sender; any other value opens the thread view.
        if (ref.isInThread == 0) {
            int index = 0;
            // If the lookup throws, index stays 0, so the subscription list opens at its first
            // entry.
            try {
                index = SubcribleController.getPositionForMail(mAccount.getLocalStore(), ref.uid, ref.fromList);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(mContext, SubScribleContentListActivity.class);
            intent.putExtra("prefrence", ref);
            intent.putExtra("messageId", ref.uid);
            intent.putExtra("title", ref.fromList);
            intent.putExtra("position", index);
            startActivity(intent);
        } else {
            ShowThreadMsgActivity.openMessage(mContext, null, ref, ref.folderName);
        }
    }

    private MessageReference getReferenceForPosition(int position) {
        // Moves the adapter's cursor to the position and copies the row into a new reference.
        // totalSize is the number of cursor rows. isInThread is the thread root id cast to int,
        // which openMessage uses to pick a screen.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        MessageReference ref = new MessageReference();
        String accountUuid = cursor.getString(MessageQuery.ACCOUNT_UUID_COLUMN);
        ref.accountUuid = accountUuid;
        String folderName = cursor.getString(MessageQuery.FOLDER_NAME_COLUMN);
        ref.folderName = folderName;
        ref.uid = cursor.getString(MessageQuery.UID_COLUMN);

        ref.currentCur = position;
        ref.totalSize = cursor.getCount();

        // A thread id is set only when the thread count is above 1.
        if (cursor.getInt(MessageQuery.THREAD_COUNT_COLUMN) > 1) {
            long threadRootId = cursor.getLong(MessageQuery.THREAD_ROOT_COLUMN);
            ref.threadId = "" + threadRootId;
        }

        ref.isInThread = (int) cursor
                .getLong(MessageQuery.THREAD_ROOT_COLUMN);
        ref.fromList = cursor.getString(MessageQuery.SENDER_LIST_COLUMN);
        ref.toList = cursor.getString(MessageQuery.TO_LIST_COLUMN);
        ref.ccList = cursor.getString(MessageQuery.CC_LIST_COLUMN);
        ref.subject = cursor.getString(MessageQuery.SUBJECT_COLUMN);
        ref.date = cursor.getLong(MessageQuery.DATE_COLUMN);
        ref.haveRead = cursor.getInt(MessageQuery.READ_COLUMN) == 1 ? true : false;
        return ref;
    }

    /**
     * Builds one reference per adapter item. Unlike getReferenceForPosition, totalSize holds the
     * thread count, isInThread is 1 or 0 depending on whether that count is above 1, and
     * currentCur is always 1.
     */
    public ArrayList<MessageReference> getMessageReferences() {
        final int len = mAdapter.getCount();
        // Initialize an empty list
        ArrayList<MessageReference> messageRefs = new ArrayList<MessageReference>();
        for (int i = 0; i < len; i++) {
            final Cursor cursor = (Cursor) mAdapter.getItem(i);
            String accountUuid = cursor.getString(MessageQuery.ACCOUNT_UUID_COLUMN);
            String folderName = cursor.getString(MessageQuery.FOLDER_NAME_COLUMN);
            String uid = cursor.getString(MessageQuery.UID_COLUMN);
            MessageReference ref = new MessageReference();
            ref.accountUuid = accountUuid;
            ref.folderName = folderName;
            ref.uid = uid;
            ref.fromList = cursor.getString(MessageQuery.SENDER_LIST_COLUMN);
            ref.toList = cursor.getString(MessageQuery.TO_LIST_COLUMN);
            ref.ccList = cursor.getString(MessageQuery.CC_LIST_COLUMN);
            ref.subject = cursor.getString(MessageQuery.SUBJECT_COLUMN);
            ref.date = cursor.getLong(MessageQuery.DATE_COLUMN);
            ref.haveRead = cursor.getInt(MessageQuery.READ_COLUMN) == 1 ? true : false;
            // The thread count is read only when the cursor has exactly 19 columns. Otherwise
            // totalSize is 0 and the row is treated as not threaded.
            ref.totalSize = (cursor.getColumnCount() == 19) ? cursor.getInt(MessageQuery.THREAD_COUNT_COLUMN) : 0;
            if (ref.totalSize > 1) {
                ref.threadId = "" + cursor.getLong(MessageQuery.THREAD_ROOT_COLUMN);
                ref.isInThread = 1;
            } else {
                ref.threadId = "0";
                ref.isInThread = 0;
            }
            ref.currentCur = 1;
            messageRefs.add(ref);

        }
        return messageRefs;
    }

    private void onRemoteSearch() {
        // Starts a server search only when a network connection is reported. Otherwise it shows a
        // warning toast with the SDK string "connectserverfail".
        if (LibCommon.isNetworkConnected(mContext)) {
            onRemoteSearchRequested();
        } else {
            UICommon.showShortToast(TipType.warn, ThinkMailSDKManager.instance.getString("connectserverfail"), 0);
        }
    }

    public boolean isRemoteSearch() {
        return mRemoteSearchPerformed;
    }

    // 点击底部开始远程查询动作
    public void onRemoteSearchRequested() {
        // The helper rebuilds the query from the text and the filter items. The time bound is the
        // sent date from getMessageLastTime, or 0 when there are too few rows. The returned future
        // is kept until remoteSearchFinished clears it, and mListener receives the progress
        // callbacks.
        String searchAccount = mAccountId;
        String searchFolder = mFoldName;
        String queryString = mEditText.getText().toString();
        queryString = mLoadRemoteHelper.rebuildStats(queryString, dataItems);
        if (getMessageLastTime() != 0) {
            mLoadRemoteHelper.setLastTime(getMessageLastTime());//设置查询的时间段，有则设置无则为0；
        } else {
            mLoadRemoteHelper.setLastTime(0);
        }
        mRemoteSearchPerformed = true;

        mRemoteSearchFuture = mController.searchRemoteMessages(searchAccount,
                searchFolder, queryString, null, null, mLoadRemoteHelper,
                mListener);
    }

    /**
     * Called when the remote search has finished.
     */
    private void remoteSearchFinished() {
        // Reached through MessageListHandler's ACTION_REMOTE_SEARCH_FINISHED message, on the
        // handler's thread.
        mRemoteSearchFuture = null;
    }

    // 搜索条件弹出的状态设置
    private MorePopupWindow<DataItem> mPopupWindow;
    private ImageButton moreBtn;
    //未读、有附件
    private List<DataItem> dataItems = new ArrayList<DataItem>();

    private void setButtonBackground() {
        // The pressed icon shows while at least one filter is selected, and the plain icon when
        // neither is.
        if (dataItems.get(0).select == false && dataItems.get(1).select == false) {
            moreBtn.setImageResource(R.drawable.ic_btn_more);
        } else {
            moreBtn.setImageResource(R.drawable.ic_btn_more_press);
        }
    }

    @Override
    public void onMoreItemClick(int index) {
        if (index == 0) {
            mLoadRemoteHelper.setFisish_tag(true);
        } else if (index == 1) {
            mLoadRemoteHelper.setFisish_tag(true);
        }
        setButtonBackground();
        startLocalSearch();
    }

    private void setCheckbox() {
        // Clears both filters, restores the plain icon and sets the finish tag again. Every tab
        // click and text edit calls this, so filters never outlast a tab switch or a keystroke.
        mLoadRemoteHelper.setFisish_tag(true);
        moreBtn.setImageResource(R.drawable.ic_btn_more);
        dataItems.get(0).select = false;
        dataItems.get(1).select = false;
        mPopupWindow.updateData();
    }

    /**
     * Caches the child views of one row layout. It is stored as the row's tag so recycled rows
     * skip findViewById.
     */
    class MessageViewHolder {
        public TextView subjectText;
        public TextView countText;
        public TextView previewText;
        public TextView addressText;
        public TextView dateText;
        public ImageView unreadImg;
        public ImageView affixImg;
        public ImageView starImg;
        public LinearLayout addrlayout;
        public View frontView;
        public View divider;
        public ImageView todo_img;
        public ImageView subscribe_img;

    }

    /**
     * Rows are built only in getView through myNewView and myBindView. newView and bindView are
     * empty stubs, and the cursor comes from swapCursor in onLoadFinished.
     */
    private class MessageListAdapter extends CursorAdapter {
        MessageListAdapter() {
            super(getActivity(), null, 0);
        }

        private LayoutInflater mInflater = LayoutInflater.from(mContext);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (!mDataValid) {
                throw new IllegalStateException(
                        "this should only be called when the cursor is valid");
            }
            // Throws only when the position is inside the cursor's row count and the move fails.
            if (position < mCursor.getCount() && !mCursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position "
                        + position);
            }
            MessageViewHolder holder;
            if (convertView == null) {
                convertView = myNewView(mContext, mCursor, parent);
                holder = new MessageViewHolder();
                holder.frontView = convertView.findViewById(R.id.front);
                holder.starImg = (ImageView) convertView.findViewById(R.id.star_img);
                holder.todo_img = (ImageView) convertView.findViewById(R.id.todo_img);
                holder.subscribe_img = (ImageView) convertView.findViewById(R.id.subscribe_img);
                holder.unreadImg = (ImageView) convertView.findViewById(R.id.unread_img);
                holder.affixImg = (ImageView) convertView.findViewById(R.id.affix_img);
                holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
                holder.previewText = (TextView) convertView.findViewById(R.id.preview_text);
                holder.addressText = (TextView) convertView.findViewById(R.id.address_text);
                holder.addrlayout = (LinearLayout) convertView.findViewById(R.id.addrlayout);
                holder.countText = (TextView) convertView.findViewById(R.id.count_text);
                holder.subjectText = (TextView) convertView.findViewById(R.id.subject_text);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = ((MessageViewHolder) convertView.getTag());
            }
            setViewLayoutParam(convertView, holder.previewText);
            myBindView(holder, mContext, mCursor);
            return convertView;
        }

        /**
         * 根据预览行数动态调整高度
         */
        private void setViewLayoutParam(View convertView, TextView previewText) {
            // The line count is at least 1. Example: 2 preview lines and a 40 px line height add
            // (40 + 7) * 2 = 94 px to the pixel value UICommon.dip2px gives for 53.3 dp.
            int line = Math.max(ThinkMailSDKManager.messageListPreviewLines(), 1);
            ViewGroup.LayoutParams item_lp = convertView.getLayoutParams();
            item_lp.height = UICommon.dip2px(
                    mContext, 53.3f) + (previewText.getLineHeight() + 7) * line;
            convertView.setLayoutParams(item_lp);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
        }

        private View myNewView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.searh_list_item_layout, parent, false);
            return view;
        }

        private void myBindView(MessageViewHolder holder, Context context, Cursor cursor) {
            setChildViewValue(holder, cursor, context);
        }

        private void setChildViewValue(MessageViewHolder holder, Cursor cursor, Context context) {
            // Rows whose account uuid does not resolve to an account leave the holder's views as
            // they were.
            Account account = getAccountFromCursor(cursor);
            String fromList;
            String toList;
            int root;
            if (account != null) {
                fromList = cursor.getString(MessageQuery.SENDER_LIST_COLUMN);
                toList = cursor.getString(MessageQuery.TO_LIST_COLUMN);
                root = cursor.getInt(MessageQuery.THREAD_ROOT_COLUMN);

                Address[] fromAddrs = Address.unpack(fromList);
                Address.unpack(toList);

                final CharSequence displayName;
                CharSequence displayDate;
                int threadCount;
                String subject;
                boolean read;
                boolean flagged;
                boolean hasAttachments;

                // The display name is derived from the unpacked sender addresses and the row's
                // account by MessageDisplayHelper.
                displayName = mMessageHelper.getDisplayNameByEmail(
                        account, fromAddrs);

                displayDate = DateUtils
                        .getRelativeTimeSpanString(context, cursor
                                .getLong(MessageQuery.DATE_COLUMN));
                // Reshapes the relative time text by removing spaces, turning 月 into "-" and
                // dropping 日. Example: "3月 5日" becomes "3-5".
                String str = displayDate.toString().replace(" ", "").replace("月", "-").replace("日", "");
                displayDate = str;

                threadCount = 0;

                subject = cursor.getString(MessageQuery.SUBJECT_COLUMN);
                String noSubjectStr = mContext.getString(R.string.general_no_subject);
                // A null or empty subject is shown as the general no-subject string.
                if (StringUtils.isNullOrEmpty(subject)) {
                    subject = noSubjectStr;
                }
                read = cursor.getInt(MessageQuery.READ_COLUMN) == 1;
                flagged = cursor.getInt(MessageQuery.FLAGGED_COLUMN) == 1;
                int todoflag = mCursor.getInt(MessageQuery.TODO);

                hasAttachments = cursor.getInt(MessageQuery.ATTACHMENT_COUNT_COLUMN) > 0;
                // A thread root of 0 shows the subscribe icon. openMessage sends these same rows
                // to the subscription list.
                if (root == 0) {
                    holder.subscribe_img.setVisibility(View.VISIBLE);
                } else {
                    holder.subscribe_img.setVisibility(View.GONE);
                }
                setMarginsLeft(MARGINS_LEFT_UNSELECTED, holder.addrlayout);
                // The background, pressed state and drawable state are reset so a recycled row
                // does not keep the look of a previous press.
                holder.frontView.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.bg_list_sel));
                holder.frontView.setPressed(false);
                holder.frontView.refreshDrawableState();

                // Read rows use the read colour and normal weight. Unread rows use the unread
                // colour and a bold address.
                if (read) {
                    holder.unreadImg.setVisibility(View.INVISIBLE);
                    holder.addressText.setTextColor(mContext.getResources().getColor(R.color.read_text_color));
                    holder.addressText.setTypeface(null, Typeface.NORMAL);
                    holder.subjectText.setTextColor(mContext.getResources().getColor(R.color.read_text_color));
                    holder.dateText.setTextColor(mContext.getResources().getColor(R.color.read_text_color));
                } else {
                    holder.addressText.setTextColor(mContext.getResources().getColor(
                            R.color.unread_text_color));
                    holder.addressText.setTypeface(null, Typeface.BOLD);
                    holder.subjectText.setTextColor(mContext.getResources().getColor(R.color.unread_text_color));
                    holder.dateText.setTextColor(mContext.getResources().getColor(R.color.unread_text_color));
                    holder.unreadImg.setVisibility(View.INVISIBLE);

                }
                if (hasAttachments) {
                    holder.affixImg.setVisibility(View.VISIBLE);
                } else {
                    holder.affixImg.setVisibility(View.INVISIBLE);
                }
                if (flagged) {
                    holder.starImg.setVisibility(View.VISIBLE);
                } else {
                    holder.starImg.setVisibility(View.GONE);
                }

                if (todoflag == 1) {
                    holder.todo_img.setImageResource(R.drawable.img_todo);
                    holder.todo_img.setVisibility(View.VISIBLE);
                } else if (todoflag == 2) {
                    holder.todo_img.setImageResource(R.drawable.img_todofinish);
                    holder.todo_img.setVisibility(View.VISIBLE);
                } else {
                    holder.todo_img.setVisibility(View.GONE);
                }

                if (threadCount > 1) {
                    holder.countText.setText(Integer.toString(threadCount));
                    holder.countText.setVisibility(View.VISIBLE);
                } else {
                    holder.countText.setVisibility(View.INVISIBLE);
                }

                SpannableStringBuilder messageStringBuilder = new SpannableStringBuilder();

                // A null preview gives empty text. The line count uses the same minimum of 1 as
                // setViewLayoutParam, so text and row height stay in step.
                final String preview = cursor.getString(MessageQuery.PREVIEW_COLUMN);
                if (preview != null) {
                    messageStringBuilder.append(preview);
                }
                holder.previewText.setText(messageStringBuilder);
                holder.previewText.setLines(Math.max(ThinkMailSDKManager.messageListPreviewLines(),
                        1));

                holder.addressText.setText(displayName);

                if (holder.subjectText != null) {
                    holder.subjectText.setText(subject);
                }
                holder.dateText.setText(displayDate);

            }
        }

        private void setMarginsLeft(float leftmargin, View view) {
            // Needs the view's layout params to be RelativeLayout params, or the cast throws
            // ClassCastException. Only the left margin changes; the other three are kept.
            android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            lp.setMargins(UICommon.dip2px(mContext, leftmargin), lp.topMargin,
                    lp.rightMargin, lp.bottomMargin);
            view.setLayoutParams(lp);
        }

        private void setDividerMarginsLeft(float leftmargin, View view) {
            // Same as setMarginsLeft, but for a view inside a LinearLayout.
            android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) view
                    .getLayoutParams();
            lp.setMargins(UICommon.dip2px(mContext, leftmargin), lp.topMargin,
                    lp.rightMargin, lp.bottomMargin);
            view.setLayoutParams(lp);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

        }
    }

    /**
     * One slot per account loader, indexed by loader id. Both arrays are reallocated by each
     * startLocalSearch call.
     */
    private Cursor[] mCursors;
    private boolean[] mCursorValid;
    /**
     * Account uuids searched, in loader-id order, set by decodeArguments.
     */
    private String[] mAccountUuids;
    private boolean mAllAccounts;
    private boolean mSingleAccountMode;
    private MessageListAdapter mAdapter;
    private boolean mThreadedList = false;
    private int mPreviewLines = 0;
    /**
     * Set once a server search has been requested, and read by isRemoteSearch.
     */
    private boolean mRemoteSearchPerformed = false;   // 是否进行远程邮件查询动作
    private Future<?> mRemoteSearchFuture = null;
    private EditText mEditText;
    private ImageView mClearImg;

    /**
     * The one listener added to and removed from the controller in onResume and onPause, and also
     * passed to searchRemoteMessages.
     */
    private final ActivityListener mListener = new MessageListActivityListener();

    /**
     * Receives the controller's search and sync callbacks. UI work goes through mHandler, either
     * as a posted runnable or as a handler message.
     */
    class MessageListActivityListener extends ActivityListener {
        @Override
        public void remoteSearchFailed(final Account acct, final String folder,
                final String err) {
            // The finish tag is set again so the footer can retry, and both the footer and a toast
            // show the error. Nothing happens once mContext is null.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = mContext;
                    if (activity != null) {
                        mLoadRemoteHelper.setFisish_tag(true);
                        updateFooter(mContext.getString(R.string.remote_search_error));
                        UICommon.showShortToast(TipType.info, R.string.remote_search_error, 0);
                    }
                }
            });
        }

        @Override
        public void remoteSearchStarted(Account acct, String folder) {
            // Each update goes to the handler's thread. Exceptions, such as from reading a string
            // through mContext, are printed and not rethrown.
            try {
                mHandler.progress(true);
                mHandler.updateFooter(mContext.getString(R.string.remote_search_sending_query));
                mHandler.updateFooterBlack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void enableProgressIndicator(boolean enable) {
            // Sends an ACTION_PROGRESS message, which handleMessage forwards to progress only
            // while the fragment's activity is set.
            mHandler.progress(enable);
        }

        @Override
        public void informUserOfStatus() {
        }

        @Override
        public void remoteSearchFinished(final Account acct, String folder,
                int numResults, final List<Message> extraResults) {
            // The future is cleared through a handler message. mExtraSearchResults and the finish
            // tag are set directly on the calling thread. The footer shows the count format with
            // the account's remote result setting when extra results exist, and the plain
            // server-search text otherwise.
            mHandler.progress(false);
            mHandler.remoteSearchFinished();
            mExtraSearchResults = extraResults;
            mLoadRemoteHelper.setFisish_tag(true);
            mHandler.updateFooterBlue();
            if (extraResults != null && extraResults.size() > 0) {
                mHandler.updateFooter(String.format(mContext.getString(R.string.load_more_messages_fmt), acct.getRemoteSearchNumResults()));
            } else {
                mHandler.updateFooter(getString(R.string.search_on_server));
            }

        }

        @Override
        public void remoteSearchServerQueryComplete(Account account, String folderName, final int numResults, final ArrayList<String> midList) {
            // Posts the work to the handler, where it runs only while the fragment is attached.
            // For the text tab, server uids are appended to uidList and a new local search runs,
            // so onCreateLoader switches to the uid query.
            mHandler.progress(true);
            Runnable runn = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mContext != null && isAdded()) {

                            if (mTextTab.isSelected()) {
                                if (uidList == null) {
                                    uidList = new ArrayList<String>();
                                }
                                // Uids pile up across repeated server searches until a clear,
                                // back, one of the first four tabs or onDestroy resets the list.
                                uidList.addAll(midList);
                                startLocalSearch();
                            }
                            // Zero server results turn the finish tag off, so footer taps stop
                            // starting searches, and switch the list selector to the white
                            // variant.
                            if (numResults == 0) {
                                mLoadRemoteHelper.setFisish_tag(false);
                                updateFooter(getString(R.string.search_no_result_on_server));
                                mListView.setSelector(getResources().getDrawable(R.drawable.bg_list_sel_white));
                            } else {
                                mLoadRemoteHelper.setFisish_tag(true);
                                updateFooter(getString(R.string.search_on_server));
                            }

                        }
                    } catch (Exception e) {
                        // Any failure is logged to file and the footer is made usable again with
                        // the server-search text.
                        EvtLogUtil.writeLogToFile(getTag(), "邮件搜索", "邮件搜索提示错误");
                        mLoadRemoteHelper.setFisish_tag(true);
                        if (mContext != null || isAdded()) {
                            updateFooter(getString(R.string.search_on_server));
                        }
                    }

                }
            };
            mHandler.post(runn);

        }

        @Override
        public void synchronizeMailboxStarted(Account account, String folder) {
            // The sync callbacks only pass through to the base listener.
            super.synchronizeMailboxStarted(account, folder);

        }

        @Override
        public void synchronizeMailboxFinished(Account account, String folder,
                int totalMessagesInMailbox, int numNewMessages) {
            super.synchronizeMailboxFinished(account, folder,
                    totalMessagesInMailbox, numNewMessages);

        }

        @Override
        public void synchronizeMailboxFailed(Account account, String folder,
                String message) {
            super.synchronizeMailboxFailed(account, folder, message);
        }
    }

    /**
     * Created when the fragment object is constructed, so its messages are handled on the thread
     * that created the fragment.
     */
    private MessageListHandler mHandler = new MessageListHandler(this);

    static class MessageListHandler extends Handler {
        private static final int ACTION_FOLDER_LOADING = 1;

        private static final int ACTION_PROGRESS = 2;

        private static final int ACTION_REMOTE_SEARCH_FINISHED = 3;
        /**
         * Holds the fragment weakly, so queued messages and runnables do not keep a destroyed
         * fragment reachable. Each one checks for null before using it.
         */
        private WeakReference<MessageSearchFragment> mFragment;

        public MessageListHandler(MessageSearchFragment fragment) {
            mFragment = new WeakReference<MessageSearchFragment>(fragment);
        }

        public void folderLoading(String folder, boolean loading) {
            // Sends the folder as the message object and loading as arg1, 1 or 0.
            android.os.Message msg = android.os.Message.obtain(this, ACTION_FOLDER_LOADING,
                    loading ? 1 : 0, 0, folder);
            sendMessage(msg);
        }

        public void progress(boolean progress) {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_PROGRESS,
                    progress ? 1 : 0, 0);
            sendMessage(msg);
        }

        public void remoteSearchFinished() {
            android.os.Message msg = android.os.Message.obtain(this, ACTION_REMOTE_SEARCH_FINISHED);
            sendMessage(msg);
        }

        public void updateFooter(final String message) {
            // Each footer update is posted as a runnable, so it runs on the handler's thread, in
            // the order posted.
            post(new Runnable() {
                @Override
                public void run() {
                    MessageSearchFragment fragment = mFragment.get();
                    if (fragment != null)
                        fragment.updateFooter(message);
                }
            });
        }

        public void updateFooterBlack() {
            post(new Runnable() {
                @Override
                public void run() {
                    MessageSearchFragment fragment = mFragment.get();
                    if (fragment != null)
                        fragment.updateFooterTextColorBlack();
                }
            });
        }

        public void updateFooterBlue() {
            post(new Runnable() {
                @Override
                public void run() {
                    MessageSearchFragment fragment = mFragment.get();
                    if (fragment != null)
                        fragment.updateFooterTextColorBlue();
                }
            });
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // ACTION_REMOTE_SEARCH_FINISHED is handled whenever the fragment is still reachable.
            // Other messages also need the fragment's activity, and among them only
            // ACTION_PROGRESS has a case.
            MessageSearchFragment fragment = mFragment.get();
            if (fragment != null)
                switch (msg.what) {
                    case ACTION_REMOTE_SEARCH_FINISHED: {
                        fragment.remoteSearchFinished();
                        return;
                    }
                    default: {
                        Activity activity = fragment.mContext;
                        if (activity == null) {
                            return;
                        }
                        switch (msg.what) {
                            case ACTION_PROGRESS: {
                                fragment.progress((msg.arg1 == 1) ? true : false);
                                break;
                            }

                        }
                    }
                }
        }
    }

}
