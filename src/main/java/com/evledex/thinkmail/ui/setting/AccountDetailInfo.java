/*
 * Settings screen for one mail account. actionAccountDetailInfo starts it with a name and a uuid,
 * and onCreate uses them to load the account from Preferences and fill in the name, signature,
 * check frequency, avatar and up to three address rows. onClick sends each tap to one of these:
 * the name input dialog, the signature, folder or advanced screens, the frequency chooser, the
 * avatar picker, or the delete confirmation. Avatar images come back through onActivityResult,
 * which saves them to a file and, for 139 server accounts, uploads them on a worker thread;
 * mHandler shows and closes the progress dialog on the main thread. Deletion runs through
 * deleteAccount or deleteAccountForSuning, which clear the account's data and finish the screen
 * with result 100 or 101.
 */
package com.evledex.thinkmail.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.ActivityManager;
import com.evledex.thinkmail.lib.FileManage;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.MessagingListener;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.provider.CloudAttachManager;
import com.evledex.thinkmail.lib.provider.CloudMsgManager;
import com.evledex.thinkmail.lib.service.MailService;
import com.evledex.thinkmail.lib.util.TelephoneNumMatch;
import com.evledex.thinkmail.lib.util.ThinkMailStringUtils;
import com.evledex.thinkmail.lib.util.UploadUtil;
import com.evledex.thinkmail.lib.util.VerificationUtil;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.dialog.CustomListDialog;
import com.evledex.thinkmail.ui.dialog.SingleChooseCallback;
import com.evledex.thinkmail.ui.dialog.UploadProcessDialog;
import com.evledex.thinkmail.ui.eventbus.AccountChangeEvent;
import com.evledex.thinkmail.ui.eventbus.NetDiskRefreshEvent;
import com.evledex.thinkmail.ui.eventbus.ThreadModeEvent;
import com.evledex.thinkmail.ui.lockpattern.LockPatternUtils;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.setup.AccountSetupAccountInfo;
import com.evledex.thinkmail.ui.setup.LoginActivity;
import com.evledex.thinkmail.ui.setup.SpinnerOption;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.DashedLine;
import com.evledex.thinkmail.ui.view.RoundImageView;
import com.evledex.thinkmail.ui.view.SlipButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mail139.umcsdk.UMCSDK;

import org.greenrobot.eventbus.EventBus;

/**
 * 账户设置页面
 */
