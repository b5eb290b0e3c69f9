/*
 * Shows enterprise contacts in two stages. First it lists companies through mCorpAdapter. Tapping
 * a company syncs that company's users, and its departments when needed, then shows its
 * organization tree through mCompanyAdapter in the same ListView. Drilling into a department
 * pushes its id onto lastParentId and its name onto mOrglist, which the horizontal navigation bar
 * shows as a breadcrumb, and tapping a breadcrumb trims both lists in step. Manager callbacks post
 * their UI work to mHandler. destroy detaches those callbacks and nulls the adapters, so late
 * callbacks find null and return.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.contact.enterprises.ContactOrganizationManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.ContactUserManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactCorp;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactOrganization;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.manager.CompanyContactDBManager;
import com.evledex.thinkmail.ui.mpost.view.HorizontalListView;
import com.evledex.thinkmail.ui.mpost.view.HorizontalListViewAdapter;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;

public class ContactCompanyFragment extends Fragment {

    /**
     * Current account, or the selected account in select mode (see onCreate); passed to both
     * adapters, the organization manager and the detail database lookup.
     */
    private Account mAccount;
    private View contentView;
    private ListView mListView;
    private ContactUserActivity mActivity;
    /**
     * Written by onScroll and compared in onScrollStateChanged with the last data index to detect
     * that the list reached its bottom.
     */
    private int visibleLastIndex = 0; // 列表中最后可见的条目索引
    /**
     * Breadcrumb names. Index 0 is always the root label, and entry i+1 names the department whose
     * id is lastParentId.get(i), so this list is always one longer than lastParentId.
     */
    public ArrayList<String> mOrglist = new ArrayList<String>();
    public HorizontalListView mOrgListView;
    public View mOrgView;
    public HorizontalListViewAdapter mOrgAdapter;
    /**
     * Fetches the company list (login with a null corp id); kept apart from mContactUserManager so
     * destroy can clear both listeners.
     */
    ContactUserManager mContactCropManager;
    ContactUserManager mContactUserManager;
    ContactOrganizationManager mContactOrganizationManager; // 部门更新
    ContactCorpAdapter mCorpAdapter;
    ContactOrganizationAdapter mCompanyAdapter;
    /**
     * Bound to the Looper of the thread that creates the fragment; manager callbacks post
     * Runnables here so list and view updates run on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Largest item count reported so far by the user sync; used as the denominator of the progress
     * percentage.
     */
    private int total = 0;
    private String mHostMail;
    private TextView precent;

    /**
     * Row holder of the last tapped company; the adapter draws that row's download progress
     * through it.
     */
    ContactCorpAdapter.ViewHolder viewHolder;
    public static String EXTRA_IS_FOR_SELECT_USER = "isForSelectUser";
    /**
     * 企业联系人的公司
     */
    public ContactCorp mCurrentCorp = null;

    /**
     * 当前公司id
     */
    public String mCurrentCorpId = null;

    /**
     * Stack of department ids drilled into. The last element is the parent used for paging, and an
     * empty stack means the root parent "0".
     */
    public ArrayList<String> lastParentId = new ArrayList<String>();
    /**
     * Overwritten in onCreate from the arguments; the default only holds until then.
     */
    private boolean mIsForSelectUser = true;

    /**
     * 获取下一页数据完成
     */
    private boolean loadFinish = true;

    /**
     * Stores the select flag and host mail in the argument bundle under the keys onCreate reads
     * back, so both survive the platform re-creating the fragment.
     */
    public static ContactCompanyFragment newInstance(boolean isForSelectUser, String hostMail) {
        ContactCompanyFragment tv = new ContactCompanyFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_FOR_SELECT_USER, isForSelectUser);
        args.putString("host_address", hostMail);
        tv.setArguments(args);
        return tv;
    }

    /**
     * 空白视图 显示loading
     */
    public void setEmptyView(boolean isLoading) {
        // Shows either the loading view or the no-data view, hides the other, and registers the
        // shown one as the list's empty view. ListView displays it only while the adapter has no
        // rows. For example, true before a query shows the spinner, and false in onQueryFinish
        // swaps it for the no-data view.
        View emptyview;
        if (isLoading) {
            emptyview = contentView.findViewById(R.id.loadingView);
            contentView.findViewById(R.id.emptyDataView).setVisibility(View.GONE);
        } else {
            emptyview = contentView.findViewById(R.id.emptyDataView);
            contentView.findViewById(R.id.loadingView).setVisibility(View.GONE);
        }
        emptyview.setVisibility(View.VISIBLE);
        mListView.setEmptyView(emptyview);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires the host to be a ContactUserActivity; any other activity makes this cast throw.
        mActivity = (ContactUserActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Assumes the fragment was built by newInstance; without arguments getArguments returns
        // null and this line throws.
        mIsForSelectUser = bundle.getBoolean(EXTRA_IS_FOR_SELECT_USER);
        mHostMail = bundle.getString("host_address");

        Preferences pre = Preferences.getPreferences(ThinkMailSDKManager.instance
                .getApplication());
        mAccount = pre.getCurrentAccount(); // 在联系人界面当前帐户是主帐户
        if (mIsForSelectUser) {// 邮件写作选择联系人和开发联系人切换帐户
            mAccount = Preferences.getPreferences(getActivity()).getSelectAccount();// 邮件写作当前帐户是选择帐户
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup collection, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.contact_organization, collection, false);
        /**
         * 企业联系人
         */
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        // Label for the text percentage written during the user sync in refershRemoteUserData.
        precent = (TextView) contentView.findViewById(R.id.org_loadingprogress);
        mListView = (ListView) contentView.findViewById(R.id.listView);
        // 监听滑动
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (mListView.getAdapter() != null
                        && !(mListView.getAdapter() instanceof ContactCorpAdapter)) {
                    // Paging runs only while the organization adapter is showing; the company list
                    // has no more pages to load.
                    int itemsLastIndex = view.getCount() - 1; // 数据集最后一项的索引
                    if (visibleLastIndex == itemsLastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 说明滑动到了底部了
                        // loadFinish stops a second page request while one is pending. It is set
                        // back to true in onQueryFinish or by refreshCompany.
                        if (loadFinish && !mCompanyAdapter.isAllDataLoadfinish()
                                && mCompanyAdapter.isUserGroupOpen())// 用户组成员是展开状态才能load 否则只列出组织
                        {
                            loadFinish = false;
                            // The corp id falls back to "0" when no company is chosen. The parent
                            // is the top of the department stack, or "0" at the root. For example,
                            // after entering departments a then b, lastParentId is [a, b] and the
                            // next page is loaded under b.
                            mCompanyAdapter.loadMoreUserData((mCurrentCorp != null && mCurrentCorp.getId() != null) ? mCurrentCorp
                                    .getId() : "0", (lastParentId != null && lastParentId.size() != 0) ? lastParentId.get(lastParentId.size() - 1)
                                    : "0", new QueryDatabaseHandler() {

                                @Override
                                public void onQueryFinish() {
                                    if (mCompanyAdapter != null) {
                                        setEmptyView(false);
                                        mCompanyAdapter.notifyDataSetChanged();
                                        loadFinish = true;
                                        // Selects the row that was last visible before the append,
                                        // so the list stays near the point where paging began.
                                        mListView.setSelection(mListView.getLastVisiblePosition());
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 10 with 8 visible rows gives 17, which equals
                // getCount() - 1 when 18 rows exist.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        // Breadcrumb bar. It is hidden at the root and shown once a department is entered.
        mOrgView = contentView.findViewById(R.id.org_navigation);
        mOrgListView = (HorizontalListView) contentView.findViewById(R.id.org_navigation_listview);
        mOrgAdapter = new HorizontalListViewAdapter(getActivity(), mOrglist);
        mOrgListView.setAdapter(mOrgAdapter);
        mOrgListView.setOnItemClickListener(mOnNavigationItemClickListener);
        // Both adapters are built once per view; the list switches between them with setAdapter
        // rather than rebuilding them.
        mCorpAdapter = new ContactCorpAdapter(getActivity(), mAccount, mIsForSelectUser, mHostMail);
        mCompanyAdapter = new ContactOrganizationAdapter(getActivity(), mAccount, mIsForSelectUser, mHostMail);
        // Selection changes in the organization list update the host's selected-count title;
        // getActivity is null-checked because the fragment may already be detached.
        mCompanyAdapter.setSeleteStatusChangeListener(new LocalContactAdapter
                .SeleteStatusChangeListener() {

            @Override
            public void onSeleteStatusChangeListener() {
                ContactUserActivity cua = (ContactUserActivity) getActivity();
                if (cua != null) {
                    cua.setSelectUserNumTitle();
                }
            }
        });
        // changeToCompany starts the first load. setEmptyView(true) then shows the loading view
        // until a query callback calls setEmptyView(false).
        changeToCompany();
        setEmptyView(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 刷新联系人列表
     */
    public void refreshCorp() {
        // The adapter queries its data and calls back. Because destroy nulls mCorpAdapter, a
        // callback arriving after the view is gone does nothing.
        mCorpAdapter.refresh(new QueryDatabaseHandler() {

            @Override
            public void onQueryFinish() {
                if (mCorpAdapter == null) {
                    return;
                }
                setEmptyView(false);
                mCorpAdapter.notifyDataSetChanged();
                // Setting the adapter here also switches the list back to the company list from
                // the organization view.
                mListView.setAdapter(mCorpAdapter);
            }
        });

    }

    /**
     * 刷新公司联系人列表
     */
    public void refreshCompany(String corpid, String parentid) {
        // Reset before loading a new parent so paging starts fresh: more data may exist, and no
        // page request counts as pending.
        mCompanyAdapter.setAllDataLoadfinish(false);// 阅读一个新的parentid
        // 组织结构
        loadFinish = true;// load完成
        mCompanyAdapter.refresh(corpid, parentid, new QueryDatabaseHandler() {
            @Override
            public void onQueryFinish() {
                if (mCompanyAdapter == null) {
                    return;
                }
                setEmptyView(false);
                mCompanyAdapter.notifyDataSetChanged();
                // Switches the list to the organization adapter; item clicks and paging then read
                // from mCompanyAdapter.
                mListView.setAdapter(mCompanyAdapter);
            }
        });
    }

    /**
     * 初始化联系人列表
     */
    public void changeToCompany() {
        // Global LibCommon flags are set for company mode; isContactsStop is set to false again
        // when a user sync starts in refershRemoteUserData.
        LibCommon.isContactsPersonalOrganization = false;
        LibCommon.isContactsPersonal = false;
        LibCommon.isContactsStop = true;
        // Resets the breadcrumb to just the root label with an empty id stack, keeping the two
        // lists in step.
        mOrglist.clear();
        lastParentId.clear();
        mOrglist.add("企业通讯录");

        // Online, it shows the company adapter with the loading view and a cleared percentage,
        // then fetches remotely, and both outcomes end in refreshCorp. Offline, it loads only the
        // local data.
        if (LibCommon.isNetworkConnected(getActivity())) // 网络可用，实时更新
        {
            mListView.setAdapter(mCorpAdapter);
            setEmptyView(true);
            precent.setText("");
            refershAllCorpData();
        } else {
            refreshCorp();// 本地加载
        }
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * 刷新企业联系人数据
     */
    private void refershAllCorpData() {
        // An early return leaves the loading view showing, because no refresh follows.
        if (getActivity() == null) {
            return;
        }
        Account account = Preferences.getPreferences(getActivity())
                .getCurrentAccount();
        if (account == null) {
            return;
        }
        // Uses the preferences' current account, not mAccount, which in select mode may be a
        // different account.
        mContactCropManager = new ContactUserManager(ThinkMailSDKManager.instance
                .getApplication(), account,
                new ContactUserManager.ContactUserManagerListener() {
                    @Override
                    public void startLoad() {
                    }

                    @Override
                    public void requestProgress(int progress) {

                    }

                    @Override
                    public void requestSucceed() {
                        // 获取所有企业列表成功，更新数据到表中
                        mHandler.post(new Runnable() {
                            public void run() {
                                refreshCorp();
                            }
                        });
                    }

                    @Override
                    public void requestFailed() {
                        // A failed fetch still shows whatever company data the local query
                        // returns.
                        mHandler.post(new Runnable() {
                            public void run() {
                                setEmptyView(false);
                                refreshCorp();
                            }
                        });
                    }
                });
        // A null corp id here; refershRemoteUserData passes the tapped company's id instead.
        mContactCropManager.login(Preferences.getPreferences(getActivity())
                .getCurrentAccount(), null);
    }

    /**
     * 刷新组织结构（部门）
     */
    public void refershRemoteOrgnizationData(String corpid) {
        // Skipped when the host activity reports the organization has already been refreshed.
        ContactUserActivity cua = (ContactUserActivity) getActivity();
        if (cua != null && !cua.isHasRefreshRemoteOrganization()) {
            mContactOrganizationManager = new ContactOrganizationManager(
                    ThinkMailSDKManager.instance.getApplication(), mAccount,
                    new ContactOrganizationManager.ContactOrganizationManagerListener() {
                        @Override
                        public void requestProgress(final int progress) {
                            // Called directly rather than posted, updating the tapped company
                            // row's progress.
                            mCorpAdapter.setProgress(viewHolder, true, progress);
                        }

                        @Override
                        public void requestSucceed() {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    // On success, the row's progress is hidden, the root ("0") of
                                    // mCurrentCorp is loaded, and the breadcrumb is reset to the
                                    // root label.
                                    setEmptyView(true);
                                    mCorpAdapter.setProgress(viewHolder, false, 0);
                                    refreshCompany(mCurrentCorp.getId(), "0");
                                    lastParentId.clear();
                                    mOrglist.clear();
                                    mOrglist.add("企业通讯录");
                                    // A new breadcrumb adapter is built over the same mOrglist
                                    // instance instead of reusing mOrgAdapter.
                                    mOrgAdapter = new HorizontalListViewAdapter(getActivity(),
                                            mOrglist);
                                    mOrgAdapter.notifyDataSetChanged();
                                    mOrgListView.setAdapter(mOrgAdapter);
                                }
                            });
                        }

                        @Override
                        public void requestFailed() {
                        }
                    });
            mContactOrganizationManager.updateContactInfo(corpid);
        }
    }

    /**
     * 刷新用户组信息
     */
    private void refershRemoteUserData(final String corpId, final boolean isupdate) {
        // Cleared at the start of each user sync; changeToCompany sets it back to true.
        LibCommon.isContactsStop = false;
        if (getActivity() == null) {
            return;
        }
        Account account = Preferences.getPreferences(getActivity())
                .getCurrentAccount();
        if (account == null) {
            return;
        }
        mContactUserManager = new ContactUserManager(ThinkMailSDKManager.instance
                .getApplication(), account,
                new ContactUserManager.ContactUserManagerListener() {
                    @Override
                    public void startLoad() {
                    }

                    @Override
                    public void requestProgress(int count) {
                        String percent = "";
                        // Caps the shown percentage at 80.
                        int maxProgress = 80;
                        int p = 0;
                        // A count above every earlier count becomes the new total and shows 0%.
                        // Smaller counts show how far they fell from the total. For example, 50
                        // gives total 50 and 0%, then 30 gives (50 - 30) * 80 / 50 = 32, shown as
                        // "32%".
                        if (count >= 1) {
                            if (count > total) {
                                total = count;
                                percent = "0%";
                                p = 0;
                                mCorpAdapter.setProgress(viewHolder, true, p);
                            } else {
                                p = ((total - count) * maxProgress) / total;
                                percent = ((total - count) * maxProgress) / total + "%";
                                mCorpAdapter.setProgress(viewHolder, true, p);
                            }
                        }
                        // A count below 1 leaves percent empty, so the label is cleared.
                        precent.setText(percent);
                        mHandler.post(new Runnable() {
                            public void run() {
                                setEmptyView(true);
                            }
                        });
                    }

                    @Override
                    public void requestSucceed() {
                        // With isupdate, the organization sync follows the user sync whether that
                        // sync succeeds or fails.
                        if (isupdate) // 需要更新
                        {
                            refershRemoteOrgnizationData(corpId);
                        }
                    }

                    @Override
                    public void requestFailed() {
                        if (isupdate) // 需要更新
                        {
                            refershRemoteOrgnizationData(corpId);
                        }
                        mHandler.post(new Runnable() {
                            public void run() {
                                setEmptyView(false);
                            }
                        });
                    }
                });
        mContactUserManager.login(Preferences.getPreferences(getActivity())
                .getCurrentAccount(), corpId);
    }

    /**
     * Lets callers redraw the organization list, for example after the selection changes outside
     * this fragment.
     */
    public void notifyChangeAdapter() {
        if (mCompanyAdapter != null) {
            mCompanyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * destroy
     */
    public void destroy() {
        // Detaches all three manager listeners so pending requests stop calling into this
        // fragment, and removes every posted Runnable (a null token matches all of them). Nulling
        // the adapters makes the null checks in the query callbacks return early.
        if (mContactCropManager != null) {
            mContactCropManager.clearManagerListener();
        }
        if (mContactUserManager != null) {
            mContactUserManager.clearManagerListener();
        }
        if (mContactOrganizationManager != null) {
            mContactOrganizationManager.clearManagerListener();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mCompanyAdapter != null) {
            mCompanyAdapter = null;
        }
        if (mCorpAdapter != null) {
            mCorpAdapter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Adapters stay null until onCreateView runs again and initView builds new ones.
        destroy();
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Reads the row from whichever adapter the list shows; with any other adapter, object
            // stays null and no branch below runs.
            Object object = null;
            if (mListView.getAdapter() == mCompanyAdapter) {
                object = mCompanyAdapter.getItem(position);
            } else if (mListView.getAdapter() == mCorpAdapter) {
                object = mCorpAdapter.getItem(position);
            }
            // String rows are group headers. The header equal to "成员" toggles group "1", and any
            // other header toggles group "0".
            if (object instanceof String) {
                if (((String) object).equals("成员")) {
                    mCompanyAdapter.switchGroupOpenState("1");
                } else {
                    mCompanyAdapter.switchGroupOpenState("0");
                }
            } else if (object instanceof ContactCorp) // 公司
            {
                mCurrentCorp = (ContactCorp) object;
                // Kept so the sync callbacks can draw progress on this company's row.
                viewHolder = (ContactCorpAdapter.ViewHolder) view.getTag();
                if (mCurrentCorp
                        .getStruct_modify_seq() > mCurrentCorp
                        .getLocal_modify_seq()) // 判断是否有更新--组织结构
                {
                    if (!mCorpAdapter.getIsDownload(viewHolder)) // 没有更新--组织结构
                    {
                        // A full sync runs when the structure is newer and this row is not already
                        // downloading; the organization tree is shown only after the organization
                        // sync succeeds.
                        refershRemoteUserData(mCurrentCorp.getId(), true);
                    }
                } else {
                    // 先刷新列表，再同步
                    refershRemoteUserData(mCurrentCorp.getId(), false);
                    // The local tree for the company's root "0" is shown at once, and the
                    // background user sync runs without an organization refresh.
                    refreshCompany(mCurrentCorp.getId(), "0");
                }
            } else if (object instanceof ContactOrganization) // 部门
            {
                // 打开新界面--进入到这个子部门下面
                ContactOrganization org = (ContactOrganization) object;
                // The id and the name are pushed together so the stacks stay aligned, and the new
                // last breadcrumb is marked selected.
                lastParentId.add(org.getId());
                refreshCompany((mCurrentCorp != null && mCurrentCorp.getId() != null) ? mCurrentCorp
                        .getId() : "0", org.getId());
                mOrgView.setVisibility(View.VISIBLE);
                mOrglist.add(org.getName());
                mOrgAdapter = new HorizontalListViewAdapter(getActivity(),
                        mOrglist);
                mOrgAdapter.setSelectIndex(mOrglist.size() - 1);
                mOrgAdapter.notifyDataSetChanged();
                mOrgListView.setAdapter(mOrgAdapter);
            } else if (object instanceof ContactUserInfo) // 用户
            {
                ContactUserInfo user = (ContactUserInfo) object;
                if (!mIsForSelectUser) {
                    // for show (职务 : | | ...)
                    CompanyContactDBManager ccdm = new CompanyContactDBManager(getActivity(), mAccount);
                    ContactUserInfo detailuser = ccdm.getUserInfoByUid(user.getCompanyId(), user.getId(), mHostMail);
                    if (detailuser == null) {
                        return;
                    }
                    String deptname = "";
                    String deptIds = detailuser.getDept_id();
                    // Dept ids are stored bracketed and comma separated. For example, "[3,7]"
                    // becomes ["3", "7"], and the looked-up names are joined as "name3 | name7".
                    // Null ids leave the position empty.
                    String[] depts = deptIds == null ? new String[0] : deptIds.replace("[", "").replace("]", "").split(",");
                    for (int i = 0; i < depts.length; i++) {
                        if (i == 0) {
                            deptname = ccdm.getOrganizationNameById(detailuser.getCompanyId(), depts[i], mHostMail);
                        } else {
                            deptname = deptname + " | " + ccdm.getOrganizationNameById(detailuser.getCompanyId(), depts[i], mHostMail);
                        }
                    }
                    detailuser.setPosition(deptname);
                    // Separator rows never open the detail screen.
                    if (detailuser != null && !detailuser.isSeprator()) {
                        ContactDetailActivity.showContactDetail(getActivity(), mAccount, detailuser, false);
                    }
                } else {
                    // Select mode toggles the user in the shared MailContactCache selection. A
                    // cached user is unchecked and removed. An uncached user with an address is
                    // checked and added. Otherwise, an empty address shows an error toast.
                    ContactUserActivity cua = (ContactUserActivity) getActivity();
                    if (user != null && !user.isSeprator() && MailContactCache.getInstance().contains(user)) {
                        user.setChecked(false);
                        cua.removeSelectUser(user);
                        mCompanyAdapter.notifyDataSetChanged();
                    } else if (user != null && user.getAddress() != null && !user.isSeprator() && !MailContactCache.getInstance().contains(user)) {
                        user.setChecked(true);
                        cua.addSelectUser(user);
                        mCompanyAdapter.notifyDataSetChanged();
                    } else {
                        if (TextUtils.isEmpty(user.getAddress())) {
                            UICommon.showShortToast(TipType.error, R.string.invalid_address, 0);
                        }
                    }
                }
            }
        }
    };
    AdapterView.OnItemClickListener mOnNavigationItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // With only the root in the breadcrumb, taps are ignored, and tapping the last
            // (current) entry does nothing.
            int count = mOrglist.size();
            if (count > 1) {
                // Tapping the root reloads parent "0", resets both stacks and hides the bar.
                if (position == 0) {
                    refreshCompany((mCurrentCorp != null && mCurrentCorp.getId() != null) ? mCurrentCorp
                            .getId() : "0", "0");
                    lastParentId.clear();
                    mOrglist.clear();
                    mOrglist.add("企业通讯录");
                    mOrgAdapter = new HorizontalListViewAdapter(getActivity(),
                            mOrglist);
                    mOrgAdapter.notifyDataSetChanged();
                    mOrgListView.setAdapter(mOrgAdapter);
                    mOrgView.setVisibility(View.GONE);
                } else if (position != count - 1) {
                    // Tapping a middle entry reloads that level and trims both stacks. For
                    // example, names [root, A, B, C] with ids [a, b, c]: tapping 2 loads b,
                    // leaving names [root, A, B] and ids [a, b].
                    refreshCompany((mCurrentCorp != null && mCurrentCorp.getId() != null) ? mCurrentCorp
                            .getId() : "0", lastParentId.get(position - 1));
                    ArrayList<String> names = new ArrayList<String>();
                    for (int i = 0; i < position + 1; i++) {
                        names.add(mOrglist.get(i));
                    }
                    mOrglist.clear();
                    mOrglist.addAll(names);

                    ArrayList<String> ids = new ArrayList<String>();
                    for (int i = 0; i < position; i++) {
                        ids.add(lastParentId.get(i));
                    }
                    lastParentId.clear();
                    lastParentId.addAll(ids);
                    mOrgAdapter = new HorizontalListViewAdapter(getActivity(),
                            mOrglist);
                    mOrgAdapter.setSelectIndex(mOrglist.size() - 1);
                    mOrgListView.setAdapter(mOrgAdapter);
                }
            }
        }
    };

}
