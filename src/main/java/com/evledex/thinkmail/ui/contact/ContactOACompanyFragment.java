/*
 * Shows an enterprise contact directory: first a list of corps, then the departments and users of
 * the chosen corp, with a horizontal breadcrumb bar for moving back up. initView builds the
 * adapters and calls changeToCompany. When online, that fetches all corp data before refreshCorp
 * reads it; otherwise it goes straight to refreshCorp. A corp tap asks the server for the user's
 * own department chain, seeds the breadcrumb from it, and loads the deepest department through
 * loadDeptAndUser. mOrglist (breadcrumb names) and depts (breadcrumb departments) are filled in
 * step on these paths. User taps either toggle a selection in the host activity or open a detail
 * screen.
 */
package com.evledex.thinkmail.ui.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.OAContactCropControl;
import com.evledex.thinkmail.lib.mail.contact.enterprises.OAContactDeptAndUserControl;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactCorp;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.OAContactDept;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.OAContactUser;
import com.evledex.thinkmail.ui.contact.utils.JsonParseUtil;
import com.evledex.thinkmail.ui.mpost.view.HorizontalListView;
import com.evledex.thinkmail.ui.mpost.view.HorizontalListViewAdapter;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.List;

public class ContactOACompanyFragment extends Fragment {

    /**
     * Bundle key for the select-user flag, written by newInstance and read back in onCreate.
     */
    public static String EXTRA_IS_FOR_SELECT_USER = "isForSelectUser";
    private ListView mListView;
    private Account mAccount;
    /**
     * The list view shows either this adapter or mCorpAdapter; the item click listener tells which
     * by comparing references with mListView.getAdapter().
     */
    ContactOACompanyAdapter mCompanyAdapter;
    ContactCorpAdapter mCorpAdapter;

    private View contentView;
    private TextView precent;

    // 组织导航的视图
    public View mOrgView;
    public HorizontalListView mOrgListView;
    public HorizontalListViewAdapter mOrgAdapter;
    /**
     * Set when a corp is opened; its id (parsed as an int, 0 if absent) is passed to every
     * department load.
     */
    public ContactCorp mCurrentCorp = null;
    public String mCurrentCorpId = null;

    /**
     * Departments behind the breadcrumb, at the same indices as mOrglist; index 0 is a department
     * with id "0", standing for the company root.
     */
    public List<OAContactDept> depts = new ArrayList<OAContactDept>();
    public ArrayList<String> mOrglist = new ArrayList<String>();

    private boolean mIsForSelectUser = true;
    private boolean isFirstLoadDeptInfo = true;

    /**
     * Kept so destroy can detach its listener once the fragment's view goes away.
     */
    OAContactCropControl mContactCropControl;
    private String mHostMail;

