/*
 * Shows the side-menu list of mail accounts and lets the user switch to one, inspect it, make it
 * the default or delete it, and also opens settings or the add-account login. When the activity is
 * created, accounts are loaded from Preferences into orginAccounts. A unified-inbox Account is
 * placed in front when more than one real account exists. sortAccountOrder then builds the display
 * list accounts, moving the default account forward. Tapping a row goes through switchAccount,
 * which updates Preferences and notifies the hosting Accounts activity. Long-pressing opens an
 * operations dialog; its delete path removes the account's stored data and then picks a new
 * current account.
 */
package com.evledex.thinkmail.ui.slide;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.provider.CloudAttachManager;
import com.evledex.thinkmail.lib.provider.CloudMsgManager;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.dialog.CustomListDialog;
import com.evledex.thinkmail.ui.setting.AccountDetailInfo;
import com.evledex.thinkmail.ui.setting.AccountSettingInfo;
import com.evledex.thinkmail.ui.setup.LoginActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.List;

public class SlideAccountListFragment extends SampleListFragment {
	private Context context;

	/**
	 * Display order built by sortAccountOrder; its size also decides which operation set a
	 * long-press offers.
	 */
	private List<Account> accounts = new ArrayList<Account>();

	private ListView mListView;
	/**
	 * Accounts in load order, with the unified-inbox entry first when present; used only as the
	 * source for sortAccountOrder.
	 */
	private List<Account> orginAccounts = new ArrayList<Account>();
	private AccountsAdapter adapter;
	private ImageButton mSettingImg;
	private ImageView mBadgeView;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("slidelog","SlideAccountListFragment onActivityCreated");
		context = getActivity();
		
