/*
 * Hosts the company contact directory: it fills its action bar and places a
 * ContactOACompanyFragment in the content frame. onCreate runs initView and then initData. The
 * fragment is built from the chosen account's mail address. The search menu item opens the company
 * search screen with the same mode flag and address.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.view.CustomActionbarView;

/** 
 * 企业通讯录
 */
public class ContactCompanyActivity extends ThinkMailBaseActivity {
    private static final String TAG = ContactCompanyActivity.class.getSimpleName();

    public CustomActionbarView mCustomActionBar;
    private ContactOACompanyFragment mContactCompanyFragment;

    private String mHostMail;
    /**
     * Only initData and the search action read this flag; it starts false, so the current account
     * is used.
     */
    private boolean mIsForSelectUser = false;

    private Preferences pre;
    private Account currentAccount;

    private Context mContext;
    private ActionBar mActionBar;

    public static void actionContactCompanyActivity(Activity mContext){
        Intent intent = new Intent(mContext, ContactCompanyActivity.class);
        mContext.startActivity(intent);
    }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.contact_company_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.search:
                // The cast relies on mContext, which onCreate sets to this activity before any
                // menu can appear.
                ContactOACompanySearchActivity.SearchContactForResult((Activity) mContext,mIsForSelectUser, ContactOACompanySearchUserAdapter.ContactType.ContactCompanySearch,mHostMail);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_company);
        mContext = this;
        initView();
		initData();
	}

	private void initData() {

        mActionBar = getSupportActionBar();

        //自定义actionbar
        mCustomActionBar = new CustomActionbarView(mContext,CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
        mCustomActionBar.setTitle(getString(R.string.contact_company));
        mCustomActionBar.setHomeDrawable(Common.getDrawable(R.drawable.ic_action_back_blue_selector,R.drawable.ic_action_back_purple_selector));
        mCustomActionBar.setHomeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The home button only closes this screen; it does not open another.
                ContactCompanyActivity.this.finish();
            }
        });
        mActionBar.setCustomView(mCustomActionBar);

        pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
        currentAccount = pre.getCurrentAccount();
        if (mIsForSelectUser)
        {
            currentAccount = pre.getSelectAccount();
        }
        // Nothing sets mHostMail before this point, so it falls back to the chosen account's
        // address, which must be non-null here.
        if (TextUtils.isEmpty(mHostMail))
        {
            mHostMail = currentAccount.getEmail();
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mContactCompanyFragment = ContactOACompanyFragment.newInstance(mIsForSelectUser, mHostMail);
        // replace rather than add, so a recreated activity swaps in a fresh fragment instead of
        // stacking a second one in content_frame.
        ft.replace(R.id.content_frame, mContactCompanyFragment);
        ft.commit();
	}

	private void initView() {
        mCustomActionBar = (CustomActionbarView)findViewById(R.id.customActionbarView);
	}
}