    /**
     * Breadcrumb taps only act when there is more than one crumb, and tapping the last crumb does
     * nothing, since it is already shown.
     */
    AdapterView.OnItemClickListener mOnNavigationItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            int size = mOrglist.size();
            if (size > 1) {
                // The first crumb resets to the root: a fresh department with id "0" is loaded,
                // both lists shrink to the root alone, and the bar is hidden.
                if (position == 0) {
                    OAContactDept dept = new OAContactDept();
                    dept.setId("0");
                    // Loading before clearing is fine because loadDeptAndUser reads only
                    // mCurrentCorp, so the open corp is kept.
                    loadDeptAndUser(dept);
                    depts.clear();
                    depts.add(dept);
                    mOrglist.clear();
                    mOrglist.add("企业通讯录");

                    mOrgAdapter = new HorizontalListViewAdapter(getActivity(),
                            mOrglist);
                    mOrgAdapter.notifyDataSetChanged();
                    mOrgListView.setAdapter(mOrgAdapter);
                    mOrgView.setVisibility(View.GONE);
                } else if (position != size - 1) {
                    loadDeptAndUser(depts.get(position));
                    List<String> nameList = new ArrayList<String>();
                    for (int i = 0; i < position + 1; i++) {
                        nameList.add(mOrglist.get(i));
                    }
                    mOrglist.clear();
                    mOrglist.addAll(nameList);

                    List<OAContactDept> tempDepts = new ArrayList<OAContactDept>();
                    for (int i = 0; i < position + 1; i++) {
                        tempDepts.add(depts.get(i));
                    }
                    depts.clear();
                    depts.addAll(tempDepts);

                    mOrgAdapter = new HorizontalListViewAdapter(getActivity(),
                            mOrglist);
                    mOrgAdapter.setSelectIndex(mOrglist.size() - 1);
                    mOrgListView.setAdapter(mOrgAdapter);
                }
            }
        }
    };

    /**
     * Dispatches a list tap by the runtime type of the item, so both adapters can share one
     * listener.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Object dataObject = null;
            if (mListView.getAdapter() == mCompanyAdapter) {
                dataObject = mCompanyAdapter.getItem(position);
            } else if (mListView.getAdapter() == mCorpAdapter) {
                dataObject = mCorpAdapter.getItem(position);
            }

            // String items are group headers; the member header toggles group "1" and any other
            // header toggles group "0".
            if (dataObject instanceof String) {
                if (((String) dataObject).equals("成员")) {
                    mCompanyAdapter.switchGroupOpenState("1");
                } else {
                    mCompanyAdapter.switchGroupOpenState("0");
                }
            } else if (dataObject instanceof ContactCorp) {
                loadCompanyDeptAndUser(dataObject);
            } else if (dataObject instanceof OAContactDept) {
                loadDeptSubDeptAndUser(dataObject);
            } else if (dataObject instanceof OAContactUser) {
                OAContactUser user = (OAContactUser) dataObject;

                // In browse mode the breadcrumb names are joined into a department path; e.g.
                // [root, Sales, East] becomes "root | Sales | East", stored on the user and shown
                // as position in the detail.
                if (!mIsForSelectUser) {
                    String deptname = "";
                    int count = mOrglist.size();
                    for (int i = 0; i < count; i++) {
                        if (i == 0) {
                            deptname = mOrglist.get(i);
                        } else {
                            deptname += (" | " + mOrglist.get(i));
                        }
                    }
                    user.setDeptTree(deptname);
                    if (user != null) {
                        ContactDetailActivity.showContactDetail(
                                getActivity(),
                                mAccount,
                                fomatContactUserInfo(user), false);
                    }
                } else {
                    // Select mode casts the host, so in that mode the fragment must live in
                    // ContactUserActivity or this throws ClassCastException.
                    ContactUserActivity cua = (ContactUserActivity) ContactOACompanyFragment.this
                            .getActivity();
                    // Selection toggles on MailContactCache membership: a cached contact is
                    // unchecked and removed, an uncached one with an email is checked and added,
                    // and an empty email only shows a toast.
                    if (user != null
                            && MailContactCache.getInstance().contains(
                                    user.formatMailCantact())) {
                        user.setChecked(false);
                        cua.removeSelectUser(fomatContactUserInfo(user));
                        mCompanyAdapter.notifyDataSetChanged();
                    } else if (user != null
                            && user.getEmail() != null
                            && !MailContactCache.getInstance().contains(
                                    user.formatMailCantact())) {
                        user.setChecked(true);
                        cua.addSelectUser(fomatContactUserInfo(user));
                        mCompanyAdapter.notifyDataSetChanged();
                    } else if (TextUtils.isEmpty(user.getEmail())) {
                        UICommon.showShortToast(TipType.error,
                                R.string.invalid_address, 0);
                    }
                }
            }
        }

    };

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; network callbacks post through it so UI work runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * The only shown way to supply the arguments that onCreate reads without a null check.
     */
    public static ContactOACompanyFragment newInstance(boolean isForSelectUser,
            String hostMail) {
        ContactOACompanyFragment fragment = new ContactOACompanyFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_FOR_SELECT_USER, isForSelectUser);
        args.putString("host_address", hostMail);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches the list's empty view between the loading indicator and the no-data view, hiding
     * the other one; it needs contentView and mListView, so it can only run after onCreateView.
     */
    public void setEmptyView(boolean isLoading) {
        View emptyView = null;
        if (isLoading) {
            emptyView = contentView.findViewById(R.id.loadingView);
            contentView.findViewById(R.id.emptyDataView).setVisibility(
                    View.GONE);
        } else {
            emptyView = contentView.findViewById(R.id.emptyDataView);
            contentView.findViewById(R.id.loadingView).setVisibility(View.GONE);
        }

        emptyView.setVisibility(View.VISIBLE);
        mListView.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mIsForSelectUser = args.getBoolean(EXTRA_IS_FOR_SELECT_USER);
        mHostMail = args.getString("host_address");
        Preferences pre = Preferences
                .getPreferences(ThinkMailSDKManager.instance.getApplication());
        // Starts from the current account, but select mode swaps in the selection account;
        // initView hands mAccount to both adapters, so this has to happen before onCreateView.
        mAccount = pre.getCurrentAccount();
        if (mIsForSelectUser) {
            mAccount = Preferences.getPreferences(getActivity())
                    .getSelectAccount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.contact_organization, container,
                false);
        initView(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Asks for the chain of departments the user belongs to inside the corp. A "NO_PERMISSION"
     * reply or a failure falls back to the root; a null reply does nothing, so the loading view
     * stays up.
     */
    private void getUserRelativeDeptListInfo(int corpId) {
        mCompanyAdapter.getoADataControl().requestGetUserRelativeDeptList(
                mAccount.getEmail(), corpId, "",
                new OAContactDeptAndUserControl.OAContactLoadListener() {

                    @Override
                    public void requestSucceed(Object object) {
                        LogUtil.e("AsyncHttpClient", "requestSucceed" + object);
                        if (object != null) {
                            if ("NO_PERMISSION".equals((String) object)) {
                                loadUserRelativeDeptAndUser(null);
                            } else {
                                loadUserRelativeDeptAndUser(JsonParseUtil
                                        .parseOAContactDeptList((String) object));
                            }
                        }
                    }

                    @Override
                    public void requestFailed() {
                        LogUtil.e("AsyncHttpClient", "requestFailed");
                        loadUserRelativeDeptAndUser(null);
                    }
                });
    }

    /**
     * Always appends the root department first. With a chain [A, B], depts becomes [root, A, B],
     * the breadcrumb gains A and B, and B, the deepest, is loaded; an empty or null chain loads
     * the root instead.
     */
    private void loadUserRelativeDeptAndUser(List<OAContactDept> deptList) {
        OAContactDept dept = new OAContactDept();
        dept.setId("0");
        depts.add(dept);
        if (deptList != null && deptList.size() > 0) {
            initHorizentalTitles(deptList);
            depts.addAll(deptList);
            loadDeptAndUser(deptList.get(deptList.size() - 1));
            LogUtil.e("asyncHttp",
                    "deptId=" + deptList.get(deptList.size() - 1).getId());
        } else {
            loadDeptAndUser(dept);
        }
    }

    /**
     * Only appends names, relying on the root label that changeToCompany already placed at index
     * 0.
     */
    private void initHorizentalTitles(List<OAContactDept> deptList) {
        mOrgView.setVisibility(View.VISIBLE);
        for (OAContactDept dept : deptList) {
            mOrglist.add(dept.getName());
        }
        mOrgAdapter.setDataListAndRefresh(mOrglist);
        mOrgAdapter.setSelectIndex(mOrglist.size() - 1);
    }

    /**
     * Order matters: the breadcrumb adapter and both list adapters have to exist before
     * changeToCompany, which may start loads that report back through them.
     */
    private void initView(View view) {
        precent = (TextView) view.findViewById(R.id.org_loadingprogress);
        mListView = (ListView) view.findViewById(R.id.listView);
        mOrgView = view.findViewById(R.id.org_navigation);

        mOrgListView = (HorizontalListView) view.findViewById(R.id.org_navigation_listview);
        mOrgAdapter = new HorizontalListViewAdapter(getActivity(), mOrglist);
        mOrgListView.setAdapter(mOrgAdapter);
        mOrgListView.setOnItemClickListener(mOnNavigationItemClickListener);
        // Both adapters take mAccount and the select flag, which onCreate has set by now.
        mCorpAdapter = new ContactCorpAdapter(getActivity(), mAccount,
                mIsForSelectUser, mHostMail);
        mCompanyAdapter = new ContactOACompanyAdapter(getActivity(), mAccount,
                mIsForSelectUser);
        mCompanyAdapter
                .setSeleteStatusChangeListener(new LocalContactAdapter.SeleteStatusChangeListener() {

                    @Override
                    public void onSeleteStatusChangeListener() {
                        ContactUserActivity cua = (ContactUserActivity) ContactOACompanyFragment.this
                                .getActivity();
                        if (cua != null) {
                            cua.setSelectUserNumTitle();
                        }
                    }
                });

        // On the very first load only, a result of exactly two items drills straight into the item
        // at index 1 when it is a department. After that the flag stays false and results are
        // simply shown.
        mCompanyAdapter.setLoadFinishListener(new ContactOACompanyAdapter.ILoadFinishListener() {

            @Override
            public void onLoadFinish() {
                setEmptyView(false);
                if (isFirstLoadDeptInfo && mCompanyAdapter.getCount() == 2
                        && mCompanyAdapter.getItem(1) instanceof OAContactDept) {
                    loadDeptSubDeptAndUser(mCompanyAdapter.getItem(1));
                } else {
                    mCompanyAdapter.notifyDataSetChanged();
                    mListView.setAdapter(mCompanyAdapter);
                }
                isFirstLoadDeptInfo = false;
            }
        });
        changeToCompany();
        setEmptyView(true);
    }

    /**
     * Queries the stored corps. Exactly one corp is entered straight away; otherwise the corp list
     * is shown, and with none the no-data empty view appears.
     */
    public void refreshCorp() {
        if (mCorpAdapter != null) {
            mCorpAdapter.refresh(new QueryDatabaseHandler() {

                @Override
                public void onQueryFinish() {
                    setEmptyView(false);
                    if (mCorpAdapter.getCount() == 1) {
                        loadCompanyDeptAndUser(mCorpAdapter.getItem(0));
                    } else {
                        mCorpAdapter.notifyDataSetChanged();
                        mListView.setAdapter(mCorpAdapter);
                    }
                }
            });
        } else {
            LogUtil.i("ContactOACompanyFragmet", "mCorpAdapter is null");
        }
    }

    /**
     * Clears the shared LibCommon contact flags (isContactsStop set to true) and resets the
     * breadcrumb to the root label alone, leaving depts empty until a corp is opened.
     */
    public void changeToCompany() {
        LibCommon.isContactsPersonalOrganization = false;
        LibCommon.isContactsPersonal = false;
        LibCommon.isContactsStop = true;
        mOrglist.clear();
        depts.clear();
        mOrglist.add("企业通讯录");
        // When online, the corp data is refreshed from the server first and refreshCorp runs from
        // its callback; offline, refreshCorp reads what is already stored.
        if (LibCommon.isNetworkConnected(getActivity())) {
            setEmptyView(true);
            precent.setText("");
            refershAllCorpData();
        } else {
            refreshCorp();
        }
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * Uses the current account, not mAccount, for the fetch. Success and failure both end in
     * refreshCorp on mHandler's thread; with no activity or no account nothing is requested and
     * the loading view stays.
     */
    private void refershAllCorpData() {
        if (getActivity() != null) {
            Account currentAccount = Preferences
                    .getPreferences(getActivity()).getCurrentAccount();
            if (currentAccount != null) {
                mContactCropControl = new OAContactCropControl(
                        ThinkMailSDKManager.instance.getApplication(),
                        currentAccount, new OAContactCropControl.OAContactCropListener() {

                            @Override
                            public void requestCropSucceed() {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        refreshCorp();
                                    }
                                });

                            }

                            @Override
                            public void requestCropFailed() {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        setEmptyView(false);
                                        refreshCorp();

                                    }
                                });

                            }
                        });
                mContactCropControl.requestAllCorpsData(currentAccount);
            }
        }
    }

    /**
     * 加载当前企业下部门dept的用户
     * 
     * @param dept
     */
    private void loadDeptAndUser(OAContactDept dept) {
        // The loading view stays until the adapter's load-finish callback calls
        // setEmptyView(false).
        setEmptyView(true);

        // Corp ids are parsed as ints, so a non-numeric id throws NumberFormatException; no corp
        // yet means 0.
        int i = 0;
        if (mCurrentCorp != null && mCurrentCorp.getId() != null) {
            i = Integer.parseInt(mCurrentCorp.getId());
        }
        if (mCompanyAdapter != null) {
            mCompanyAdapter.loadData(i, dept);
        }
    }

    /**
     * Builds the contact passed to the detail screen and to the activity's selection; phones are
     * left blank, position carries the department path, and the department id comes from the
     * adapter's current department.
     */
    private ContactUserInfo fomatContactUserInfo(OAContactUser user) {
        String name = user.getName();
        String email = user.getEmail();
        ContactUserInfo cUser = new ContactUserInfo(name, email);
        cUser.setId(user.getUid());
        cUser.setEmail(user.getEmail());
        cUser.setCompanyId(mCurrentCorpId);
        cUser.setPosition(user.getDeptTree());
        cUser.setPhone("");
        cUser.setTelephone("");
        cUser.setFirstName(user.getName());
        if (mCompanyAdapter != null) {
            cUser.setDept_id(mCompanyAdapter.getCurrentDeptId());
        }
        return cUser;
    }

    /**
     * 
     * 加载企业下部门和用户
     * 
     * @param dataObject
     */
    private void loadCompanyDeptAndUser(Object dataObject) {
        // Runs only when online and only when the tapped corp differs from the open one, so
        // tapping the same corp again does not reload it.
        if (checkNetWork()) {
            if (!dataObject.equals(mCurrentCorp)) {
                mCurrentCorp = (ContactCorp) dataObject;
                getUserRelativeDeptListInfo(mCurrentCorp != null
                        && mCurrentCorp.getId() != null ? Integer
                        .parseInt(mCurrentCorp.getId()) : 0);
            }
        }
    }

    /**
     * 
     * 加载该部门下的子部门和用户
     * 
     * @param dataObject
     */
    private void loadDeptSubDeptAndUser(Object dataObject) {
        if (checkNetWork()) {
            OAContactDept dept = (OAContactDept) dataObject;

            // Skips a tap on the department that is already last in the breadcrumb; e.g. with
            // depts [root, A] a second tap on A does nothing, while a tap on B loads it and
            // appends it to both lists.
            if (depts == null || depts.size() <= 0
                    || !depts.get(depts.size() - 1).equals(dept)) {
                depts.add(dept);
                loadDeptAndUser(dept);
                mOrgView.setVisibility(View.VISIBLE);
                mOrglist.add(dept.getName());
                // A new breadcrumb adapter is built on each change instead of the existing one
                // being refreshed, with the newest crumb selected.
                mOrgAdapter = new HorizontalListViewAdapter(getActivity(),
                        mOrglist);
                mOrgAdapter.setSelectIndex(mOrglist.size() - 1);
                mOrgAdapter.notifyDataSetChanged();
                mOrgListView.setAdapter(mOrgAdapter);
            }
        }
    }

    /**
     * Shows a warning toast when offline, so callers can simply return on false.
     */
    private boolean checkNetWork() {
        boolean canConnect = false;
        if (!LibCommon.isNetworkConnected(getActivity())) {
            UICommon.showShortToast(TipType.warn, ThinkMailSDKManager.instance
                    .getString("connectserverfail"), 0);
        } else {
            canConnect = true;
        }
        return canConnect;
    }

    /**
     * Lets the host activity redraw check marks after it changes the selection from outside this
     * fragment.
     */
    public void notifyChangeAdapter() {
        if (mCompanyAdapter != null) {
            mCompanyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Detaches the corp fetch listener and tears down the company adapter's data control; the null
     * checks in loadDeptAndUser and notifyChangeAdapter then make later calls do nothing.
     */
    public void destroy() {
        if (mContactCropControl != null) {
            mContactCropControl.clearManagerListener();
        }

        if (mCompanyAdapter != null) {
            mCompanyAdapter.destroyDataControl();
            mCompanyAdapter = null;
        }
        if (mCorpAdapter != null) {
            mCorpAdapter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown is tied to the view, not the fragment, because initView rebuilds both adapters
        // whenever the view is created again.
        destroy();
    }

}