		// Everything below, including the adapter and listeners, is set up only when the fragment
		// is attached; otherwise refresh and updateVerSetIcon stay no-ops.
		if (context != null) {
			Preferences pref = Preferences.getPreferences(getActivity());
			pref.loadAccounts();
			Account[] temp_accounts = pref.getAccounts();
			orginAccounts.clear();
			
			// The unified entry appears only with two or more real accounts, so two accounts give
			// a three-row list with the unified row at index 0.
			if (temp_accounts.length > 1) {
				Account account = new Account(context, ThinkMailAppConstant.unifieduid, context.getString(R.string.unifiedinbox));
				orginAccounts.add(account);
			}
			for (int ii = 0; ii < temp_accounts.length; ii++) {
				orginAccounts.add(temp_accounts[ii]);
			}
			
			// The flag repeats the condition above, so sortAccountOrder knows slot 0 is already
			// taken by the unified entry.
			sortAccountOrder(temp_accounts.length > 1);
			adapter = new AccountsAdapter(getActivity(), true);
			mListView = (ListView)getView().findViewById(android.R.id.list);
			mListView.setAdapter(adapter);
			mListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			mListView.setLongClickable(true);
			mListView.setFastScrollEnabled(true);
			mListView.setScrollingCacheEnabled(false);
			mListView.setOnItemClickListener(mOnItemClickListener);
			mListView.setOnItemLongClickListener(mOnItemLongClickListener);
			mSettingImg = (ImageButton)getView().findViewById(R.id.settingBtn);
			mBadgeView = (ImageView)getView().findViewById(R.id.set_new_version_img);
			mSettingImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountSettingInfo.actionAccountSettingInfo(SlideAccountListFragment.this.getActivity());
					SlideAccountListFragment.this.getActivity().overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
				}
			});

			getView().findViewById(R.id.addlayout).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Accounts are reloaded at click time rather than read from the cached lists,
					// so accounts added since creation are counted; if loading throws, the count
					// stays 0 and login is allowed.
					int accounts_length = 0;
					try {
						Preferences pref = Preferences.getPreferences(getActivity());
						pref.loadAccounts();
						Account[] temp_accounts = pref.getAccounts();
						accounts_length = temp_accounts.length;
					} catch (Exception e) {
						Debug.printStackTrace(e);
					}
					// Login opens only while fewer than ten accounts exist, so nine existing
					// accounts still allow adding a tenth.
					if (accounts_length < 10) {
						LoginActivity.actionNewLoginAccount(SlideAccountListFragment.this.getActivity());
						SlideAccountListFragment.this.getActivity().overridePendingTransition(R.anim.in_from_center, R.anim.in_from_center_1);
					} else {
						UICommon.showShortToast(TipType.warn, context.getString(R.string.reachmaxaccounts), Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}
	

	/**
	 * Does nothing until onActivityCreated has found the badge view.
	 */
	public void updateVerSetIcon(boolean isShowIcon){
		if (null != mBadgeView) {
			if (isShowIcon) {
				mBadgeView.setVisibility(View.VISIBLE);
			} else {
				mBadgeView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The default account is matched by email, ignoring case, and inserted at index 1 behind the
	 * unified entry, or at index 0 without one; every other account is appended in order. Example:
	 * orginAccounts [U, A, B] with default B gives [U, A], and then B inserted at 1 gives [U, B,
	 * A]. If orginAccounts is empty, accounts keeps its previous contents.
	 */
	private void sortAccountOrder(boolean hasUnifiedInbox){
		if (null != orginAccounts && orginAccounts.size() > 0) {
			accounts.clear();
			Account defaultAccount =  Preferences.getPreferences(getActivity()).getDefaultAccount();
			for (int index = 0; index < orginAccounts.size(); index++) {
				Account account = orginAccounts.get(index);
				if (defaultAccount.getEmail().equalsIgnoreCase(account.getEmail())) {
					if (hasUnifiedInbox) {
						accounts.add(1, account);
					}else {
						accounts.add(0, account);
					}
				}else {
					accounts.add(account);
				}
			}
		}
	}
	
	/**
	 * Delegates to the adapter; does nothing before the fragment has been set up.
	 */
	public void refresh(){
		if (null != adapter) {
			adapter.refresh();
		}
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switchAccount(adapter.getItem(position));
		}
	};

	AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		// Kept as a field so the nested item listeners can dismiss it; each long-press replaces
		// it.
		private CustomListDialog dialog;

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning false leaves the long-press unconsumed when the row has no account.
			if (adapter.getItem(position) == null) {
				return false;
			}
			final Account account = adapter.getItem(position);
			// The unified entry offers a single option, which only sets it as current in
			// Preferences; unlike switchAccount, the hosting activity is not called.
			if (account.getUuid().equalsIgnoreCase(ThinkMailAppConstant.unifieduid)) {
				dialog = new CustomListDialog(getActivity(), new String[] { getActivity().getString(R.string.lookaccount) }, account.getEmail(), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						dialog.dismiss();
						switch (pos) {
						case 0:
							try {
								Preferences.getPreferences(getActivity()).setCurrentAccount(account);
							} catch (Exception e) {
								Debug.printStackTrace(e);
							}
							break;
						default:
							break;
						}
					}
				});
				dialog.show();
			} else {
				String[] operations;
				// With fewer than two display rows, a different operation array is used.
				if (accounts.size() < 2) {
					operations = getResources().getStringArray(R.array.accountop_array2);
				} else {
					operations = getResources().getStringArray(R.array.accountop_array);
				}
				final String[] operations_m = operations;

				dialog = new CustomListDialog(getActivity(), operations, account.getEmail(), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						dialog.dismiss();
						// The chosen label is compared against string resources, so the array
						// order does not matter, but each label must match one of these strings
						// exactly.
						String curValue = operations_m[pos];
						if (curValue.equalsIgnoreCase(getString(R.string.lookaccount))) {
							AccountDetailInfo.actionAccountDetailInfo(SlideAccountListFragment.this.getActivity(), account.getEmail(), account.getUuid());
						} else if (curValue.equalsIgnoreCase(getString(R.string.setdefaultaccount))) {
							Preferences.getPreferences(SlideAccountListFragment.this.getActivity()).setDefaultAccount(account);
						} else if (curValue.equalsIgnoreCase(getString(R.string.deleteaccount))) {
							CustomContentDialog ccd = new CustomContentDialog(getActivity(), new View.OnClickListener() {
								@Override
								public void onClick(View accountv) {
								}
							}, new View.OnClickListener() {
								// Confirm action: it cancels the account's notifications, deletes
								// the account and its local and cloud data, and then chooses which
								// account becomes current.
								@Override
								public void onClick(View v) {
									try {
										final Context context = getActivity();
										final Preferences pref = Preferences.getPreferences(getActivity());
										final MessagingController mController = MessagingController.getInstance(SlideAccountListFragment.this.getActivity().getApplication());
										mController.notifyAccountCancelAll(getActivity(), account);
										Account.clearRegister(Preferences.getPreferences(context));
										// Taken before deleteAccount, so the length still includes
										// the account being removed; two accounts here means one
										// remains.
										Account[] accounts = pref.getAccounts();
										pref.deleteAccount(account);
										try {
											// A failure while deleting the local store is ignored,
											// so the cloud cleanup and reselection still run.
											account.getLocalStore().delete();
										} catch (Exception e) {
										}
										if (context != null && account != null) {
											try {
												CloudMsgManager.getInstance(context).clearAllCloudMsg(account.getUuid());
												CloudAttachManager.getInstance(context).clearAllCloudAttach(account.getUuid());
											} catch (Exception e) {
											}
										}

										Account currentAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
										Account defaultAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getDefaultAccount();
										// If the removed account was current and others remain,
										// the default becomes current; with exactly two accounts
										// before deletion, the default becomes current in either
										// case.
										if (accounts.length > 1 && account.getUuid().equals(currentAccount.getUuid())) {
											Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(defaultAccount);
										} else if (accounts.length == 2) {
											Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(defaultAccount);
										}
										Accounts activity = ((Accounts) getActivity());
										// Accounts are reloaded after deletion: if any remain, the
										// host switches to the new current account and is also
										// given the removed one; if none remain, the activity
										// closes and login opens.
										pref.loadAccounts();
										Account[] temp_accounts = pref.getAccounts();
										if (temp_accounts.length > 0) {
											activity.onSwitchAccount(pref.getCurrentAccount(), account);
										} else {
											getActivity().finish();
											LoginActivity.actionNewLoginAccount(getActivity());
										}
									} catch (Exception e) {
										Debug.printStackTrace(e);
									}
								}
							}, String.format(SlideAccountListFragment.this.getString(R.string.remove_account_tip), account.getEmail()), SlideAccountListFragment.this.getString(R.string.cancel_action), SlideAccountListFragment.this.getString(R.string.confirm));
							ccd.show();
						}
					}
				});
				dialog.show();
			}
			return true;
		}
	};
	
	/**
	 * Stores the account as current, then tells the hosting Accounts activity with no previous
	 * account; any exception, including a host that is not Accounts, is only logged.
	 */
	public void switchAccount(Account account){
		try {
			Preferences.getPreferences(getActivity()).setCurrentAccount(account);
			String accountUid = Preferences.getPreferences(context).getCurrentAccount().getUuid();
			Accounts activity = ((Accounts) getActivity());
			if (null == accountUid || !accountUid.equalsIgnoreCase(ThinkMailAppConstant.unifieduid)) {
				
				boolean is139Server = Preferences.getPreferences(context).getCurrentAccount().isOurServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()))==1;
				
				boolean is139az = LibCommon.is139Server(Preferences.getPreferences(context).getCurrentAccount());
			}
			activity.onSwitchAccount(account, null);
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}
}