public class AccountDetailInfo extends ThinkMailBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Intent extra keys written by actionAccountDetailInfo and read back in onCreate, so the two
	 * must use the same constants.
	 */
	private static String accountNameKey = "name";
	private static String accountUuid = "uuid";
	/**
	 * Account being edited: looked up by uuid in onCreate, and replaced in onActivityResult when
	 * request 1 returns a uuid. Each setting change below is written to it and then persisted with
	 * save(Preferences).
	 */
	private Account mAccount;
	/**
	 * The three address rows and their dashed separators are shown or hidden in pairs by onCreate,
	 * which keeps each row and its line in the same state.
	 */
	private RelativeLayout email1_layout;
	private RelativeLayout email2_layout;
	private RelativeLayout email3_layout;
	private DashedLine eline1;
	private DashedLine eline2;
	private DashedLine eline3;
	private TextView email1_text;
	private TextView email2_text;
	private TextView email3_text;
	private RoundImageView accountIcon;
	private TextView deleteaccounttxt;	
	private SimpleAdapter mAdapter;
	private Context context;	
	private CustomListDialog changeHeadIconDialog;
	/**
	 * Check-interval options in minutes, in display order, with -1 as the last entry;
	 * setFrequency(String,int) finds that entry by its position, so it must stay last.
	 */
	private SpinnerOption[] checkFrequencies;
	private Dialog chooseDialog;
	private ContactUploadListener contactUploadListener;
	private TextView signText;
	private LinearLayout frequencylayout;
	private TextView frequencytxt;
	private RelativeLayout signtitle;
	private TextView foldertitle;
	private View nondisturbanclayouts;		
	private LinearLayout pushnotifylayout;
	private SlipButton pushnotifyslip;
	private RelativeLayout usernameLayout;
	private TextView usernameText;
	private ScrollView scrollview;
	private DashedLine frequencyLine;
	private TextView advanceSettingText;
	private DashedLine advanceSettingLine;
	/**
	 * The gallery pick and the crop that follows a camera shot both return with
	 * REQUEST_CODE_FROM_GALLERY, so a single branch in onActivityResult saves and uploads the
	 * final image.
	 */
	private final int REQUEST_CODE_FROM_GALLERY = 2;
	private final int REQUEST_CODE_FROM_CAMERA = 3;
	/**
	 * What code for showToast messages; mHandler also handles 100 and 101, which report the
	 * outcome of an avatar upload.
	 */
	private final int MSG_SHOW_TOAST = 1;
	/**
	 * Created on the main thread just before an avatar upload, and closed by mHandler when message
	 * 100 or 101 arrives.
	 */
	private UploadProcessDialog uploadProcessDialog;
		
	/**
	 * Starts the screen for result with request code 100. The screen finishes with result 100
	 * after an ordinary delete, and with 101 when no account is left or every account was removed.
	 */
	public static void actionAccountDetailInfo(Activity context,String accountName,String uuid) {
		Intent i = new Intent(context, AccountDetailInfo.class);
		i.putExtra(accountNameKey, accountName);
		i.putExtra(accountUuid, uuid);
		context.startActivityForResult(i, 100);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();		
		String name=intent.getStringExtra(accountNameKey);
		String uuid=intent.getStringExtra(accountUuid);
		// The layout must be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.account_detailinfo);
		// 账户管理
		setTitle(name);		
		context=this;
		Preferences pref = Preferences.getPreferences(this);		                   
		// Only the uuid selects the account; the name extra serves only as the window title.
		mAccount = pref.getAccount(uuid);
		checkFrequencies = new SpinnerOption[] {
				new SpinnerOption(5, getString(R.string.account_setup_options_mail_check_frequency_5min)),
				new SpinnerOption(15,getString(R.string.account_setup_options_mail_check_frequency_15min)),
				new SpinnerOption(30,getString(R.string.account_setup_options_mail_check_frequency_30min)),
				new SpinnerOption(60, getString(R.string.account_setup_options_mail_check_frequency_1hour)),
				new SpinnerOption(-1, getString(R.string.account_setup_options_mail_check_frequency_when_coming))};
				
				// Views are looked up once here and kept in fields, because the click handlers and
				// onActivityResult update them later.
				scrollview = (ScrollView) findViewById(R.id.scrollview);
				usernameLayout = (RelativeLayout) findViewById(R.id.username_layout);
				usernameLayout.setOnClickListener(this);
				usernameText = (TextView) findViewById(R.id.name_text);
				if (mAccount != null&&mAccount.getName()!=null) {
					usernameText.setText(mAccount.getName());
				}
				signText = (TextView)findViewById(R.id.sign_text);
				signText.setText(mAccount.getSignInfo() == null ? "" : mAccount.getSignInfo().trim());
				advanceSettingText = (TextView) findViewById(R.id.advance_setting_text);
				advanceSettingText.setOnClickListener(this);
				advanceSettingLine = (DashedLine) findViewById(R.id.advance_setting_line);
				foldertitle = (TextView)findViewById(R.id.foldertitle);
				foldertitle.setOnClickListener(this);
				signtitle = (RelativeLayout)findViewById(R.id.sign_layout);
				signtitle.setOnClickListener(this);
				frequencytxt = (TextView)findViewById(R.id.frequencytxt);
				frequencylayout = (LinearLayout)findViewById(R.id.frequencylayout);
				frequencyLine = (DashedLine) findViewById(R.id.frequency_line);
				if (mAccount != null) {
					// When isOurServer returns 1, the frequency row and the advanced setting entry
					// are hidden. Otherwise the row is made clickable and shows the current
					// interval.
					if (mAccount.isOurServer(pref)==1) {
						frequencylayout.setVisibility(View.GONE);
						frequencyLine.setVisibility(View.GONE);
						
						advanceSettingText.setVisibility(View.GONE);
						advanceSettingLine.setVisibility(View.GONE);
					}
					else {
						frequencylayout.setOnClickListener(this);
						String strFrequency =getFrequency();
						// getFrequency returns "" when the stored interval matches no option, so
						// the first label is shown as a fallback without changing the stored
						// value. For example, a stored 10 matches none of 5/15/30/60/-1 and the
						// 5-minute label appears.
						if (strFrequency != null && !strFrequency.equalsIgnoreCase(""))
						{
							frequencytxt.setText(strFrequency);
						}
						else
						{
							frequencytxt.setText(checkFrequencies[0].label);
						}
					}
				}				

				deleteaccounttxt = (TextView)findViewById(R.id.deleteaccounttxt);
				deleteaccounttxt.setOnClickListener(this);				
				
				email1_layout = (RelativeLayout)findViewById(R.id.email1_layout);
				email2_layout = (RelativeLayout)findViewById(R.id.email2_layout);
				email3_layout = (RelativeLayout)findViewById(R.id.email3_layout);
				eline1 = (DashedLine)findViewById(R.id.eline1);
				eline2 = (DashedLine)findViewById(R.id.eline2);
				eline3 = (DashedLine)findViewById(R.id.eline3);
				email1_text = (TextView)findViewById(R.id.email1_text);
				email2_text = (TextView)findViewById(R.id.email2_text);
				email3_text = (TextView)findViewById(R.id.email3_text);
				//头像
				accountIcon = (RoundImageView)findViewById(R.id.img_head);
				accountIcon.setOnClickListener(this);
				// The avatar is only visible for OA mail builds, but it is still loaded below
				// either way.
				if(!LibCommon.isOAMailType())
				{
					accountIcon.setVisibility(View.GONE);
				}
				// Avatar paths live in the private "data" preferences, keyed by account email;
				// onActivityResult writes them after a gallery or crop result.
				SharedPreferences sharedata = this.getSharedPreferences("data", Context.MODE_PRIVATE);
				String imagePath = sharedata.getString(mAccount.getEmail(), null);
				if(imagePath!=null){
					try {
						// Loads a 200x200 thumbnail from the saved path. A decode failure is only
						// logged, so the icon keeps its layout default.
						Bitmap bmp = Common.getImageThumbnail(imagePath, 200, 200);
						accountIcon.setImageBitmap(bmp);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				} else {
					accountIcon.setImageResource(R.drawable.user_icon8);
				}
				if (mAccount!=null)
				{    
					 String mAccountEmail =mAccount.getEmail();
					 if(mAccountEmail!=null)
					 {
						// Each later name is computed from the earlier ones, and an empty string
						// means there is no such address; the row logic below relies on that.
						String email1=LibCommon.getAccountDisplayName(mAccount);
						String email2 = LibCommon.getAccountDisplayName2(mAccount, email1);
						String email3 = LibCommon.getAccountDisplayName3(mAccount, email1, email2);
						//139邮箱
						 if (mAccountEmail.endsWith("@139.com"))
						 {
							//如果默认名称不是电话号码显示在名称一栏，其它以外显示在对应别名位置
							if(!LibCommon.isNumericDomain(email1))
							{
								// Non-numeric first name: names fill rows 1 to 3 in order, and a
								// row is shown only if every row above it has a name.
								email1_layout.setVisibility(View.VISIBLE);
								eline1.setVisibility(View.VISIBLE);
								email1_text.setText(email1);	
								
								if(!email2.equalsIgnoreCase(""))
								{		
									email2_layout.setVisibility(View.VISIBLE);
									eline2.setVisibility(View.VISIBLE);
									email2_text.setText(email2);	
								
									if(!email3.equalsIgnoreCase(""))
									{
										email3_layout.setVisibility(View.VISIBLE);
										eline3.setVisibility(View.VISIBLE);
										email3_text.setText(email3);	
									}
									else
									{
										email3_layout.setVisibility(View.GONE);
										eline3.setVisibility(View.GONE);
									}
								}
								
								else
								{
									email2_layout.setVisibility(View.GONE);
									eline2.setVisibility(View.GONE);
									email3_layout.setVisibility(View.GONE);
									eline3.setVisibility(View.GONE);
								}
							}					
							else
							{								
								// Numeric first name: row 1 is hidden and the names shift down one
								// row, so email1 goes to row 2 and email2 to row 3, and email3 is
								// not shown. For example, names "a", "b" give row 2 = "a", row 3 =
								// "b".
								email1_layout.setVisibility(View.GONE);
								eline1.setVisibility(View.GONE);		
								
								if(!email1.equalsIgnoreCase(""))
								{
									email2_layout.setVisibility(View.VISIBLE);
									eline2.setVisibility(View.VISIBLE);
									email2_text.setText(email1);	
									
									if(!email2.equalsIgnoreCase(""))
									{
										email3_layout.setVisibility(View.VISIBLE);
										eline3.setVisibility(View.VISIBLE);
										email3_text.setText(email2);										
									}
									else
									{
										email3_layout.setVisibility(View.GONE);
										eline3.setVisibility(View.GONE);
									}
								}
								
								else
								{
									email2_layout.setVisibility(View.GONE);
									eline2.setVisibility(View.GONE);									
									email3_layout.setVisibility(View.GONE);
									eline3.setVisibility(View.GONE);
								}
							
							}
						 }
						 else
						 {
							
							if(LibCommon.isOurHttpServer(mAccount))
							{
								String alias=mAccount.getAllAliasInfos(); 
								
								if(alias!=null&&!email1.equalsIgnoreCase("")&&!alias.equalsIgnoreCase("")&&alias.contains(email1))
								{
									email1_layout.setVisibility(View.VISIBLE);
									eline1.setVisibility(View.VISIBLE);
									email1_text.setText(email1);						
								}
								else if(alias!=null&&!email2.equalsIgnoreCase("")&&!alias.equalsIgnoreCase("")&&alias.contains(email2))
								{
									email1_layout.setVisibility(View.VISIBLE);
									eline1.setVisibility(View.VISIBLE);
									email1_text.setText(email2);		
								}
								else
								{
									email1_layout.setVisibility(View.GONE);
									eline1.setVisibility(View.GONE);	
								}
								
								if(alias!=null&&!alias.equalsIgnoreCase(""))
								{							
									if (email1!=null&&!email1.equalsIgnoreCase("")&&!alias.contains(email1))
									{									
										email2_text.setText(email1);
										eline2.setVisibility(View.VISIBLE);	
										email2_layout.setVisibility(View.VISIBLE);									
									}	
									else if(email2!=null&&!email2.equalsIgnoreCase("")&&!alias.contains(email2))
									{
										email2_text.setText(email2);
										eline2.setVisibility(View.VISIBLE);	
										email2_layout.setVisibility(View.VISIBLE);
									}
									else
									{
										email2_layout.setVisibility(View.GONE);
										eline2.setVisibility(View.GONE);	
									}
								}
								else
								{
									email2_text.setText(email1);
									eline2.setVisibility(View.VISIBLE);	
									email2_layout.setVisibility(View.VISIBLE);
								}
									
								eline3.setVisibility(View.GONE);
								eline3.setVisibility(View.GONE);
								email3_layout.setVisibility(View.GONE);
							
							}
							else
							{
								// Accounts on other servers show only email1, in row 2; rows 1 and
								// 3 stay hidden.
								email1_layout.setVisibility(View.GONE);
								eline1.setVisibility(View.GONE);	
								
								email2_text.setText(email1);
								email2_layout.setVisibility(View.VISIBLE);
								eline2.setVisibility(View.VISIBLE);		
								
								eline3.setVisibility(View.GONE);
								email3_layout.setVisibility(View.GONE);
							}
						}						 
					}
					 else
					 {
						 // Without an email, all three rows are hidden; the separator lines keep
						 // whatever visibility the layout gives them.
						 email1_layout.setVisibility(View.GONE);
						 email2_layout.setVisibility(View.GONE);
						 email3_layout.setVisibility(View.GONE);
					 }				
					 
				}
		
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The reverse animation matches the in_from_right/out_to_left_scale transition used when
		// child screens are opened from here.
		overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
	}
	/**
	 * Scans the options for one whose boxed value equals the stored interval and returns its
	 * label, or "" when nothing matches or there is no account.
	 */
	private String getFrequency()
	{
		String result = "";
		if (mAccount != null)
		{
			int count=mAccount.getAutomaticCheckIntervalMinutes();
			for (int i=0;i<checkFrequencies.length;i++)
			{
				SpinnerOption so = checkFrequencies[i];
			    if (so.value.equals(count))
			    {
			    	result = checkFrequencies[i].label;
			    }					   
			}	
		}
	
		return result;
	}
	/**
	 * Reloads accounts from storage first, so the list shows the current descriptions, one map per
	 * account under "title".
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();		
		Preferences pref = Preferences.getPreferences(this);
		pref.loadAccounts();
		Account[] accounts = pref.getAccounts();

		for (int i = 0; i < accounts.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", accounts[i].getDescription());//需要显示描述而不是邮箱地址
			list.add(map);
		}
		
		return list;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		
		case android.R.id.home:
			 			
				// The Up button finishes with the same reverse animation as the Back key.
				finish();
				AccountDetailInfo.this.overridePendingTransition(
						R.anim.in_from_left_scale, R.anim.out_to_right);
			result = true;
			break;
		
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.img_head:
			showHeadIconChangeDialog();
			break;
		case R.id.username_layout:
			   
			    // The first listener cancels and the second confirms. The dialog is kept in the
			    // ccd field because both anonymous listeners read it after it is built.
			    this.ccd = new CustomInputDialog(AccountDetailInfo.this, new View.OnClickListener(){

					@Override
					public void onClick(View view) {
						ccd.dismiss();						
					}
					
				}, new View.OnClickListener(){

					@Override
					public void onClick(View view) {
						String inputText = ccd.getInputText();						
						// An empty name is refused with a toast and the dialog stays open, so the
						// user can correct the input.
						if(TextUtils.isEmpty(inputText))
						{
							UICommon.showShortToast(TipType.warn, R.string.emptyname, 0);
						}
						else {
							
							ccd.dismiss();
											
							if(mAccount!=null)
							{
								
								mAccount.setName(inputText);		
								// If the signature still has the default "Best Regards" suffix,
								// the new name is inserted before the "使用<app>发送" phrase. For
								// example, with the name Tom it becomes "Tom 使用<app>发送".
								if(mAccount.getSignInfo()!=null && mAccount.getSignInfo().contains("Best Regards,\n使用"+LibCommon.getAppName()+"发送"))
								{
									mAccount.setSignInfo(mAccount.getSignInfo().replace("使用"+LibCommon.getAppName()+"发送", ""+(inputText==null?"":inputText)+ " " + "使用"+LibCommon.getAppName()+"发送"));
									signText.setText(mAccount.getSignInfo().trim());
								}
								// One save persists both the new name and the possibly rewritten
								// signature.
								mAccount.save(Preferences.getPreferences(AccountDetailInfo.this));
								usernameText.setText(mAccount.getName());
					
							}
						}
					}
					
				}, getString(R.string.emptyname), getString(R.string.cancel_action), getString(R.string.okay_action),10,true);
			    this.ccd.show();
			    // Fills in the current name and selects all of it, so typing replaces it at once.
			    this.ccd.setInputText(mAccount.getName());
			    this.ccd.setTextHint("请输入邮箱名称");
			    this.ccd.setInputSelectAll();
			    // 延迟切换软键盘
			    mHandler.postDelayed(new Runnable() {
			    	
			    	// toggleSoftInput switches the keyboard state rather than forcing it on, so
			    	// this runs after the dialog has been shown.
			    	@Override
			    	public void run() {
			    		
			    		((InputMethodManager)ThinkMailSDKManager.instance.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			    	}
			    }, 100);
				break;
		case R.id.sign_layout:
			// onActivityResult refreshes the signature text when request code 1 returns result 1
			// with a uuid extra.
			AccountSignInfo.actionSignInfo(this,mAccount.getUuid());
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			break;
		
		case R.id.foldertitle:
			AccountFolders.actionAccountFloders(context,mAccount.getUuid(),Common.CURRENT_FOLDER_NAME);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			break;
		case R.id.frequencylayout:
			// The callback gets the label and its position in the list shown. The -1 option is the
			// only one that may be left out, and it is last, so the remaining positions still
			// equal indexes into checkFrequencies.
			chooseDialog = UICommon.showSingleChooseDialog(this, context.getString(R.string.checkemailfrequency),
					 getFrequencyListItems(), new SingleChooseCallback(){

						@Override
						public void executeSingleChoose(String content,int pos) {
							
							setFrequency(content,pos);
							chooseDialog.dismiss();
							
						}		
						
					});
			break;		
		case R.id.advance_setting_text:
			AccountSetupAccountInfo.actionSelectAccountInfo(context,mAccount,false);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
			break;

		case R.id.deleteaccounttxt:			
			// This local ccd hides the CustomInputDialog field of the same name. The first
			// listener is the cancel button, and the second performs the delete.
			CustomContentDialog ccd = new CustomContentDialog(AccountDetailInfo.this,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Counts the stored accounts for which isSuningAccount is true. With
							// more than one, only this account is deleted and the result is 100.
							// Otherwise every stored account is deleted with exit=true and the
							// result is 101. For example, with three accounts of which one
							// matches, all three are removed.
							if(LibCommon.isSuNingMailType()&&LibCommon.isSuningAccount(mAccount))
					    	{
					    		int suningcount=0;
								Preferences pref = Preferences.getPreferences(context);
					    		Account[] accounts = pref.getAccounts();
					    		for(int i=0;i<accounts.length;i++)
					    		{
					    			if(LibCommon.isSuningAccount(accounts[i]))
					    			{
					    				suningcount++;	
					    			}
					    		}
					    		if(suningcount>1)
					    		{
					    			deleteAccountForSuning(mAccount,false);
					    			AccountDetailInfo.this.setResult(100);	
					    			finish();
					    		}
					    		else
					    		{
					    			Preferences pref2 = Preferences.getPreferences(context);
					    			Account[] accounts2 = pref2.getAccounts();
					    				for(int i=0;i<accounts2.length;i++)
					    			{					    					
					    				deleteAccountForSuning(accounts2[i],true);
					    			}
				    				AccountDetailInfo.this.setResult(101);	
					    			finish();
					    		}
					    		
					    		
					    	}
					    	else
					    	{
					    		// deleteAccount sets the result and finishes the screen itself.
					    		deleteAccount(mAccount);
					    	}
						}
					}, String
							.format(
									getString(R.string.remove_account_tip),
									mAccount.getEmail()),
					getString(R.string.cancel_action),
					getString(R.string.confirm));
			ccd.show();
			break;
		}
		
	}
	private void showHeadIconChangeDialog() {
		// The list positions must follow the order of change_headicon_array: 0 starts the camera
		// and 1 opens the gallery.
		changeHeadIconDialog = new CustomListDialog(this, this.getResources()
				.getStringArray(R.array.change_headicon_array), this.getResources()
				.getString(R.string.change_headicon), new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				changeHeadIconDialog.dismiss();
				// 点击选择了项目 position
				switch (position) {
				case 1:
					// 相册
					Log.e(TAG, "从相册选择");
					// Requests a square 200x200 crop, returned inline in the result Intent.
					Intent intent = getImageClipIntent();
					startActivityForResult(intent, REQUEST_CODE_FROM_GALLERY);
					break;
				case 0:
					// 拍照
					Log.e(TAG, "拍照");
					File mFile = null;
					try {
						// The camera writes to icon/temp.jpg under the app SD path through the
						// "output" extra. onActivityResult rebuilds the same path, so the two
						// strings must stay in sync.
						mFile = FileManage.createNewFile(FileManage.getAppSDPath() + 
								"icon" + File.separator  + "temp.jpg");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (mFile != null) {
						Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
						intent1.putExtra("output", Uri.fromFile(mFile));
						AccountDetailInfo.this.startActivityForResult(intent1, REQUEST_CODE_FROM_CAMERA);
					} else {
						// If the temp file cannot be created, the camera is not started and an
						// error toast is shown instead.
						UICommon.showShortToast(TipType.error, R.string.start_camera_fail, 0);
					}
					break;
				default:
					break;
				}
			}
		});
		changeHeadIconDialog.show();
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Request code 1 with result 1 carries a uuid. The account is reloaded so the signature
		// text shows what was saved elsewhere.
		if (requestCode == 1) {
			if (resultCode == 1) {
				String uuid = data.getStringExtra("uuid");
				if (uuid != null && !uuid.equals("")) {
					Preferences pref = Preferences.getPreferences(this);
					mAccount = pref.getAccount(uuid);

					signText.setText(mAccount.getSignInfo() == null ? "" : mAccount.getSignInfo().trim());
				}
			}
		}
		// Avatar results are only processed on RESULT_OK; a cancelled pick or crop is only logged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_FROM_GALLERY) {
				try {
					// Takes the inline bitmap from the "data" extra first, and falls back to
					// decoding the returned content Uri.
					Bitmap bmp = data.getParcelableExtra("data");
					if (bmp == null && data.getData() != null) {
						bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
					}
					// Saves the image as PNG, where the quality argument has no effect. The file
					// path is then stored under the account email, so onCreate shows this image
					// next time.
					File mFile = FileManage.getAppCameraIconFile();
					FileOutputStream out = new FileOutputStream(mFile);  
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		            out.flush();  
		            out.close();
					accountIcon.setImageBitmap(bmp);
					SharedPreferences.Editor sharedata = 
							context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
					sharedata.putString(mAccount.getEmail(), mFile.getPath());
					sharedata.commit(); 
					// sid and cookie are computed here so the upload thread below can capture them
					// as effectively final locals, together with mFile.
					String sid=LibCommon.buildHttpSid(context,mAccount.getEmail());
					String cookie = LibCommon.getLoginStringValueMap(context, mAccount.getEmail()).get(
							"cookie");
					
					if(LibCommon.is139Server(mAccount))
					{
						// The dialog is posted before the upload thread starts, so it is queued
						// ahead of any 100/101 message that UploadUtil sends to mHandler.
						mHandler.post(new Runnable(){

							@Override
							public void run() {
								uploadProcessDialog = new UploadProcessDialog(context, "正在上传头像...", true);
								uploadProcessDialog.show();
								Log.e("正在上传头像...", "");
							}
							
						});
					}
					if(LibCommon.is139Server(mAccount))
					{
						new Thread() {
							@Override
							public void run() {
								UploadUtil.uploadFile(mFile, sid, cookie,  mHandler);
							};
						}.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A camera shot is sent to the crop activity first. The crop returns with the gallery
			// request code, so it then goes through the save and upload path above.
			if (requestCode == REQUEST_CODE_FROM_CAMERA) {
				try {
					File mFile = new File(FileManage.getAppSDPath() + "icon" + 
							File.separator  + "temp.jpg");
					if (mFile != null) {
						Uri uri = Uri.fromFile(mFile);
						Intent intent = new Intent("com.android.camera.action.CROP");  
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 200);
						intent.putExtra("outputY", 200);
						intent.putExtra("noFaceDetection", true);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, REQUEST_CODE_FROM_GALLERY); 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e(TAG, "请重新选择图片");
		}

		// The superclass still receives every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ACTION_GET_CONTENT for images, with crop extras asking for a square 200x200 result returned
	 * in the "data" extra; onActivityResult reads that extra first.
	 */
	public static Intent getImageClipIntent() {  
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
		intent.setType("image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 200);  
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);  
		return intent;
	}

	/**
	 * Cleanup order: cancel notifications, clear the registration for this uuid, delete the
	 * account, clear the lock pattern if it belonged to this account, unbind the uid, then delete
	 * the local store and cloud caches. Any exception skips all later steps, including finish.
	 */
	private void deleteAccount(Account account) {
		try {
			  Preferences pref = Preferences.getPreferences(context);  
	            
	          IMessagingController control = IMessagingControllerFactory.create(account, ThinkMailSDKManager.instance.getApplication());
		     if(control != null){
		    	 control.notifyAccountCancel(ThinkMailSDKManager.instance.getApplication(), account, account.getEmail());
	         }
		     
		     Account.clearRegister(Preferences.getPreferences(context), account.getUuid());
			 // The account list is taken before the delete, so accounts.length is the count
			 // including this account. For example, with 2 accounts the length is 2, and deleting
			 // the current one switches current to the default.
			 Account[] accounts = pref.getAccounts();
			  pref.deleteAccount(account);
			  if(LockPatternUtils.getInstance(ThinkMailSDKManager.instance.getApplication()).getLockPaternCurrentAccount().equals(account.getUuid()))
			  {
				  LockPatternUtils.getInstance(ThinkMailSDKManager.instance.getApplication()).clearLock();
			  }
			// 删除账号的uid绑定
		 	    LibCommon.unBindUid(account);
			try {
				account.getLocalStore().delete();
			}catch (Exception e) {

			}
		 	try {
		 		if(context!=null && account!=null){
					CloudMsgManager.getInstance(context).clearAllCloudMsg(account.getUuid());
					CloudAttachManager.getInstance(context).clearAllCloudAttach(account.getUuid());
				}
				}catch (Exception e) {

				}

			 // 删除的是当前账户时，修正当前账户为默认账户
			 Account currentAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
			 Account defaultAccount =Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getDefaultAccount();
			 if (accounts.length > 1 && account.getUuid().equals(currentAccount.getUuid())) {
					Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(defaultAccount);		 	          
			 }
			 		      //清除登录态
			       		try {
			       			// Signs out of UMCSDK only when the local part is all digits,
			       			// TelephoneNumMatch returns 1 or 2, and the domain is 139.com; a
			       			// parsing failure is ignored.
			       			String[] emailParts = ThinkMailStringUtils
			       					.splitEmail(account.getEmail().trim().toString());
			       			Boolean account_number = VerificationUtil
			       					.isDigit(emailParts[0]);
			       			TelephoneNumMatch mNumMatch = new TelephoneNumMatch(
			       					emailParts[0]);
			       			int mPhoneNum = mNumMatch.matchNum();
			       			if (account_number
			       					&& (mPhoneNum == 1 || mPhoneNum == 2)
			       					&& emailParts[1].equals("139.com")) {
			       				UMCSDK.getInstance().logOut(context, emailParts[0]);
							}
							
							
						} catch (Exception e) {
						}
			            
			 // Reloads accounts after the delete. With none left, the screen returns 101, closes
			 // all activities and opens the login screen. Otherwise it posts the account, net disk
			 // and thread-mode events and returns 100.
			 pref.loadAccounts();
			 Account[] tempAccounts = pref.getAccounts();
					
			 //退出最后一个账号，跳转到登录界面
			if(tempAccounts.length<=0)
			{
					setResult(101);
					finish();
					ActivityManager.getInstance().exit();
					LoginActivity.actionNewLoginAccount(AccountDetailInfo.this);
			 }
					else
					{   
						//设置账户发生变化
						EventBus.getDefault().post(new AccountChangeEvent(1));
						//设置网盘是否需要改变
						Account currentAccount1 = Preferences.getPreferences(context).getCurrentAccount();
						EventBus.getDefault().post(new NetDiskRefreshEvent(LibCommon.isHaveNetworkDiskAccount(currentAccount1)));
						// Global flag set only on this path, after a delete that leaves at least
						// one account.
						ThinkMailAppConstant.isExitAccount = true;
						
						//设置会话模式发生变化
						EventBus.getDefault().post(new ThreadModeEvent(LibCommon.getThreadMode(context) ? 1 : 2 ));
						
						setResult(100);
						finish();
					}			
					
		} catch (Exception e) {
			   
		}
		       
	}
	/**
	 * Does the same cleanup as deleteAccount, but clears every registration, never finishes the
	 * screen, and only re-picks the current and default accounts when exit is false. The caller
	 * sets the result and finishes.
	 */
	private void deleteAccountForSuning(Account account,boolean exit) {
		try {
			  Preferences pref = Preferences.getPreferences(context); 
	            
	          IMessagingController control = IMessagingControllerFactory.create(account, ThinkMailSDKManager.instance.getApplication());
		     if(control != null){
		    	 control.notifyAccountCancel(ThinkMailSDKManager.instance.getApplication(), account, account.getEmail());
	         }
		     
		     Account.clearRegister(Preferences.getPreferences(context));		 	           
			  pref.deleteAccount(account);
			  if(LockPatternUtils.getInstance(ThinkMailSDKManager.instance.getApplication()).getLockPaternCurrentAccount().equals(account.getUuid()))
			  {
				  LockPatternUtils.getInstance(ThinkMailSDKManager.instance.getApplication()).clearLock();
			  }
		 	    LibCommon.unBindUid(account);		
			try {
				account.getLocalStore().delete();
			}catch (Exception e) {

			}
			try {
		 		if(context!=null && account!=null){
					CloudMsgManager.getInstance(context).clearAllCloudMsg(account.getUuid());
					CloudAttachManager.getInstance(context).clearAllCloudAttach(account.getUuid());		
				}
				}catch (Exception e) {

				}

			if(exit==false)
			{
			 Account currentAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
			 Account defaultAccount =Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getDefaultAccount();
			 Log.e(TAG,"[currentAccount]"+ currentAccount.getEmail());
			 Log.e(TAG,"[defaultAccount]" + defaultAccount.getEmail());
		     // Deleted account was both current and default: each other matching account is set as
		     // current and default in turn, so the last one in list order ends up chosen. For
		     // example, with A deleted and B, C matching, C is chosen.
		     if(account.getUuid().equals(currentAccount.getUuid()))
		     {
		    	 if(account.getUuid().equals(defaultAccount.getUuid()))
		    	 {
		    		Account[] newaccounts = Preferences.getPreferences(context).getAccounts();
	    				for(int i=0;i<newaccounts.length;i++)
		    			{
		    				if(!account.getUuid().equals(newaccounts[i].getUuid()))
		    				{
		    					if(LibCommon.isSuningAccount(newaccounts[i]))
		    					{   		    				
		    				      Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(newaccounts[i]);
		    				      Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setDefaultAccount(newaccounts[i]);	    				
		    					}
		    				}
		    			}
		    	 }
		    	 else
		    	 {
		    		
		    		 // Deleted account was current but not default: a matching default becomes
		    		 // current. Otherwise the last other matching account becomes both current and
		    		 // default.
		    		 if(LibCommon.isSuningAccount(defaultAccount))
		    		 {
		    			 Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(defaultAccount);    	 
		    		 }
		    		 else
		    		 {
		    			Account[] newaccounts = Preferences.getPreferences(context).getAccounts();
			    				for(int i=0;i<newaccounts.length;i++)
				    			{
				    				if(!account.getUuid().equals(newaccounts[i].getUuid()))
				    				{
				    					if(LibCommon.isSuningAccount(newaccounts[i]))
				    					{   		    				
				    					 Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setCurrentAccount(newaccounts[i]);
				    				     Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setDefaultAccount(newaccounts[i]);	    				
				    					}
				    				}
				    			}
		    		 }
		    		
		    	 }
		     }
		     else
		    {
		    		 // Deleted account was default but not current: only the default moves, to the
		    		 // last other matching account; the current account stays.
		    		 if(account.getUuid().equals(defaultAccount.getUuid()))
			    	 {
			    		Account[] newaccounts = Preferences.getPreferences(context).getAccounts();
		    				for(int i=0;i<newaccounts.length;i++)
			    			{
			    				if(!account.getUuid().equals(newaccounts[i].getUuid()))
			    				{
			    					if(LibCommon.isSuningAccount(newaccounts[i]))
			    					{    			    				
			    				     Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setDefaultAccount(newaccounts[i]);	    				
			    					}
			    				}
			    			}
			    	 }
		    		 else
		    		 {
		    			 // Neither current nor default: nothing changes if the default already
		    			 // matches. Otherwise the last matching account in the list becomes
		    			 // default, with no uuid check in this loop.
		    			 if(LibCommon.isSuningAccount(defaultAccount))
		    			 {
		    				 
		    			 }
		    			 else
		    			 {
		    				  Account[] newaccounts = Preferences.getPreferences(context).getAccounts();
				    			for(int i=0;i<newaccounts.length;i++)
				    			{		    				
				    					if(LibCommon.isSuningAccount(newaccounts[i]))
				    					{    			    				
				    				     Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).setDefaultAccount(newaccounts[i]);	    				
				    					}		    				
				    			} 
		    			 }
		    			
		    		 }
		    	
		     }
			
			}
		
			try {
		 			       			String[] emailParts = ThinkMailStringUtils
			       					.splitEmail(account.getEmail().trim().toString());
			       			Boolean account_number = VerificationUtil
			       					.isDigit(emailParts[0]);
			       			TelephoneNumMatch mNumMatch = new TelephoneNumMatch(
			       					emailParts[0]);
			       			int mPhoneNum = mNumMatch.matchNum();
			       			if (account_number
			       					&& (mPhoneNum == 1 || mPhoneNum == 2)
			       					&& emailParts[1].equals("139.com")) {
			       				UMCSDK.getInstance().logOut(context, emailParts[0]);
							}							
							
						} catch (Exception e) {
						}
			            
			 // Reloads accounts so the caller's next getAccounts call sees the deletion.
			 pref.loadAccounts();	 		 	
					
		} catch (Exception e) {
			   
		}	   
		       
	}
	
	
	/**
	 * Can be called from any thread: the text travels in a Bundle to mHandler, which shows the
	 * toast on the main thread. A null text is dropped.
	 */
	private void showToast(String toast){
		if (toast != null){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("data", toast);
			msg.setData(bundle);
			msg.what = MSG_SHOW_TOAST;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Created in a field initializer, so it runs on the main thread that builds the activity. It
	 * handles toasts plus upload results 100 (success) and 101 (failure).
	 */
	Handler mHandler = new Handler(){
		
		 @Override
		 public void handleMessage(Message msg) {
	            
	            if (msg.what == MSG_SHOW_TOAST){
				String toast = msg.getData().getString("data");
				UICommon.showLongToast(TipType.info, toast,0);
			} else if (msg.what == 100){
	            	if (uploadProcessDialog != null){
	            		uploadProcessDialog.setContent("上传头像成功！");
		            	uploadProcessDialog.dismiss();
		            	Log.e("上传头像成功...", "1111");
	            	}
	            } else if (msg.what == 101){
	            	if (uploadProcessDialog != null){
	            		uploadProcessDialog.setContent("上传头像失败！"); 
	            		uploadProcessDialog.dismiss();
	            		Log.e("上传头像失败...", "22222");
	            	}
	            }
		
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Choosing the last option while isOurServer is 0 first asks the server through
	 * updateAccountIsOurServer. On success the choice is applied on the main thread; on failure a
	 * toast is shown and nothing changes. Every other choice is applied at once. After that, the
	 * uid is bound only when the interval is -1 and isOurServer is 1, and unbound otherwise.
	 */
	protected void setFrequency(final String content,int pos) {
		if (pos == checkFrequencies.length-1
				&& mAccount.isOurServer(Preferences.getPreferences(this)) == 0) {
			MessagingController.getInstance(ThinkMailSDKManager.instance.getApplication())
					.updateAccountIsOurServer(mAccount, new MessagingListener() {
						
						@Override
						public void searchAccountOurServerStarted(Account account) {
							super.searchAccountOurServerStarted(account);
						}
						
						@Override
						public void searchAccountOurServerFailed(Account account) {
							// The listener may run off the main thread, which is why the toast
							// goes through showToast and mHandler.
							showToast(getString(R.string.setting_failed));
							super.searchAccountOurServerFailed(account);
						}
						
						@Override
						public void searchAccountOurServerSucceed(Account account) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									setFrequency(content);
									if (mAccount.getAutomaticCheckIntervalMinutes() == -1
											&& mAccount.isOurServer(Preferences.getPreferences(AccountDetailInfo.this)) == 1) {
										LibCommon.bindUid(mAccount);
									} else {
										LibCommon.unBindUid(mAccount);
									}
								}
							});
							super.searchAccountOurServerSucceed(account);
						}
					});
		} else {
			setFrequency(content);
			if (mAccount.getAutomaticCheckIntervalMinutes() == -1 
					&& mAccount.isOurServer(Preferences.getPreferences(this)) == 1) {
				LibCommon.bindUid(mAccount);
			} else {
				LibCommon.unBindUid(mAccount);
			}
		}
	}
	
	/**
	 * Finds the option by its label, stores its minutes, saves the account and resets MailService
	 * so the new interval takes effect. A label that matches no option changes nothing.
	 */
	protected void setFrequency(String content) {
		if (mAccount != null)
		{
			for (int i=0;i<checkFrequencies.length;i++)
			{
				SpinnerOption so = checkFrequencies[i];
				if(so.label.equals(content))
				{		
					frequencytxt.setText(content);
					mAccount.setAutomaticCheckIntervalMinutes((Integer) so.value);
					mAccount.save(Preferences.getPreferences(this));
					MailService.actionReset(this, null);
					
				}
			}
		}
		
	}
	
	/**
	 * Builds the chooser rows: "content" holds the label and "checked" holds the string "true" or
	 * "false", marking the option that equals the stored interval.
	 */
	private List<Map<String, Object>> getFrequencyListItems()
	{
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		if (mAccount != null)
		{
			int isOurServer = mAccount.isOurServer(Preferences.getPreferences(this));
			int count = mAccount.getAutomaticCheckIntervalMinutes();
			for (int i=0;i<checkFrequencies.length;i++)
			{
				Map<String, Object> map=new HashMap<String, Object>();
				SpinnerOption so = checkFrequencies[i];
				map.put("content", so.label);  
				if (so.value.equals(count))
				{
					map.put("checked", "true");  
				}
				else
				{
					map.put("checked", "false"); 
				}
				
				// isOurServer 为 2 时隐藏到货提醒选项
				if (!so.value.equals(-1) || isOurServer != 2) {
					listItems.add(map);					
				}
			}
		}
	
		return listItems;
	}

	
	
	/**
	 * Async task that drives the push-notification switch.
	 */
	private class setShouldPushAsyncTask extends AsyncTask<Void, Integer, Boolean> {
	
		boolean shouldBind;
		Account account;
		ProgressDialog pdialog;
		Context context;
		
		/**
		 * Shows its cancellable progress dialog right from the constructor, so the task has to be
		 * created on the main thread; the message shown depends on shouldBind.
		 */
		public setShouldPushAsyncTask(Context context,boolean shouldBind,  Account account)
		{
			this.context = context;
			this.shouldBind = shouldBind;
			this.account = account;
			pdialog = new ProgressDialog(context);
			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					setShouldPushAsyncTask.this.pdialog.cancel();
				}
			});
			pdialog.setCancelable(true);
			pdialog.setTitle(R.string.pns_tip);
            pdialog.setIcon(R.drawable.icon);
            pdialog.setMessage(shouldBind ? getString(R.string.pns_tip1) : getString(R.string.pns_tip2));
            pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdialog.show();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			try {
				if (mAccount!=null
						&& mAccount.isOurServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())) == 0
						|| mAccount==null
						|| mAccount.isOurServer(Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())) != 1) {
				}

			} catch (Exception e) {

			}
			return result;
		}

		/**
		 * Always dismisses the dialog. Only a true result sets the switch and notifyNewMail to
		 * match shouldBind and saves the account; a false result leaves both unchanged.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pdialog.dismiss();
			if (shouldBind) {
				if (result) {
					pushnotifyslip.setStatus(true);
					pushnotifyslip.redraw(true);
					if (mAccount!=null) {
						mAccount.setNotifyNewMail(true);
						mAccount.save(Preferences.getPreferences(AccountDetailInfo.this));
					}
					
				}
			} else {
				if (result) {
					pushnotifyslip.setStatus(false);
					pushnotifyslip.redraw(false);

					if (mAccount!=null) {
						mAccount.setNotifyNewMail(false);
						mAccount.save(Preferences.getPreferences(AccountDetailInfo.this));
					}
				}
			}

		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	/**
	 * Name-edit dialog, rebuilt each time the name row is tapped; its listeners read this field to
	 * get the input and to dismiss it.
	 */
	CustomInputDialog ccd;

	
	public interface ContactUploadListener {
		public void onUploadContactSucceed();

		public void onUploadContactFailed();
	}
}
