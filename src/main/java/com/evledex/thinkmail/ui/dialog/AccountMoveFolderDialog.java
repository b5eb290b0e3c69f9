/*
 * Shows a list of the account's folders that messages can be moved into, and moves the messages on
 * a tap. Those messages come from the static setMessages. onCreate sizes the list and asks the
 * messaging controller for the folders. The listener filters each folder by display class, name
 * and account settings, then posts the result to the handler, which stores, sorts and shows it.
 * onItemClick reads topFolders by row position, and copyOrMove groups the messages by source
 * folder before making one controller call per group. setMessages must run before a folder is
 * tapped, because the list is static and shared by every instance.
 */
package com.evledex.thinkmail.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.ActivityListener;
import com.evledex.thinkmail.ui.slide.SlideMessageListFragment;
import com.evledex.thinkmail.ui.thread.ShowThreadMsgActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AccountMoveFolderDialog extends Dialog implements AdapterView.OnItemClickListener{
private static String accountUuid = "uuid";
public static final int RESULT_CODE = 1010;
private RelativeLayout contentLayout;
private ListView accountfolderlistview;
private TextView tvTitle;
private Context context;
private String title;
private Account mAccount;
private boolean isInThread;
private MoverFolderAdapter mAdapter;
/**
 * Static, so a list set through setMessages stays for every later dialog until it is replaced, and
 * onItemClick moves whatever is here.
 */
private static List<Message> messages = new ArrayList<Message>();
/**
 * Filled only by the handler, and the adapter receives this same list object, so row positions and
 * indices here always match for onItemClick.
 */
private List<FolderInfoHolder> topFolders = new LinkedList<FolderInfoHolder>();
/**
 * Folder name left out of the list on both branches of listFolders; canNotMoveFolder also compares
 * it with one fixed name to choose which default folders it rejects.
 */
private String mExpectFolder;
/**
 * What-code of the message that carries a finished folder list from listFolders to the handler.
 */
private int ACCOUNT_UPDATE_FOLDERS = 3030;
/**
 * This Handler is bound to the looper of the thread that builds the dialog. listFolders fills
 * a new list and then posts it here, so storing it in topFolders, sorting and the adapter
 * refresh run on that thread.
 */
private Handler handler = new Handler(){

	@Override
	public void handleMessage(android.os.Message msg) {

		if(msg.what == ACCOUNT_UPDATE_FOLDERS){
			topFolders = (List<FolderInfoHolder>) msg.obj;
			// Sorts by FolderInfoHolder's natural order after the list arrives, so the order in
			// which listFolders added entries does not decide the final rows.
			Collections.sort(topFolders);
			mAdapter.setData(topFolders);
		}
	
		super.handleMessage(msg);
	}
	
};



/**
 * Replaces the list for all instances; with null or an empty list a tap only leaves the thread
 * page if needed and dismisses, moving nothing.
 */
public static void setMessages(List<Message> messages) {
	AccountMoveFolderDialog.messages = messages;
}


public AccountMoveFolderDialog( Context context, String title, boolean isInThread, String accountUuid, String expectFolder)
  {
	super(context, R.style.custom_list_dialog);
    this.context = context;
    this.title = title;
    this.isInThread = isInThread;
    this.mExpectFolder = expectFolder;
    Preferences pref = Preferences.getPreferences(context);
    // mAccount is read later by onCreate, the listener callbacks and copyOrMove, so it is resolved
    // once here from the uuid.
    this.mAccount = pref.getAccount(accountUuid);
}

@Override
public void onCreate(Bundle savedInstanceState)
{
  super.onCreate(savedInstanceState);
  setContentView(R.layout.account_folders);
  contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
  ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
  // Fixes the content height to two thirds of the screen; a 1920 px tall screen gives 1920 * 2 / 3
  // = 1280 px, and a longer folder list scrolls inside the ListView.
  params.height = context.getResources().getDisplayMetrics().heightPixels * 2 / 3;
  contentLayout.setLayoutParams(params);
  tvTitle = (TextView) findViewById(R.id.title);
  tvTitle.setText(title);
  accountfolderlistview = (ListView) findViewById(R.id.accountfolderlistview);
  accountfolderlistview.setSelector(R.drawable.subscrble_item_color_selector);
  accountfolderlistview.setClickable(true);
  accountfolderlistview.setFocusable(true);
  accountfolderlistview.setOnItemClickListener(this);
  // The adapter starts empty; rows appear only after the handler delivers the filtered folder
  // list.
  mAdapter = new MoverFolderAdapter();
  accountfolderlistview.setAdapter(mAdapter);
  
  // Results arrive through mListener.listFolders; createRemoteFolderFinished later repeats this
  // request with true in place of false.
  MessagingController.getInstance(ThinkMailSDKManager.instance.getApplication()).listFolders(mAccount, false, mListener);
}


/**
 * Shows the display name of each folder and holds the list by reference, so it always draws the
 * dialog's current topFolders.
 */
private class MoverFolderAdapter extends BaseAdapter {

	private List<FolderInfoHolder> topFolders = new ArrayList<FolderInfoHolder>();

	public MoverFolderAdapter() {

	}

	/**
	 * Keeps the given list itself, not a copy, then redraws every row.
	 */
	public void setData(List<FolderInfoHolder> infos) {
		this.topFolders = infos;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return topFolders.size();
	}

	@Override
	public Object getItem(int position) {
		return this.topFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows carry their holder in the tag, so the layout is inflated only for rows
		// that are new.
		ViewHoder holder = null;
		if (convertView == null) {
			holder = new ViewHoder();
			convertView = getLayoutInflater().inflate(
					R.layout.single_move_folder_info, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHoder) convertView.getTag();
		}
		FolderInfoHolder info = topFolders.get(position);
		holder.tvTitle.setText(info.displayName);
		return convertView;
	}

	class ViewHoder {

		TextView tvTitle ;
	}
}

/**
 * Controller callbacks for this dialog. The failure and finished callbacks only defer to the base
 * class; listFolders and the two remote-folder callbacks add behaviour.
 */
ActivityListener mListener = new ActivityListener() {
	
	public void listFoldersFailed(Account account, String message) {
		
		super.listFoldersFailed(account, message);
	}

	public void listFoldersFinished(Account account) {
		super.listFoldersFinished(account);
	}

	public void listFolders(Account account, Folder[] folders) {
		Account.FolderMode aMode = account.getFolderDisplayMode();
		Preferences prefs = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
		// A fresh local list, so the dialog's topFolders is never touched here and is replaced
		// only when the handler runs.
		List<FolderInfoHolder> topFolders = new LinkedList<FolderInfoHolder>();
		for (Folder folder : folders) {
			try {
				folder.refresh(prefs);

				Folder.FolderClass fMode = folder.getDisplayClass();

				// Skips hidden folders, folders outside the account mode, and purge_box in any
				// letter case. FIRST_CLASS keeps only first class, FIRST_AND_SECOND_CLASS keeps
				// first and second, and NOT_SECOND_CLASS drops second class. For example, with
				// FIRST_CLASS a SECOND_CLASS folder is skipped.
				if ((fMode == Folder.FolderClass.HIDE)
						|| (aMode == Account.FolderMode.FIRST_CLASS && fMode != Folder.FolderClass.FIRST_CLASS)
						|| (aMode == Account.FolderMode.FIRST_AND_SECOND_CLASS
								&& fMode != Folder.FolderClass.FIRST_CLASS && fMode != Folder.FolderClass.SECOND_CLASS)
						|| (aMode == Account.FolderMode.NOT_SECOND_CLASS && fMode == Folder.FolderClass.SECOND_CLASS)
						|| (folder.getName().equalsIgnoreCase("purge_box"))) {
					continue;
				}
			} catch (MessagingException me) {
				// When refresh throws, the folder is only logged and still goes on through the
				// checks below, without the display-class filter.
				LogUtil.e("ThinkMail",
						"Couldn't get prefs to check for displayability of folder "
								+ folder.getName(), me);
			}
  
			// Stays 0 when the count cannot be read; that error is ignored.
			int unreadMessageCount = 0;
			try {
				unreadMessageCount = folder.getUnreadMessageCount();
			} catch (Exception e) {
	
			}
			FolderInfoHolder holder = null;
			
			boolean DOBuildHolder = false;
			
			//发件箱要特殊处理：为空时不显示
			if(folder.getName()!=null&&folder.getName().equals("THINKMAIL_INTERNAL_OUTBOX")){
				// If the outbox count cannot be read, the stack trace is printed and the outbox
				// stays in consideration.
				try {
					int outBoxMsgCount = mAccount.getLocalStore().getOutBoxMessageCount();
					if(outBoxMsgCount == 0){
						continue;
					}
				} catch (MessagingException e) {
					e.printStackTrace();
				}
			}
			
			if(DOBuildHolder == false){
				holder = new FolderInfoHolder(context, folder, mAccount,
						unreadMessageCount);
			}
            // Top-group folders that pass go to the front, though the handler sorts later. In this
            // branch the attachment folder and the two to-do names are never added, whatever the
            // hide setting returns.
            if (folder.isInTopGroup()&&!folder.getName().equals(mExpectFolder)&&!canNotMoveFolder(folder.getName())) {
			  //特殊文件夹:待办、附件
                 if (folder.getName().equals(Accounts.ATTACHMENT_FOLDER_NAME)) {
           		    if(mAccount.isHideAttachmentFolder(prefs) == 0){
           		    	
           		    }
                 }else if(folder.getName().equals("TODO_FOLDER")||
				  		folder.getName().equals("\u5f85\u529e\u4efb\u52a1")){
 			    	
 			    }else{
                	 topFolders.add(0, holder);
                 }
            } else if(!folder.getName().equals(mExpectFolder)&&!canNotMoveFolder(folder.getName())) {  
			    if (folder.getName().equals(Accounts.ATTACHMENT_FOLDER_NAME)) {
             		  // Outside the top group, the attachment folder is added only when
             		  // isHideAttachmentFolder returns 0.
             		  if(mAccount.isHideAttachmentFolder(prefs) == 0){
     					  topFolders.add(0, holder);
     				  } 		  
        		   
                }else if(folder.getName().equals("TODO_FOLDER")||
						folder.getName().equals("\u5f85\u529e\u4efb\u52a1")){
					
				}else{
					//排除掉 特殊文件夹外 ，排除掉 订阅、帐单文件夹
					if( holder.folder.getType() != 5
							&& !"\u6211\u7684\u8ba2\u9605".equals(holder.displayName)
							&& !"\u6211\u7684\u5e10\u5355".equals(holder.name)){
					   
						// Reached only when the type is not 5, the display name differs from one
						// fixed name and the name differs from another.
						topFolders.add(holder);    	 
					}
					
				}
              }
				
			}
		// Sends the whole filtered list in one message, and the handler stores, sorts and shows
		// it.
		handler.obtainMessage(ACCOUNT_UPDATE_FOLDERS, topFolders).sendToTarget();
		}
		
		// Rejects default folders by name. When mExpectFolder equals one fixed name, the inbox is
		// allowed and the other nine defaults are rejected. Otherwise, including when
		// mExpectFolder is null, the inbox is rejected too. Returns true for a rejected name.
		public boolean canNotMoveFolder(String name){
			boolean ret = false;	
			 //默认文件夹不能作为移动目标
			if(mExpectFolder!=null&&mExpectFolder.equals("\u5df2\u5220\u9664")) {
			 if(name.equals(mAccount.getOutboxFolderName())||
					 name.equals(mAccount.getVipFolderName())||
					 name.equals(mAccount.getStarFolderName())||
					 name.equals(mAccount.getTodoFolderName())||
					 name.equals(mAccount.getDraftsFolderName())||
					 name.equals(mAccount.getSentFolderName())||
					 name.equals(mAccount.getSpamFolderName())||
					 name.equals(mAccount.getTrashFolderName())||
					 name.equals(mAccount.getErrorFolderName())	 
				  ){
				    ret = true;
             }		
			} else {
				if(name.equals(mAccount.getInboxFolderName())||
						 name.equals(mAccount.getVipFolderName())||
						 name.equals(mAccount.getStarFolderName())||
						 name.equals(mAccount.getTodoFolderName())||
						 name.equals(mAccount.getOutboxFolderName())||
						 name.equals(mAccount.getDraftsFolderName())||
						 name.equals(mAccount.getSentFolderName())||
						 name.equals(mAccount.getSpamFolderName())||
						 name.equals(mAccount.getTrashFolderName())||
						 name.equals(mAccount.getErrorFolderName())	
					  ){
					    ret = true;
	             }	
			}
			
			return ret;
	}
	
	// Lists the folders again through a controller from the factory so a newly created folder can
	// appear. A null controller returns early, which skips the toast and the base call.
	public void createRemoteFolderFinished(Account account) {
		 
		if (mAccount != null) {
			IMessagingController mc = IMessagingControllerFactory.create(mAccount,
					ThinkMailSDKManager.instance.getApplication());
			if (mc == null)
				return;
			mc.listFolders(mAccount, true, mListener);
		}
		UICommon.showShortToast(
				TipType.info,
				context.getString(R.string.remote_folder_create_success), 0);
		super.createRemoteFolderFinished(account);
	}

    public void createRemoteFolderFailed(Account account, String errMsg) {
    	
    	// Shows the controller's error text directly as an info toast.
    	UICommon.showShortToast(
				TipType.info, errMsg, 0);
    	super.createRemoteFolderFailed(account, errMsg);
    }


};

public void onItemClick(AdapterView<?> parent, View view,
		 int position, long id) {
		// The position indexes topFolders, which holds the same sorted list the adapter draws.
		FolderInfoHolder info = topFolders.get(position);			
		String destFolderName = info.name;
		
		// Records the chosen folder as last selected on the first message's account, then moves
		// every message there.
		if (destFolderName != null && messages!=null && messages.size()>0){
			Account account = messages.get(0).getFolder().getAccount();
			account.setLastSelectedFolderName(destFolderName) ;
			copyOrMove(messages,destFolderName,SlideMessageListFragment.FolderOperation.MOVE);		
		}
		// These steps run even when nothing was moved: leave the thread page if shown from there,
		// then close.
		if(context instanceof ShowThreadMsgActivity){
			((ShowThreadMsgActivity)context).backToMessageListPage();
		}
	
		dismiss();
}

/**
 * Returns at the first message the controller reports unable to move, or to copy for COPY, showing
 * one error toast before any message has moved. Messages already in the destination are dropped
 * and the rest are grouped by source folder name. For example, three messages from Inbox and one
 * from Work give two controller calls.
 */
private void copyOrMove(List<Message> messages, String destination,
		SlideMessageListFragment.FolderOperation operation) {
	IMessagingController mController = IMessagingControllerFactory.create(
			mAccount, ThinkMailSDKManager.instance.getApplication());
	Map<String, List<Message>> folderMap = new HashMap<String, List<Message>>();
	for (Message message : messages) {
		if ((operation == SlideMessageListFragment.FolderOperation.MOVE && !mController
				.isMoveCapable(message))
				|| (operation == SlideMessageListFragment.FolderOperation.COPY && !mController
						.isCopyCapable(message))) {
			UICommon.showLongToast(TipType.error, context.getString(R.string.move_copy_cannot_copy_unsynced_message), 0);
			return;
		}
		String folderName = message.getFolder().getName();
		if (!folderName.equals(destination)) {
			List<Message> outMessages = folderMap.get(folderName);
			if (outMessages == null) {
				outMessages = new ArrayList<Message>();
				folderMap.put(folderName, outMessages);
			}
			outMessages.add(message);
		}
	}
	Iterator<String> fIter = folderMap.keySet().iterator();
	while (fIter.hasNext()) {
		String folderName = fIter.next();
		List<Message> outMessages = folderMap.get(folderName);
		// Each group holds at least one message, because a list is created only while a message is
		// added, and its account is taken from that first message rather than from mAccount.
		Account account = outMessages.get(0).getFolder().getAccount();
		if (operation == SlideMessageListFragment.FolderOperation.MOVE) {
			// isInThread chooses the thread-aware controller call for moves, and likewise for
			// copies below.
			if(outMessages != null && this.isInThread){
				mController.moveMessagesInThread(account, folderName,
						outMessages, destination);
			}else{
				mController.moveMessages(account, folderName, outMessages,
						destination, null);
			}
		} else {
			if(outMessages != null && this.isInThread){
				mController.copyMessagesInThread(account, folderName, outMessages,
						destination);
			}else{
				mController.copyMessages(account, folderName, outMessages,
						destination, null);
			}
		}
	}
}

 

}
