/*
 * Runs the mail home screen: a sliding menu with an account list fragment and a drawer list of
 * folders, a content area holding a message list, the attachment manager or one of three other tab
 * pages, bottom tabs and a compose button. showMessageList is the central path: it records the
 * current account and folder, builds a LocalSearch, replaces the content with a new list fragment
 * and drops the other tab pages. List callbacks feed unread and flagged counts into mFolderCounts
 * and mFlaggedCount, which loadFolders reads when the drawer refreshes. onCreate must build the
 * bar, menu and tabs before the first showMessageList, which uses those views, and EventBus
 * account and thread-mode events rerun the same path.
 */
package com.evledex.thinkmail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.search.DataItem;
import com.evledex.thinkmail.lib.search.LocalSearch;
import com.evledex.thinkmail.lib.search.SearchSpecification;
import com.evledex.thinkmail.lib.logupload.LogUploadManager;
import com.evledex.thinkmail.lib.service.DownloadImageIntentService;
import com.evledex.thinkmail.ui.attachment.AttachmentManagerFragment;
import com.evledex.thinkmail.ui.attachment.AttachmentSearchActivity;
import com.evledex.thinkmail.ui.dialog.AccountMoveFolderDialog;
import com.evledex.thinkmail.ui.eventbus.AccountChangeEvent;
import com.evledex.thinkmail.ui.eventbus.TabBottomEvent;
import com.evledex.thinkmail.ui.eventbus.ThreadModeEvent;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.setup.LoginActivity;
import com.evledex.thinkmail.ui.slide.BaseFragmentActivity;
import com.evledex.thinkmail.ui.slide.FolderListFragmentListener;
import com.evledex.thinkmail.ui.slide.MessageListFragmentListener;
import com.evledex.thinkmail.ui.slide.SlideAccountListFragment;
import com.evledex.thinkmail.ui.slide.SlideMessageListFragment;
import com.evledex.thinkmail.ui.slide.SlideMessageListStatus;
import com.evledex.thinkmail.ui.thread.ShowThreadMsgActivity;
import com.evledex.thinkmail.ui.view.CustomActionbarView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SwipeListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邮件首页: 侧滑菜单 (账号列表 + 当前账号的文件夹), 内容区为邮件列表, 底部标签切换
 * 邮件 / 通讯录 / 更多 / 设置。
 */
