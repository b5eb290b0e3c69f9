/*
 * Shows the account's personal contacts and their groups in a list, and lets the user pick mail
 * recipients or view, add, edit, move and delete contacts and groups. onCreate picks the account
 * from the arguments, and onCreateView builds the adapter and calls initData. initData either runs
 * an incremental update (when is139Server is true) or reads the local database and then fetches
 * the remote list through ContactPersonalControl. Background results reach the UI through
 * mHandler, as posted Runnables or as MSG_REFRESH, which re-reads the database. Public group and
 * contact edits validate input in dialogs, send one request, and call refershRemoteUserData on
 * success to reload the list.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.data.contact.ContactClickInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.personal.ContactPersonalControl;
import com.evledex.thinkmail.lib.mail.contact.personal.ContactPersonalControl.IManagerListener;
import com.evledex.thinkmail.lib.manager.IncrementContactManager;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.dialog.CustomListDialog;
import com.evledex.thinkmail.ui.dialog.CustomLoadingDialog;
import com.evledex.thinkmail.ui.dialog.CustomMulInputDialog;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactPersonFragment extends Fragment {
	private static final String TAG = "ContactPersonFragment";
	/**
	 * The only message value mHandler acts on; it makes the handler reload the list from the
	 * database after an incremental update succeeds.
	 */
	private static final int MSG_REFRESH = 0X01;
	/**
	 * Argument key for the select-user flag. newInstance writes it and onCreate reads it, the same
	 * way both use the literal host_address key.
	 */
	private static String EXTRA_IS_FOR_SELECT_USER = "isForSelectUser";
	
	private CustomLoadingDialog loadingDialog = null;
	private CustomInputDialog inputDialog = null;
	private CustomContentDialog sureDialog = null;
	private CustomListDialog customListDialog = null;
	
	private Activity activity;
	private Account mAccount;
	ContactPersonalAdapter mPersonalAdapter;
	private ListView mListView;
	private View contentView;
	/**
	 * True when the list picks recipients. In that mode item clicks toggle contacts in
	 * MailContactCache instead of opening details, and onCreate uses the select account. The value
	 * is replaced from the arguments in onCreate.
	 */
	private boolean mIsForSelectUser = true;
	/**
	 * Set in onAttach only when the host is a ContactUserActivity. Otherwise it stays null, and
	 * the currentType checks fall back to expanding groups.
	 */
	private ContactUserActivity mActivity;
	/**
	 * A control built for each add, update or delete contact request, with a null load listener.
	 * It is kept apart from mContactPersonalControl, which loads the list.
	 */
	private ContactPersonalControl contactPersonalControl;
	private CustomMulInputDialog ccd_editinfo;
	/**
	 * When true, a successful add reloads the list and keeps the screen open. When false, the host
	 * activity is finished after the add.
	 */
	public boolean isMoreAddContact = false;
	
	IncrementContactManager mIncrementContactManager;
	/**
	 * Created by refershRemoteUserData. Group edits, moves and contact deletion are skipped while
	 * it is null: before the first remote load starts, or on the incremental path, which never
	 * creates it.
	 */
	ContactPersonalControl mContactPersonalControl;
	private String mHostMail;
	
	/**
	 * Packs the select flag and host address into the fragment arguments, so they are restored
	 * when the fragment is re-created. onCreate expects these arguments to be present.
	 */
	public static ContactPersonFragment newInstance(boolean isForSelectUser,String hostMail) {
		 ContactPersonFragment fragment = new  ContactPersonFragment();
		 Bundle args = new Bundle();
		 args.putBoolean(EXTRA_IS_FOR_SELECT_USER, isForSelectUser);
		 args.putString("host_address", hostMail);
		 fragment.setArguments(args);
		 return fragment;
	}
	
	/**
	 * 为列表设置空视图
	 * @param isLoading
	 */
	public void setEmptyView(boolean isLoading){
		// Exactly one of the loading and no-data views is made visible and registered as the
		// ListView's empty view. The ListView shows it only while the adapter has no rows. The
		// method needs contentView and mListView, so it cannot run before onCreateView.
		View emptyView;
		if(isLoading){
			emptyView = contentView.findViewById(R.id.loadingView);
			contentView.findViewById(R.id.emptyDataView).setVisibility(View.GONE);
		}else{
			emptyView = contentView.findViewById(R.id.emptyDataView);
			contentView.findViewById(R.id.loadingView).setVisibility(View.GONE);
		}
		emptyView.setVisibility(View.VISIBLE);
		mListView.setEmptyView(emptyView);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is assumed to be non-null, so the fragment has to be created through
		// newInstance.
		Bundle args = getArguments();
		mIsForSelectUser = args.getBoolean(EXTRA_IS_FOR_SELECT_USER);
		mHostMail = args.getString("host_address");
		
		// Starts from the current account and replaces it with the select account when picking
		// recipients. The adapter and every request below use this mAccount.
		Preferences pre =  Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
		mAccount = pre.getCurrentAccount();
		if(mIsForSelectUser){
			mAccount = Preferences.getPreferences(getActivity()).getSelectAccount();
		}
		loadingDialog = new CustomLoadingDialog(getActivity());
		
		// onAttach runs before onCreate, so mActivity is already set here. currentType 2 is the
		// mode in which tapping a group adds a contact to it (see mOnItemClickListener), so the
		// title changes and search is hidden.
		if(mActivity != null && mActivity.currentType == 2){
			mActivity.mCustomActionBar.setTitle(getString(R.string.choose_group));
			mActivity.mSearchBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout supplies the listView, loadingView and emptyDataView that initView and
		// setEmptyView look up.
		contentView = inflater.inflate(R.layout.contact_organization, container , false);
		initView(contentView);
		return contentView;
	}
	
	private void initView(View view){
		mListView = (ListView) view.findViewById(R.id.listView);
        // The adapter gets a back reference to this fragment, plus a listener that updates the
        // host's selected-count title whenever selection changes inside the adapter.
        mPersonalAdapter = new ContactPersonalAdapter(getActivity(), mAccount, mIsForSelectUser,mHostMail);
        mPersonalAdapter.setContactPersonFragment(this);
        mPersonalAdapter.setSeleteStatusChangeListener(new LocalContactAdapter.SeleteStatusChangeListener() {
			@Override
			public void onSeleteStatusChangeListener() {
				ContactUserActivity activity = (ContactUserActivity) getActivity();
				if(activity != null){
					activity.setSelectUserNumTitle();
				}
			}
		});
        mListView.setAdapter(mPersonalAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
       
        // Loading starts as soon as the view exists, so it runs again each time the view is
        // re-created after onDestroyView has dropped the adapter.
        initData();
	}
	
	 @Override
    public void onResume() {
    	super.onResume();
    }
	 
	 @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		if(activity instanceof ContactUserActivity){
			mActivity = (ContactUserActivity) activity;
		}
	}
	 
	/**
	 * 初始化数据，139邮箱执行增量下载，其它服务器先显示本地数据再从网络加载
	 */
	public void initData() {
		// Shows the loading view first, and sets shared static flags in LibCommon before any load.
		// Each branch below switches to the no-data view when loading ends or cannot start.
		setEmptyView(true);
		LibCommon.isContactsPersonalOrganization = true;
		LibCommon.isContactsPersonal = true;
		//139邮箱，
		if(LibCommon.is139Server(mAccount)){
			//先判断是否有网络,没有网络就直接关闭加载
			if(LibCommon.isNetworkConnected(getActivity())){
				refershIncrementData(mAccount);
			}else{
				setEmptyView(false);
			}
		//其它服务器
		}else{
			//先顯示本地數據
			mPersonalAdapter.refresh("-1", new QueryDatabaseHandler() {
				@Override
				public void onQueryFinish() {
					// destroy may have dropped the adapter while the query ran, so it is checked
					// again here.
					if(mPersonalAdapter != null){
						if(mPersonalAdapter.getCount() > 0){
							mPersonalAdapter.refreshSelectGroupIdByUser();
							mPersonalAdapter.closeAllGroups();
							setEmptyView(false);
						}
						//查询完成后网络加载数据
						if(LibCommon.isNetworkConnected(getActivity())){
							refershRemoteUserData();
						}else{
							setEmptyView(false);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 刷新远程个人通讯录数据
	 */
	private void refershRemoteUserData(){
		// Cleared here and set back to true in both callbacks, so this shared flag is false only
		// while a request is in flight.
		LibCommon.isContactsStop = false;
		Log.i("contact", "开始加载个人通讯录数据");
		// Skipped while the fragment is detached. Each call builds a new control and listener and
		// replaces mContactPersonalControl.
		if(getActivity() != null){
			// This loads mAccount, which is the select account in select-user mode.
			Account account = mAccount;
			if(account != null){
				mContactPersonalControl = new ContactPersonalControl(ThinkMailSDKManager.instance.getApplication(),account,
						new ContactPersonalControl.LoadListener() {
							@Override
							public void startLoad() {
							}
							@Override
							public void requestSucceed(final List<PersonalContactInfo> users, final List<ContactGroupInfoBean> groups) {
								Log.i("contact", "个人通讯录数据加载完成");
								LibCommon.isContactsStop = true;
								// The callback may arrive off the UI thread, so list changes are
								// posted to mHandler, which runs on the looper of the thread that
								// created the fragment.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// The posted Runnable may run after destroy has dropped
										// the adapter.
										if(mPersonalAdapter == null){
											return;
										}
										mPersonalAdapter.handleUserAndGroup(users, groups);
										setEmptyView(false);
									}
								});
							}
							@Override
							public void requestFailed() {
								Log.i("contact", "个人通讯录数据加载失败");
								LibCommon.isContactsStop = true;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										setEmptyView(false);
										UICommon.showShortToast(TipType.error, getString(R.string.contact_load_failed), 0);
									}
								});
							}
				});
				// login starts the request, and its results come back through the LoadListener
				// above.
				mContactPersonalControl.login(account);
			}
		}
	}
	
	/**
	 * Used only when is139Server is true and the network is up. The manager updates contacts and
	 * photos, and success is reported as MSG_REFRESH, so the list is re-read from the database on
	 * mHandler's thread.
	 */
	private void refershIncrementData(Account account){
		mIncrementContactManager = new IncrementContactManager(account, new IncrementContactManager.IncrementContactUpdateListener() {
			@Override
			public void onUpdateContactSucceed() {
				//activity 检测
				ContactUserActivity activity = (ContactUserActivity) getActivity();
				// The refresh message is sent only while attached. After detach, nothing is sent
				// and the loading view is left as it is.
				if(activity != null){
					//增量更新成功，发通知刷新数据
					mHandler.sendEmptyMessage(MSG_REFRESH);
				}
			}
			
			@Override
			public void onUpdateContactFailed() {
				setEmptyView(false);
			}
		}, getActivity());
		
		setEmptyView(true);
		mIncrementContactManager.updateContactInfo();
		mIncrementContactManager.updateUserPhoto();
	}
    
    /**
     * Creates a group named inputText through the list-loading control, and does nothing if
     * refershRemoteUserData has not created that control yet. An empty string fills the group id
     * argument, where update and delete pass the existing id. On success the whole list is
     * reloaded.
     */
    public void addTeamInfo(String inputText){
    	if(mContactPersonalControl != null){
    		loadingDialog.show();
        	mContactPersonalControl.groupManger(mAccount,"add",inputText,"", new IManagerListener() {
				
				@Override
				public void onSuccess() {
					UICommon.showShortToast(TipType.info, "创建分组成功", 0);
					loadingDialog.dismiss();
					refershRemoteUserData();
				}
				
				@Override
				public void onFailed(String msg) {
					UICommon.showShortToast(TipType.error, msg, 0);
					loadingDialog.dismiss();
				}
			});
    	}
    }
    
	/**
	 * Asks for confirmation first. The first listener only closes the dialog; the second sends the
	 * delete request with both the group name and its id, then reloads the list on success.
	 */
	public void deleteTeamInfo(final String name,final String groupId){
		sureDialog = new CustomContentDialog(getActivity(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				sureDialog.dismiss();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mContactPersonalControl != null){
					loadingDialog.show();
					mContactPersonalControl.groupManger(mAccount, "delete", name, groupId, new IManagerListener() {
						@Override
						public void onSuccess() {
							UICommon.showShortToast(TipType.info, "删除分组成功", 0);
							loadingDialog.dismiss();
							refershRemoteUserData();
						}
						
						@Override
						public void onFailed(String msg) {
							UICommon.showShortToast(TipType.error, msg, 0);
							loadingDialog.dismiss();
						}
					});
				}
			}
		}, "是否确定要删除？", "取消", "确定", false);
		sureDialog.show();
	}
	
	/**
	 * Builds the dialog's choices from each group's getGn value in list order, so the tapped
	 * position indexes back into the same list for the target getGd value. A null or empty list
	 * only shows a warning.
	 */
	public void moveContact(final List<ContactGroupInfoBean> list,final int userId, final int oldGroupId ){
		if(list != null && list.size() > 0){
			String[] data = new String[list.size()];
			for(int i = 0; i < list.size(); i ++ ){
				data[i] = list.get(i).getGn();
			}
			customListDialog = new CustomListDialog(getActivity(), data, "请选择分组", new OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					customListDialog.dismiss();
					if(mContactPersonalControl != null){
						loadingDialog.show();
						// A non-numeric getGd value makes Integer.parseInt throw
						// NumberFormatException here.
						mContactPersonalControl.moveContact(userId, userId, oldGroupId,Integer.parseInt(list.get(position).getGd()), new IManagerListener() {
							
							@Override
							public void onSuccess() {
								UICommon.showShortToast(TipType.info, "移动联系人成功", 0);
								loadingDialog.dismiss();
								refershRemoteUserData();
							}
							
							@Override
							public void onFailed(String msg) {
								UICommon.showShortToast(TipType.error, msg, 0);
								loadingDialog.dismiss();
							}
						});
					}
				}
			});
			customListDialog.show();
		}else{
			UICommon.showShortToast(TipType.warn, "获取分组信息失败", 0);
		}
	}
	
    /**
     * Prefills the dialog with the current name. Empty input shows a warning and keeps the dialog
     * open. Otherwise the dialog closes before chechInputFolerName runs, so a rejected name needs
     * the dialog to be opened again.
     */
    public void updateTeamInfo(final String name,final String groupId){
    	inputDialog = new CustomInputDialog(getActivity(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputDialog.dismiss();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputText = inputDialog.getInputText();
				if(TextUtils.isEmpty(inputText)){
					UICommon.showShortToast(TipType.warn, "输入不能为空", 0);
				}else{
					UICommon.closeInputMethod(getActivity());
					inputDialog.dismiss();
					if(chechInputFolerName(inputText)){
						if(mContactPersonalControl != null){
				    		loadingDialog.show();
				        	mContactPersonalControl.groupManger(mAccount,"update",inputText,groupId, new IManagerListener() {
									
									@Override
									public void onSuccess() {
										UICommon.showShortToast(TipType.info, "更新分组成功", 0);
										loadingDialog.dismiss();
										refershRemoteUserData();
									}
									
									@Override
									public void onFailed(String msg) {
										UICommon.showShortToast(TipType.error, msg, 0);
										loadingDialog.dismiss();
									}
								});
				    	}
					}
				}
			}
		}, getString(R.string.input_team_name), getString(R.string.cancel_action), getString(R.string.okay_action), 10, true);
    	inputDialog.setInputText(name);
    	inputDialog.show();
    }
    
    /**
     * Opens a three-field dialog, prefilled with the name and address held by ContactUserActivity
     * when that is the host. Fields are checked in order: name, then email, then phone. Each
     * failure shows one toast and leaves the dialog open.
     */
    public void addContact(final int groupId){
    	ccd_editinfo = new CustomMulInputDialog(getActivity(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				UICommon.closeInputMethod(getActivity());
				ccd_editinfo.dismiss();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = ccd_editinfo.getInputTextName();
				String email = ccd_editinfo.getInputTextEmail();
				String phone = ccd_editinfo.getInputTextPhone();
				if(TextUtils.isEmpty(name)){
					UICommon.showShortToast(TipType.warn, "姓名不能为空", 0);
				}else if(TextUtils.isEmpty(email)){
					UICommon.showShortToast(TipType.warn, "邮箱不能为空", 0);
				}else{
					String emailFormat = "^[a-z0-9]+([._\\\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+.){1,63}[a-z0-9]+$"; 
					Pattern regex = Pattern.compile(emailFormat); 
					Matcher matcher = regex.matcher(email);
					boolean isMatched = matcher.matches();
					if(!isMatched){
						UICommon.showShortToast(TipType.warn, "请输入正确的邮箱格式", 0);
					}else{
						if(!TextUtils.isEmpty(phone)){
							// Only the length and the first character are checked. An 11-character
							// value starting with 1 passes, while a 10-character one is rejected;
							// an empty phone skips this test.
							if(phone.length() == 11 && phone.startsWith("1")){
								// chechInputFolerName shows its own toast when it rejects a field,
								// and && stops at the first rejected field, so at most one warning
								// appears.
								if(chechInputFolerName(name) && chechInputFolerName(email) && chechInputFolerName(phone)){
									addContactInfo(name,email,phone,groupId);
									ccd_editinfo.dismiss();
								} 
							}else{
								UICommon.showShortToast(TipType.warn, "请输入正确的手机号码", 0);
							} 
						}else{
							if(chechInputFolerName(name) && chechInputFolerName(email) && chechInputFolerName(phone)){
								addContactInfo(name,email,phone,groupId);
								ccd_editinfo.dismiss();
							} 
						}
					}
				}
			}
		}, "请输入以下信息", getString(R.string.cancel_action), getString(R.string.okay_action), 40, true);
    	ccd_editinfo.show();
    	if(mActivity != null){
    		ccd_editinfo.setInputTextName(mActivity.contactName);
        	ccd_editinfo.setInputTextEmail(mActivity.contactAddress);
    	}
    }
    
    /**
     * Builds a new control with no load listener for this single add. The trailing empty string
     * fills the user id argument that update and delete use. On success, isMoreAddContact decides
     * between reloading the list and finishing the host.
     */
    private void addContactInfo(String name,String mail, String mobile,int groupId){
    	final String first_name = name;
		final String email = mail;
		final String mobile_number = mobile;
		loadingDialog.show();
		 contactPersonalControl = new ContactPersonalControl(getActivity(), mAccount, null);
		 contactPersonalControl.contactManger(mAccount, "add", groupId, first_name, email, mobile_number,"", new IManagerListener() {
			
			@Override
			public void onSuccess() {
				UICommon.showShortToast(TipType.info, "添加联系人成功", 0);
				loadingDialog.dismiss();
				if(isMoreAddContact){
					refershRemoteUserData();
				}else{
					getActivity().finish();
				}
			}
			
			@Override
			public void onFailed(String msg) {
				UICommon.showShortToast(TipType.warn, msg, 0);
				loadingDialog.dismiss();
			}
		});
    }
    
    /**
     * 检验输入的内容
     */
    private boolean chechInputFolerName(String input){
    	// tip is only the text shown in the warning; the contains checks decide. For example, a,b
    	// is rejected for its comma while a-b passes. ASCII and full-width parentheses are both
    	// checked.
    	String tip = "\" , % ' ; & * \\ （） ()";
    	if(input.contains(",") || input.contains("%") || input.contains("\"") || input.contains(";")|| input.contains("|") 
    			|| input.contains("&") || input.contains("*") || input.contains("\\") || input.contains("(") || input.contains("（") 
    			|| input.contains(")") || input.contains("）")){
    		UICommon.showShortToast(TipType.warn, String.format(getString(R.string.valid_folder_name_input),tip), 0);
    		return false;
    	}
    	return true;
    }
    
    /**
     * Confirms before deleting. The request uses a fresh control, with -2 for the group and empty
     * name, email and phone, so the contact is identified by userId alone. It is still skipped
     * while mContactPersonalControl is null.
     */
    public void deleteContactInfo(final String userId){
    	sureDialog = new CustomContentDialog(getActivity(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				sureDialog.dismiss();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mContactPersonalControl != null){
					loadingDialog.show();
					contactPersonalControl = new ContactPersonalControl(getActivity(), mAccount, null);
					contactPersonalControl.contactManger(mAccount, "delete", -2, "", "", "",userId, new IManagerListener() {
						
						@Override
						public void onSuccess() {
							UICommon.showShortToast(TipType.info, "删除联系人成功", 0);
							loadingDialog.dismiss();
							refershRemoteUserData();
						}
						
						@Override
						public void onFailed(String msg) {
							UICommon.showShortToast(TipType.error, msg, 0);
							loadingDialog.dismiss();
						}
					});
				}
			}
		}, "是否确定要删除？", "取消", "确定", false);
		sureDialog.show();
    }
    
    /**
     * Uses the same validation chain as addContact, but prefills the dialog with the saved name,
     * email and phone. On success it updates the contact identified by userId instead of adding
     * one.
     */
    public void updateContact(String mSaveName,String mSaveEmail,String mSavePhone,final String userId){
    	ccd_editinfo = new CustomMulInputDialog(getActivity(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				UICommon.closeInputMethod(getActivity());
				ccd_editinfo.dismiss();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = ccd_editinfo.getInputTextName();
				String email = ccd_editinfo.getInputTextEmail();
				String phone = ccd_editinfo.getInputTextPhone();
				
				if(TextUtils.isEmpty(name)){
					UICommon.showShortToast(TipType.warn, "姓名不能为空", 0);
				}else if(TextUtils.isEmpty(email)){
					UICommon.showShortToast(TipType.warn, "邮箱不能为空", 0);
				}else{
					String emailFormat = "^[a-z0-9]+([._\\\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+.){1,63}[a-z0-9]+$"; 
					Pattern regex = Pattern.compile(emailFormat); 
					Matcher matcher = regex.matcher(email);
					boolean isMatched = matcher.matches();
					if(!isMatched){
						UICommon.showShortToast(TipType.warn, "请输入正确的邮箱格式", 0);
					}else{
						if(!TextUtils.isEmpty(phone)){
							if(phone.length() == 11 && phone.startsWith("1")){
								if(chechInputFolerName(name) && chechInputFolerName(email) && chechInputFolerName(phone)){
									updateContactInfo(name,email,phone,userId);
									ccd_editinfo.dismiss();
								} 
							}else{
								UICommon.showShortToast(TipType.warn, "请输入正确的手机号码", 0);
							} 
						}else{
							if(chechInputFolerName(name) && chechInputFolerName(email) && chechInputFolerName(phone)){
								updateContactInfo(name,email,phone,userId);
								ccd_editinfo.dismiss();
							} 
						}
					}
				}
			}
		}, "请输入以下信息", getString(R.string.cancel_action), getString(R.string.okay_action), 40, true);
    	ccd_editinfo.show();
    	ccd_editinfo.setInputTextName(mSaveName);
    	ccd_editinfo.setInputTextEmail(mSaveEmail);
    	ccd_editinfo.setInputTextPhone(mSavePhone);
    }
    
    private void updateContactInfo(String name,String mail, String mobile,String userid){
    	// Sends the update through a new control with -2 in the group argument, as
    	// deleteContactInfo does, and reloads the remote list on success.
    	final String first_name = name;
		final String email = mail;
		final String mobile_number = mobile;
		final String id = userid;
		
		loadingDialog.show();
		contactPersonalControl = new ContactPersonalControl(getActivity(), mAccount, null);
		contactPersonalControl.contactManger(mAccount, "update", -2, first_name, email, mobile_number,id, new IManagerListener() {
			
			@Override
			public void onSuccess() {
				UICommon.showShortToast(TipType.info, "修改联系人成功", 0);
				loadingDialog.dismiss();
				refershRemoteUserData();
			}
			
			@Override
			public void onFailed(String msg) {
				UICommon.showShortToast(TipType.warn, msg, 0);
				loadingDialog.dismiss();
			}
		});
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The item click starts the detail screen with RESULT_CODE_CONTACT_MITYFY_SUCESS as its
    	// request code, so a RESULT_OK return for that code reloads the remote list. Other results
    	// are ignored.
    	if (resultCode == Activity.RESULT_OK) {
	        switch (requestCode) {
		        case ContactDetailActivity.RESULT_CODE_CONTACT_MITYFY_SUCESS:
		        	LogUtil.i(TAG, " RESULT_CODE_CONTACT_MITYFY_SUCESS !! ~~ ");
		        	refershRemoteUserData();
		        	break;
	        }
    	}
    }
    
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows are either group headers or contacts, and the runtime type of the adapter item
			// picks the branch.
			Object dataObject = mPersonalAdapter.getItem(position);
			//群组操作
			if (dataObject instanceof ContactGroupInfoBean) {
				ContactGroupInfoBean data = (ContactGroupInfoBean) dataObject;
				//外部跳转类型判断,若为选择分组类型，点击则添加联系人到该分组，否则展开分组
				if(mActivity != null){
					if(mActivity.currentType == 2){
						try {
							// In mode 2 a tap opens the add-contact dialog for this group. A
							// non-numeric getGd value makes parseInt throw, which is caught and
							// shown as an add failure.
							addContact(Integer.parseInt(data.getGd()));
						} catch (Exception e) {
							e.printStackTrace();
							UICommon.showShortToast(TipType.error, "添加联系人失败", 0);
						}
					}else{
						mPersonalAdapter.switchGroupOpenState(data.getGd());
						mPersonalAdapter.refreshSelectGroupIdByUser();
					}
				}else{
					mPersonalAdapter.switchGroupOpenState(data.getGd());
					mPersonalAdapter.refreshSelectGroupIdByUser();
				}
			//联系人操作
			} else if (dataObject instanceof PersonalContactInfo) {
				PersonalContactInfo user = (PersonalContactInfo) dataObject;
				//选人
				if (mIsForSelectUser) {
					//如果邮件地址为空
					if(TextUtils.isEmpty(user.getY())){
						//提示邮件地址无效
						UICommon.showShortToast(TipType.error, R.string.invalid_address, 0);
					}else{
						//切换联系人在缓存中的选中状态
						MailContactCache cache = MailContactCache.getInstance();
						// Each tap toggles the contact's membership in the shared MailContactCache
						// singleton, so the selection lives outside this fragment. The adapter
						// then recomputes group marks and redraws.
						if(cache.contains(user)){
							cache.remove(user);
						}else{
							cache.add(user);
						}
						mPersonalAdapter.refreshSelectGroupIdByUser();
						mPersonalAdapter.notifyDataSetChanged();
						//获取Activity改变其中的显示
						ContactUserActivity activity = (ContactUserActivity) getActivity();
						if(activity != null){
							//改变标题数字
							activity.setSelectUserNumTitle();
						}
					}
				//查看
				} else {
					if (user != null) {
						String name = user.getName();
						String address = user.getAddress();
						String gId = user.getgId();
						String gName = null;
						String userId = user.getSd();
						//获取组名
						List<ContactGroupInfoBean> groups = mPersonalAdapter.getAllgroups();
						if (groups != null && groups.size() > 0) {
							for (ContactGroupInfoBean treeGroupInfo : groups) {
								if (gId.equals(treeGroupInfo.getGd())) {
									gName = treeGroupInfo.getGn();
								}
							}
						}
						String phone = user.getP();
						ContactClickInfoBean bean = new ContactClickInfoBean();
						bean.setName(name);
						bean.setAddress(address);
						bean.setgId(gId);
						bean.setgName(gName);
						bean.setUserId(userId);
						bean.setPhone(phone);
						//进入详情界面
						Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
						intent.putExtra(ContactDetailActivity.EXTRA_CONTACTCLICKINFOBEAN, bean);
						intent.putExtra(ContactDetailActivity.HAS_VIP, true);
						startActivityForResult(intent, ContactDetailActivity.RESULT_CODE_CONTACT_MITYFY_SUCESS);
					}
				}
			}
		}
	};
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment. refershRemoteUserData posts Runnables to it, and
	 * refershIncrementData's listener sends MSG_REFRESH.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//增量更新成功，数据变更，从DB中刷新数据
				case MSG_REFRESH:
					if(mPersonalAdapter == null){
						break;
					}
					setEmptyView(true);
					// Re-reads the database with the same -1 argument and collapsed groups as the
					// first local load. No remote request follows on this path.
					mPersonalAdapter.refresh("-1", new QueryDatabaseHandler() {
						@Override
						public void onQueryFinish() {
							if(mPersonalAdapter != null){
								mPersonalAdapter.refreshSelectGroupIdByUser();
								mPersonalAdapter.closeAllGroups();
								setEmptyView(false);
							}
						}
					});
					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Lets callers redraw after changing the selection elsewhere, such as in MailContactCache. It
	 * does nothing once destroy has run.
	 */
	public void notifyChangeAdapter(){
		if(mPersonalAdapter != null){
			mPersonalAdapter.refreshSelectGroupIdByUser();
			mPersonalAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears the listeners held by the loading control and the incremental manager, empties the
	 * avatar cache and drops the adapter. The posted callbacks and query handlers check the
	 * adapter for null to cope with this.
	 */
	public void destroy(){
		if(mContactPersonalControl != null){
			mContactPersonalControl.clearControlListener();
		}
		if(mIncrementContactManager != null){
			mIncrementContactManager.clearManagerListener();
		}
		if(mPersonalAdapter != null){
			mPersonalAdapter.headIconsCache.clear();
			mPersonalAdapter.headIconsCache = null;
			mPersonalAdapter = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleanup is tied to view destruction, not fragment destruction, so a returning view gets
		// a new adapter from onCreateView and loads again.
		destroy();
	};
}
