/*
 * Shows one category of a user's net disk as a list and tracks downloads started from its rows.
 * Becoming visible initialises the net disk SDK; on success it either lists the folder in
 * parentFileId or first fetches the root folder id, which posts MSG_LOAD_DATA. The listing request
 * runs off the UI thread and posts MSG_SHOW_DATA, and the handler then builds a
 * NetDiskListAdapter. Download callbacks from the IFileTransferManager become handler messages
 * that update the progress circle of the matching visible row, and the adapter posts into the same
 * handler to open a compose screen with a file link attached.
 */
package com.evledex.thinkmail.ui.netdisk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.threadpool.manager.ThreadTaskObject;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.BigFileInfo;
import com.evledex.thinkmail.lib.BigFilesInfos;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetFileListListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetRootFileIdListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IInitListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.response.AddChainRsp;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.adapter.NetDiskListAdapter;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleProgressView;
import com.evledex.thinkmail.ui.view.PageLoadingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetDiskCategoryFragment extends Fragment{
	/**
	 * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
	 * keys.
	 */
	private static final String cateType = "categoryType";
	
	private static final String address = "serviceAddress";
	
	private static final String email = "userEmail";
	
	private static final String psw = "password";
	
	private static final String name = "userName";
	
	/**
	 * Passed unchanged to each NetDiskListAdapter; nothing here changes it from 0.
	 */
	private int netdiskFlag = 0;
	/**
	 * Category chosen by the caller; getFileSort turns it into the sort code sent with each
	 * listing request.
	 */
	private int categoryType;
	
	private String serviceAddress;
	
	private String userEmail;
	
	private String password;
	
	private String userName;
	
	/**
	 * When non-null at SDK init, the listing starts from this folder, named by parentFileName,
	 * instead of the root.
	 */
	private String parentFileId = null;
	
	private String parentFileName = null;
	
	/**
	 * Set when a listing is requested, before its result arrives, so it can name a folder whose
	 * contents are not yet shown.
	 */
	private NetDiskFileItem currentDirItem = null;

    private INetDiskManager netDiskManager = null;
    
    /**
     * Adapter of the list on screen; replaced on each non-empty listing, and it also receives
     * onActivityResult and download-success calls.
     */
    private NetDiskListAdapter currentAdapter = null;
	
	private ListView netDiskListView;
	
	public static int type= 0;
	
	private TextView ll_msg_nofile;
	
	//文件下载工具类
	private IFileTransferManager fileTransferManager = null;
	
	//加载提示图层
	protected LinearLayout msgTipLayout = null;
	
	/**
	 * Message codes for the handler below; the adapter posts its own NetDiskListAdapter codes into
	 * the same handler, so all of them must stay distinct.
	 */
	private static final int MSG_LOAD_DATA = 258;
	
	private static final int MSG_SHOW_DATA = 259;
	
	private static final int MSG_DOWNLOADING = 260;
	
	private static final int MSG_DOWNLOAD_SUC = 261;
	
	private static final int MSG_DOWNLOAD_FAIL = 262;
	
	private static final int MSG_DOWNLOAD_START = 263;
	
	private static final int MSG_NETWORK_ERROR = 4097;
    
    /**
     * Packs the category and account credentials into the fragment arguments so onCreate can
     * restore them whenever the system recreates the fragment.
     */
    public static NetDiskCategoryFragment newInstance(int categoryType,String serviceAddress, 
			String userEmail,String password,String userName) {
    	NetDiskCategoryFragment fragment = new NetDiskCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(cateType, categoryType);
        args.putString(address, serviceAddress);
        args.putString(email, userEmail);
        args.putString(psw, password);
        args.putString(name, userName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor needed for the system to recreate the fragment; all state comes
     * from the arguments.
     */
    public NetDiskCategoryFragment() { 
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: category 0 and null credentials, which
        // then go to the SDK init as they are.
        if (getArguments() != null) {
        	categoryType = getArguments().getInt(cateType);
        	serviceAddress = getArguments().getString(address);
        	password = getArguments().getString(psw);
        	userName = getArguments().getString(name);
			userEmail = getArguments().getString(email);
        }
        netDiskManager = NetDiskFactory.getNetDiskManager();
        fileTransferManager = FileTransferFactory.getFileTransferManager();
        
    	fileTransferManager.setDbPath(getActivity(), null);
    	// Paired with removeDownloadListener in onDestroy.
    	fileTransferManager.addDownloadListener(downloadListener);
    }
    
    @Override
	public void onDestroy() {
		fileTransferManager.removeDownloadListener(downloadListener);
		// Drops messages still queued for this handler so none is handled after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_net_disk_category, container, false);
        initView(view);
        return view;
    }
    
    private void initView(View view) {
    	netDiskListView = (ListView) view.findViewById(R.id.lv_netdisk_cate_list);
    	msgTipLayout = (LinearLayout) view.findViewById(R.id.ll_msg_tip);
		ll_msg_nofile = (TextView)view.findViewById(R.id.ll_msg_nofile);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {   
        super.onActivityCreated(savedInstanceState);
    } 
    
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs on every switch to visible, so showing the page again re-runs init and, on success,
		// reloads the listing.
		if (getUserVisibleHint()) { //判断是否在显示
			//初始化云盘sdk
	        netDiskManager.initThinkdriveNetDisk(getActivity(), 
	        		serviceAddress, userEmail, password, initListener);
		} 
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//通知adapter打开文件后的回调
		if (currentAdapter != null) {
			currentAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}
    
    /**
     * On success, builds a type 1 item from parentFileId and lists it directly, or fetches the
     * root id first when none is set; on failure only the error toast and hiding of the overlay
     * follow.
     */
    private IInitListener initListener = new IInitListener() {
		@Override
		public void onCallbackResult(boolean isSuc, NetDiskErrorCode errorCode,
				String msg) {
			if (isSuc) {
				if (parentFileId != null) {
					NetDiskFileItem item = new NetDiskFileItem();
					item.setId(parentFileId);
					item.setType(1);
					item.setName(parentFileName);
					Message message = new Message();
	                message.what = MSG_LOAD_DATA;
	                message.obj = item;
	                handler.sendMessage(message);
				} else {
					//初始化完毕后再获取根目录
					loadRootFileId();
				}
			} else {
				handler.sendEmptyMessage(MSG_NETWORK_ERROR);
			}
		}
	};
	
    /**
     * 获取根目录
     */
    private void loadRootFileId() {
		// Both outcomes are posted to the handler so loadDataList, which touches views, runs on
		// the handler's thread.
		netDiskManager.getThinkdriveNetDiskRootFileIdAsync(getActivity(), new IGetRootFileIdListener() {
			@Override
			public void onCallbackSuc(NetDiskFileItem item) {
				Message msg = new Message();
				msg.what = MSG_LOAD_DATA;
				msg.obj = item;
				handler.sendMessage(msg);
			}

			@Override
			public void onCallbackFail(NetDiskErrorCode errorCode, String errorMsg) {
				handler.sendEmptyMessage(MSG_NETWORK_ERROR);
			}
		});
	}
    
    /**
     * Turns each transfer callback into a message carrying the download id in obj, which the
     * handler resolves through findTransferInfoById. A pause is reported with the same code as a
     * failure.
     */
    private IDownloadListener downloadListener = new IDownloadListener() {
		
		@Override
		public void onStartDownload(int downloadId) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOAD_START;
			msg.obj = downloadId;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onDownloading(int downloadId, long transferedSize,
				long totalSize) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOADING;
			msg.obj = downloadId;
			// The percentage is computed in long before the int cast: 512 of 2048 bytes gives
			// 51200 / 2048 = 25. A zero total yields 0 instead of dividing by zero.
			msg.arg1 = totalSize != 0 ? (int) (transferedSize*100/totalSize) : 0;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onDownloadSuccess(int downloadId) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOAD_SUC;
			msg.obj = downloadId;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onDownloadPause(int downloadId) {
			Message msg = new Message();
			msg.what = MSG_DOWNLOAD_FAIL;
			msg.obj = downloadId;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onDownloadFail(int downloadId, int errCode, String errMsg) {
			Message message = new Message();
	        message.what = MSG_DOWNLOAD_FAIL;
	        message.obj = downloadId;
	        handler.sendMessage(message);
		}
	};
    
    /**
     * 加载数据并展示
     * 
     * @param parentItem
     */
	private void loadDataList(NetDiskFileItem parentItem) {
		// The loading overlay stays until MSG_SHOW_DATA or MSG_NETWORK_ERROR hides it.
		showLoadLayout(null);
		currentDirItem = parentItem;
		//在子线程中获取网盘信息
		new ThreadTaskObject() {
			
			@Override
			public void run() {
				// parentItem is captured by the anonymous task, so it must stay effectively final.
				getDirFromService(parentItem);
			}
		}.start();
	}
	
	/**
	 * 从服务端获取目录内容
	 * 
	 * @param parentItem
	 */
	private void getDirFromService(final NetDiskFileItem parentItem) {
        //获取下级目录和文件列表
        netDiskManager.getThinkdriveFileListAsync(getActivity(),
        		parentItem.getId(), getFileSort(categoryType), new IGetFileListListener() {

			// The requested folder travels with the result in an Object[], so MSG_SHOW_DATA builds
			// the adapter for that folder even if currentDirItem has changed since.
			@Override
			public void onCallbackSuc(List<NetDiskFileItem> items) {
				Message msg = new Message();
				msg.what = MSG_SHOW_DATA;
				msg.obj = new Object[] {parentItem, items};
				handler.sendMessage(msg);
			}
			
			@Override
			public void onCallbackFail(NetDiskErrorCode errorCode, String errorMsg) {
				handler.sendEmptyMessage(MSG_NETWORK_ERROR);
			}
		});
	}
	
	/**
	 * Maps a category to the sort code sent to the server; VIDEO maps to 4 and MUSIC to 3. Any
	 * other value falls through to 0, the same code as INTENT_ALL.
	 */
	private int getFileSort(int type) {
		int fileSort = 0;
		switch (type) {
			case NetDiskCategoryActivity.INTENT_ALL:
				fileSort = 0;
				break;
			case NetDiskCategoryActivity.INTENT_DOCUMENT:
				fileSort = 1;
				break;
			case NetDiskCategoryActivity.INTENT_PICTURE:
				fileSort = 2;
				break;
			case NetDiskCategoryActivity.INTENT_VIDEO:
				fileSort = 4;
				break;
			case NetDiskCategoryActivity.INTENT_MUSIC:
				fileSort = 3;
				break;
			case NetDiskCategoryActivity.INTENT_OTHER:
				fileSort = 99;
				break;
			default:
				break;
		}
		return fileSort;
	}
	
	/**
     * 显示加载信息
     * 
     * @param msg 为加载信息，为空时标题为空
     */
    protected void showLoadLayout(String msg) {
    	// A null message gives an empty title; the earlier overlay view is removed first so
    	// repeated calls do not stack loading views.
    	String title = msg == null ? "" : msg;
    	PageLoadingView view = new PageLoadingView(getActivity());
    	view.setTitle(title);
    	msgTipLayout.removeAllViews();
    	msgTipLayout.setVisibility(View.VISIBLE);
    	msgTipLayout.addView(view);
    }
    
    /**
     * 隐藏加载图层
     */
    protected void hiddenMsgLayout() {
    	msgTipLayout.removeAllViews();
    	msgTipLayout.setVisibility(View.GONE);
    }
    
    /**
     * 初始化子目录
     * 
     * @param parentItem
     * @param fileItems
     */
    private void initChildDir(NetDiskFileItem parentItem, List<NetDiskFileItem> fileItems) {
    	// A null or empty result leaves the previous adapter in place and only shows the no-file
    	// text.
    	if (fileItems != null && fileItems.size() > 0) {
    		ll_msg_nofile.setVisibility(View.GONE);
    		//获取和存储列表对应的适配器
    		currentAdapter = new NetDiskListAdapter(getActivity(), parentItem, netdiskFlag, filterFolder(fileItems));
    		currentAdapter.setCurrentFragment(this);
    		netDiskListView.setAdapter(currentAdapter);
    		currentAdapter.setShowMoreBtn(true);
            //给适配器设置Handler，用于更新进度
    		currentAdapter.setHandler(handler);
        }else{
        	ll_msg_nofile.setVisibility(View.VISIBLE);
        }
	}
    
    /**
     * Returns null for a null or empty list, otherwise a new list of just the items whose type is
     * 0, in their original order.
     */
    private List<NetDiskFileItem> filterFolder(List<NetDiskFileItem> items){
		List<NetDiskFileItem> netDiskFileItems = null;
		if(items!=null && items.size()>0){
			netDiskFileItems = new ArrayList<NetDiskFileItem>();
			for(NetDiskFileItem item : items){
				if(item.getType() == 0){
					netDiskFileItems.add(item);
				}
			}
		}
		return netDiskFileItems;
	}
    
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment and handles every message there.
     */
    private Handler handler = new Handler() {
    	@Override  
        public void handleMessage(Message msg) {
    		FileTransfer fileTransfer = null;
    		int count = 0;
    		switch (msg.what) {
    		case MSG_LOAD_DATA:
    			loadDataList((NetDiskFileItem)msg.obj);
				break;
    		case MSG_SHOW_DATA:
    			Object[] objects = (Object[])msg.obj;
    			initChildDir((NetDiskFileItem)objects[0], (List<NetDiskFileItem>)objects[1]);
    			//加载完数据隐藏掉加载动画
    			hiddenMsgLayout();
				break;
			case MSG_DOWNLOAD_START:
				// Only rows currently attached to the ListView are searched, matching the file id
				// against the item tagged on fold_name_text; a transfer whose row is off screen
				// updates nothing.
				fileTransfer = fileTransferManager.findTransferInfoById((Integer)msg.obj);
				count = netDiskListView.getChildCount();
				for(int nIndex = 0; nIndex < count; nIndex++){
					View convertView = netDiskListView.getChildAt(nIndex);
					TextView textView = (TextView)convertView.findViewById(R.id.fold_name_text);
					NetDiskFileItem tag = (NetDiskFileItem) textView.getTag();
					if(tag != null && tag.getId().equals(fileTransfer.getFileId())){
						CircleProgressView circleProgressView = (CircleProgressView)convertView.findViewById(R.id.cp_img);
						circleProgressView.setVisibility(View.VISIBLE);
						// Starting progress comes from the stored sizes, e.g. 300 of 1200 bytes
						// shows 25; a zero file size shows 0.
						if(fileTransfer.getFileSize() != 0){
							circleProgressView.progress((int)(fileTransfer.getTransferedSize()*100/fileTransfer.getFileSize()));
						}else{
							circleProgressView.progress(0);
						}
						break;
					}
				}
				break;
			case MSG_DOWNLOADING:
				fileTransfer = fileTransferManager.findTransferInfoById((Integer)msg.obj);
    			count = netDiskListView.getChildCount();
    			for(int nIndex = 0; nIndex < count; nIndex++){
    				View convertView = netDiskListView.getChildAt(nIndex);
    				TextView textView = (TextView)convertView.findViewById(R.id.fold_name_text);
    				NetDiskFileItem tag = (NetDiskFileItem) textView.getTag();
    				if(tag != null && tag.getId().equals(fileTransfer.getFileId())){
    					CircleProgressView circleProgressView = (CircleProgressView)convertView.findViewById(R.id.cp_img);
    					// A value of 0 to 99 shows the circle and 100 or more hides it; a negative
    					// value leaves visibility as it is but is still passed to progress.
    					if(msg.arg1 >= 0 && msg.arg1 < 100){
    						circleProgressView.setVisibility(View.VISIBLE);
    					}else if(msg.arg1 >= 100){
    						circleProgressView.setVisibility(View.GONE);
    					}
    					circleProgressView.progress(msg.arg1);
    					break;
    				}
    			}
				break;
			case MSG_DOWNLOAD_SUC:
				fileTransfer = fileTransferManager.findTransferInfoById((Integer)msg.obj);
				count = netDiskListView.getChildCount();
    			for(int nIndex = 0; nIndex < count; nIndex++){
    				View convertView = netDiskListView.getChildAt(nIndex);
    				TextView textView = (TextView)convertView.findViewById(R.id.fold_name_text);
    				NetDiskFileItem tag = (NetDiskFileItem) textView.getTag();
    				if(tag != null && tag.getId().equals(fileTransfer.getFileId())){
    					CircleProgressView circleProgressView = (CircleProgressView)convertView.findViewById(R.id.cp_img);
    					circleProgressView.setVisibility(View.GONE);
						circleProgressView.progress(100);
    					break;
    				}
    			}
    			// Runs whether or not the row was on screen, so the adapter hears of each
    			// completed download reported to this fragment.
    			if(currentAdapter!=null){
    				LogUtil.i("NetDiskCategoryFragment", "type -- "+type);
        			currentAdapter.downloadSuc((Integer)msg.obj);
        		}
				break;
			case MSG_DOWNLOAD_FAIL:
				fileTransfer = fileTransferManager.findTransferInfoById((Integer)msg.obj);
				count = netDiskListView.getChildCount();
    			for(int nIndex = 0; nIndex < count; nIndex++){
    				View convertView = netDiskListView.getChildAt(nIndex);
    				TextView textView = (TextView)convertView.findViewById(R.id.fold_name_text);
    				NetDiskFileItem tag = (NetDiskFileItem) textView.getTag();
    				if(tag != null && tag.getId().equals(fileTransfer.getFileId())){
    					CircleProgressView circleProgressView = (CircleProgressView)convertView.findViewById(R.id.cp_img);
    					circleProgressView.setVisibility(View.GONE);
						// The toast appears only when the failed file's row is visible; a paused
						// download also lands here.
						UICommon.showShortToast(TipType.warn, "文件下载失败!", 0);
    					break;
    				}
    			}
				break;
    		case MSG_NETWORK_ERROR:
    			// Shared by init, root-id and listing failures; hiding the overlay ends the
    			// loading state started by loadDataList.
    			UICommon.showShortToast(TipType.warn, R.string.innererror, 0);
    			hiddenMsgLayout();
    			break;
    		case NetDiskListAdapter.MSG_HAVEFILE_DOWNLOADING://其他文件正在下载
				UICommon.showShortToast(TipType.warn, "正在下载其他文件...", 0);
				break;
    		case NetDiskListAdapter.MSG_SEND_WITH_ATTACHMENT_SUC://获取链接后增加附件
    			AddChainRsp.ChailInfos info = null;
    				// Link details arrive in the message Bundle under these keys.
    				Bundle bundle3 = msg.getData();
    				String fileDownUrl = bundle3.getString("fileDownUrl");
    				String fileName = bundle3.getString("fileName");
    				long fileSize = bundle3.getLong("fileSize");
    				AddChainRsp addChainRsp = new AddChainRsp();
    				info = addChainRsp.new ChailInfos();
    				info.setChainUrl(fileDownUrl);
    				info.setFileName(fileName);
    				info.setFileSize(fileSize);
    				
    				// The expiry stored with the link is the current local time, formatted with
    				// this pattern.
    				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");   
    				//获取当前时间   
    				Date curDate = new Date(System.currentTimeMillis());
    				String strDate = formatter.format(curDate);
					info.setExpiredDate(strDate);
    				
    				// Only an absent or empty link URL stops the send, with a warning toast.
    				if (info == null
    						|| info.getChainUrl() == null
    						|| info.getChainUrl().length() == 0) {
    					UICommon.showShortToast(TipType.warn, "获取附件失败", 0);
    					break;
    				}
    				String linkUrl = info.getChainUrl();
    				String expiredDate = info.getExpiredDate();
    				BigFilesInfos bigInfo = new BigFilesInfos();
    				bigInfo.setChainUrl(linkUrl);
    				bigInfo.setFileName(fileName);
    				bigInfo.setFileSize((int)fileSize);
    				bigInfo.setExpiredDate(expiredDate);

    				// App-wide static lists; each successful send appends one name and its URL,
    				// and nothing here removes them.
    				ThinkMailAppConstant.ATTACH_FROM_NETDISK_NAMES.add(fileName);
					ThinkMailAppConstant.ATTACH_FROM_NETDISK_URLS.add(fileDownUrl);
    				
    				ArrayList<BigFileInfo> iseInfos = new ArrayList<BigFileInfo>();
    				BigFileInfo bigFileInfo = new BigFileInfo();
    				bigFileInfo.setChainUrl(linkUrl);
    				bigFileInfo.setFileName(fileName);
    				bigFileInfo.setFileSize((int)fileSize);
    				bigFileInfo.setExpiredDate(expiredDate);
    				iseInfos.add(bigFileInfo);
    				bigInfo.setInfos(iseInfos);
    				
    				Account account = new Account(getActivity());
    				account.setName(userName);
    				account.setEmail(userEmail);
    				Intent intent = null;
    				String content = null;
    				//把文件信息传递到新建邮件界面
    				if (LibCommon.isOAMailAccount(Preferences
    						.getPreferences(getActivity()).getCurrentAccount())) {
    					intent = new Intent(getActivity(),
    							MediaMessageCompose.class);
    				} else {
    					intent = new Intent(getActivity(), MessageCompose.class);
    				}
    				// The compose screen gets the file name and the size cast to int as extras,
    				// with an empty text and a null html_content.
    				intent.setAction(Intent.ACTION_SEND);
    				intent.putExtra(Intent.EXTRA_TEXT, "");
    				intent.putExtra("html_content", content);
    				intent.putExtra("html_attachment_name", fileName);
    				intent.putExtra("html_attachment_size", (int)(fileSize));
    				startActivity(intent);
    			break;
    		default:
    			break;
    		}
    	}
    };
}
