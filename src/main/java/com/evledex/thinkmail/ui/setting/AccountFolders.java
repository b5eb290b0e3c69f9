/*
 * Lists the folders and labels of one mail account in a two-tab screen and lets the user create
 * folders and labels and rename or delete folders. onCreate asks a messaging controller for the
 * folder list, and the mListener callbacks sort the returned folders into top, ordinary and label
 * groups and turn them into row maps. They then post a message so that handler copies the rows for
 * the selected tab into folderinfos, the list that SingleFolderAdapter displays. The selected
 * state of the two tab views is shared state: it decides which rows are shown, which create dialog
 * the add button opens and which toast text a create result gets. Rename and delete go through
 * setCurrentRenameFolderName and then the DIALOG_CUSTOME_FOLDER dialog, whose results go to the
 * adapter's own listener.
 */
package com.evledex.thinkmail.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.FolderInfoHolder;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.Debug;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.controller.IMessagingController;
import com.evledex.thinkmail.lib.controller.factory.IMessagingControllerFactory;
import com.evledex.thinkmail.lib.controller.impl.HttpMessagingController;
import com.evledex.thinkmail.lib.controller.impl.MessagingController;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.lib.util.PingYinUtil;
import com.evledex.thinkmail.ui.Accounts;
import com.evledex.thinkmail.ui.ActivityListener;
import com.evledex.thinkmail.ui.FolderList;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.dialog.CustomContentDialog;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.dialog.CustomLabelInputDialog;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AccountFolders extends ThinkMailBaseActivity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate and used for string and display-name lookups inside the
	 * listener callbacks.
	 */
	private Context context;
	/**
	 * Request code used by actionAccountFlodersForResult, so the starting fragment's
	 * onActivityResult gets the result back under this value.
	 */
	public static int REQUEST_CODE = 202;
	public static int RESULT_CODE = 20002;
	/**
	 * Intent extra key for the account uuid; the value itself is the key, not an account id.
	 */
	private static String accountUuid = "uuid";
	private ListView accountfolderlistview;
	/**
	 * The exact list object handed to mAdapter; its contents are replaced, never the reference, so
	 * the adapter keeps seeing the same list.
	 */
	private List<Map<String, Object>> folderinfos;
	/**
	 * Row maps for the label tab, rebuilt on each folder listing and copied into folderinfos when
	 * the label tab is shown.
	 */
	private List<Map<String, Object>> labelinfos;
	private SingleFolderAdapter mAdapter;
	/** The dialog that renames or deletes the folder given to setCurrentRenameFolderName. */
	public static final int DIALOG_CUSTOME_FOLDER = 1;
	/**
	 * The four mCurrentFolder fields are filled by setCurrentRenameFolderName and read by
	 * onCreateDialog; the title fills the rename box and the row id is parsed as an int for
	 * delete.
	 */
	private String mCurrentFolderTitle;
	private String mCurrentFolderName;
	private String mCurrentFolderRowId;
	private int mCurrentFolderAction;
	private Account mAccount;
	private String foldername;
	private RelativeLayout mFolderActionbar;
	private ImageButton mBackBtn;
	private ImageButton mAddBtn;
	private TextView mFloderTab;
	private TextView mLabelTab;
	private ProgressBar prBar;

	/**
	 * Row maps for the folder tab: top-group folders first, then ordinary folders with local
	 * entries and sub-folders.
	 */
	private List<Map<String, Object>> tempfolderinfos;
	/**
	 * The three message codes below select the handler branch: show folder rows, show label rows,
	 * or hide the progress bar.
	 */
	private int ACCOUNT_UPDATE_FOLDERS = 3030;
	private int ACCOUNT_UPDATE_FOLDERS_LABELS = 3031;
	private int LOADED_SUCCESSFULL = 3032;

	/**
	 * Number of ordinary server folders counted before the label, attachment and to-do entries are
	 * merged in; showAddFolderDialog refuses new folders once it reaches 15.
	 */
	private int currentNewFolders;
	private CustomInputDialog ccd;
	private CustomLabelInputDialog cce;

	/**
	 * Filled by the listFolders callback: newFolders holds ordinary folders, topFolders those in
	 * the top group, labelFolders the folders of type 5.
	 */
	private List<FolderInfoHolder> newFolders = new LinkedList<FolderInfoHolder>();
	private List<FolderInfoHolder> topFolders = new LinkedList<FolderInfoHolder>();
	private List<FolderInfoHolder> labelFolders = new LinkedList<FolderInfoHolder>();

	/**
	 * Created with the activity, so its messages run on the UI thread; the listener uses it so
	 * list and view changes are not made from the callback itself. The folder branch also sets the
	 * adapter again after notifying it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ACCOUNT_UPDATE_FOLDERS) {
				folderinfos.clear();
				folderinfos.addAll(tempfolderinfos);
				mAdapter.notifyDataSetChanged();
				accountfolderlistview.setAdapter(mAdapter);
			}
			if (msg.what == ACCOUNT_UPDATE_FOLDERS_LABELS) {
				folderinfos.clear();
				folderinfos.addAll(labelinfos);
				mAdapter.notifyDataSetChanged();
			}
			if (msg.what == LOADED_SUCCESSFULL) {
				prBar.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Starts the screen for the account with this uuid; fn is stored under the "Name" extra and
	 * passed on to the adapter.
	 */
	public static void actionAccountFloders(Context context, String uuid, String fn) {
		Intent i = new Intent(context, AccountFolders.class);
		i.putExtra(accountUuid, uuid);
		i.putExtra("Name", fn);
		context.startActivity(i);
	}

	/**
	 * Same as actionAccountFloders but started from a fragment with REQUEST_CODE.
	 */
	public static void actionAccountFlodersForResult(
			Fragment fragment, String uuid,
			String fn) {
		Intent i = new Intent(fragment.getActivity(), AccountFolders.class);
		i.putExtra(accountUuid, uuid);
		i.putExtra("Name", fn);
		fragment.startActivityForResult(i, REQUEST_CODE);
	}

	/**
	 * The lists and the adapter are built before listFolders is called, because the listener and
	 * handler write into them as soon as results arrive.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_folders);
		setTitle(R.string.managefolder);
		mActionBar.hide();

		mSwipeBackLayout.setEnableGesture(false);
		context = this;
		Intent intent = getIntent();
		String uuid = intent.getStringExtra(accountUuid);
		foldername = intent.getStringExtra("Name");
		Preferences pref = Preferences.getPreferences(context);
		// Looks up the account from the uuid extra; the later code dereferences mAccount without a
		// null check.
		mAccount = pref.getAccount(uuid);

		mFolderActionbar = (RelativeLayout) findViewById(R.id.folder_actionbar);
		mFolderActionbar.setVisibility(View.VISIBLE);
		accountfolderlistview = (ListView) findViewById(R.id.accountfolderlistview);
		mBackBtn = (ImageButton) findViewById(R.id.folder_home);
		mAddBtn = (ImageButton) findViewById(R.id.folder_add);
		mFloderTab = (TextView) findViewById(R.id.folder_tab);
		mLabelTab = (TextView) findViewById(R.id.label_tab);
		prBar = (ProgressBar) findViewById(R.id.proBar);

		// The progress bar stays visible until the listener posts LOADED_SUCCESSFULL, on either a
		// listing or a failure.
		prBar.setVisibility(View.VISIBLE);
		// The folder tab starts selected, so the first listing result is shown as folder rows.
		mFloderTab.setSelected(true);
		mLabelTab.setSelected(false);

		mBackBtn.setImageResource(Common.getDrawable(R.drawable.ic_actionbar_home_selector,
				R.drawable.ic_actionbar_home_selector_purple));

		mBackBtn.setOnClickListener(this);
		mAddBtn.setOnClickListener(this);
		mFloderTab.setOnClickListener(this);
		mLabelTab.setOnClickListener(this);

		tempfolderinfos = new ArrayList<Map<String, Object>>();
		folderinfos =  new ArrayList<Map<String, Object>>();
		labelinfos =  new ArrayList<Map<String, Object>>();
		mAdapter = new SingleFolderAdapter(context, folderinfos, this, foldername);
		accountfolderlistview.setAdapter(mAdapter);

		// Accounts served by the app's own HTTP server use HttpMessagingController, all others
		// MessagingController; both report back through mListener.
		if (LibCommon.isOurHttpServer(mAccount)) {
			HttpMessagingController.getInstance(ThinkMailSDKManager.instance.getApplication())
					.listFolders(mAccount, true, mListener);
		} else {
			MessagingController.getInstance(ThinkMailSDKManager.instance.getApplication())
					.listFolders(mAccount, true, mListener);
		}
	}

	/**
	 * Plays the same slide-out transition as the back button and the home menu item.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
	}
	
	/**
	 * Returns true if any holder's display name equals the literal 待办任务, ignoring case; a null
	 * list or null holders and names count as no match.
	 */
	protected boolean isHasTodoFolder(List<FolderInfoHolder> newFolders)
	{
		boolean ret=false;
		
		if(newFolders!=null)
		{
			for(FolderInfoHolder holder:newFolders)
			{
				if(holder!=null&&holder.getDisplayName()!=null&&holder.getDisplayName().equalsIgnoreCase("待办任务"))
				{
					ret=true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * The first menu item is hidden for accounts whose store URI starts with "pop3"; any
	 * exception, such as a null store URI, is swallowed and leaves the item as inflated.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.manager_folder, menu);

		try {
			if (mAccount.getStoreUri().startsWith("pop3")) {
				menu.getItem(0).setVisible(false);
			} else {
				menu.getItem(0).setVisible(true);
			}
		} catch (Exception e) {
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home closes the screen with the back transition; add_folder opens the same dialog as the
	 * folder add button; other items go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:

			this.finish();
			overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
			break;

			case R.id.add_folder:
				showAddFolderDialog();
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;

		}

		return result;
	}

	/**
	 * Receives the folder listing and create results for this screen; onCreate,
	 * createRemoteFolderFinished and showAddFolderDialog all pass it to the controller.
	 */
	ActivityListener mListener = new ActivityListener() {

		@Override
		public void listFoldersStarted(Account account) {
			super.listFoldersStarted(account);
		}

		// Hides the progress bar even though the listing failed; the existing rows stay unchanged.
		@Override
		public void listFoldersFailed(Account account, String message) {
			Message msg = new Message();
			msg.what = LOADED_SUCCESSFULL;
			handler.sendMessage(msg);
			
			super.listFoldersFailed(account, message);
		}

		@Override
		public void listFoldersFinished(Account account) {
			super.listFoldersFinished(account);
		}

		// Builds all rows from one listing: filter and group the folders, sort, add local entries,
		// place sub-folders under their parents, convert to maps, then post the message for the
		// selected tab. The progress bar message is sent first, whatever the result.
		@Override
		public void listFolders(Account account, Folder[] folders) {
			Message msg = new Message();
			msg.what = LOADED_SUCCESSFULL;
			handler.sendMessage(msg);
			
			// Results for a different account are ignored apart from the progress bar message.
			if (account.equals(mAccount)) {
				try {
					
					boolean isHaveTodoFolder = false;
					
					// The groups are cleared first so a repeated listing, such as the one after a
					// folder is created, replaces rather than appends.
					newFolders.clear();
					labelFolders.clear();
					topFolders.clear();

					// Folders whose display class does not match the account's folder mode are
					// skipped: e.g. in FIRST_CLASS mode only FIRST_CLASS folders pass, and in
					// NOT_SECOND_CLASS mode only SECOND_CLASS folders are dropped.
					Account.FolderMode aMode = account.getFolderDisplayMode();
					Preferences prefs = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication());
					
					for (Folder folder : folders) {
						Folder.FolderClass fMode;
						try {
							folder.refresh(prefs);

							fMode = folder.getDisplayClass();
							if ((aMode == Account.FolderMode.FIRST_CLASS && fMode != Folder.FolderClass.FIRST_CLASS)
									|| (aMode == Account.FolderMode.FIRST_AND_SECOND_CLASS
									&& fMode != Folder.FolderClass.FIRST_CLASS && fMode != Folder.FolderClass.SECOND_CLASS)
									|| (aMode == Account.FolderMode.NOT_SECOND_CLASS && fMode == Folder.FolderClass.SECOND_CLASS)) {
								continue;
							}
							
						} catch (MessagingException me) {
							// If refresh fails the skip test above is not reached, so the folder
							// is still listed.
							LogUtil.e("ThinkMail", "Couldn't get prefs to check for displayability of folder "
									+ folder.getName(), me);
						}
						
						FolderInfoHolder holder = new FolderInfoHolder();
						
						holder.name = folder.getName();
						holder.folder = folder;
						int unreadMessageCount = 0;
						
						// An error reading the unread count leaves it at 0, which also hides the
						// internal outbox below.
						try {
							unreadMessageCount = folder.getUnreadMessageCount();
						} catch (Exception e) {
							
						}
						
						// The internal outbox is listed only when its unread count is non-zero,
						// and the purge_box folder, in any case, is never listed.
						if (folder.getName() == null
								|| !folder.getName().equals("THINKMAIL_INTERNAL_OUTBOX")
								|| unreadMessageCount != 0) {
							
							if (folder.getName() == null || !folder.getName().equalsIgnoreCase("purge_box")) {
								holder.populate(AccountFolders.this, folder, mAccount, unreadMessageCount);
								// The account's spam folder is left out of both groups. Top-group
								// folders go to topFolders whatever their name; outside the top
								// group, the attachment and to-do folders by name are dropped,
								// type 5 folders become labels and the rest ordinary folders.
								if (folder.isInTopGroup() && !folder.getName().equals(mAccount.getSpamFolderName())) {
									if (folder.getName().equals(Accounts.ATTACHMENT_FOLDER_NAME)) {
										isHaveTodoFolder = false;
									} else if (folder.getName().equals("TODO_FOLDER")||folder.getName().equals("待办任务")) {
										isHaveTodoFolder = true;
									} else {
										isHaveTodoFolder = false;
									}
									
									topFolders.add(holder);
								} else if (!folder.getName().equals(mAccount.getSpamFolderName())) {
									if (folder.getName().equals(Accounts.ATTACHMENT_FOLDER_NAME)) {
										isHaveTodoFolder = false;
									} else if (folder.getName().equals("TODO_FOLDER")||folder.getName().equals("待办任务")) {
										isHaveTodoFolder = true;
									} else {
										isHaveTodoFolder = false;
										if (holder.folder.getType() == 5) {
											labelFolders.add(holder);
										} else {
											newFolders.add(holder);
										}
									}
								}
							}
						}
					}

					// currentNewFolders is taken right after sorting, so it counts only ordinary
					// server folders.
					Collections.sort(newFolders);
					currentNewFolders = newFolders.size();

					Collections.sort(labelFolders);

					// Labels are merged into newFolders after its first entry only when that
					// sorted entry is named like the attachment folder; otherwise labels remain
					// only in labelFolders.
					if (newFolders.size()>0&&newFolders.get(0).name.equalsIgnoreCase(Accounts.ATTACHMENT_FOLDER_NAME)) {
						newFolders.addAll(1, labelFolders);
					}

					Collections.sort(topFolders);

					// A local attachment entry with no Folder behind it is put first; its null
					// folder makes it a top-level row in the nesting step and a placeholder row
					// when maps are built.
					FolderInfoHolder attachmentFolderDisplay = new FolderInfoHolder();

					attachmentFolderDisplay.isForLocal = true;
					attachmentFolderDisplay.displayName = Accounts.ATTACHMENT_FOLDER_NAME;
					attachmentFolderDisplay.name = Accounts.ATTACHMENT_FOLDER_NAME;

					newFolders.add(0, attachmentFolderDisplay);

					// 在列表中加入本地的待办任务文件夹
					if (LibCommon.isOurHttpServer(mAccount) && !isHaveTodoFolder && !isHasTodoFolder(newFolders)
							&& !LibCommon.isSuNingMailType()) {
						
						FolderInfoHolder toDoFolder = new FolderInfoHolder();
						toDoFolder.isForLocal = true;
						toDoFolder.displayName = "待办任务";
						toDoFolder.name = "TODO_FOLDER";
						// Since the attachment entry was just placed at index 0, the to-do entry
						// goes to index 1 here.
						if (newFolders.size()>0&&newFolders.get(0).name.equalsIgnoreCase(Accounts.ATTACHMENT_FOLDER_NAME)) {
							newFolders.add(1, toDoFolder);
						} else {
							newFolders.add(0, toDoFolder);
						}
					}
					// Both row lists are rebuilt from scratch; the handler copies them into
					// folderinfos later.
					tempfolderinfos.clear();
					labelinfos.clear();
					for (FolderInfoHolder folderholder : topFolders) {
						Folder folder = null;
						try {
							folder = folderholder.folder;
							
							Map<String, Object> map = new HashMap<String, Object>();
							String name = FolderInfoHolder.getDisplayName(context, mAccount, folder.getName());
							// The two replaceAll calls strip ASCII and full-width parenthesised
							// parts from the title, e.g. "Inbox (3)" becomes "Inbox " with the
							// space kept.
							map.put("title", name.replaceAll("\\(([^)]+)\\)", "").replaceAll("（([^）]+)）", ""));
							map.put("foldername", folder.getName());
							map.put("uuid", mAccount.getUuid());
							
							// "checked" is the string "true" or "false", not a Boolean; HIDE
							// display class gives "false".
							if(folder.getDisplayClass()==Folder.FolderClass.HIDE)
							{
								map.put("checked", "false");
							}
							else
							{
								map.put("checked", "true");
							}
							tempfolderinfos.add(map);
						} catch (Exception me) {
							LogUtil.e("ThinkMail", "Couldn't get prefs to check for displayability of folder "
									+ folder.getName(), me);
						}
					}
					
					// Upper bound on the nesting passes below, so parents that never match cannot
					// loop forever.
					int count=15;
					
					LinkedList<FolderInfoHolder> newFolders_temp0=new LinkedList<FolderInfoHolder>();
					LinkedList<FolderInfoHolder> newFolders_temp1=new LinkedList<FolderInfoHolder>();
					
					
					// Splits newFolders into top-level entries (no Folder, or parent id 0) in
					// temp0 and sub-folders in temp1, keeping the sorted order within each.
					for(int i=0;i<newFolders.size();i++)
					{
						
						LocalStore.LocalFolder folder = (LocalStore.LocalFolder)newFolders.get(i).folder;
						if(folder==null)
						{
							newFolders_temp0.add(newFolders.get(i));
						}
						else
						{
							if(folder.getmFolder_parentId()==0)
							{
								newFolders_temp0.add(newFolders.get(i));
							}
							else
							{
								newFolders_temp1.add(newFolders.get(i));
							}
						}
					}
					
					// 将子文件夹插到其父文件夹之后，最多尝试15轮
					if(newFolders_temp1.size()>0)
					{
						// Each pass walks temp0; for each entry it finds the first sub-folder
						// whose parent id equals the id of the local folder fetched by that
						// entry's name, inserts it right after the entry and removes it from
						// temp1. A parent gets at most one child per visit, so a parent with three
						// children needs three passes, while the inserted child is visited next in
						// the same pass and can pick up its own child.
						while(count>0)
						{
							count--;
							try
							{
								
								for(int i=0;i<newFolders_temp0.size();i++)
								{
									
									LocalStore.LocalFolder folder0 = (LocalStore.LocalFolder)newFolders_temp0.get(i).folder;
									
									for(int j=0;j<newFolders_temp1.size();j++)
									{
										LocalStore.LocalFolder folder1 = (LocalStore.LocalFolder)newFolders_temp1.get(j).folder;
										if(folder0!=null)
										{
											LocalStore localstore = account.getLocalStore();
											// The id is read from a fresh lookup in the account's
											// local store, not from folder0 itself.
											LocalStore.LocalFolder localfolder = localstore.getFolder(folder0.mName);
											if(localfolder.getId()==folder1.getmFolder_parentId())
											{
												newFolders_temp0.add(i+1,newFolders_temp1.get(j));
												newFolders_temp1.remove(j);
												break;
											}
										}
											
									}
								}
								
								// The nested order replaces newFolders only when every sub-folder
								// was placed and no entry was lost; if sub-folders remain after 15
								// passes, newFolders keeps its flat sorted order.
								if(newFolders_temp1.size()==0)
								{
									if(newFolders_temp0.size()==newFolders.size())
									{
										newFolders.clear();
										newFolders.addAll(newFolders_temp0);
									}
									newFolders_temp0=null;
									newFolders_temp1=null;
									count=0;
								}
							}catch (Exception e) {
								
								// Any exception during nesting ends the passes and leaves
								// newFolders in its flat order.
								count=0;
							}
						}
					}
					
					// Ordinary rows get colour "-1"; entries without a Folder, the local
					// attachment and to-do entries, use their display name as both title and
					// foldername.
					for (FolderInfoHolder folderholder : newFolders) {
						LocalStore.LocalFolder folder = null;
						
						try
						{
							folder = (LocalStore.LocalFolder) folderholder.folder;
						
							Map<String, Object> map = new HashMap<String, Object>();
							
							if (folder != null) {
								String name = FolderInfoHolder.getDisplayName(context, mAccount, folder.getName());
								
								map.put("title", name.replaceAll("\\(([^)]+)\\)", "").replaceAll("（([^）]+)）", ""));
								//加上2级目录
								if(folder.getmFolder_parentId()!=0){
									map.put("title", "  >"+" " + name.replaceAll("\\(([^)]+)\\)", "")
											.replaceAll("（([^）]+)）", ""));
								}
									
								map.put("foldername", folder.getName());
								map.put("uuid", mAccount.getUuid());
								
								if(folder.getDisplayClass()==Folder.FolderClass.HIDE)
								{
									map.put("checked", "false");
								}
								else
								{
									map.put("checked", "true");
								}

							} else {
								String name = folderholder.displayName;
								map.put("title", name.replaceAll("\\(([^)]+)\\)", "").replaceAll("（([^）]+)）", ""));
								map.put("foldername", name);
								map.put("uuid", mAccount.getUuid());
								
								// A local entry is shown unchecked only when the account hides
								// both the attachment and the to-do folder.
								if(mAccount.isHideAttachmentFolder(prefs)!=0&&mAccount.isHideTodoFolder(prefs)!=0)
								{
									map.put("checked", "false");
								}
								else
								{
									map.put("checked", "true");
								}
							}

							map.put("color", "-1");
							tempfolderinfos.add(map);
							
						} catch (Exception me) {
							LogUtil.e("ThinkMail", "Couldn't get prefs to check for displayability of folder "
									+ folder.getName(), me);
						}
					}
					
					// Label rows mirror the folder rows but keep the folder's own colour and go to
					// labelinfos instead of tempfolderinfos.
					for (FolderInfoHolder folderholder : labelFolders) {
						LocalStore.LocalFolder folder = null;
						
						try
						{
							folder = (LocalStore.LocalFolder) folderholder.folder;
						
							Map<String, Object> map = new HashMap<String, Object>();
							
							if (folder != null) {
								String name = FolderInfoHolder.getDisplayName(context, mAccount, folder.getName());
								map.put("title", name.replaceAll("\\(([^)]+)\\)", "").replaceAll("（([^）]+)）", ""));
								map.put("foldername", folder.getName());
								map.put("uuid", mAccount.getUuid());
								
								if(folder.getDisplayClass()==Folder.FolderClass.HIDE)
								{
									map.put("checked", "false");
								}
								else
								{
									map.put("checked", "true");
								}
								map.put("color", folder.getColor());
							} else {
								String name = folderholder.displayName;
								map.put("title", name.replaceAll("\\(([^)]+)\\)", "").replaceAll("（([^）]+)）", ""));
								map.put("foldername", name);
								map.put("uuid", mAccount.getUuid());
								
								if(mAccount.isHideAttachmentFolder(prefs)!=0&&mAccount.isHideTodoFolder(prefs)!=0)
								{
									map.put("checked", "false");
								}
								else
								{
									map.put("checked", "true");
								}
								
								map.put("color", ((LocalStore.LocalFolder) folderholder.folder).getColor());
								
							}

							labelinfos.add(map);
							
						} catch (Exception me) {
							LogUtil.e("ThinkMail", "Couldn't get prefs to check for displayability of folder "
									+ folder.getName(), me);
						}
					}
					
					// The tab selected at this moment decides which rows the handler shows; the
					// other list is shown later when its tab is clicked.
					if(mLabelTab.isSelected())
					{
						Message msg2 = new Message();
						msg2.what = ACCOUNT_UPDATE_FOLDERS_LABELS;
						handler.sendMessage(msg2);
					}
					else
					{
						Message msg2 = new Message();
						msg2.what = ACCOUNT_UPDATE_FOLDERS;
						handler.sendMessage(msg2);
					}
					
				} 
				catch (Exception e) 
				{
					Debug.printStackTrace(e);
				}
			}
			// The base listener is notified for every account, matching or not.
			super.listFolders(account, folders);
		}

		// Groups holders by the trimmed name using PingYinUtil: Han characters first, then
		// letters, numbers and the rest, keeping the input order inside each group. A null or
		// empty input is returned as is, not as a new list.
		private List<FolderInfoHolder> sortNewFolder(List<FolderInfoHolder> newFolders) {
			List<FolderInfoHolder> sortedFolders = new ArrayList<FolderInfoHolder>();
			if (newFolders != null && newFolders.size() > 0) {
				List<FolderInfoHolder> isHanZis = new ArrayList<FolderInfoHolder>();
				List<FolderInfoHolder> isLetters = new ArrayList<FolderInfoHolder>();
				List<FolderInfoHolder> isNumbers = new ArrayList<FolderInfoHolder>();
				List<FolderInfoHolder> other = new ArrayList<FolderInfoHolder>();
				for (FolderInfoHolder holder : newFolders) {
					if (PingYinUtil.isHanZi(holder.name.trim())) {
						isHanZis.add(holder);
					} else if (PingYinUtil.isLetter(holder.name.trim())) {
						isLetters.add(holder);
					} else if (PingYinUtil.isNumber(holder.name.trim())) {
						isNumbers.add(holder);
					} else {
						other.add(holder);
					}
				}

				if (isHanZis.size() > 0)
					sortedFolders.addAll(isHanZis);
				if (isLetters.size() > 0)
					sortedFolders.addAll(isLetters);
				if (isNumbers.size() > 0)
					sortedFolders.addAll(isNumbers);
				if (other.size() > 0)
					sortedFolders.addAll(other);
			} else {
				sortedFolders = newFolders;
			}
			return sortedFolders;
		}

		// After a successful create, the folder list is requested again so the new folder or label
		// appears through listFolders; the toast text depends on the selected tab.
		@Override
		public void createRemoteFolderFinished(Account account) {
			if (mAccount != null) {
				IMessagingController mc = IMessagingControllerFactory.create(mAccount,
						ThinkMailSDKManager.instance.getApplication());
				if (mc == null)
					return;

				mc.listFolders(mAccount, true, mListener);

				if (!LibCommon.isOurHttpServer(mAccount)) {
					mc.listFolders(mAccount, true, mListener);
				}
			}
			if (mLabelTab.isSelected()) {
				UICommon.showShortToast(TipType.info, context.getString(R.string.remote_label_create_success), Toast.LENGTH_SHORT);
			} else {
				UICommon.showShortToast(TipType.info, context.getString(R.string.remote_folder_create_success), Toast.LENGTH_SHORT);
			}
			super.createRemoteFolderFinished(account);
		}

		// On the label tab a fixed failure text is shown; on the folder tab the controller's own
		// message is shown.
		@Override
		public void createRemoteFolderFailed(Account account, String message) {
			if (mLabelTab.isSelected()) {
				UICommon.showShortToast(TipType.error, context.getString(R.string.remote_label_create_failed), Toast.LENGTH_SHORT);
			} else {
				UICommon.showShortToast(TipType.error, message, Toast.LENGTH_SHORT);
			}
			super.createRemoteFolderFailed(account, message);
		}

	};

	/**
	 * Returns false and shows a warning if the name contains any of the listed ASCII or full-width
	 * characters, e.g. "a.b" or "x(y)"; an empty name passes, so callers test emptiness first.
	 */
	private boolean chechInputFolerName(String name) {
		boolean tag = true;
		if (name.contains("/") || name.contains(",") || name.contains("%") || name.contains("\"") || name.contains(";") || name.contains("|")
				|| name.contains("&") || name.contains(".") || name.contains("*") || name.contains("\\") || name.contains("(")
				|| name.contains("（") || name.contains(")") || name.contains("）")) {
			UICommon.showShortToast(TipType.warn, String.format(getString(R.string.valid_folder_name_input),
					"\" , % ' ; | & . * \\ （）()"), Toast.LENGTH_SHORT);
			tag = false;
		}
		return tag;
	}

	/**
	 * Builds title, foldername, uuid and checked rows straight from the local store's personal
	 * namespaces; on MessagingException it returns the rows built so far.
	 */
	private List<Map<String, Object>> getData() {

		List<Map<String, Object>> folders = new ArrayList<Map<String, Object>>();
		List<? extends Folder> localFolders;
		try {
			localFolders = mAccount.getLocalStore().getPersonalNamespaces(false);

			LocalStore.LocalFolder[] localFolderArray = new LocalStore.LocalFolder[]{};
			localFolderArray = localFolders.toArray(localFolderArray);
			String folderName;
			for (int i = 0; i < localFolderArray.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				folderName = FolderInfoHolder.getDisplayName(context, mAccount, localFolderArray[i].getName());
				map.put("title", folderName.replaceAll("\\(([^)]+)\\)", "").replaceAll("（([^）]+)）", ""));

				map.put("foldername", localFolderArray[i].getName());
				map.put("uuid", mAccount.getUuid());
				if(localFolderArray[i].getDisplayClass()==Folder.FolderClass.HIDE)
				{
					map.put("checked", "false");
				}
				else
				{
					map.put("checked", "true");
				}
				folders.add(map);
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}

		return folders;
	}

	/**
	 * Tab clicks act only when switching from the other tab, so clicking the selected tab does not
	 * rebuild the list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.folder_home:
			finish();
			overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
			break;
		case R.id.folder_tab:
			if (mLabelTab.isSelected()) {
				mFloderTab.setSelected(true);
				mLabelTab.setSelected(false);
				Message msg = new Message();
				msg.what = ACCOUNT_UPDATE_FOLDERS;
				handler.sendMessage(msg);
			}
			break;
		case R.id.label_tab:
			if (mFloderTab.isSelected()) {
				mFloderTab.setSelected(false);
				mLabelTab.setSelected(true);
				Message msg = new Message();
				msg.what = ACCOUNT_UPDATE_FOLDERS_LABELS;
				handler.sendMessage(msg);
			}
			break;
		// The add button opens the label dialog or the folder dialog according to the selected
		// tab.
		case R.id.folder_add:
			if (mLabelTab.isSelected()) {
				showAddLabelDialog();
			} else {
				showAddFolderDialog();
			}
			break;
		}

	}

	/**
	 * Checks run in order: empty name keeps the dialog open, then it is dismissed, then invalid
	 * characters, the 15-folder limit and an exact, case-sensitive match against the foldername of
	 * the rows on show each stop with a toast before createRemoteFolder is called.
	 */
	private void showAddFolderDialog() {
		ccd = new CustomInputDialog(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UICommon.closeInputMethod(AccountFolders.this);
				ccd.dismiss();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String input = ccd.getInputText();

				if (TextUtils.isEmpty(input)) {
					UICommon.showShortToast(TipType.warn, R.string.empty_folder_name, Toast.LENGTH_SHORT);
					return;
				}
				UICommon.closeInputMethod(AccountFolders.this);
				ccd.dismiss();
				String inputFolderName = input;
				if (chechInputFolerName(inputFolderName)) {
					if (currentNewFolders >= 15) {
						UICommon.showShortToast(TipType.warn, "邮件夹新建不能超过15个", Toast.LENGTH_SHORT);
						return;
					}

					// The duplicate test covers only folderinfos, the rows of the tab currently
					// shown.
					if (folderinfos != null && folderinfos.size() > 0) {
						for (int i = 0; i < folderinfos.size(); i++) {
							if (ccd.getInputText().equals(folderinfos.get(i).get("foldername"))) {
								UICommon.showShortToast(TipType.warn, "输入的名称已存在", Toast.LENGTH_SHORT);
								return;
							}
						}
					}

					// A null controller from the factory means nothing is created and no result
					// toast appears.
					IMessagingController mc = IMessagingControllerFactory.create(mAccount,
							ThinkMailSDKManager.instance.getApplication());
					if (mc != null) {
						mc.createRemoteFolder(mAccount, mListener, ccd.getInputText(), 255);
					}
				}
			}
		}, getString(R.string.please_input_folder_name), getString(R.string.cancel_action), getString(R.string.okay_action),
				10, true);

		ccd.show();

		// Posted so the soft keyboard is toggled after the dialog has been shown.
		handler.post(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) ThinkMailSDKManager.instance.getApplication().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	/**
	 * Like showAddFolderDialog but without the count and duplicate checks, and the colour chosen
	 * in the dialog is passed to createRemoteFolder.
	 */
	private void showAddLabelDialog() {
		final int[] sourceColor;
		// The colour palette offered depends on the account's email domain.
		if (mAccount.getEmail().endsWith("@139.com")) {
			sourceColor = FolderList.Label139Colors;
		} else {
			sourceColor = FolderList.LabelColors;
		}
		cce = new CustomLabelInputDialog(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cce.dismiss();
			}

		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = cce.getInputText();
				int colorid = cce.getSelColor();

				if (TextUtils.isEmpty(input)) {
					UICommon.showShortToast(TipType.warn, R.string.empty_label_name, Toast.LENGTH_SHORT);
					return;
				}
				cce.dismiss();
				String inputFolderName = input;

				if (chechInputFolerName(inputFolderName)) {
					IMessagingController mc = IMessagingControllerFactory.create(mAccount,
							ThinkMailSDKManager.instance.getApplication());
					if (mc != null) {
						mc.createRemoteFolder(mAccount, mListener, cce.getInputText(), colorid);
					}
				}
			}
		}, getString(R.string.please_input_label_name), getString(R.string.cancel_action), getString(R.string.okay_action),
				10, true, sourceColor);

		cce.show();

		handler.post(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) ThinkMailSDKManager.instance.getApplication().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	/**
	 * These accessors expose the live group lists that the listFolders callback clears and
	 * refills.
	 */
	public List<FolderInfoHolder> getNewFolders() {
		return newFolders;
	}

	public void setNewFolders(List<FolderInfoHolder> newFolders) {
		this.newFolders = newFolders;
	}

	public List<FolderInfoHolder> getTopFolders() {
		return topFolders;
	}

	public void setTopFolders(List<FolderInfoHolder> topFolders) {
		this.topFolders = topFolders;
	}

	public List<FolderInfoHolder> getLabelFolders() {
		return labelFolders;
	}

	public void setLabelFolders(List<FolderInfoHolder> labelFolders) {
		this.labelFolders = labelFolders;
	}


	/**
	 * The folder that the next DIALOG_CUSTOME_FOLDER renames or deletes (action: UICommon.FOLDER_RENAME
	 * or FOLDER_DELETE); the results reach the list adapter's listener.
	 */
	public void setCurrentRenameFolderName(String title, String folderName, String parentFolder, int iconId,
			String rowId, int action) {
		mCurrentFolderTitle = title;
		mCurrentFolderName = folderName;
		mCurrentFolderRowId = rowId;
		mCurrentFolderAction = action;
	}

	/**
	 * Builds the rename or delete dialog from the current folder fields; every button calls
	 * removeDialog so the next showDialog builds a fresh dialog from new field values rather than
	 * reusing the cached one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_CUSTOME_FOLDER) {
			return super.onCreateDialog(id);
		}
		final IMessagingController mc = IMessagingControllerFactory.create(mAccount,
				ThinkMailSDKManager.instance.getApplication());
		// One-element arrays let the anonymous listeners refer to the dialog that is still being
		// constructed.
		final Dialog[] dialog = new Dialog[1];
		View.OnClickListener cancel = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialog(DIALOG_CUSTOME_FOLDER);
			}
		};
		// Delete asks for confirmation, then passes the row id parsed as an int; a non-numeric row
		// id throws NumberFormatException.
		if (mCurrentFolderAction == UICommon.FOLDER_DELETE) {
			dialog[0] = new CustomContentDialog(this, cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_CUSTOME_FOLDER);
					mc.deleteRemoteFolder(mAccount, mAdapter.mListener, mCurrentFolderName,
							Integer.parseInt(mCurrentFolderRowId));
				}
			}, getString(R.string.is_delete_folder), getString(R.string.cancel_action), getString(R.string.okay_action));
		} else {
			// Rename pre-fills the current title and refuses an empty name while leaving the
			// dialog open; results of both actions go to the adapter's listener, not mListener.
			final CustomInputDialog[] input = new CustomInputDialog[1];
			input[0] = new CustomInputDialog(this, cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = input[0].getInputText();
					if (TextUtils.isEmpty(name)) {
						UICommon.showShortToast(TipType.warn, R.string.empty_folder_name, Toast.LENGTH_SHORT);
						return;
					}
					removeDialog(DIALOG_CUSTOME_FOLDER);
					mc.renameRemoteFolder(mAccount, mAdapter.mListener, mCurrentFolderName, name);
				}
			}, getString(R.string.please_input_folder_name), getString(R.string.cancel_action),
					getString(R.string.okay_action), 10, true);
			input[0].setInputText(mCurrentFolderTitle);
			dialog[0] = input[0];
		}
		return dialog[0];
	}
}
