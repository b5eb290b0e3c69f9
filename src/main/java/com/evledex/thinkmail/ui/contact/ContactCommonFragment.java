/*
 * Shows a contact list in one of two modes chosen by the creating arguments: browsing, where a tap
 * opens the contact's detail screen, or selection, where a tap toggles the contact in the host
 * ContactUserActivity's selected set. The list is backed by a ContactUserAdapter set to the
 * Contact type. The adapter is built in onCreateView and released in onDestroy. Clicks dispatch on
 * the tapped item's type field. For type 2 the record is reloaded from the company database and
 * its department names are filled in before showing it.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.manager.CompanyContactDBManager;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

public class ContactCommonFragment extends Fragment
{
    /**
     * Message code handled by mHandler; receiving it calls setEmptyView(true).
     */
    private final static int MSG_REFRESH = 0x1;

    /**
     * Bundle key for the mode flag; newInstance writes it and onCreate reads it back.
     */
    private static String EXTRA_IS_FOR_SELECT_USER = "isForSelectUser";

    /**
     * 是否用于用户选取页面
     */
    private boolean mIsForSelectUser = true;
    private String mHostMail;

    private View contentView;
    private ListView mListView;
    private View dividerBelowTitle;

    /**
     * Created in initView and nulled by destroy, so any use after onDestroy must check it for
     * null, as notifyChangeAdapter does.
     */
    private ContactUserAdapter mCommonAdapter;
    private Preferences pre;
    private Account mAccount;

    /**
     * Handles list taps and ignores any item that is not a ContactUserInfo.
     */
    OnItemClickListener mOnItemClickListener = new OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Object dataObject = mCommonAdapter.getItem(position);

            if (dataObject instanceof ContactUserInfo)
            {
                ContactUserInfo user = (ContactUserInfo) dataObject;

                if (!mIsForSelectUser)
                {
                    // Types 0, 1 and 3 pass the tapped object straight to an overload of
                    // showContactDetail, and each skips separator rows.
                    if (user.type == 0) {
                        if (user != null && !user.isSeprator())
                            ContactDetailActivity.showContactDetail(getActivity(), mAccount, user, false, 1);
                    }else if (user.type == 1) {
                        if (user != null && !user.isSeprator())
                            ContactDetailActivity.showContactDetail(getActivity(), mAccount, user, false);
                    }else if (user.type == 2) {
                        // A type 2 row is only a reference, so the full record is looked up by
                        // company id, user id and host mail; if no record is found the tap does
                        // nothing.
                        CompanyContactDBManager ccdm = new CompanyContactDBManager(getActivity(), mAccount);
                        ContactUserInfo detailuser = ccdm.getUserInfoByUid(user.getCompanyId(), user.getId(), mHostMail);
                        if (detailuser == null)
                            return;
                        String deptname = "";
                        String deptIds = detailuser.getDept_id();
                        // Department ids are stored as a bracketed comma list. For example
                        // "[12,34]" becomes "12" and "34", and the loop joins their organization
                        // names as "name12 | name34". A null id string gives an empty array and an
                        // empty position.
                        String[] depts = deptIds == null ? new String[0] : deptIds.replace("[", "").replace("]", "").split(",");
                        for (int i= 0;i<depts.length;i++) {
                            if (i == 0) {
                                deptname = ccdm.getOrganizationNameById(detailuser.getCompanyId(),depts[i],mHostMail);
                            }else {
                                deptname = deptname + " | " + ccdm.getOrganizationNameById(detailuser.getCompanyId(),depts[i],mHostMail);
                            }
                        }
                        detailuser.setPosition(deptname);
                        if (detailuser != null && !detailuser.isSeprator())
                            ContactDetailActivity.showContactDetail(getActivity(), mAccount, detailuser, false);
                    }else if (user.type == 3){
                        if (user != null && !user.isSeprator())
                            ContactDetailActivity.showContactDetail(getActivity(), mAccount, user.getId(), true);
                    }
                }
                else
                {
                    // Selection mode assumes the host activity is a ContactUserActivity; the cast
                    // fails under any other host.
                    ContactUserActivity cua = (ContactUserActivity) getActivity();

                    // Membership in the shared MailContactCache decides the toggle: a cached user
                    // is unchecked and removed. An uncached user with a non-null address is
                    // checked and added. Otherwise, an empty address shows an error toast.
                    if (user != null && !user.isSeprator() && MailContactCache.getInstance().contains(user))
                    {
                        user.setChecked(false);
                        cua.removeSelectUser(user);
                        mCommonAdapter.notifyDataSetChanged();
                    }
                    else if (user != null && user.getAddress() != null && !user.isSeprator() && !MailContactCache.getInstance().contains(user))
                    {
                        user.setChecked(true);
                        cua.addSelectUser(user);
                        mCommonAdapter.notifyDataSetChanged();
                    }
                    else if (TextUtils.isEmpty(user.getAddress()))
                    {
                        UICommon.showShortToast(TipType.error, R.string.invalid_address,Toast.LENGTH_SHORT);
                    }
                }
            }
        }

    };

    Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_REFRESH:
                setEmptyView(true);
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Use this factory rather than the constructor: onCreate reads both values from the arguments
     * Bundle and would fail if none were set.
     */
    public static  ContactCommonFragment newInstance(boolean isForSelectUser,String hostMail)
    {
        ContactCommonFragment fragment = new ContactCommonFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_FOR_SELECT_USER, isForSelectUser);
        args.putString("host_address", hostMail);
        fragment.setArguments(args);
        return fragment;
    }
    public ContactCommonFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The field default of true only lasts until this line, where the argument value
        // overwrites it.
        mIsForSelectUser = args.getBoolean(EXTRA_IS_FOR_SELECT_USER);
        mHostMail = args.getString("host_address");
        pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
        // Browse mode uses the current account; selection mode replaces it with the account chosen
        // for selecting.
        mAccount = pre.getCurrentAccount();
        if(mIsForSelectUser)
        {
            mAccount = Preferences.getPreferences(getActivity()).getSelectAccount();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.contact_organization, container, false);

        initView(contentView);

        return contentView;
    }

    private void initView(View view)
    {
        mListView = (ListView) view.findViewById(R.id.listView);
        dividerBelowTitle = view.findViewById(R.id.dividerBelowTitle);
        mCommonAdapter = new ContactUserAdapter(getActivity(), mIsForSelectUser,mHostMail);
        // Loads contact data into the adapter; when the query reports it has finished, the list is
        // marked as no longer loading.
        mCommonAdapter.changeContactType(ContactUserAdapter.ContactType.Contact, new QueryDatabaseHandler()
        {
            @Override
            public void onQueryFinish()
            {
                setEmptyView(false);
            }
        }, null);
        // Keeps the host's selected-count title in step with checkbox changes; the null check
        // covers a fragment that is detached when the callback fires.
        mCommonAdapter.setSeleteStatusChangeListener(new LocalContactAdapter.SeleteStatusChangeListener()
        {
            @Override
            public void onSeleteStatusChangeListener()
            {
                ContactUserActivity cua = (ContactUserActivity) getActivity();
                if(cua!=null){
                    cua.setSelectUserNumTitle();
                }

            }
        });

        mListView.setAdapter(mCommonAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        // Marks the list as loading until onQueryFinish calls setEmptyView(false).
        setEmptyView(true);

        //判断分割线是否显示
        if(mCommonAdapter.getCount()<=0){
            dividerBelowTitle.setVisibility(View.GONE);
        }else{
            dividerBelowTitle.setVisibility(View.VISIBLE);
        }

    }

    public void setEmptyView(boolean isLoading)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();     
    }

    /**
     * Redraws rows after the selection changes outside this fragment; it does nothing once destroy
     * has run.
     */
    public void notifyChangeAdapter()
    {
        if (mCommonAdapter != null)
        {
            mCommonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    /**
     * 销毁对象
     */
    public void destroy()
    {
        // The icon cache is cleared and dropped before the adapter reference is released, so the
        // adapter's cached images are released with it.
        if (mCommonAdapter != null)
        {
            mCommonAdapter.headIconsCache.clear();
            mCommonAdapter.headIconsCache = null;
            mCommonAdapter = null;         
        }
    }
}
