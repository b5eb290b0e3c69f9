/*
 * Shows a search screen over net-disk items: it first lists the items passed in the launching
 * intent, then re-queries the disk each time the search text changes. Text edits start a
 * SearchAsycTask, which calls the 139-mail or ThinkDrive search; results come back as
 * MSG_SHOW_DATA to the handler, which swaps in a new adapter. All UI updates go through that one
 * handler, including the download progress reported by the transfer listener and the delete, send
 * and rename events that the adapter and rename dialog post. The intent's flag picks the mode: 0
 * views files and shows the per-row more button, 1 hides it and returns a picked file as the
 * activity result.
 */
package com.evledex.thinkmail.ui.netdisk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.BigFileInfo;
import com.evledex.thinkmail.lib.BigFilesInfos;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IFolderListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetFileListListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.response.AddChainRsp;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.adapter.NetDiskListAdapter;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleProgressView;
import com.evledex.thinkmail.ui.view.EmptyPageView;
import com.evledex.thinkmail.ui.view.PageLoadingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NetDiskSearchActivity extends ThinkMailBaseActivity {

	private EditText search_edit;//输入框
	private ImageView clear_img;//清除按钮
	private TextView cancel_text;//取消按钮

	private ListView netDiskListView = null;
	protected LinearLayout msgTipLayout = null;
	
	private NetDiskListAdapter currentAdapter = null;
	private List<NetDiskFileItem> netDiskFileItems = null;
	private IFileTransferManager fileTransferManager = null;
	private INetDiskManager netDiskManager = null;
	
	/**
	 * Passed on to each adapter and forwarded to NetDiskActivity when a folder is opened.
	 */
	private int netdiskFlag = 0;//网盘类型标识
	/**
	 * 0 means browse mode: clicking a file views it. 1 means pick mode: folders are filtered out
	 * of results and a clicked file is returned to the caller.
	 */
	private int flag = 0;//判断是从网盘发文件还是查看文件详情
	
	private String userName = null;
	private String userEmail = null;
	private String password = null;
	private String serviceAddress = null;
	
	/**
	 * Message codes handled by the handler at the end of the class. Codes from NetDiskActivity and
	 * NetDiskListAdapter share the same switch, so new values must not collide with those.
	 */
	private static final int MSG_LOAD_DATA = 258;
	private static final int MSG_SHOW_DATA = 259;
	private static final int MSG_DOWNLOADING = 260;
	private static final int MSG_DOWNLOAD_SUC = 261;
	private static final int MSG_DOWNLOAD_FAIL = 262;
	private static final int MSG_DOWNLOAD_START = 263;
	private static final int MSG_NETWORK_NAME_NOT_NULL = 264;
	private static final int MSG_FOLDER_REAPET = 265;
	private static final int MSG_NETWORK_ERROR = 4097;
	private static final int MSG_FOLDER_RENAME_SUC = 273;
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_text:
				NetDiskSearchActivity.this.finish();
				break;
			case R.id.clear_img:
				search_edit.setText("");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netdisk_search_layout);
		initView();
	}

	
	/**
	 * Results from activities started by the adapter are forwarded to whichever adapter is current
	 * at the time.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (currentAdapter != null) {
			currentAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	
	@Override
	protected void onDestroy() {
		// Pairs with addDownloadListener in initView, so the transfer manager stops calling this
		// activity's listener once it is destroyed.
		fileTransferManager.removeDownloadListener(downloadListener);
		super.onDestroy();
	}

	private void initView() {
		//初始化网盘管理器
		netDiskManager = NetDiskFactory.getNetDiskManager();
		// 搜索输入框
		search_edit = (EditText) findViewById(R.id.search_edit);
		// 清除按钮
		clear_img = (ImageView) findViewById(R.id.clear_img);
		// 取消按钮
		cancel_text = (TextView) findViewById(R.id.cancel_text);
		//文件列表
		netDiskListView = (ListView) findViewById(R.id.lv_netdisk_list);
		//空布局
		msgTipLayout = (LinearLayout) findViewById(R.id.ll_msg_tip);
		
		search_edit.addTextChangedListener(textWatcher);
		clear_img.setOnClickListener(onClickListener);
		cancel_text.setOnClickListener(onClickListener);
		netDiskListView.setOnItemClickListener(onItemClickListener);
		
		// The account fields are kept only to be forwarded to NetDiskActivity, or to fill the
		// Account used when composing mail.
		userName = getIntent().getStringExtra("userName");
		userEmail = getIntent().getStringExtra("userEmail");
		password = getIntent().getStringExtra("password");
		netdiskFlag = getIntent().getIntExtra("netdiskFlag", 0);
		serviceAddress = getIntent().getStringExtra("serviceAddress");
		flag = getIntent().getIntExtra("flag", 0);
		// The starting list shown before any typing. searchResult() copies it before the adapter
		// receives it.
		netDiskFileItems = getIntent().getParcelableArrayListExtra("items");
		
		// The listener must be registered before any download starts, or the rows would get no
		// start or progress updates.
		fileTransferManager = FileTransferFactory.getFileTransferManager();
		fileTransferManager.setDbPath(this, null);
		fileTransferManager.addDownloadListener(downloadListener);
		// In pick mode the initial list loses its folders too, so the first screen matches what
		// later searches show.
		currentAdapter = new NetDiskListAdapter(this, null,netdiskFlag, (flag == 1) ? filterFolder(searchResult()):searchResult());
		// Marks the adapter as showing search results rather than a folder's contents. Adapters
		// made later in initChildDir do not get this call.
		currentAdapter.setSearchRoot(true);
		
		if(flag == 0) {
			currentAdapter.setShowMoreBtn(true);
		}else{
			currentAdapter.setShowMoreBtn(false);
		}
		
		netDiskListView.setAdapter(currentAdapter);
		currentAdapter.setHandler(handler);
	}
	
	/*
	 * 初始化搜索结果 返回全部netDiskFileItems
	 */
	private List<NetDiskFileItem> searchResult() {
		// Builds a new ArrayList from netDiskFileItems, so the adapter can add or remove entries
		// without changing the intent's list. The items themselves are still shared.
		List<NetDiskFileItem> items = new ArrayList<NetDiskFileItem>();
		items.addAll(netDiskFileItems);
		return items;
	}
	
	/*
	 * 过滤掉文件夹 只保留类型为0的文件
	 */
	private List<NetDiskFileItem> filterFolder(List<NetDiskFileItem> items){
		// Returns null, not an empty list, when the input is null or empty. Type 0 is a file; type
		// 1 is treated as a folder by the click handler. For example, items of types [1, 0, 0]
		// give a two-element list.
		List<NetDiskFileItem> netDiskFileItems = null;
		if (items != null && items.size() > 0) {
			netDiskFileItems = new ArrayList<NetDiskFileItem>();
			for (NetDiskFileItem item : items) {
				if (item.getType() == 0) {
					netDiskFileItems.add(item);
				}
			}
		}
		return netDiskFileItems;
	}
	
	/**
	 * 搜索139邮箱网盘文件
	 * @param str 搜索关键字
	 */
	private void searchResult(String str) {
		// Returns at once. The listener later posts MSG_SHOW_DATA with a null parent and the
		// unfiltered items, or MSG_NETWORK_ERROR.
		netDiskManager.search139FileAsync(NetDiskSearchActivity.this,str, new IGetFileListListener() {
							
						@Override
						public void onCallbackSuc(List<NetDiskFileItem> items) {						
							Message msg = new Message();
							msg.what = MSG_SHOW_DATA;
							// The handler reads the Object[] as {parent folder, item list}. A null
							// parent marks the list as top-level search results.
							msg.obj = new Object[] { null, items };
							handler.sendMessage(msg);
							
						}
						
						@Override
						public void onCallbackFail(NetDiskErrorCode errorCode,String msg) {
							handler.sendEmptyMessage(MSG_NETWORK_ERROR);	
						}
		});
	}
	
	/*
	 * 139邮箱之外网盘文件的搜索
	 */
	private void searchThinkDriveResult(String str) {
		// Same flow as the 139 search, except that in pick mode folders are removed before
		// posting.
		netDiskManager.searchThinkDriveFileAsync(
				NetDiskSearchActivity.this, str,
				new IGetFileListListener() {

					@Override
					public void onCallbackSuc(List<NetDiskFileItem> items) {
						Message msg = new Message();
						msg.what = MSG_SHOW_DATA;
						msg.obj = new Object[] {
								null,
								flag == 1 ? filterFolder(items) : items };
						handler.sendMessage(msg);
					}

					@Override
					public void onCallbackFail(NetDiskErrorCode errorCode,
							String msg) {
						handler.sendEmptyMessage(MSG_NETWORK_ERROR);
					}
				});
	}
	
	/**
	 * Replaces whatever tip view is showing with an empty-result page, so only one tip is visible
	 * at a time.
	 */
	protected void showEmptyLayout() {
		EmptyPageView diskEmptyPageView = new EmptyPageView(this,"无搜索结果");
		msgTipLayout.removeAllViews();
		msgTipLayout.setVisibility(View.VISIBLE);
		msgTipLayout.addView(diskEmptyPageView);		
	}
	
	protected void showLoadLayout(String msg) {	
		// A null title becomes an empty string before it reaches PageLoadingView.setTitle.
		if(msg == null){
			msg = "";
		}
		PageLoadingView view = new PageLoadingView(this);
		view.setTitle(msg);
		msgTipLayout.removeAllViews();
		msgTipLayout.setVisibility(View.VISIBLE);
		msgTipLayout.addView(view);
	}
	
	protected void hiddenMsgLayout() {
		msgTipLayout.removeAllViews();
		msgTipLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Each result set gets a new adapter rather than refreshing the old one. The show-more setting
	 * and the handler must be applied again, because they live on the adapter.
	 */
	private void initChildDir(NetDiskFileItem parentItem,List<NetDiskFileItem> fileItems) {
		currentAdapter = new NetDiskListAdapter(this, parentItem,netdiskFlag, fileItems);
		netDiskListView.setAdapter(currentAdapter);
		
		if(flag == 0) {
			currentAdapter.setShowMoreBtn(true);
		}else{
			currentAdapter.setShowMoreBtn(false);
		}
		
		currentAdapter.setHandler(handler);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			NetDiskFileItem item = currentAdapter.getItem(position);

			// Type 1 opens the folder in NetDiskActivity, passing along the account, disk type and
			// mode so that screen behaves the same way.
			if(item.getType() == 1){ 
				Intent intent = new Intent(NetDiskSearchActivity.this, NetDiskActivity.class);
				intent.putExtra("userName", userName);
				intent.putExtra("userEmail", userEmail);
				intent.putExtra("password", password);
				intent.putExtra("netdiskFlag", netdiskFlag);
				intent.putExtra("serviceAddress", serviceAddress);
				intent.putExtra("parentFileId", currentAdapter.getItem(position).getId());// 文件夹id
				intent.putExtra("parentFileName", currentAdapter.getItem(position).getName());// 文件夹name
				intent.putExtra("flag", flag);
				startActivity(intent);

			}else{//是文件
				// In browse mode the adapter views the file. In pick mode the item is sent back as
				// the "item" extra with RESULT_OK, and this screen closes.
				if (flag == 0) {
					currentAdapter.viewFile(currentAdapter.getList().get(position));
				}else{
					NetDiskFileItem currentItem = currentAdapter.getItem(position);					
					Intent intent = new Intent(); 
					intent.putExtra("item", currentItem);
					setResult(RESULT_OK, intent); 	
					finish();
				}
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
		}
		
		// Each edit starts a new search with the whole current text, including when the text has
		// just been cleared. Tasks are not cancelled, so results from earlier keystrokes may still
		// arrive and replace the list.
		@Override
		public void afterTextChanged(Editable text) {
			try {
				// Keeps the latest text so a successful rename can run the same search again.
				s = text;
				LogUtil.i(TAG, " keyword : "+text.toString());
				new SearchAsycTask().execute(new String[]{text.toString()});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	
	 /**
	  * The background step only starts the manager's async search; the result arrives later
	  * through the listener callbacks, not from this task.
	  */
	 class SearchAsycTask extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			String search = params[0];
			// The account type picks the search backend; the 139 path does not filter folders in
			// pick mode.
			if(LibCommon.is139MailTyep()){//139邮箱
				searchResult(search.toString());
				
			}else{
				searchThinkDriveResult(search.toString());
			}
			return null;
		}
	}
	
	private Editable s;
	private Timer timer = new Timer(true);
	private long distanceTime = 500;
	private TimerTask task = null;
	private class queryTimerTask extends TimerTask {
		@Override
		public void run() {
			if (s != null) {
				new SearchAsycTask().execute(new String[]{s.toString()});
			}
		}
	}
	
	
	/**
	 * Each callback only turns the transfer id into a handler message, so all view changes happen
	 * on the handler's thread. Pause is reported the same way as failure.
	 */
	private IDownloadListener downloadListener = new IDownloadListener() {
		
		@Override
		public void onStartDownload(int id) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOAD_START;
			msg.obj = id;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onDownloading(int id, long downloadedSize, long totalSize) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOADING;
			msg.obj = id;
			// Percent done, from 0 to 100. For example, 512 of 2048 bytes gives 100*512/2048 = 25.
			// A total size of 0 reports 0 instead of dividing by zero.
			msg.arg1 = totalSize != 0 ? (int) (100L*downloadedSize/totalSize) : 0;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onDownloadSuccess(int id) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOAD_SUC;
			msg.obj = id;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onDownloadPause(int id) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOAD_FAIL;
			msg.obj = id;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onDownloadFail(int id, int errCode, String errMsg) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOAD_FAIL;
			msg.obj = id;
			handler.sendMessage(msg);
		}
	};
	
	
	private boolean chechInputFolerName(String input){
		// Rejects any name containing one of these characters, including the full-width brackets.
		// The toast lists them through the valid_folder_name_input format string.
		if(input.contains("/") || input.contains(",")|| input.contains("%") || input.contains("" +"\"")
				|| input.contains(";") || input.contains("|") || input.contains("&") || input.contains(".")
				|| input.contains("*") || input.contains("\\")|| input.contains("(") || input.contains("（")|| input.contains(")") || input.contains("）")){
			UICommon.showShortToast(TipType.warn,String.format(getString(R.string.valid_folder_name_input), "\" , % ' ; | & . * \\ （） ()"), 0);
			return false;
		}
		return true;
	}
	
	/**
	 * 显示重命名文件夹对话框
	 * @param item
	 */
	
	private CustomInputDialog ccd_rename;
	/**
	 * The first listener cancels; the second confirms. The dialog is kept in a field so both
	 * listeners can read its input and dismiss it.
	 */
	public void showrenameFolderDialog(final NetDiskFileItem item){
		ccd_rename = new CustomInputDialog(this,
				 new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UICommon.closeInputMethod(NetDiskSearchActivity.this);
						ccd_rename.dismiss();
					}
				},
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String inputText = ccd_rename.getInputText();
						// An empty name shows a warning and leaves the dialog open; any other
						// input closes the dialog before the character check runs.
						if (TextUtils.isEmpty(inputText)) {
							UICommon.showShortToast(TipType.warn,
									R.string.empty_folder_name, 0);
						} else {
							UICommon.closeInputMethod(NetDiskSearchActivity.this);
							ccd_rename.dismiss();
							if(chechInputFolerName(inputText)){
							renameFolder(NetDiskSearchActivity.this, item, ccd_rename.getInputText());
							}
						}
					}
				},
				getString(R.string.please_input_folder_name),
				getString(R.string.cancel_action),
				getString(R.string.okay_action), 10, true);
		ccd_rename.show();
		
		// Posted so that it runs after show() returns, which brings up the soft keyboard for the
		// new input field.
		handler.post(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) ThinkMailSDKManager.instance.getApplication()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	
	/**
	 * 重命名文件夹
	 * 
	 * @param context     上下文
	 * @param item        要重命名的文件夹
	 * @param filename    文件夹新名称
	 */
	private void renameFolder( Context context,final NetDiskFileItem item, final String filename){
		if (TextUtils.isEmpty(filename)) {
			if (handler != null) {
				handler.sendEmptyMessage(MSG_NETWORK_NAME_NOT_NULL);
			}
		}
		
		// On success the new name is written into the item, MSG_FOLDER_RENAME_SUC is posted, and
		// the last search text is searched again so the list shows the new name.
		netDiskManager.renameFolder(context, item.getId(), filename, new IFolderListener() {
						
						@Override
						public void onCallBackSuc(String folderId) {
							if (handler != null) {
								item.setName(filename);
								
								Message msg = new Message();
								msg.what = MSG_FOLDER_RENAME_SUC;
								msg.obj = item;
								handler.sendMessage(msg);

								//重命名成功以后做搜索结果的刷新
								if (s != null) {
									new SearchAsycTask().execute(new String[]{s.toString()});
								}
							}
						}
						
						@Override
						public void onCallBackFail(NetDiskErrorCode errorCode, String msg) {
							if (handler != null) {
								// A duplicate folder name gets its own message; every other
								// failure code is reported as a network error.
								handler.sendEmptyMessage(errorCode.equals(NetDiskErrorCode.FOLDER_REAPET)?MSG_FOLDER_REAPET:MSG_NETWORK_ERROR);
							}
						}
		});
	}
	
	/**
	 * Created as an activity field with the no-argument constructor, so it runs messages on the
	 * thread that built the activity. Posting here moves callback results onto that thread before
	 * views are touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOADING:
				 // Only rows currently on screen are scanned. A row is matched when the item
				 // tagged on its name view has the transfer's file id. Rows that are off screen
				 // get no update, and the loop stops at the first match.
				 FileTransfer  fileTransfer = fileTransferManager.findTransferInfoById((Integer)msg.obj);
				int count = netDiskListView.getChildCount();
				for(int nIndex = 0; nIndex < count; nIndex++){
					View convertView = netDiskListView.getChildAt(nIndex);
					TextView tv = (TextView)convertView.findViewById(R.id.fold_name_text);
					NetDiskFileItem file = (NetDiskFileItem)tv.getTag();
					
					if(file != null && file.getId().equals(fileTransfer.getFileId())){
					CircleProgressView progressView = (CircleProgressView) convertView.findViewById(R.id.cp_img);
					// Below 100 the progress ring is shown; at 100 or more it is hidden. Negative
					// values leave its visibility unchanged but are still passed to progress().
					if(msg.arg1 >= 0 && msg.arg1 < 100){
						progressView.setVisibility(View.VISIBLE);
					}else if(msg.arg1 >= 100){
						progressView.setVisibility(View.GONE);
					}
					progressView.progress(msg.arg1);
					break;
				}
				}
				break;
			// Completion is handed to the adapter by transfer id, instead of being matched against
			// rows here.
			case MSG_DOWNLOAD_SUC:
				if(currentAdapter!=null)
					currentAdapter.downloadSuc((Integer)msg.obj);
				break;
				
			// Hides the progress ring on the matching visible row. The failure toast appears only
			// if that row is on screen.
			case MSG_DOWNLOAD_FAIL:
				 fileTransfer = fileTransferManager.findTransferInfoById((Integer)msg.obj);
				count = netDiskListView.getChildCount();
				for(int nIndex = 0; nIndex< count; nIndex++){
					View convertView = netDiskListView.getChildAt(nIndex);
					TextView tv = (TextView)convertView.findViewById(R.id.fold_name_text);
					NetDiskFileItem file = (NetDiskFileItem)tv.getTag();
					if(file != null && file.getId().equals(fileTransfer.getFileId())){				
						CircleProgressView progressView =(CircleProgressView) convertView.findViewById(R.id.cp_img);
						progressView.setVisibility(View.GONE);
						UICommon.showShortToast(TipType.warn, "文件下载失败!", 0);
						break;
					}
				}	
				break;
			case MSG_DOWNLOAD_START:
				fileTransfer = fileTransferManager.findTransferInfoById((Integer)msg.obj);
				count = netDiskListView.getChildCount();
				for (int nIndex = 0; nIndex < count; nIndex++) {
					View convertView = netDiskListView.getChildAt(nIndex);
					TextView tv = (TextView) convertView.findViewById(R.id.fold_name_text);
					NetDiskFileItem file = (NetDiskFileItem) tv.getTag();
					if (file != null && file.getId().equals(fileTransfer.getFileId())) {
						CircleProgressView progressView = (CircleProgressView) convertView.findViewById(R.id.cp_img);
						progressView.setVisibility(View.VISIBLE);
						// Sets the initial ring value from what the transfer record says is
						// already done. For example, 300 of 1200 bytes gives 100*300/1200 = 25; a
						// file size of 0 shows 0.
						if (fileTransfer.getFileSize() != 0) {
							progressView.progress((int) (100 * fileTransfer.getTransferedSize()/ fileTransfer.getFileSize()));
						} else {
							progressView.progress(0);
						}
						break;
					}
				}
				break;
			// Also clears any loading or empty tip so the screen does not stay stuck on it.
			case MSG_NETWORK_ERROR:
				UICommon.showShortToast(TipType.warn, R.string.innererror, 0);
				hiddenMsgLayout();		
				break;
			// Sets RESULT_OK with no extras so the caller knows something changed; the list itself
			// is refreshed by the new search started in renameFolder.
			case MSG_FOLDER_RENAME_SUC:
				UICommon.showShortToast(TipType.info, R.string.folder_name_rename_suc, 0);
				hiddenMsgLayout();		
				Intent intent = new Intent(); 
				setResult(RESULT_OK, intent);
				break;
				
			case MSG_SHOW_DATA:
				Object[] objects = (Object[])msg.obj;
				// Replaces the current adapter with the new results, then removes any loading tip.
				initChildDir((NetDiskFileItem)objects[0],(List<NetDiskFileItem>)objects[1]);
				hiddenMsgLayout();
				break;
			// The message obj is an Object[] whose first element is the deleted item. It is
			// removed from the current adapter and also returned to the caller as the "item"
			// extra.
			case NetDiskActivity.MSG_SEND_DELETE_SUC:
				UICommon.showShortToast(TipType.info, R.string.file_delete_suc, 0);
				hiddenMsgLayout();
				NetDiskFileItem item = (NetDiskFileItem)(((Object[])msg.obj)[0]);
				currentAdapter.remove(item);
				intent = new Intent(); 
				intent.putExtra("item", item);
				setResult(RESULT_OK, intent); 
				break;
			case NetDiskListAdapter.MSG_HAVEFILE_DOWNLOADING:
				UICommon.showShortToast(TipType.warn,"正在下载其他文件...", 0);
				
				break;	
			// The adapter sends the download link, name and size in the message Bundle; this case
			// records them as a net-disk attachment and opens a compose screen.
			case NetDiskListAdapter.MSG_SEND_WITH_ATTACHMENT_SUC:
				Bundle arg = msg.getData();
				String fileDownUrl =arg.getString("fileDownUrl");
				String fileName = arg.getString("fileName");
				long  fileSize = arg.getLong("fileSize");
			
				AddChainRsp arsp = new AddChainRsp();
				AddChainRsp.ChailInfos chailInfos = arsp.new ChailInfos();

				chailInfos.setChainUrl(fileDownUrl);
				chailInfos.setFileName(fileName);
				chailInfos.setFileSize(fileSize); 
				// The expiry field is filled with the current time in this pattern, not with a
				// date from the server.
				SimpleDateFormat  formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
				String strDate = formatter.format(curDate);     
				chailInfos.setExpiredDate(strDate);
			
				// An empty or missing link ends here with a warning, before any attachment state
				// is changed.
				if(fileDownUrl == null || fileDownUrl.length()==0){
					UICommon.showShortToast(TipType.warn,"获取附件失败", 0);
					break;
				}
				BigFilesInfos filesInfos = new BigFilesInfos();
				filesInfos.setChainUrl(fileDownUrl);
				filesInfos.setFileName(fileName);
				filesInfos.setFileSize((int) fileSize);                                  
				filesInfos.setExpiredDate(strDate);
				// Name and URL are appended to these shared static lists in matching order; the
				// compose screen is given only the file name.
				ThinkMailAppConstant.ATTACH_FROM_NETDISK_NAMES.add(fileName);
				ThinkMailAppConstant.ATTACH_FROM_NETDISK_URLS.add(fileDownUrl);
		       
				ArrayList<BigFileInfo> bigFileInfos = new ArrayList<BigFileInfo>();
				BigFileInfo bigFileInfo = new BigFileInfo();
				bigFileInfo.setChainUrl(fileDownUrl);
				bigFileInfo.setFileName(fileName);
				bigFileInfo.setFileSize((int) fileSize);
				bigFileInfo.setExpiredDate(strDate);
				bigFileInfos.add(bigFileInfo);
				
				filesInfos.setInfos(bigFileInfos);
				Account account = new Account(NetDiskSearchActivity.this);
				account.setName(userName);
				account.setEmail(userEmail);
				String content = null;
				Intent mintent;
				// Accounts that isOAMailAccount accepts open MediaMessageCompose; all others open
				// MessageCompose. Both are started with ACTION_SEND and an empty text.
				if (LibCommon.isOAMailAccount(Preferences.getPreferences(NetDiskSearchActivity.this).getCurrentAccount()))
				{
					mintent = new Intent(NetDiskSearchActivity.this, MediaMessageCompose.class); 
				}else{
					mintent = new Intent(NetDiskSearchActivity.this, MessageCompose.class); 
				}
				mintent.setAction(Intent.ACTION_SEND);
				mintent.putExtra(Intent.EXTRA_TEXT, "");
				mintent.putExtra("html_content",content);
				mintent.putExtra("html_attachment_name", fileName);
				NetDiskSearchActivity.this.startActivity(mintent);
				break;	
				default:
				break;
			}
		};
	};
}
