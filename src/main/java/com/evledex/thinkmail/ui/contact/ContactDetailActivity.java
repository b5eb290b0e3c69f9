/*
 * Shows one contact's details and lets the user act on them: call, text or email the contact, save
 * it to the device, toggle its VIP mark, and, when opened from a personal contact list, edit it.
 * Each static launcher puts one kind of extra into an Intent. onCreate reads the extras in
 * initData, binds the views in initView, then hands the first source it finds to refreshView.
 * refreshView dispatches on the object's runtime type, fills the shared view fields, and stores
 * mSaveName, mSaveEmail, mSavePhone and mSaveId, which the edit dialog, the save button and the
 * VIP calls read afterwards. Remote lookups report through listeners and post their view updates
 * back with runOnUiThread.
 */
package com.evledex.thinkmail.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.EvtLogUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.data.contact.ContactClickInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactGroupInfoBean;
import com.evledex.thinkmail.lib.data.contact.ContactInfoBean;
import com.evledex.thinkmail.lib.data.contact.PersonalContactInfo;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.OAContactDeptAndUserControl;
import com.evledex.thinkmail.lib.mail.contact.enterprises.model.ContactUserInfo;
import com.evledex.thinkmail.lib.mail.contact.personal.ContactPersonalControl;
import com.evledex.thinkmail.lib.manager.PersonalContactDBManager;
import com.evledex.thinkmail.lib.util.Charset;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.CustomLoadingDialog;
import com.evledex.thinkmail.ui.dialog.CustomMulInputDialog;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.util.CommonUtils;
import com.evledex.thinkmail.ui.util.ContactUtil;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleTextImageView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each refreshView branch must reset every row it does not use, because all source types share the
 * same view fields.
 */
public class ContactDetailActivity extends ThinkMailBaseActivity {

	/**
	 * Set from EXTRA_CONTACT. refreshRemoteDetail, setVip and cancelVip narrow it with instanceof
	 * to PersonalContactInfo or ContactUserInfo to pick the ids they send.
	 */
	private MailContact mContact;
	private ContactUserInfo mContactUserInfo;
	private PersonalContactInfo mPersonalContactInfo;
	/**
	 * Filled only when refreshView receives a ContactInfoBean, normally the result of a remote
	 * detail lookup. In the id-only path, setVip and cancelVip need it before they can act.
	 */
	private ContactInfoBean mContactInfoBean;
	/**
	 * Set only in the personal-contact branch of onCreate. When it is null, refreshView shows the
	 * group as "未知" unless a later branch overwrites the group text.
	 */
	private ContactGroupInfoBean groupBean;
	/**
	 * Name, email and phone of the contact currently on screen, written by refreshView and by
	 * requestRemoteMobile. They prefill the edit dialog and feed the save-to-device button. The
	 * name falls back to the email when the source has no name.
	 */
	private String mSaveName;
	private String mSaveEmail;
	private String mSavePhone ;
	/**
	 * Server-side id of the contact. The edit flow passes it to the update call, so it must come
	 * from the same refreshView pass that filled the other saved fields.
	 */
	private String mSaveId;
	private String mContactId;
	private String mPersonalContact;
	private Address mAddress;
	private Account mAccount;
	private Context mContext;
	private ContactClickInfoBean clickInfoBean;
	private ContactPersonalControl contactPersonalControl;
	
	/**
	 * Mirrors whether the current contact's email is in the account's VIP list. It is updated from
	 * the VIP callbacks, and the VIP bar click reads it to choose between setting and cancelling.
	 */
	private boolean isLocalVip;

	/**
	 * Passed as the request code by showPersonalContactListClick. After a successful edit this
	 * screen finishes with RESULT_OK, so the caller matches on this value in its onActivityResult.
	 */
	public static final int RESULT_CODE_CONTACT_MITYFY_SUCESS = 3;
	/**
	 * Intent extra keys. initData reads each one back, and onCreate tries the resulting fields in
	 * a fixed priority order.
	 */
	public static String EXTRA_CONTACT = "extraContact";
	public static String EXTRA_CONTACT_ID = "extraAccountId";
	public static String EXTRA_ADDRESS = "extraAddress";
	public static String EXTRA_PERSONAL_CONTACT = "extraPersonalContact";
	public static String EXTRA_CONTACTUSERINFO = "ContactUserInfo";
	public static String EXTRA_PERSONALCONTACTINFO = "PersonalContactInfo";
	public static String EXTRA_CONTACTCLICKINFOBEAN = "ContactClickInfoBean";
	public static String HAS_VIP = "hasVip";
	public static String FROM = "from";

	/**
	 * 以联系人对象打开详情页
	 * @param activity
	 * @param account
	 * @param contact
	 */
	public static void showContactDetail(Activity activity, Account account, MailContact contact,boolean hasvip) {
		// No FROM extra is added here, so initData leaves from at -1 and a ContactUserInfo contact
		// will still get its remote mobile lookup.
		Intent i = new Intent(activity, ContactDetailActivity.class);
		i.putExtra(EXTRA_CONTACT, contact);
		i.putExtra(HAS_VIP, hasvip);
		activity.startActivity(i);
	}

