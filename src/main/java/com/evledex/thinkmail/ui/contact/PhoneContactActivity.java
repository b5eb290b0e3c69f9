/*
 * Debug screen for contact sync. onCreate fills three lists from the local contact table, one each
 * for rows flagged isNew, isUpdated and isDeleted. It then wires buttons to actions that run
 * independently of one another and of the lists: a request for server dirty data, local insert,
 * update and delete calls, starting the local sync service, and an address-book login request. The
 * lists reflect the table only as queried at creation.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.android.volley.VolleyError;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.helper.net.VolleyConnectManager;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequest;
import com.evledex.thinkmail.lib.httpmail.request.LoginRequestListener;
import com.evledex.thinkmail.lib.mail.contact.personal.ContactTest;
import com.evledex.thinkmail.lib.mail.contact.personal.HttpPhoneContactController;
import com.evledex.thinkmail.lib.mail.contact.personal.LocalContactSyncService;
import com.evledex.thinkmail.lib.mail.contact.personal.PhoneContact;
import com.evledex.thinkmail.lib.provider.AddressProvider;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.HashMap;

//测试用
public class PhoneContactActivity extends ThinkMailBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_contact);
		
		
		//显示新增的联系人
		Cursor newContactCursor = getContentResolver().query(AddressProvider.CONTENT_URI_LOCAL_CONTACT, new String[]{"contactID AS _id", "first_name"}, "isNew = 1", null, null);
		// Hands the cursor to the activity so its lifecycle follows the activity's, including
		// closing when the activity is destroyed.
		startManagingCursor(newContactCursor);
        // SimpleCursorAdapter requires a column named _id, which is why the query aliases
        // contactID to _id; text1 shows that ID and text2 shows first_name.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, newContactCursor, new String[]{"_id", "first_name"}, new int[] {android.R.id.text1, android.R.id.text2});
        ListView list = (ListView)findViewById(R.id.listView1);
        list.setAdapter(adapter);
        
        //显示已修改的联系人
        Cursor updateContactCursor = getContentResolver().query(AddressProvider.CONTENT_URI_LOCAL_CONTACT, new String[]{"contactID AS _id", "first_name"}, "isUpdated = 1", null, null);
		// Same query and adapter as above, filtered to rows with isUpdated = 1.
		startManagingCursor(updateContactCursor);
        SimpleCursorAdapter adapter2 = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, updateContactCursor, new String[]{"_id", "first_name"}, new int[] {android.R.id.text1, android.R.id.text2});
        ListView list2 = (ListView)findViewById(R.id.listView2);
        list2.setAdapter(adapter2);
        
        //显示已删除的联系人
        Cursor deleteContactCursor = getContentResolver().query(AddressProvider.CONTENT_URI_LOCAL_CONTACT, new String[]{"contactID AS _id", "first_name"}, "isDeleted = 1", null, null);
		// Same again, filtered to rows with isDeleted = 1.
		startManagingCursor(deleteContactCursor);
        SimpleCursorAdapter adapter3 = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, deleteContactCursor, new String[]{"_id", "first_name"}, new int[] {android.R.id.text1, android.R.id.text2});
        ListView list3 = (ListView)findViewById(R.id.listView3);
        list3.setAdapter(adapter3);
        
        //请求服务器端脏数据
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses whichever account Preferences reports as current at click time, not one
				// fixed at creation.
				Account account = Preferences.getPreferences(getApplicationContext()).getCurrentAccount();

				HttpPhoneContactController.getInstance(PhoneContactActivity.this).requestServerDirtyData(PhoneContactActivity.this, account);
				
			}
		});
      
      //本地数据测试
	      findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
	          
	          @Override
	          public void onClick(View v) {
	          	ContactTest.testInsert(PhoneContactActivity.this);
	          }
	      });
	      
	      //本地数据测试
	      findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
	          
	      	// Kept in the listener so the dialog's own button callbacks can reach the dialog made
	      	// in onClick; each click replaces it with a new dialog.
	      	CustomInputDialog ccd;
				
	          @Override
	          public void onClick(View v) {
	          	ccd = new CustomInputDialog(PhoneContactActivity.this, new View.OnClickListener() {
  					
  					@Override
  					public void onClick(View v) {
  						ccd.dismiss();
  					}
  				}, new View.OnClickListener() {
  					
  					@Override
  					public void onClick(View v) {
  						// The typed text is used as a number; empty input shows a warning toast
  						// and returns before dismiss, so the dialog stays open for another try.
  						String folderName = ccd.getInputText();
  						if(TextUtils.isEmpty(folderName)) {
  							UICommon.showShortToast(TipType.warn, R.string.empty_folder_name, 0);
  							return;
  						}
  						ccd.dismiss();
  						
  						try{
  							// Integer.valueOf throws NumberFormatException for text such as "abc";
  							// the catch swallows it after the dialog has already closed, so
  							// nothing is updated and no message is shown.
  							int update = Integer.valueOf(folderName);
  							
	  	          	ContactTest.testUpdate(PhoneContactActivity.this, update);
  						} catch(Exception e) {
  						}
  					}

  				}, getString(R.string.please_input_folder_name),
  						getString(R.string.cancel_action),
  						getString(R.string.okay_action), 10, true);
  				ccd.show();
	          	
	          }
	      });
	      
	    //本地数据测试
	      findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
	          
	      	CustomInputDialog ccd;
				
	          @Override
	          public void onClick(View v) {
	          	ccd = new CustomInputDialog(PhoneContactActivity.this, new View.OnClickListener() {
  					
  					@Override
  					public void onClick(View v) {
  						ccd.dismiss();
  					}
  				}, new View.OnClickListener() {
  					
  					@Override
  					public void onClick(View v) {
  						// As in the update dialog, empty input keeps the dialog open and
  						// non-numeric input is silently dropped by the catch.
  						String folderName = ccd.getInputText();
  						if(TextUtils.isEmpty(folderName)) {
  							UICommon.showShortToast(TipType.warn, R.string.empty_folder_name, 0);
  							return;
  						}
  						ccd.dismiss();
  						
  						try{
  							int update = Integer.valueOf(folderName);
  							
  							// Only the contact ID is set; the same object is passed to both calls,
  							// the local-store delete first and the system delete second.
  							PhoneContact contact = new PhoneContact();
  							contact.setContactID(update);
  							ContactTest.testDeleteFromLoval(ThinkMailSDKManager.instance.getApplication(), contact);
  							ContactTest.testDeleteFromSys(ThinkMailSDKManager.instance.getApplication(), contact);
  						} catch(Exception e) {
  						}
  					}

  				}, getString(R.string.please_input_folder_name),
  						getString(R.string.cancel_action),
  						getString(R.string.okay_action), 10, true);
  				ccd.show();
	          	
	          
	          }
	      });
	      
	    //从本地启动同步
	      findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
	          
	          @Override
	          public void onClick(View v) {
	          	 
	          	Intent intent = new Intent(PhoneContactActivity.this, LocalContactSyncService.class);
   				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   				// startService delivers this intent, with its action string, to
   				// LocalContactSyncService.
   				intent.setAction("com.evledex.thinkmail.contact.refreshlocal");
   				PhoneContactActivity.this.startService(intent);
	          	
	          }
	      });
	    //发地址本登录请求
	      findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {
	          
	          @Override
	          public void onClick(View v) {
	          	Application application = ThinkMailSDKManager.instance.getApplication();
	          	Account mAccount = Preferences.getPreferences(application).getCurrentAccount();
	          	// The listener's callbacks run only after VolleyConnectManager.addRequest below
	          	// queues the request and a response or error arrives; "0" is passed through
	          	// unchanged.
	          	LoginRequest recoverLoginTask = new LoginRequest(application, mAccount, new LoginRequestListener() {
	      			
	      			@Override
	      			public void onLoginSpNeedVerifyCode() {
	      				// When the server asks for a verification code, the current account's
	      				// email goes out in an ordered PASSWORD_CHANGE_ACTION broadcast; any
	      				// exception, such as one from a null current account, is ignored.
	      				try {
							Account account = Preferences.getPreferences(getApplicationContext()).getCurrentAccount();
							Context context = ThinkMailSDKManager.instance.getApplication().getApplicationContext();
							Intent intent = new Intent();
							intent.setAction(LibCommon.PASSWORD_CHANGE_ACTION);
							intent.putExtra("account", account.getEmail());
							context.sendOrderedBroadcast(intent, null);
						} catch (Exception e) {
							
						}
	      				
	      			}

					@Override
					public void onLoginResponse(HashMap<String, String> result) {
						// A missing or empty sid is only logged as a failed login; a successful
						// login does nothing further here.
						String sid = result.get("sid");
						if(TextUtils.isEmpty(sid)){
							Log.e("test","login failed");
						}
					}

					// Network errors are ignored; no message or retry follows.
					@Override
					public void onLoginErrorResponse(
							VolleyError error) {
						
					}
	      		}, "0");
	          	VolleyConnectManager.addRequest(recoverLoginTask);
	          }
	      });
	}
}
