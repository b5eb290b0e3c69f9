/*
 * Hosts the personal contacts screen. It sets up a custom action bar with a back button, works out
 * which account's email the contacts belong to, and puts a ContactPersonFragment built for that
 * email into the content frame. The options menu either opens contact search with the same flag
 * and email, or opens a dialog for naming a new group. A validated group name is handed to that
 * fragment, so the add action only has an effect once initData has created it.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.evledex.thinkmail.lib.util.StringUtil;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CustomActionbarView;

public class ContactPersonalActivity extends ThinkMailBaseActivity {

	private static final String TAG = ContactPersonalActivity.class.getSimpleName();

	private Account currentAccount;
	private Preferences pre;
	private Context mContext;
	private ActionBar mActionBar;
	public CustomActionbarView mCustomActionBar;

	private boolean mIsForSelectUser = false;// if select use for transmit, default false
	private String mHostMail = "";// default condition, select staff contact for whom
	private ContactPersonFragment mContactPersonFragment;

	/**
	 * Starts the screen with no extras, so the select-user flag stays false and the host email is
	 * filled in from the current account.
	 */
	public static void actionContactPersonalActivity(Activity mContext) {
		Intent intent = new Intent(mContext, ContactPersonalActivity.class);
		mContext.startActivity(intent);
	}

	/****** Actionbar *******************************************************************/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.contact_personal_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.search: // turn to search
				// The cast of mContext holds because onCreate sets it to this activity before any
				// menu event can arrive.
				ContactSearchActivity.SearchContactForResult((Activity)mContext, mIsForSelectUser, ContactUserAdapter.ContactType.ContactPersonSearch,mHostMail);
			break;
		case R.id.add:
			addTeam();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_personal);
		mContext = this;
		initView();
		initData();
	}

	private void initData() {
		mActionBar = getSupportActionBar();
		// This replaces the view that initView looked up, so the field ends up pointing at this
		// new view, which is the one placed into the action bar.
		mCustomActionBar = new CustomActionbarView(mContext, CustomActionbarView.ActionbarType.TYPE_HOME_TITLE);
		mCustomActionBar.setTitle(getString(R.string.contact_personal));

		mCustomActionBar.setHomeDrawable(Common.getDrawable(R.drawable.ic_action_back_blue_selector,
				R.drawable.ic_action_back_purple_selector));
		mCustomActionBar.setHomeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mActionBar.setCustomView(mCustomActionBar);

		pre = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
		currentAccount = pre.getCurrentAccount();

		// In select-user mode the selected account takes the place of the current one.
		if (mIsForSelectUser) {
			currentAccount = pre.getSelectAccount();
		}

		// The host email is filled in only when none was given; it then drives both the fragment
		// and the search screen.
		if (TextUtils.isEmpty(mHostMail)) {
			mHostMail = currentAccount.getEmail();
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mContactPersonFragment = ContactPersonFragment.newInstance(mIsForSelectUser, mHostMail);
		ft.replace(R.id.content_frame, mContactPersonFragment);
		ft.commit();

	}

	private void initView() {
		mCustomActionBar = (CustomActionbarView) findViewById(R.id.customActionbarView);
		
	}
	public CustomInputDialog ccd_addteam;
	private void addTeam() {
		// The first listener only hides the keyboard and dismisses the dialog; the second one
		// validates the name.
		ccd_addteam = new CustomInputDialog(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UICommon.closeInputMethod(ContactPersonalActivity.this);
				ccd_addteam.dismiss();
			}

		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputString = ccd_addteam.getInputText();
				// Invalid input shows a warning toast and leaves the dialog open so the name can
				// be corrected. The second check rejects names that StringUtil.chechInputFolerName
				// refuses, and its toast lists the characters that are not allowed.
				if (TextUtils.isEmpty(inputString)) {
					UICommon.showShortToast(TipType.warn, "请输入群组名称", 0);
				} else if (StringUtil.chechInputFolerName(inputString) == false) {
					UICommon.showShortToast(TipType.warn,
							String.format(getString(R.string.valid_folder_name_input), "\" , % ' ; | & . * \\ （） ()"), 0);
				} else {
					// If the fragment is missing, the name is dropped but the dialog still closes.
					if (mContactPersonFragment!=null) {
						mContactPersonFragment.addTeamInfo(inputString);	
					}
					ccd_addteam.dismiss();
				}
			}
		}, getString(R.string.input_team_name), getString(R.string.cancel_action), getString(R.string.okay_action), 20, true);
		ccd_addteam.show();
	}
}