public class Accounts extends BaseFragmentActivity implements MessageListFragmentListener,
        FolderListFragmentListener, AttachmentManagerFragment.AttachManagerFragmentCallBack {

    /** 文件夹列表中的附件夹 (本地虚拟文件夹, 打开附件管理) */
    public static final String ATTACHMENT_FOLDER_NAME = "附件夹";

    /**
     * Intent extra keys, read in onCreate; the load-mail key is also read again in onNewIntent.
     */
    private static final String EXTRA_LOAD_MAIL_ON_CREATE = "shouldLoadMailOnCreate";
    private static final String EXTRA_FROM_WELCOME_PAGE = "isFromWelcomePage";

    /** 底部标签, 与 TabBottomEvent 的类型一致 */
    public static final int TAB_MAIL = 1;
    public static final int TAB_CONTACT = 2;
    public static final int TAB_MORE = 3;
    public static final int TAB_SETTING = 4;

    /**
     * The pages other areas own are made by class name (Fragment.instantiate, as the fragment
     * manager itself does on restore), so the mail home does not depend on their code.
     */
    private static final String[] TAB_FRAGMENT_CLASSES = { null, null,
            "com.evledex.thinkmail.ui.contact.ContactUserFragment",
            "com.evledex.thinkmail.ui.fragments.tabmore.MoreFragment",
            "com.evledex.thinkmail.ui.setting.AccountSettingInfoFragment" };
    /**
     * Instantiated by class name in openAttachment; the fragment it creates is then found again
     * through TAG_ATTACHMENT.
     */
    private static final String ATTACHMENT_FRAGMENT_CLASS = "com.evledex.thinkmail.ui.attachment.AttachmentManagerFragment";

    /**
     * Tags of the content-area fragments; whether a fragment with TAG_ATTACHMENT exists decides
     * what the mail tab shows, what the search button opens and which bar selectTab puts up.
     */
    private static final String TAG_MESSAGE_LIST = "messageList";
    private static final String TAG_ATTACHMENT = "attachment";

    /** 邮件标签的标题栏: 文件夹名 + 未读数, 点击切换全部/未读 */
    public CustomActionbarView mActionBarView;

    /**
     * Batch-selection state: set by onSelectedChange and read by onBackPressed to leave selection
     * mode before leaving the screen.
     */
    private final SlideMessageListStatus mSlideMessageListStatus = new SlideMessageListStatus();
    private ActionBar mActionBar;
    /** The attachment manager's bar: its list (all, pictures, documents, archives) filters by type. */
    private CustomActionbarView mAttachActionBarView;
    private View mBottomLayout;
    /** 写邮件按钮 (邮件列表上的浮动按钮) */
    private View mComposeButton;
    /**
     * Indexed directly by the TAB_ constants, so slot 0 stays null and loops run from TAB_MAIL to
     * TAB_SETTING.
     */
    private View[] mTabs;
    private int mCurrentTab = TAB_MAIL;

    private Account mAccount;
    private FolderInfoHolder mCurrentFolder;
    private SlideMessageListFragment mMessageListFragment;
    private SlideAccountListFragment mAccountListFragment;
    /**
     * Same indexing as mTabs; slots 0 and 1 stay unused because the mail tab's page is
     * mMessageListFragment or the attachment fragment instead.
     */
    private final Fragment[] mTabFragments = new Fragment[5];

    private ListView mFolderListView;
    private FolderAdapter mFolderAdapter;
    /**
     * Unread counts by folder name from onRefreshFolderStateCount; reports are merged with putAll,
     * so a folder missing from a report keeps its last count, and onSwitchAccount clears
     * everything.
     */
    private final HashMap<String, Integer> mFolderCounts = new HashMap<String, Integer>();
    /**
     * Flagged count from setFlagedCount, shown on the virtual flagged folder at the next drawer
     * refresh.
     */
    private int mFlaggedCount;

    /**
     * Set from the launch intent and consumed by the first showMessageList, so only the first list
     * after onCreate is forced to load mail.
     */
    private boolean mLoadMailOnCreate;
    private boolean mFromWelcomePage;

    public static void listAccounts(Context context) {
        // Same as actionAccounts: opens the home screen without forcing a mail check.
        listAccounts(context, false);
    }

    /**
     * @param shouldLoadMail 进入后立即收取邮件 (刚登录/添加账号后)
     */
    public static void listAccounts(Context context, boolean shouldLoadMail) {
        Intent intent = new Intent(context, Accounts.class);
        // With CLEAR_TOP and SINGLE_TOP a running home screen is brought forward and receives
        // onNewIntent instead of a second instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_LOAD_MAIL_ON_CREATE, shouldLoadMail);
        context.startActivity(intent);
    }

    public static void actionAccounts(Context context) {
        listAccounts(context, false);
    }

    /** 从引导页进入 */
    public static void actionAccountsFromDynamicPage(Context context) {
        Intent intent = new Intent(context, Accounts.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_LOAD_MAIL_ON_CREATE, true);
        intent.putExtra(EXTRA_FROM_WELCOME_PAGE, true);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences pref = Preferences.getPreferences(this);
        pref.loadAccounts();
        mAccount = pref.getCurrentAccount();
        // With no current account or no accounts at all the user is sent to login and onCreate
        // returns before any layout or EventBus registration, which is why onDestroy checks
        // isRegistered.
        if (mAccount == null || pref.getAccounts().length == 0) {
            LoginActivity.actionNewLoginAccount(this);
            finish();
            return;
        }
        mLoadMailOnCreate = getIntent().getBooleanExtra(EXTRA_LOAD_MAIL_ON_CREATE, false);
        mFromWelcomePage = getIntent().getBooleanExtra(EXTRA_FROM_WELCOME_PAGE, false);
        // 下载新版网盘引导页图片，下次启动时欢迎页展示
        DownloadImageIntentService.startService(this);
        // 服务器要求时上报当天日志
        LogUploadManager.getInstance().getUpdateLogState(this, mAccount);

        setContentView(R.layout.accounts_home);
        initActionBar();
        initMenu();
        initBottomTabs();

        // The first folder is the account's auto-expand folder when it has one, else the inbox;
        // loadMail is false here but the launch extra may still force a load inside
        // showMessageList.
        showMessageList(mAccount, folderHolder(mAccount, mAccount.getAutoExpandFolderName() != null
                ? mAccount.getAutoExpandFolderName() : mAccount.getInboxFolderName()), false);
        // Registered only after the views and the first list exist, since the subscribers call
        // showMessageList.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras instead of the launch ones.
        setIntent(intent);
        // Back from login or setup: the current account may have changed.
        Account current = Preferences.getPreferences(this).getCurrentAccount();
        // Accounts are compared by uuid: a different current account, for example after adding
        // one, switches the whole screen; otherwise a load-mail request only runs checkMail on the
        // list already shown.
        if (current != null && (mAccount == null || !current.getUuid().equals(mAccount.getUuid()))) {
            onSwitchAccount(current, mAccount);
        } else if (intent.getBooleanExtra(EXTRA_LOAD_MAIL_ON_CREATE, false) && mMessageListFragment != null) {
            mMessageListFragment.checkMail();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming refreshes the account list and rebuilds the drawer folders, since accounts and
        // counts may have changed while another screen was in front.
        if (mAccountListFragment != null) {
            mAccountListFragment.refresh();
        }
        refreshFolderList();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBarView = new CustomActionbarView(this, CustomActionbarView.ActionbarType.TYPE_HOME_TITLE_ACCOUNT);
        List<DataItem> items = new ArrayList<DataItem>();
        items.add(new DataItem("%s"));
        items.add(new DataItem(getString(R.string.accounts_unread_mail)));
        mActionBarView.setDataItem(items);
        mActionBarView.setHomeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenuToggle();
            }
        });
        // showMessageList reads the chosen index back from mActionBarView, so reloading the same
        // folder is enough to apply or drop the unread filter.
        mActionBarView.setOnTitleAccountSwitchClickListener(new CustomActionbarView.OnTitleAccountSwitchClickListener() {
            @Override
            public void onSwitch(int index) {
                // 0: all mail, 1: unread mail of the same folder
                if (mCurrentFolder != null) {
                    showMessageList(mAccount, mCurrentFolder, false);
                }
            }
        });
        mActionBar.setCustomView(mActionBarView);
    }

    private void initMenu() {
        mAccountListFragment = new SlideAccountListFragment();
        // The account list fragment fills the menu's account frame, while the folder list below it
        // is a plain ListView fed by FolderAdapter.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_account_frame, mAccountListFragment).commit();
        mFolderListView = (ListView) findViewById(R.id.menu_folder_list);
        mFolderAdapter = new FolderAdapter();
        mFolderListView.setAdapter(mFolderAdapter);
        mFolderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFolderItem(mFolderAdapter.getItem(position));
            }
        });
        findViewById(R.id.menu_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
                // While the attachment manager is shown the search opens attachment search for the
                // account; otherwise it searches messages in the current folder, or the inbox when
                // none is set.
                if (getSupportFragmentManager().findFragmentByTag(TAG_ATTACHMENT) != null) {
                    AttachmentSearchActivity.searchAttachment(mAccount.getUuid(), Accounts.this);
                    return;
                }
                MessageSearchActivity.search(Accounts.this, mAccount.getUuid(),
                        mCurrentFolder != null ? mCurrentFolder.name : mAccount.getInboxFolderName());
            }
        });
    }

    private void initBottomTabs() {
        mBottomLayout = findViewById(R.id.accounts_bottom_layout);
        // Slot 0 is null so mTabs lines up with the TAB_ constants.
        mTabs = new View[] { null, findViewById(R.id.tab_mail), findViewById(R.id.tab_contact),
                findViewById(R.id.tab_more), findViewById(R.id.tab_setting) };
        for (int i = TAB_MAIL; i <= TAB_SETTING; i++) {
            final int tab = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        // Only the mail tab starts selected, matching the initial mCurrentTab.
        mTabs[TAB_MAIL].setSelected(true);
        mComposeButton = findViewById(R.id.accounts_compose);
        mComposeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCompose(mAccount);
            }
        });
    }

    /**
     * 切换底部标签: 邮件标签显示邮件列表 (或附件管理), 其它标签各自的页面; 侧滑菜单只在邮件标签可用
     */
    public void selectTab(int tab) {
        // Choosing the current tab again is ignored, so the TabBottomEvent below is only posted on
        // a real change.
        if (tab == mCurrentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideCurrentTab(ft);
        if (tab == TAB_MAIL) {
            // The mail page is the attachment fragment when present, else the message list, and
            // may be null, in which case nothing is shown.
            Fragment mail = mailFragment();
            if (mail != null) {
                ft.show(mail);
            }
            mActionBar.setCustomView(mail instanceof AttachmentManagerFragment ? attachActionBar() : mActionBarView);
        } else {
            Fragment fragment = mTabFragments[tab];
            // Other tab pages are created lazily with tag "tab" plus the number and later only
            // hidden and shown, so they keep their state until showMessageList removes them.
            if (fragment == null) {
                fragment = newTabFragment(tab);
                mTabFragments[tab] = fragment;
                ft.add(R.id.accounts_content, fragment, "tab" + tab);
            } else {
                ft.show(fragment);
            }
        }
        ft.commitAllowingStateLoss();
        // Running the pending transaction at once means the page is added or shown before the tab
        // states change and TabBottomEvent is posted.
        getSupportFragmentManager().executePendingTransactions();
        for (int i = TAB_MAIL; i <= TAB_SETTING; i++) {
            mTabs[i].setSelected(i == tab);
        }
        mCurrentTab = tab;
        // The sliding menu works only on the mail tab, since the drawer lists folders for the mail
        // list.
        getSlidingMenu().setSlidingEnabled(tab == TAB_MAIL);
        // The compose button shows only on the mail tab while a message list exists, so it stays
        // hidden while the attachment manager holds the mail tab.
        mComposeButton.setVisibility(tab == TAB_MAIL && mMessageListFragment != null ? View.VISIBLE : View.GONE);
        EventBus.getDefault().post(new TabBottomEvent(tab));
    }

    private Fragment newTabFragment(int tab) {
        return Fragment.instantiate(this, TAB_FRAGMENT_CLASSES[tab]);
    }

    private Fragment mailFragment() {
        Fragment attachment = getSupportFragmentManager().findFragmentByTag(TAG_ATTACHMENT);
        return attachment != null ? attachment : mMessageListFragment;
    }

    private void hideCurrentTab(FragmentTransaction ft) {
        // Hides whichever page the current tab holds; a missing mail page or tab page simply hides
        // nothing.
        Fragment current = mCurrentTab == TAB_MAIL ? mailFragment() : mTabFragments[mCurrentTab];
        if (current != null) {
            ft.hide(current);
        }
    }

    // ------------------------------------------------------------------ calls from the tab pages

    public void setBottomLayoutVisisbale(boolean visible) {
        mBottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Selection mode: the list puts its own action view in the bar. */
    public void hiddenTitleBarAllComponent() {
        mActionBarView.setVisibility(View.GONE);
        getSlidingMenu().setSlidingEnabled(false);
    }

    public void showTitleBarAllComponent() {
        mActionBarView.setVisibility(View.VISIBLE);
        // Leaving selection mode re-enables sliding only when the mail tab is active, matching
        // selectTab.
        getSlidingMenu().setSlidingEnabled(mCurrentTab == TAB_MAIL);
    }

    public SlideMessageListStatus getmSlideMessageListStatus() {
        return mSlideMessageListStatus;
    }

    @Override
    public void onBackPressed() {
        // Back works in order: close the menu, return to the mail tab, leave batch selection, and
        // only then move the task to the back without finishing the screen.
        if (isMenuShowing()) {
            showContent();
        } else if (mCurrentTab != TAB_MAIL) {
            selectTab(TAB_MAIL);
        } else if (mSlideMessageListStatus.isBatch_choice() && mMessageListFragment != null) {
            mMessageListFragment.setSelectionState(false);
        } else {
            moveTaskToBack(true);
        }
    }

    // ------------------------------------------------------------------ folders

    private FolderInfoHolder folderHolder(Account account, String name) {
        // If the local store cannot open the folder an empty holder is used instead, and the name
        // is set in both cases so the search and title still work.
        FolderInfoHolder holder = null;
        try {
            LocalStore.LocalFolder folder = account.getLocalStore().getFolder(name);
            holder = new FolderInfoHolder(this, folder, account);
        } catch (MessagingException e) {
            holder = new FolderInfoHolder();
        }
        holder.name = name;
        if (holder.displayName == null) {
            holder.displayName = FolderInfoHolder.getDisplayName(this, account, name);
        }
        return holder;
    }

    /**
     * The drawer's folders: the account's local folders in store order, then flagged mail, the
     * to-do folder (HTTP accounts) and the attachment folder (unless hidden in the settings).
     */
    private List<FolderInfoHolder> loadFolders(Account account) {
        List<FolderInfoHolder> folders = new ArrayList<FolderInfoHolder>();
        // The unifieduid account shows no drawer folders, only an empty list.
        if (account == null || ThinkMailAppConstant.unifieduid.equals(account.getUuid())) {
            return folders;
        }
        try {
            for (LocalStore.LocalFolder folder : account.getLocalStore().getPersonalNamespaces(false)) {
                FolderInfoHolder holder = new FolderInfoHolder(this, folder, account);
                // A count reported by the message list replaces the count the holder was built
                // with; folders not reported keep their own.
                Integer count = mFolderCounts.get(folder.getName());
                if (count != null) {
                    holder.unreadMessageCount = count;
                }
                folders.add(holder);
            }
        } catch (MessagingException e) {
            // no local folders yet: the virtual entries below are still offered
        }
        // Virtual entries come after the store folders in this order: flagged, to-do for accounts
        // LibCommon.isOurHttpServer accepts, then the attachment folder.
        FolderInfoHolder star = virtualFolder(account.getStarFolderName(), getString(R.string.accounts_folder_flagged));
        star.unreadMessageCount = mFlaggedCount;
        folders.add(star);
        if (LibCommon.isOurHttpServer(account)) {
            folders.add(virtualFolder(account.getTodoFolderName(), getString(R.string.accounts_folder_todo)));
        }
        // The attachment folder entry is added only when isHideAttachmentFolder returns 0.
        if (account.isHideAttachmentFolder(Preferences.getPreferences(this)) == 0) {
            folders.add(virtualFolder(ATTACHMENT_FOLDER_NAME, ATTACHMENT_FOLDER_NAME));
        }
        return folders;
    }

    private FolderInfoHolder virtualFolder(String name, String displayName) {
        FolderInfoHolder holder = new FolderInfoHolder();
        holder.name = name;
        holder.displayName = displayName;
        // Virtual holders have no folder object, so openFolderItem reaches them only through their
        // names and never through the folder type check.
        holder.isForLocal = true;
        return holder;
    }

    private void refreshFolderList() {
        if (mFolderAdapter != null) {
            // The folder list is rebuilt from the local store on every call, which runs on resume,
            // after each showMessageList and on every count refresh.
            mFolderAdapter.setFolders(loadFolders(mAccount));
        }
    }

    private void openFolderItem(FolderInfoHolder holder) {
        String name = holder.name;
        // The attachment name is checked first, then the account's to-do, flagged and outbox
        // names; a store folder of type 5 opens through openLabelFolder, which does not load mail,
        // and any other folder opens normally.
        if (ATTACHMENT_FOLDER_NAME.equals(name)) {
            openAttachment(mAccount);
        } else if (name.equals(mAccount.getTodoFolderName())) {
            openTodoFolder(mAccount, holder);
        } else if (name.equals(mAccount.getStarFolderName())) {
            openFlagFolder(mAccount, holder);
        } else if (name.equals(mAccount.getOutboxFolderName())) {
            openOutBoxFolder(mAccount, holder);
        } else if (holder.folder != null && holder.folder.getType() == 5) {
            openLabelFolder(mAccount, holder);
        } else {
            openFolder(mAccount, holder);
        }
    }

    /**
     * Puts a message list of the folder in the mail tab; with "unread" chosen in the title only
     * unread messages are listed.
     */
    private void showMessageList(Account account, FolderInfoHolder folder, boolean loadMail) {
        // Account and folder are stored before anything else, since the drawer adapter and later
        // callbacks read them.
        mAccount = account;
        mCurrentFolder = folder;
        LocalSearch search = new LocalSearch(folder.name);
        // The unifieduid account searches all accounts; any other account limits the search to its
        // own uuid.
        if (ThinkMailAppConstant.unifieduid.equals(account.getUuid())) {
            search.addAccountUuid(LocalSearch.ALL_ACCOUNTS);
        } else {
            search.addAccountUuid(account.getUuid());
        }
        search.addAllowedFolder(folder.name);
        // the flagged and to-do views list the account's mail with that mark, in whatever folder
        if (folder.name.equals(account.getStarFolderName())) {
            search.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.FLAGGED, SearchSpecification.Attribute.EQUALS, "1"));
        } else if (folder.name.equals(account.getTodoFolderName())) {
            search.or(new SearchSpecification.SearchCondition(SearchSpecification.Searchfield.TODO, SearchSpecification.Attribute.EQUALS, "1"));
        }
        // Index 1 in the title switcher adds a not-read condition, so only unread messages of the
        // folder are listed.
        if (mActionBarView.getmCurrentTitlteAccountClickIndex() == 1) {
            search.and(SearchSpecification.Searchfield.READ, "1", SearchSpecification.Attribute.NOT_EQUALS);
        }
        // Threaded display applies only to the inbox, compared without letter case, and only when
        // LibCommon.getThreadMode is on.
        boolean threaded = folder.name.equalsIgnoreCase(account.getInboxFolderName())
                && LibCommon.getThreadMode(this);
        mMessageListFragment = SlideMessageListFragment.newInstance(search, threaded,
                loadMail || mLoadMailOnCreate, mFromWelcomePage);
        // Cleared right after use so later lists load mail only when their caller asks.
        mLoadMailOnCreate = false;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The attachment fragment and all other tab pages are removed, so afterwards the content
        // area holds only the new list and selectTab recreates tab pages when asked.
        Fragment attachment = getSupportFragmentManager().findFragmentByTag(TAG_ATTACHMENT);
        if (attachment != null) {
            ft.remove(attachment);
        }
        ft.replace(R.id.accounts_content, mMessageListFragment, TAG_MESSAGE_LIST);
        mComposeButton.setVisibility(View.VISIBLE);
        for (int i = TAB_CONTACT; i <= TAB_SETTING; i++) {
            if (mTabFragments[i] != null) {
                ft.remove(mTabFragments[i]);
                mTabFragments[i] = null;
            }
        }
        // commitAllowingStateLoss lets this run even after the activity has saved its state, at
        // the cost that the change can be lost if the activity is then recreated.
        ft.commitAllowingStateLoss();
        // Showing a list always returns to the mail tab, with its bar, title and sliding menu.
        mCurrentTab = TAB_MAIL;
        for (int i = TAB_MAIL; i <= TAB_SETTING; i++) {
            mTabs[i].setSelected(i == TAB_MAIL);
        }
        mActionBar.setCustomView(mActionBarView);
        mActionBarView.setText(folder.displayName != null ? folder.displayName : folder.name);
        mActionBarView.setVisibility(View.VISIBLE);
        getSlidingMenu().setSlidingEnabled(true);
        refreshFolderList();
        showContent();
    }

    @Override
    public void openFolder(Account account, FolderInfoHolder mFolder) {
        showMessageList(account, mFolder, true);
    }

    @Override
    public void openTodoFolder(Account account, FolderInfoHolder mFolder) {
        showMessageList(account, mFolder, true);
    }

    @Override
    public void openFlagFolder(Account account, FolderInfoHolder mFolder) {
        showMessageList(account, mFolder, true);
    }

    @Override
    public void openOutBoxFolder(Account account, FolderInfoHolder mFolder) {
        showMessageList(account, mFolder, true);
    }

    @Override
    public void openLabelFolder(Account account, FolderInfoHolder mFolder) {
        // Label folders open without forcing a mail load, unlike the other open calls.
        showMessageList(account, mFolder, false);
    }

    @Override
    public void onSwitchAccount(Account account, Account mCurrentAccount) {
        // The new account is saved as current, counts from the old account are dropped and the
        // title filter is reset to all mail before the new list is built.
        Preferences.getPreferences(this).setCurrentAccount(account);
        mFolderCounts.clear();
        mFlaggedCount = 0;
        mActionBarView.setmCurrentTitlteAccountClickIndex(0);
        if (mAccountListFragment != null) {
            mAccountListFragment.refresh();
        }
        // The unifieduid account always opens its inbox; others open their auto-expand folder when
        // set, else the inbox.
        String folder = ThinkMailAppConstant.unifieduid.equals(account.getUuid()) || account.getAutoExpandFolderName() == null
                ? account.getInboxFolderName() : account.getAutoExpandFolderName();
        showMessageList(account, folderHolder(account, folder), true);
    }

    @Override
    public void switchThreadMode(Account account, FolderInfoHolder mFolder) {
        showMessageList(account, mFolder, false);
    }

    @Override
    public void openAttachment(Account account) {
        // The fragment gets the account uuid under "account" and is created by class name with
        // those arguments.
        Bundle args = new Bundle();
        args.putString("account", account.getUuid());
        Fragment fragment = Fragment.instantiate(this, ATTACHMENT_FRAGMENT_CLASS, args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The message list is removed and mMessageListFragment set to null, so back, compose, move
        // and open-message paths act as though no list exists until showMessageList runs again.
        if (mMessageListFragment != null) {
            ft.remove(mMessageListFragment);
            mMessageListFragment = null;
        }
        ft.replace(R.id.accounts_content, fragment, TAG_ATTACHMENT);
        // 附件管理页有自己的写邮件按钮
        mComposeButton.setVisibility(View.GONE);
        ft.commitAllowingStateLoss();
        // mCurrentFolder becomes the virtual attachment folder so the drawer highlights its row.
        mCurrentFolder = virtualFolder(ATTACHMENT_FOLDER_NAME, ATTACHMENT_FOLDER_NAME);
        mActionBarView.setText(ATTACHMENT_FOLDER_NAME);
        mActionBar.setCustomView(attachActionBar());
        mAttachActionBarView.setText(ATTACHMENT_FOLDER_NAME);
        showContent();
    }

    private CustomActionbarView attachActionBar() {
        // Created once and reused, so selectTab can put the same attachment bar back up.
        if (mAttachActionBarView == null) {
            mAttachActionBarView = new CustomActionbarView(this, CustomActionbarView.ActionbarType.TYPE_HOME_SPINNER_ATTACH);
            mAttachActionBarView.setHomeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slidingMenuToggle();
                }
            });
            mAttachActionBarView.setOnItemListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen spinner position is passed to the attachment manager as its
                    // filter index for the current account.
                    Fragment attachment = getSupportFragmentManager().findFragmentByTag(TAG_ATTACHMENT);
                    if (attachment instanceof AttachmentManagerFragment) {
                        ((AttachmentManagerFragment) attachment).refreshAccount(mAccount.getUuid(), position);
                    }
                }
            });
        }
        return mAttachActionBarView;
    }

    /** The attachment manager's counts: "all" first, then one entry per type. */
    @Override
    public void updateNavListData(List<DataItem> items) {
        // attachActionBar creates the bar if needed, so counts can arrive before the bar was first
        // shown.
        attachActionBar().setDataItem(items);
    }

    @Override
    public void doMoveMessageAfterSelectFolder(FolderInfoHolder newFolder) {
        // Messages move only when a list with active messages exists and a target was picked; the
        // menu is closed either way.
        if (mMessageListFragment != null && mMessageListFragment.mActiveMessages != null && newFolder != null) {
            mMessageListFragment.move(mMessageListFragment.mActiveMessages, newFolder.name);
        }
        showContent();
    }

    // ------------------------------------------------------------------ message list callbacks

    @Override
    public void onRefreshUnreadAndFlag() {
        // the list also calls this from the controller's worker thread (folderStateCountChanged, and through
        // onSyncEmailSuccess, synchronizeMailboxFinished)
        runOnUiThread(new Runnable() {
            // runOnUiThread runs the refresh at once when already on the main thread and posts it
            // otherwise.
            @Override
            public void run() {
                refreshFolderList();
                if (mAccountListFragment != null) {
                    mAccountListFragment.refresh();
                }
            }
        });
    }

    @Override
    public void onSyncEmailSuccess(Account account) {
        onRefreshUnreadAndFlag();
    }

    @Override
    public void onRefreshFolderStateCount(Account account, HashMap<String, Integer> folderCountMap) {
        // Counts for any account but the current one are ignored; the title's unread count changes
        // only when the report includes the current folder.
        if (folderCountMap != null && account != null && mAccount != null && account.getUuid().equals(mAccount.getUuid())) {
            mFolderCounts.putAll(folderCountMap);
            if (mCurrentFolder != null && folderCountMap.containsKey(mCurrentFolder.name)) {
                mActionBarView.setUnreadCount(folderCountMap.get(mCurrentFolder.name));
            }
        }
    }

    @Override
    public void openMessage(MessageReference messageReference, String account_uuid) {
        // The list passes its folder name here.
        String folderName = account_uuid;
        Account account = Preferences.getPreferences(this).getAccount(messageReference.accountUuid);
        // The account is looked up from the reference's own uuid, and a message in that account's
        // drafts folder opens in the composer for editing instead of the viewer.
        if (account != null && messageReference.folderName != null
                && messageReference.folderName.equals(account.getDraftsFolderName())) {
            MessageCompose.actionEditDraft(this, messageReference);
            return;
        }
        // refs is null when no list is shown, for example while the attachment manager holds the
        // mail tab.
        ArrayList<MessageReference> refs = mMessageListFragment != null ? mMessageListFragment.getMessageReferences() : null;
        ShowThreadMsgActivity.openMessage(this, refs, messageReference, folderName);
    }

    @Override
    public void setUnreadCount(int unreadCount) {
        mActionBarView.setUnreadCount(unreadCount);
    }

    @Override
    public void setFlagedCount(int flaggedCount) {
        // Only stored here; the drawer shows it on the next refreshFolderList.
        mFlaggedCount = flaggedCount;
    }

    @Override
    public void showThread(MessageReference messageReference) {
        ArrayList<MessageReference> refs = mMessageListFragment != null ? mMessageListFragment.getMessageReferences() : null;
        ShowThreadMsgActivity.openThread(this, refs, messageReference.threadId, messageReference, 0);
    }

    @Override
    public void onCompose(Account account) {
        // Accounts that LibCommon.isOAMailAccount accepts use MediaMessageCompose; all others use
        // MessageCompose.
        if (LibCommon.isOAMailAccount(account)) {
            MediaMessageCompose.actionCompose(this, account, false);
        } else {
            MessageCompose.actionCompose(this, account, false);
        }
    }

    @Override
    public void onReply(Message message) {
        MessageCompose.actionReply(this, message.getFolder().getAccount(), message, false, null);
    }

    @Override
    public void onSelectedChange(int length) {
        // Any selected message turns batch mode on, and zero turns it off, which changes what back
        // does.
        mSlideMessageListStatus.setBatch_choice(length > 0);
    }

    @Override
    public void onMoveMessage(Account account, Folder folder, List<Message> messages) {
        AccountMoveFolderDialog dialog = new AccountMoveFolderDialog(this, getString(R.string.accounts_move_title),
                false, account.getUuid(), folder == null ? null : folder.getName());
        // The messages are handed to the dialog through its static setter before it is shown.
        AccountMoveFolderDialog.setMessages(messages);
        dialog.show();
    }

    /**
     * The list's rows are swiped sideways for their buttons: the menu then only opens from the
     * screen edge.
     */
    @Override
    public void onBindSwipListView(SwipeListView listView) {
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }

    // ------------------------------------------------------------------ events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChangeEvent(AccountChangeEvent event) {
        // Accounts are reloaded from storage first; with no current account the event is ignored,
        // and the screen switches only when the current uuid differs.
        Preferences pref = Preferences.getPreferences(this);
        pref.loadAccounts();
        Account current = pref.getCurrentAccount();
        if (current == null) {
            return;
        }
        if (mAccountListFragment != null) {
            mAccountListFragment.refresh();
        }
        if (mAccount == null || !current.getUuid().equals(mAccount.getUuid())) {
            onSwitchAccount(current, mAccount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThreadModeEvent(ThreadModeEvent event) {
        // The list is rebuilt only when a message list is showing, so the attachment manager is
        // left as it is; showMessageList works out the threaded flag again.
        if (mCurrentFolder != null && mMessageListFragment != null) {
            switchThreadMode(mAccount, mCurrentFolder);
        }
    }

    // ------------------------------------------------------------------ drawer folder list

    private class FolderAdapter extends BaseAdapter {
        /**
         * Replaced wholesale by setFolders, never edited in place.
         */
        private List<FolderInfoHolder> mFolders = new ArrayList<FolderInfoHolder>();

        void setFolders(List<FolderInfoHolder> folders) {
            mFolders = folders;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFolders.size();
        }

        @Override
        public FolderInfoHolder getItem(int position) {
            return mFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when no recycled view is given, and every field is set
                // again on reuse.
                convertView = LayoutInflater.from(Accounts.this).inflate(R.layout.menu_folder_item, parent, false);
            }
            FolderInfoHolder holder = mFolders.get(position);
            ((TextView) convertView.findViewById(R.id.folder_name)).setText(holder.displayName);
            TextView count = (TextView) convertView.findViewById(R.id.folder_count);
            // A zero or negative count shows empty text rather than "0".
            count.setText(holder.unreadMessageCount > 0 ? String.valueOf(holder.unreadMessageCount) : "");
            // The row whose name equals the current folder's name is marked selected; virtual
            // folders match through their names too.
            convertView.setSelected(mCurrentFolder != null && holder.name != null && holder.name.equals(mCurrentFolder.name));
            return convertView;
        }
    }
}