	/**
	 * 以联系人对象打开详情页，from=1 时不请求远程号码
	 * @param activity
	 * @param account
	 * @param contact
	 * @param from
	 */
	public static void showContactDetail(Activity activity, Account account, MailContact contact,boolean hasvip,int from) {
		Intent i = new Intent(activity, ContactDetailActivity.class);
		i.putExtra(EXTRA_CONTACT, contact);
		i.putExtra(HAS_VIP, hasvip);
		// Callers pass 1 for from to suppress requestRemoteMobile in the ContactUserInfo branch of
		// refreshView.
		i.putExtra(FROM, from);
		activity.startActivity(i);
	}
	/**
	 * 以联系人 id 打开详情页，详情从远程获取
	 * @param activity
	 * @param account
	 * @param userId
	 */
	public static void showContactDetail(Activity activity, Account account, String userId, boolean hasVip ) {
		// This overload and the Context overload below have the same parameter list apart from the
		// first type. Java picks this one whenever the first argument's static type is Activity,
		// so the id goes out as EXTRA_CONTACT_ID and leads to a remote fetch. A plain Context
		// argument selects the other overload and EXTRA_PERSONAL_CONTACT instead.
		Intent i = new Intent(activity, ContactDetailActivity.class);
		i.putExtra(EXTRA_CONTACT_ID, userId);
		i.putExtra(HAS_VIP, hasVip);
		activity.startActivity(i);
	}
	/**
	 * 以个人联系人 id 打开详情页，详情从本地数据库读取
	 * @param context
	 * @param account
	 * @param userid
	 */
	public static void showContactDetail(Context context, Account account, String userid,boolean hasvip) {
		Intent i = new Intent(context, ContactDetailActivity.class);
		// onCreate uses this id to read the contact and its group from PersonalContactDBManager on
		// the UI thread.
		i.putExtra(EXTRA_PERSONAL_CONTACT, userid);
		i.putExtra(HAS_VIP, hasvip);
		context.startActivity(i);
	}
	/**
	 * 以 ContactUserInfo 打开详情页
	 * @param context
	 * @param account
	 * @param user
	 */
	public static void showPersonalContactSearch(Context context, Account account, ContactUserInfo user,boolean hasvip){
		Intent i = new Intent(context, ContactDetailActivity.class);
		i.putExtra(EXTRA_CONTACTUSERINFO, user);
		i.putExtra(HAS_VIP, hasvip);
		context.startActivity(i);
	}
	/**
	 * 以点击信息打开可编辑的详情页，并等待返回结果
	 * @param context
	 * @param account
	 * @param user
	 * @param clickInfoBean
	 */
	public static void showPersonalContactListClick(Activity context, Account account, PersonalContactInfo user,ContactClickInfoBean clickInfoBean,boolean hasvip){
		// Only this launcher supplies clickInfoBean, and that field is what enables the edit menu.
		// It is also the only launcher that waits for a result.
		Intent i = new Intent(context, ContactDetailActivity.class);
		i.putExtra(EXTRA_CONTACTCLICKINFOBEAN, clickInfoBean);
		i.putExtra(HAS_VIP, hasvip);
		context.startActivityForResult(i, RESULT_CODE_CONTACT_MITYFY_SUCESS);
	}

	
	public static void showContactDetail(Context context, Address address) {
		Intent i = new Intent(context, ContactDetailActivity.class);
		// No HAS_VIP extra is added, so hasVip reads as false and initView keeps the VIP bar
		// hidden.
		i.putExtra(EXTRA_ADDRESS, address);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData must run before initView, because initView reads mAccount and hasVip, and both
		// must run before any refreshView call that touches the views.
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.contact_detail_title));
		setContentView(R.layout.contact_detail);
		mContext = this;
		initData();
		initView();
		// Sources are tried in a fixed priority order and only the first non-null one is rendered.
		// If none is set, mContact may itself be null: refreshView(null) matches no branch and
		// only sets the group text, then refreshRemoteDetail falls back to mContactId.
		if(mAddress != null){
			refreshView(mAddress);
		}else if(mPersonalContact!=null){
			PersonalContactDBManager personalContactDBManager = new PersonalContactDBManager(mContext, mAccount);
			// The contact is looked up by id and by the current account's email. Its getB1 value
			// is the key used to find the group shown in groupValue.
			PersonalContactInfo user = personalContactDBManager.getContact(mPersonalContact, mAccount.getEmail());
			groupBean = personalContactDBManager.getGroupByGd(user.getB1());
			refreshView(user);
		}else if(mContactUserInfo!=null){
			refreshView(mContactUserInfo);
		}else if(mPersonalContactInfo!=null){
			refreshView(mPersonalContactInfo);
		}else if(clickInfoBean != null){
			refreshView(clickInfoBean);
		}else{
			refreshView(mContact);
			// The contact passed in is drawn first. The remote result then calls refreshView again
			// and replaces what was shown.
			refreshRemoteDetail();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The edit menu is inflated only for the click-info launch, the only path that supplies
		// the mSaveId used by updateContactInfo.
		if(clickInfoBean != null){
			getSupportMenuInflater().inflate(R.menu.contact_detail_option_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Kept in a field so the button listeners can read its inputs and dismiss it.
	 */
	private CustomMulInputDialog ccd_editinfo;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.edit:
			// The first listener is the cancel action: it closes the keyboard and dismisses. The
			// second validates the input and submits the edit.
			ccd_editinfo = new CustomMulInputDialog(ContactDetailActivity.this,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UICommon.closeInputMethod(ContactDetailActivity.this);
					ccd_editinfo.dismiss();
				}
			}, 
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = ccd_editinfo.getInputTextName();
					String email = ccd_editinfo.getInputTextEmail();
					String phone = ccd_editinfo.getInputTextPhone();
					// Checks run in order, and each failure shows one toast and stops. The order
					// is: name required, email required, email pattern, then phone shape, then
					// forbidden characters.
					if(TextUtils.isEmpty(name)){
						UICommon.showShortToast(TipType.warn, "姓名不能为空", 0);
						return;
					}
					if(TextUtils.isEmpty(email)){
						UICommon.showShortToast(TipType.warn, "邮箱不能为空", 0);
						return;
					}
					String check = "^[a-z0-9]+([._\\\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+.){1,63}[a-z0-9]+$";
					Pattern regex = Pattern.compile(check);
					Matcher matcher = regex.matcher(email);
					boolean isMatched = matcher.matches();
					
					if (!isMatched) {
						UICommon.showShortToast(TipType.warn, "请输入正确的邮箱格式", 0);
						return;
					}

					// The phone is optional. When present, only its length of 11 and a leading "1"
					// are checked, so a "1" followed by any ten characters passes this step.
					if (!TextUtils.isEmpty(phone)) {
						if (phone.length() != 11
								|| !phone.startsWith("1")) {
							UICommon.showShortToast(TipType.warn, "请输入正确的手机号码", 0);
							return;
						}
					}
					
					//检查输入的名称、邮箱、手机号码是否含有非法字符
					if(chechInputFolerName(name) 
							&& chechInputFolerName(email) 
							&& chechInputFolerName(phone)){
						updateContactInfo(name,email,phone);
						ccd_editinfo.dismiss();
					}
				}
			}, "请输入以下信息", getString(R.string.cancel_action), getString(R.string.okay_action), 40,true);
			// The fields are prefilled with the values the last refreshView stored.
			ccd_editinfo.show();
			ccd_editinfo.setInputTextName(mSaveName);
			ccd_editinfo.setInputTextEmail(mSaveEmail);
			ccd_editinfo.setInputTextPhone(mSavePhone);
			break;
		default:
			break;
		}
		// The edit case also falls through to the superclass, so base-class menu handling still
		// runs.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns false and shows a toast listing the forbidden characters when the input contains any
	 * of them. Both ASCII and full-width parentheses are rejected.
	 */
	private boolean chechInputFolerName(String input){
		
		// The check uses contains on the input as given, so a null input would throw here instead
		// of being treated as empty.
		if (input.contains(",")
				|| input.contains("%") || input.contains("\"") || input.contains(";")
				|| input.contains("|") || input.contains("&")
				|| input.contains("*") || input.contains("\\") || input.contains("(")
				|| input.contains("（") || input.contains(")") || input.contains("）")
				) {
			UICommon.showShortToast(TipType.warn, String.format(
					getString(R.string.valid_folder_name_input), "\" , % ' ; & * \\ （）()"),0);
			return false;
		}

		return true;
	}
	
	/**
	 * Created in initData. updateContactInfo shows it and each update callback dismisses it.
	 */
	private CustomLoadingDialog loadingDialog;
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void updateContactInfo(String name,String mail,String mobile){
		String first_name = name;
		String email = mail;
		String mobile_number = mobile;
		// Carries the id stored by refreshView for the contact being edited.
		String id = mSaveId;
		
		loadingDialog.show();
		contactPersonalControl = new ContactPersonalControl(ContactDetailActivity.this,mAccount,null);
		// The "update" action, -2 and the saved id are forwarded unchanged to
		// ContactPersonalControl.contactManger, which reports back through IManagerListener.
		contactPersonalControl.contactManger(mAccount, "update", -2, first_name, email, mobile_number, id, new ContactPersonalControl.IManagerListener() {
			
			@Override
			public void onSuccess() {
				UICommon.showShortToast(TipType.info, "修改联系人成功", 0);
				loadingDialog.dismiss();
				// RESULT_OK followed by finish hands control back to the list that called
				// startActivityForResult.
				ContactDetailActivity.this.setResult(RESULT_OK);
				ContactDetailActivity.this.finish();
			}
			
			@Override
			public void onFailed(String msg) {
				// On failure the screen stays open with the dialog already dismissed, so the user
				// must reopen the edit menu to retry.
				UICommon.showShortToast(TipType.warn, msg, 0);
				loadingDialog.dismiss();
			}
		});
	}
	
	/**
	 * Fetches the full contact for userId through the account's messaging controller. The
	 * callbacks post to the UI thread before touching views, and the runtime type of the returned
	 * data decides which refreshView branch runs.
	 */
	private void refreshRemoteDetail(String userId) {
		IMessagingController messagingController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
		messagingController.getContactDetail(mAccount, userId, new MessagingListener() {
			@Override
			public void getContactDetailStarted(Account account) {
				super.getContactDetailStarted(account);
			}

			@Override
			public void getContactDetailSuccess(Account account, Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshView(data);
					}
				});
				super.getContactDetailSuccess(account, data);
			}

			@Override
			public void getContactDetailFailed(Account account, Object data, String message) {
				// The failure path also renders whatever data came back. Any exception thrown
				// while rendering it is caught and dropped, leaving the earlier view in place.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try{
							refreshView(data);
						}catch (Exception e) {
						}
					}
				});
				super.getContactDetailFailed(account, data, message);
			}
		});
	}
	
	/**
	 * Marks the contact as VIP in the folder vipId. Both callbacks apply the isVip state the
	 * controller reports rather than the requested one, so the button label always follows the
	 * reported state.
	 */
	private void setVip(String userId, String email, String vipId) {
		IMessagingController messagingController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
		messagingController.setVip(mAccount, userId, vipId, email, new MessagingListener() {
			@Override
			public void setVipStarted(Account account) {
				super.setVipStarted(account);
			}

			@Override
			public void setVipSuccess(Account account, boolean isVip) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isLocalVip = isVip;
						// A toast appears only when the result matches the request. A success that
						// reports false only relabels the button.
						if (isLocalVip) {
							UICommon.showShortToast(TipType.info, mContext.getString(R.string.vip_set_success), 0);
							setVipBar.setText(R.string.cancel_vip);
						} else {
							setVipBar.setText(R.string.set_vip);
						}
					}
				});
			}

			@Override
			public void setVipFailed(Account account, boolean isVip, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isLocalVip = isVip;
						if (isLocalVip) {
							setVipBar.setText(R.string.cancel_vip);
						} else {
							UICommon.showShortToast(TipType.info, mContext.getString(R.string.vip_set_fail), 0);
							setVipBar.setText(R.string.set_vip);
						}
					}
				});
			}
		});
	}

	/**
	 * Removes the VIP mark. As with setVip, the button label and isLocalVip follow the isVip value
	 * each callback reports.
	 */
	private void cancelVip(String userId, String email) {
		IMessagingController messagingController = IMessagingControllerFactory.create(mAccount, ThinkMailSDKManager.instance.getApplication());
		messagingController.removeVip(mAccount, userId, email, new MessagingListener() {
			@Override
			public void removeVipStarted(Account account) {
				super.setVipStarted(account);
			}

			@Override
			public void removeVipSuccess(Account account, boolean isVip) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isLocalVip = isVip;
						// A success that still reports true keeps the cancel label and shows no
						// toast.
						if (isLocalVip) {
							setVipBar.setText(R.string.cancel_vip);
						} else {
							UICommon.showShortToast(TipType.info, mContext.getString(R.string.vip_cancel_success), 0);
							setVipBar.setText(R.string.set_vip);
						}
					}
				});
			}

			@Override
			public void removeVipFailed(Account account, boolean isVip, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						isLocalVip = isVip;
						if (isLocalVip) {
							// The failure toast is shown only when the contact is still reported
							// as VIP.
							UICommon.showShortToast(TipType.info, mContext.getString(R.string.vip_cancel_fail), 0);
							setVipBar.setText(R.string.cancel_vip);
						} else {
							setVipBar.setText(R.string.set_vip);
						}
					}
				});
			}
		});
	}

	
	/**
	 * Picks the id for the remote detail request: getSd for a PersonalContactInfo, getId for a
	 * ContactUserInfo only when its type is 3, or else mContactId. Any other case sends no
	 * request.
	 */
	private void refreshRemoteDetail() {
		if (mContact != null) {
			if (mContact instanceof PersonalContactInfo) {
				PersonalContactInfo contact = (PersonalContactInfo) mContact;
				refreshRemoteDetail(contact.getSd());
			} else if (mContact instanceof ContactUserInfo) {
				ContactUserInfo user = (ContactUserInfo) mContact;
				if (user.type == 3) {
					refreshRemoteDetail(user.getId());
				}
			}
		} else if (mContactId != null) {
			refreshRemoteDetail(mContactId);
		}
	}

	private void setVip() {
		// The VIP folder id comes from the account's stored preferences and is logged before the
		// request.
		String vipId = mAccount.getVipFolderIdFor139Server(Preferences.getPreferences(ContactDetailActivity.this));
		EvtLogUtil.writeLogToFile(TAG+" setVip", "setVIP", "[VipId]"+vipId);
		if (mContact != null) {
			if (mContact instanceof PersonalContactInfo) {
				PersonalContactInfo contact = (PersonalContactInfo) mContact;
				setVip(contact.getSd(), contact.getY(), vipId);
			} else if (mContact instanceof ContactUserInfo) {
				ContactUserInfo user = (ContactUserInfo) mContact;
				if (user.type == 3) {
					setVip(user.getId(), user.getEmail(), vipId);
				}
			}
		} else if (mContactId != null && mContactInfoBean != null) {
			setVip(mContactInfoBean.getSd(), mContactInfoBean.getY(), vipId);
		}
	}
	
	private void cancelVip() {
		// Uses the same id selection as setVip, without a folder id.
		if (mContact != null) {
			if (mContact instanceof PersonalContactInfo) {
				PersonalContactInfo contact = (PersonalContactInfo) mContact;
				cancelVip(contact.getSd(), contact.getY());
			} else if (mContact instanceof ContactUserInfo) {
				ContactUserInfo user = (ContactUserInfo) mContact;
				if (user.type == 3) {
					cancelVip(user.getId(), user.getEmail());
				}
			}
		} else if (mContactId != null && mContactInfoBean != null) {
			cancelVip(mContactInfoBean.getSd(), mContactInfoBean.getY());
		}
	}

	/**
	 * Hides the view when the text is null or empty, and shows it otherwise.
	 */
	private void setVisibility(View view, String text) {
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the view when at least one of the two texts is non-empty. Rows that group a mobile and
	 * a short number use this form.
	 */
	private void setVisibility(View view, String text1, String text2) {
		if (TextUtils.isEmpty(text1) && TextUtils.isEmpty(text2)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	private void refreshView(Object contactInfo) {
		// Group text is set first because the ContactUserInfo and ContactClickInfoBean branches
		// may overwrite it.
		groupValue.setText(groupBean==null?"未知":groupBean.getGn());
		
		// Each branch sets mSaveEmail, mSaveName and mSavePhone, fills the shared rows, and
		// decides whether the VIP bar is visible. A null or unmatched contactInfo changes only the
		// group text.
		if (contactInfo instanceof PersonalContactInfo) {
			PersonalContactInfo contact = (PersonalContactInfo) contactInfo;
			mSaveEmail = contact.getY() == null ? "" : contact.getY();
			mSaveName = contact.getC() == null ? mSaveEmail : contact.getC();
			mSavePhone = contact.getP();
			mSaveId = contact.getSd() == null ? null : contact.getSd();
			
			if ( !TextUtils.isEmpty(mSaveEmail) && !TextUtils.isEmpty(mSaveName)) {
				long number = mSaveEmail.length();
				photo.setText(mSaveName.substring(0, 1));
				CommonUtils.setHeaderColorByEmailLength(mContext, photo, number);
			}
			// A non-empty getB8 starts an image download that replaces the initial when it
			// succeeds.
			requestRemoteHeadPhone(contact.getB8(),photo);
			nameTextView.setText(mSaveName);
			positionTextView.setText(contact.getC1() == null ? "" : contact.getC1());
			companyTextView.setText(contact.getA4() == null ? "" : contact.getA4());
			
			setVisibility(nameTextView, mSaveName); // 姓名
			setVisibility(positionTextView, contact.getC1()); // 职位
			setVisibility(companyTextView, contact.getA4()); // 公司
			

			
			// The phone group row is visible if either the mobile number getP or the short number
			// getQ exists.
			setVisibility(phoneLayout, contact.getP(), contact.getQ()); // 行动电话
			setVisibility(mobilephoneLayout, contact.getP()); // 移动电话
			mobilephoneValue.setText(contact.getP() == null ? "" : contact.getP());

			actionMsg(mobilephoneToMsgBtn, contact.getP());
			actionDail(mobilephoneLayout_call_up, contact.getP());
			
			setVisibility(shortphoneLayout, contact.getQ()); // 短号
			shortphoneValue.setText(contact.getQ() == null ? "" : contact.getQ());

			actionMsg(shortphoneToMsgBtn, contact.getQ());
			// The short number's dial listener goes on mobilephoneLayout_send_message. The view
			// names and the actions they carry differ here.
			actionDail(mobilephoneLayout_send_message, contact.getQ());
			
			setVisibility(telephoneLayout, contact.getR(), contact.getS()); // 电话
			setVisibility(telephoneBtnLayout, contact.getR()); // 商用号码
			// The label suffix is added only when the number exists, so a missing business number
			// leaves an empty label.
			telephoneValue.setText(contact.getR() == null ? "" : contact.getR() + "(商用)");

			setVisibility(telephoneHomeBtnLayout, contact.getS()); // 家用号码
			telephoneHomeValue.setText(contact.getS() == null ? ""
					: contact.getS() + "(家用)");

			actionDail(telephoneBtnLayout, contact.getR());
			actionDail(telephoneHomeBtnLayout, contact.getS());
			
			String company_address = "";
			// "show" is only a non-empty marker for setVisibility: the address row appears only
			// when all three parts are non-null.
			if (contact.getD0() != null && contact.getA0() != null && contact.getA3() != null) {
				company_address = "show";
			}
			setVisibility(addressLayout, company_address); // 公司地址
			addressValue.setText(contact.getD0() + contact.getA0() + contact.getA3());
			
			// Passing null hides the address button.
			setVisibility(addressBtn, null);

			setVisibility(birthdayLayout, contact.getO()); // 生日
			birthdayValue.setText(contact.getO() == null ? "" : contact.getO());


			setVisibility(mailLayout, mSaveEmail); // 电子邮箱
			mailValue.setText(mSaveEmail);
			actionEmail(mailBtnLayout, mSaveEmail);
			
			ArrayList<String> vips = mAccount.getVipContacts(Preferences.getPreferences(this));
			// VIP state is judged by whether this contact's email is in the account's local VIP
			// list. The server is not asked.
			if( vips.contains(contact.getY())){
				isLocalVip = true;
				setVipBar.setText(R.string.cancel_vip);
			}else{
				isLocalVip = false;
				setVipBar.setText(R.string.set_vip);
			}
			
			// For this source the VIP bar visibility depends only on LibCommon.is139Server,
			// overriding the hasVip decision made in initView.
			if (LibCommon.is139Server(mAccount)) {
				vipBar.setVisibility(View.VISIBLE);
			} else {
				vipBar.setVisibility(View.GONE);
			}

			
		} else if (contactInfo instanceof ContactUserInfo) {
			ContactUserInfo contact = (ContactUserInfo) contactInfo;
			mSaveEmail = contact.getEmail() == null ? "" : contact.getEmail();
			mSaveName = contact.getFirstName() == null ? mSaveEmail : contact.getFirstName();
			// The initial is drawn only when both email and name are non-empty, and the name
			// already falls back to the email.
			if ( !TextUtils.isEmpty(mSaveEmail) && !TextUtils.isEmpty(mSaveName)) {
				long number = mSaveEmail.length();
				photo.setText(mSaveName.substring(0, 1));
				CommonUtils.setHeaderColorByEmailLength(mContext, photo, number);
			}
			nameTextView.setText(mSaveName);
			positionTextView.setText(contact.getPosition() == null ? "" : contact.getPosition());
			companyTextView.setText("");
			
			setVisibility(nameTextView, mSaveName);
			setVisibility(positionTextView, contact.getPosition());
			setVisibility(companyTextView, null);
			
			
			
			String homePhone = null;
			String shortPhone = null;
			String mobilePhone = null;
			try{
				String tel = contact.getTelephone();			
				
				// Expects three ";" entries, each "label:value", in the order home, short, mobile.
				// With the limit of 2 a colon inside a value survives, so "h:12;s:34;m:56" yields
				// 12, 34 and 56. All three splits finish before any assignment, so a missing third
				// entry leaves every number null. A third entry with no colon leaves only mobile
				// null.
				String[] s = tel.split(";");
				String[] homePs = s[0].split(":", 2);
				String[] shortPs = s[1].split(":", 2);
				String[] mobilePs = s[2].split(":", 2);
				homePhone = homePs[1];
				shortPhone = shortPs[1];
				mobilePhone = mobilePs[1];// 格式不符时可能抛出 ArrayIndexOutOfBoundsException
			
			}catch(Exception e){
				
			}
			
			setVisibility(phoneLayout, mobilePhone, shortPhone);
			setVisibility(mobilephoneLayout, mobilePhone);
			mobilephoneValue.setText(mobilePhone == null ? "" : mobilePhone);
			
			actionMsg(mobilephoneToMsgBtn, mobilePhone);
			actionDail(mobilephoneLayout_call_up, mobilePhone);
			
			setVisibility(shortphoneLayout, shortPhone);
			shortphoneValue.setText(shortPhone == null ? "" : shortPhone);

			actionMsg(shortphoneToMsgBtn, shortPhone);
			actionDail(mobilephoneLayout_send_message, shortPhone);
			
			// Only the home number comes from this source, so the home-number row is hidden by
			// passing "".
			setVisibility(telephoneLayout, homePhone);
			telephoneValue.setText(homePhone == null ? "" : homePhone);
			
			actionDail(telephoneBtnLayout, homePhone);
			
			setVisibility(telephoneBtnLayout, homePhone);
			setVisibility(telephoneHomeBtnLayout, "");
			setVisibility(addressLayout, contact.getAddress());
			addressValue.setText(contact.getAddress() == null ? "" : contact.getAddress());
			setVisibility(birthdayLayout, null);
			birthdayValue.setText("");
			setVisibility(mailLayout, mSaveEmail);
			mailValue.setText(mSaveEmail);
			actionEmail(mailBtnLayout, mSaveEmail);
			
			ArrayList<String> vips = mAccount.getVipContacts(Preferences.getPreferences(this));
			
			if( vips.contains(contact.getEmail())){
				isLocalVip = true;
				setVipBar.setText(R.string.cancel_vip);
			}else{
				isLocalVip = false;
				setVipBar.setText(R.string.set_vip);
			}
			// The parsed mobile is saved for the save-to-device button. requestRemoteMobile may
			// replace it later.
			mSavePhone = mobilePhone;

			vipBar.setVisibility(View.GONE);
			String positon = contact.getPosition();
			// A non-empty position replaces the group text set at the top of refreshView.
			if(!TextUtils.isEmpty(positon)){
				groupValue.setText(positon);
			}
			// from is 1 only when the launcher asked for no remote mobile lookup. Its default of
			// -1 lets the lookup run.
			if(from != 1){
				requestRemoteMobile(contact.getEmail(),contact.getDept_id());
			}

		} else if (contactInfo instanceof ContactInfoBean) {
			ContactInfoBean contact = (ContactInfoBean) contactInfo;
			// Kept so setVip and cancelVip can use this bean's ids in the id-only launch.
			mContactInfoBean = contact;
			mSaveEmail = contact.getY() == null ? "" : contact.getY();
			mSaveName = contact.getC() == null ? mSaveEmail : contact.getC();
			mSavePhone = contact.getP() == null ? "" : contact.getP();
			// Unlike the other branches, this one draws no initial letter. The avatar changes only
			// if the image download succeeds.
			requestRemoteHeadPhone(contact.getB8(),photo);
			nameTextView.setText(mSaveName);
			positionTextView.setText(contact.getC1() == null ? "" : contact.getC1());
			companyTextView.setText(contact.getA4() == null ? "" : contact.getA4());
			
			setVisibility(nameTextView, mSaveName); // 姓名
			setVisibility(positionTextView, contact.getC1()); // 职位
			setVisibility(companyTextView, contact.getA4()); // 公司
			

			
			setVisibility(phoneLayout, contact.getP(), contact.getQ()); // 行动电话
			setVisibility(mobilephoneLayout, contact.getP()); // 移动电话
			mobilephoneValue.setText(contact.getP() == null ? "" : contact.getP());

			actionMsg(mobilephoneToMsgBtn, contact.getP());
			actionDail(mobilephoneLayout_call_up, contact.getP());
			
			setVisibility(shortphoneLayout, contact.getQ()); // 短号
			shortphoneValue.setText(contact.getQ() == null ? "" : contact.getQ());

			actionMsg(shortphoneToMsgBtn, contact.getQ());
			actionDail(mobilephoneLayout_send_message, contact.getQ());
			
			setVisibility(telephoneLayout, contact.getR(), contact.getS()); // 电话
			setVisibility(telephoneBtnLayout, contact.getR()); // 商用号码
			// Unlike the PersonalContactInfo branch, the suffixes here are preceded by a space.
			telephoneValue.setText(contact.getR() == null ? "" : contact.getR() + " (商用)");

			setVisibility(telephoneHomeBtnLayout, contact.getS()); // 家用号码
			telephoneHomeValue.setText(contact.getS() == null ? ""
					: contact.getS() + " (家用)");

			actionDail(telephoneBtnLayout, contact.getR());
			actionDail(telephoneHomeBtnLayout, contact.getS());
			
			String company_address = "";
			if (contact.getD0() != null && contact.getA0() != null && contact.getA3() != null) {
				company_address = "show";
			}
			setVisibility(addressLayout, company_address); // 公司地址
			addressValue.setText(contact.getD0() + contact.getA0() + contact.getA3());

			
			setVisibility(birthdayLayout, contact.getO()); // 生日
			birthdayValue.setText(contact.getO() == null ? "" : contact.getO());


			setVisibility(mailLayout, mSaveEmail); // 电子邮箱
			mailValue.setText(mSaveEmail);
			actionEmail(mailBtnLayout, mSaveEmail);
			
			ArrayList<String> vips = mAccount.getVipContacts(Preferences.getPreferences(this));
			if( vips.contains(contact.getY())){
				isLocalVip = true;
				setVipBar.setText(R.string.cancel_vip);
			}else{
				isLocalVip = false;
				setVipBar.setText(R.string.set_vip);
			}
			
			if (LibCommon.is139Server(mAccount)) {
				vipBar.setVisibility(View.VISIBLE);
			} else {
				vipBar.setVisibility(View.GONE);
			}

		}
		
		
		else if (contactInfo instanceof Address) {
			Address contact = (Address) contactInfo;
			// An Address carries only an email and a display name, so every row but email is
			// hidden and the phone saved for the device is "".
			mSaveEmail = contact.getAddress() == null ? "" : contact.getAddress();
			mSaveName = contact.getPersonal() == null ? mSaveEmail : contact.getPersonal();
			mSavePhone = "";
			
			if ( !TextUtils.isEmpty(mSaveEmail) && !TextUtils.isEmpty(mSaveName)) {
				long number = mSaveEmail.length();
				photo.setText(mSaveName.substring(0, 1));
				CommonUtils.setHeaderColorByEmailLength(mContext, photo, number);
			}
			nameTextView.setText(mSaveName);
			
			setVisibility(positionTextView, null); // 职位
			setVisibility(companyTextView,null); // 公司
			
			setVisibility(phoneLayout, null); // 行动电话
			setVisibility(mobilephoneLayout, null); // 移动电话

			setVisibility(shortphoneLayout, null); // 短号
			
			setVisibility(telephoneLayout, null); // 电话
			
			setVisibility(addressLayout, null); // 公司地址
			
			setVisibility(birthdayLayout, null); // 生日
			
			setVisibility(mailLayout, mSaveEmail); // 电子邮箱
			mailValue.setText(mSaveEmail);
			actionEmail(mailBtnLayout, mSaveEmail);
					
			vipBar.setVisibility(View.GONE);
		}else if (contactInfo instanceof LocalContact) {
			LocalContact contact = (LocalContact) contactInfo;
			mSaveEmail = contact.getAddress() == null ? "" : contact.getAddress();
			mSaveName = contact.getName() == null ? mSaveEmail : contact.getName();
			// Square brackets are stripped and only the first comma-separated number is kept, so
			// "[111,222]" becomes "111".
			String mobilePhone = contact.getPhone() == null ? null : contact.getPhone().replace("[", "").replace("]", "");
			if(!TextUtils.isEmpty(mobilePhone)){
				String[] strs = mobilePhone.split(",");
				if(strs.length > 1){
					mobilePhone = strs[0];
				}
			}
			
			if ( !TextUtils.isEmpty(mSaveEmail) && !TextUtils.isEmpty(mSaveName)) {
				long number = mSaveEmail.length();
				photo.setText(mSaveName.substring(0, 1));
				CommonUtils.setHeaderColorByEmailLength(mContext, photo, number);
			}
			nameTextView.setText(mSaveName);
			
			setVisibility(positionTextView, null); // 职位
			setVisibility(companyTextView,null); // 公司
			
			setVisibility(phoneLayout, mobilePhone); // 行动电话
			setVisibility(mobilephoneLayout, mobilePhone); // 移动电话
			mobilephoneValue.setText(mobilePhone == null ? "" : mobilePhone);

			actionMsg(mobilephoneToMsgBtn, mobilePhone);
			actionDail(mobilephoneLayout_call_up, mobilePhone);

			setVisibility(shortphoneLayout, null); // 短号
			
			setVisibility(telephoneLayout, null); // 电话
			
			setVisibility(addressLayout, null); // 公司地址
			
			setVisibility(birthdayLayout, null); // 生日
			
			setVisibility(mailLayout, mSaveEmail); // 电子邮箱
			mailValue.setText(mSaveEmail);
			actionEmail(mailBtnLayout, mSaveEmail);
			// The first number is saved so the save-to-device button uses it.
			mSavePhone = mobilePhone;
					
			vipBar.setVisibility(View.GONE);
		}else if (contactInfo instanceof ContactClickInfoBean) {
			ContactClickInfoBean bean = (ContactClickInfoBean) contactInfo;
			mSaveEmail = bean.getAddress() == null ? "" : bean.getAddress();
			mSaveName = bean.getName() == null ? mSaveEmail : bean.getName();
			
			
			mSavePhone = bean.getPhone();
			// The user id saved here is the id updateContactInfo sends when the edit menu is used.
			mSaveId = bean.getUserId();
			if ( !TextUtils.isEmpty(mSaveEmail) && !TextUtils.isEmpty(mSaveName)) {
				long number = mSaveEmail.length();
				photo.setText(mSaveName.substring(0, 1));
				CommonUtils.setHeaderColorByEmailLength(mContext, photo, number);
			}
			nameTextView.setText(mSaveName);
			positionTextView.setText("");
			companyTextView.setText("");
			
			setVisibility(nameTextView, mSaveName);
			setVisibility(positionTextView, "");
			setVisibility(companyTextView, null);
			// This source has no home or short number. These nulls make the rows below hide and
			// bind empty-number actions.
			String homePhone = null;
			String shortPhone = null;
			setVisibility(mobilephoneLayout, bean.getPhone());
			setVisibility(phoneLayout, bean.getPhone());
			mobilephoneValue.setText(bean.getPhone() == null ? "" : bean.getPhone());
			
			actionMsg(mobilephoneToMsgBtn, bean.getPhone());
			actionDail(mobilephoneLayout_call_up, bean.getPhone());
			
			
			setVisibility(shortphoneLayout, shortPhone);
			shortphoneValue.setText(shortPhone == null ? "" : shortPhone);

			actionMsg(shortphoneToMsgBtn, shortPhone);
			actionDail(mobilephoneLayout_send_message, shortPhone);
			
			setVisibility(telephoneLayout, homePhone);
			telephoneValue.setText(homePhone == null ? "" : homePhone);
			
			actionDail(telephoneBtnLayout, homePhone);
			
			setVisibility(telephoneBtnLayout, homePhone);
			setVisibility(telephoneHomeBtnLayout, "");
			setVisibility(addressLayout, "");
			addressValue.setText( "");
			setVisibility(birthdayLayout, null);
			birthdayValue.setText("");
			setVisibility(mailLayout, mSaveEmail);
			mailValue.setText(mSaveEmail);
			actionEmail(mailBtnLayout, mSaveEmail);
			
			
			vipBar.setVisibility(View.GONE);
			// The group comes from the click bean itself, replacing the group text set at the top
			// of refreshView.
			String groupName = bean==null?"未知":bean.getgName();
			groupValue.setText(groupName);
			
		}

	}
	
	/**
	 * 按部门 id 获取联系人手机号码；部门 id 无效时先查询部门 id
	 * 
	 * @param email
	 */
	private void requestRemoteMobile(String email, String dept_id) {
		// A numeric department id is required. When dept_id is empty or not numeric, the user's
		// department is looked up first and this method recurses with it. The recursion happens
		// only when the fetched id is numeric, so it runs at most one extra time.
		OAContactDeptAndUserControl oADataControl = new OAContactDeptAndUserControl(mContext, mAccount, null);
		if (TextUtils.isEmpty(dept_id) || !Charset.isNumeric(dept_id)) {
			oADataControl.requestGetSmapUserDept(email, new OAContactDeptAndUserControl.OAContactLoadListener() {

				@Override
				public void requestSucceed(Object object) {
					String deptId = (String) object;
					if (!TextUtils.isEmpty(deptId) && Charset.isNumeric(deptId)) {
						requestRemoteMobile(email, deptId);
					}
				}

				@Override
				public void requestFailed() {
					LogUtil.i(TAG, "获取部门信息失败，因为要拿到部门id，才可以获取联系人号码");
				}
			});
		} else {
			oADataControl.requestGetContantMobileDetail(dept_id, email, new OAContactDeptAndUserControl.OAContactLoadListener() {
				@Override
				public void requestSucceed(Object object) {
					// The fetched number replaces mSavePhone and the mobile rows. It is posted to
					// the UI thread because the listener thread is not known to be the UI thread.
					final String mobilePhone = (String) object;
					runOnUiThread(new Runnable() {
						public void run() {
							mSavePhone = mobilePhone;
							
							setVisibility(phoneLayout,  mobilePhone); // 行动电话
							setVisibility(mobilephoneLayout, mobilePhone); // 移动电话
							mobilephoneValue.setText(mobilePhone == null ? "" : mobilePhone);

							actionMsg(mobilephoneToMsgBtn, mobilePhone);
							actionDail(mobilephoneLayout_call_up, mobilePhone);
						}
					});
				}

				@Override
				public void requestFailed() {
					LogUtil.i(TAG, "获取联系人号码失败");
				}
			});
		}

	}

	

	/**
	 * Each of these action helpers captures the value at bind time. Every refreshView call rebinds
	 * the listener, and the new listener replaces the previous one.
	 */
	private void actionEmail(LinearLayout button, final String email) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startEmail(email);
			}
		});
	}

 
	private void actionDail(View button, final String phone) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDail(phone);
			}
		});
	}

	private void actionMsg(ImageButton button, final String phone) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMsg(phone);
			}
		});
	}

	/**
	 * An empty number is ignored. ACTION_CALL dials directly and needs the call permission, so any
	 * failure, such as a SecurityException, is logged and not shown to the user.
	 */
	private void startDail(String phone) {
		if (!TextUtils.isEmpty(phone)) {
			try {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + phone));
				startActivity(intent);
			} catch (Exception e) {
				LogUtil.e(e.getMessage());
			}
		}
	}

	/**
	 * An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the number. If no app
	 * can handle it, the exception is logged.
	 */
	private void startMsg(String phone) {
		if (!TextUtils.isEmpty(phone)) {
			try {
				Uri uri = Uri.parse("smsto:" + phone);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
			} catch (Exception e) {
				LogUtil.e(e.getMessage());
			}
		}
	}

	/**
	 * OA mail accounts open MediaMessageCompose and all other accounts open MessageCompose, each
	 * prefilled with the address.
	 */
	private void startEmail(String email) {
		if (!TextUtils.isEmpty(email)) {
			try {
				if (LibCommon.isOAMailAccount(mAccount)) {
					MediaMessageCompose.actionCompose(this, email);
				} else {
					MessageCompose.actionCompose(this, email);
				}
			} catch (Exception e) {
				LogUtil.e(e.getMessage());
			}
		}
	}

	/**
	 * Reads every launch extra at once. Absent extras stay null, hasVip defaults to false and from
	 * to -1. The account is always the current one from Preferences, not the one the launcher
	 * received.
	 */
	private void initData() {
		mAddress = (Address) getIntent().getSerializableExtra(EXTRA_ADDRESS);
		mContact = (MailContact) getIntent().getParcelableExtra(EXTRA_CONTACT);
		mContactUserInfo = getIntent().getParcelableExtra(EXTRA_CONTACTUSERINFO);
		mPersonalContactInfo = getIntent().getParcelableExtra(EXTRA_PERSONALCONTACTINFO);
		clickInfoBean = getIntent().getParcelableExtra(EXTRA_CONTACTCLICKINFOBEAN);
		hasVip = getIntent().getBooleanExtra(HAS_VIP, false);
		
		mAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
		
		from = getIntent().getIntExtra(FROM, -1);
		
		mContactId = getIntent().getStringExtra(EXTRA_CONTACT_ID);
		mPersonalContact = getIntent().getStringExtra(EXTRA_PERSONAL_CONTACT);
		
		// Created here so updateContactInfo can show it without a null check.
		loadingDialog = new CustomLoadingDialog(this);
	}

	/**
	 * Bound once in initView. Every refreshView branch and requestRemoteMobile write these same
	 * fields.
	 */
	CircleTextImageView photo;
	TextView nameTextView;
	TextView positionTextView;
	TextView companyTextView;

	LinearLayout phoneLayout;
	LinearLayout mobilephoneLayout;
	LinearLayout mobilephoneLayout_call_up;
	LinearLayout mobilephoneLayout_send_message;
	TextView mobilephoneValue;
	ImageButton mobilephoneToMsgBtn;
	LinearLayout shortphoneLayout;
	TextView shortphoneValue;
	ImageButton shortphoneToMsgBtn;

	LinearLayout telephoneLayout;
	LinearLayout telephoneBtnLayout;
	LinearLayout telephoneHomeBtnLayout;
	TextView telephoneValue;
	TextView telephoneHomeValue;
	ImageView telephoneBtn;
	ImageView telephoneHomeBtn;
	LinearLayout addressLayout;
	TextView addressValue;
	ImageButton addressBtn;

	LinearLayout birthdayLayout;
	TextView birthdayValue;

	LinearLayout mailLayout;
	LinearLayout mailBtnLayout;
	TextView mailValue;

	TextView saveContactBar;
	LinearLayout organizationTabBar;
	TextView setVipBar;
	View vipBar;

	TextView groupValue;
	private boolean hasVip;
	
	/**
	 * Defaults to -1. Only the value 1 suppresses the remote mobile lookup.
	 */
	private int from = -1;
	private void initView() {
		photo = (CircleTextImageView) findViewById(R.id.photo);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		positionTextView = (TextView) findViewById(R.id.positionTextView);
		companyTextView = (TextView) findViewById(R.id.companyTextView);
		
		phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		mobilephoneLayout = (LinearLayout) findViewById(R.id.mobilephoneLayout);
		mobilephoneLayout_call_up = (LinearLayout) findViewById(R.id.mobilephoneLayout_call_up);
		mobilephoneLayout_send_message = (LinearLayout) findViewById(R.id.mobilephoneLayout_send_message);
	
		mobilephoneValue = (TextView) findViewById(R.id.mobilephoneValue);
		mobilephoneToMsgBtn = (ImageButton) findViewById(R.id.mobilephoneToMsgBtn);
		shortphoneLayout = (LinearLayout) findViewById(R.id.shortphoneLayout);
		shortphoneValue = (TextView) findViewById(R.id.shortphoneValue);
		shortphoneToMsgBtn = (ImageButton) findViewById(R.id.shortphoneToMsgBtn);
		telephoneLayout = (LinearLayout) findViewById(R.id.telephoneLayout);
		telephoneBtnLayout = (LinearLayout) findViewById(R.id.telephoneBtnLayout);
		telephoneHomeBtnLayout = (LinearLayout) findViewById(R.id.telephoneHomeBtnLayout);
		
		telephoneValue = (TextView) findViewById(R.id.telephoneValue);
		telephoneHomeValue = (TextView) findViewById(R.id.telephoneHomeValue);
		telephoneBtn = (ImageView) findViewById(R.id.telephoneBtn);
		telephoneHomeBtn = (ImageView) findViewById(R.id.telephoneHomeBtn);
		addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
		addressValue = (TextView) findViewById(R.id.addressValue);
		addressBtn = (ImageButton) findViewById(R.id.addressBtn);
		birthdayLayout = (LinearLayout) findViewById(R.id.birthdayLayout);
		birthdayValue = (TextView) findViewById(R.id.birthdayValue);
		
		mailLayout = (LinearLayout) findViewById(R.id.mailLayout);
		mailValue = (TextView) findViewById(R.id.mailValue);
		mailBtnLayout = (LinearLayout) findViewById(R.id.email_btn_layout);
		groupValue = (TextView) findViewById(R.id.groupValue);
		

		saveContactBar = (TextView) findViewById(R.id.saveContactBar);
		organizationTabBar = (LinearLayout) findViewById(R.id.organizationTabBar);
		// The organization tab bar is hidden for accounts whose email contains this fixed domain
		// string.
		if(mAccount.getEmail().contains("chinamobile.com")){
			organizationTabBar.setVisibility(View.GONE);
		}
		setVipBar = (TextView) findViewById(R.id.setVipBar);
		vipBar = findViewById(R.id.vipBar);
		
		setVipBar.setOnClickListener(mOnClickListener);
		saveContactBar.setOnClickListener(mOnClickListener);
		
		// The VIP bar is shown only for 139-server accounts launched with hasVip true. refreshView
		// may later change this for some source types.
		if (!LibCommon.is139Server(mAccount)) {
			vipBar.setVisibility(View.GONE);
		} else {
			if (hasVip) {
				vipBar.setVisibility(View.VISIBLE);
			} else {
				vipBar.setVisibility(View.GONE);
			}
		}

	}

	
	/**
	 * Loads the avatar image from a host given by LibCommon.getServerHost, joined with imagePath
	 * over http and sized to 90dp on each side. On success the bitmap replaces the text initial.
	 * On error a fallback drawable is set.
	 */
	private void requestRemoteHeadPhone(String imagePath, final CircleTextImageView photo) {
		if(!TextUtils.isEmpty(imagePath)){
			try{
			  ImageRequest request = new ImageRequest("http://" + LibCommon.getServerHost("images.139cm.com") + imagePath, new Response.Listener<Bitmap>() {

				@Override
				public void onResponse(Bitmap response) {
					photo.setImageBitmap(response);
					photo.setText("");
				}
			}, UICommon.dip2px(this, 90.0F), UICommon.dip2px(this, 90.0F), null, new Response.CommonListener() {
				
				@Override
				public void onProccessResponse(int size) {
				}
				
				@Override
				public void onProccessPost(int totalSize, int size) {
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					photo.setImageResource(R.drawable.contact_icon_red);
				}
			});
			
				// Errors raised while building or queuing the request are caught, and the text
				// initial stays.
				VolleyConnectManager.addRequest(request);
				
			}catch (Exception e) {
			}
		}
		
	}

	
	/**
	 * Handles the VIP bar and the save-to-device bar.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setVipBar:
				// isLocalVip decides whether the tap cancels or sets the VIP mark. The callbacks
				// then update both the flag and the label.
				if (isLocalVip) {
					cancelVip();
				} else {
					setVip();
				}
				break;
			
			case R.id.saveContactBar:
				// Saving to the device needs a name and an email. The phone may be empty or null
				// and is passed as stored.
				if(TextUtils.isEmpty(mSaveEmail) || TextUtils.isEmpty(mSaveName)){
					UICommon.showShortToast(TipType.warn, "姓名或邮箱地址不能为空！", 0);
				}else{
					ContactUtil.createContact(ContactDetailActivity.this, mSaveEmail, mSaveName, mSavePhone);
				}
				break;

			default:
				break;
			}

		}

		
	};
}
