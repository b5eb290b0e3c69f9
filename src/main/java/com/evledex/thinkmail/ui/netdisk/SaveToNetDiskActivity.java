/*
 * Lets the user pick a folder on a network disk and save a mail attachment into it, using either
 * the 139 disk or the ThinkDrive back end depending on netdiskFlag. Start-up initialises the
 * chosen back end; on success it fetches the root folder, then lists that folder's children on a
 * worker thread. Every network callback posts a Message to the handler, which changes views, shows
 * toasts and finishes the activity. Entering a subfolder pushes the current adapter onto a stack,
 * and Back pops it, so parent listings are reused without a reload. Submit uploads the attachment
 * to whichever folder is current.
 */
package com.evledex.thinkmail.ui.netdisk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.common.threadpool.manager.ThreadTaskObject;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.datastatistics.DataStatisticsManager;
import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetFileListListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetRootFileIdListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IInitListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.interfaces.ISaveAttachToNetDiskListener;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.adapter.NetDiskListAdapter;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PageLoadingView;

import java.util.List;
import java.util.Stack;

public class SaveToNetDiskActivity extends ThinkMailBaseActivity{
    /**
     * Message codes for the handler. Network callbacks only post these codes and never touch views
     * themselves.
     */
    private static final int MSG_LOAD_DATA = 0x0101;
    private static final int MSG_NETWORK_ERROR = 0x0102;
    private static final int MSG_SAVE_NETDISK_ERROR = 0x0103;
    private static final int MSG_SAVE_NETDISK_SUC = 0x0105;
    private static final int MSG_SHOW_DATA = 0x0104;
    
    private String url = null;
    private String fileName = null;
    private long fileSize = 0l;
    private String userName = null;
    private String password = null;
    private String userEmail = null;
    private String serviceAddress = null;
    /**
     * Selects the API family in every branch below. Only the value 1 selects the 139 calls, so the
     * default 0 and any other value use ThinkDrive.
     */
    private int netdiskFlag = 0; // 1：139 netdisk, otherwise ThinkDrive
    
    private ListView netDiskListView = null;
    private TextView submitTextView = null;
    protected LinearLayout msgTipLayout = null;
    private NetDiskListAdapter currentAdapter = null;
    /**
     * Holds the adapters of the ancestor folders, with the nearest parent on top. Its size equals
     * the folder depth below the root, so an empty stack means the root is shown.
     */
    private Stack<NetDiskListAdapter> adapters = new Stack<NetDiskListAdapter>();
    /**
     * The folder whose listing is wanted right now, and also the upload target. It is set as soon
     * as a load starts, before the list arrives, so that late responses for other folders can be
     * recognised.
     */
    private NetDiskFileItem currentDirItem = null;
    private INetDiskManager netDiskManager = null;
    /**
     * Read from the intent separately from netdiskFlag. It only chooses the success toast text and
     * whether a statistic is reported.
     */
    private boolean is139Server = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.save_attachment_netdisk_layout);
        netDiskListView = (ListView) findViewById(R.id.lv_netdisk_list);
        submitTextView = (TextView) findViewById(R.id.tv_submit);
        msgTipLayout = (LinearLayout) findViewById(R.id.ll_msg_tip);
        
        url = getIntent().getStringExtra("url");
        fileName = getIntent().getStringExtra("fileName");
        fileSize = getIntent().getLongExtra("fileSize", 0);
        userName = getIntent().getStringExtra("userName");
        password = getIntent().getStringExtra("password");
        userEmail = getIntent().getStringExtra("userEmail");
        serviceAddress = getIntent().getStringExtra("serviceAddress");
        netdiskFlag = getIntent().getIntExtra("netdiskFlag", 0);
        is139Server = getIntent().getBooleanExtra("is139Server", false);
        
        netDiskListView.setOnItemClickListener(onItemClickListener);
        submitTextView.setOnClickListener(onClickListener);
        
        netDiskManager = NetDiskFactory.getNetDiskManager();
        showLoadLayout(null);
        // Both init calls share initListener, which continues with loadRootFileId on success. The
        // loading view shown above stays until a listing or an error arrives.
        if(netdiskFlag == 1){
            netDiskManager.init139NetDisk(this, userName, password, initListener);
        }else{
            netDiskManager.initThinkdriveNetDisk(this, serviceAddress, userEmail, password, initListener);
        }
    }

    @Override
    public void onBackPressed(){
        // While a subfolder is shown, Back climbs one level. Only at the root does it close the
        // activity.
        if(this.adapters != null && this.adapters.size() > 0){
            backToParentDir();
        }else{
            super.onBackPressed();
        }
    }
    
    /**
     * Both branches forward the root item as MSG_LOAD_DATA. The handler then lists the root
     * exactly like any other folder, so the root is the first currentDirItem.
     */
    private void loadRootFileId(){
        if(netdiskFlag == 1){
            netDiskManager.get139NetDiskRootFileIdAsync(this, new IGetRootFileIdListener() {
    
                @Override
                public void onCallbackSuc(NetDiskFileItem fileItem) {
                    Message msg = new Message();
                    msg.what = MSG_LOAD_DATA;
                    msg.obj = fileItem;
                    handler.sendMessage(msg);
                }
                
                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String message) {
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            });
        }else{
            netDiskManager.getThinkdriveNetDiskRootFileIdAsync(this, new IGetRootFileIdListener() {
            
                @Override
                public void onCallbackSuc(NetDiskFileItem fileItem) {
                    Message msg = new Message();
                    msg.what = MSG_LOAD_DATA;
                    msg.obj = fileItem;
                    handler.sendMessage(msg);
                }
                
                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String message) {
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            });
        }
    }
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
            switch(parentView.getId()){
                case R.id.lv_netdisk_list:
                    // Rows whose type is 0 are ignored. Any other type is opened, and the current
                    // adapter is saved first so Back can restore it.
                    if(currentAdapter.getList().get(position).getType() != 0){
                        adapters.push(currentAdapter);
                        loadDataList(currentAdapter.getList().get(position));
                    }
                    break;
            }
        }
    };
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.tv_submit:
                    saveAttachToNetDisk(url, fileName, fileSize);
                    break;
            }
        }
    };
    
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity. All
     * view updates are funnelled through this method.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
               case MSG_LOAD_DATA:
                   loadDataList((NetDiskFileItem)msg.obj);
                   break;
               case MSG_NETWORK_ERROR:
                   // The toast and hiding the loading view are the only reaction. The list shown
                   // before the failed request stays in place, and the adapter pushed when the
                   // folder was opened is not popped.
                   UICommon.showShortToast(TipType.warn, R.string.innererror, 0);
                   hiddenMsgLayout();
                   break;
               case MSG_SAVE_NETDISK_ERROR:
                   UICommon.showShortToast(TipType.warn, R.string.innererror, 0);
                   hiddenMsgLayout();
                   break;
               case MSG_SHOW_DATA:
                   Object[] dataArray = (Object[]) msg.obj;
                   // Drops a stale listing by comparing references. Suppose the user opens folder
                   // A and, before it arrives, goes Back to its parent P: currentDirItem is then
                   // P, so A's list is discarded instead of replacing P's view.
                   if(dataArray[0] != currentDirItem){
                       break;
                   }
                   initChildDir((NetDiskFileItem)dataArray[0], (List<NetDiskFileItem>)dataArray[1]);
                   hiddenMsgLayout();
                   break;
               case MSG_SAVE_NETDISK_SUC:
                   // The stored statistic is only reported in the non-139 case. The activity
                   // closes after either toast.
                   if(is139Server){
                       UICommon.showShortToast(TipType.info, R.string.save_attach_to_netdisk_suc, 0);
                   }else{
                       UICommon.showShortToast(TipType.info, R.string.save_attach_to_richinf_drive_suc, 0);
                       //统计雲盘收藏邮件次数
                       DataStatisticsManager.getInstance().reportDataStatisticsToServer(SaveToNetDiskActivity.this, "DRIVESAVEFILES");
                   }
                   hiddenMsgLayout();
                   finish();
                   break;
            }
        }
    };
    
    /**
     * 分类加载雲盘的返回数据
     * @param fileItem
     */
    private void loadDataList(final NetDiskFileItem fileItem){
        // The loading view covers the list until MSG_SHOW_DATA is handled or an error hides it.
        // currentDirItem is updated before the fetch starts so the staleness check in the handler
        // compares against this folder.
        showLoadLayout(null);
        currentDirItem = fileItem;
        initTitle(fileItem);
        
        new ThreadTaskObject(){
            // The fetch call itself is made off the UI thread. Its result comes back through the
            // handler.
            public void run(){
                getDirFromService(fileItem);
            }
        }.start();
    }
    
    private void initTitle(NetDiskFileItem fileItem){
        // The title is left unchanged when the item or its name is null. The root item's title
        // therefore depends on what the back end returns.
        if(null != fileItem && null != fileItem.getName()){
            setTitle(fileItem.getName());
        }
    }
    
    /**
     * 初始化目录列表
     * @param fileItems
     */
    private void initChildDir(NetDiskFileItem currentDirItem, List<NetDiskFileItem> fileItems){
        // Each listing gets a fresh adapter that remembers its folder item. backToParentDir reads
        // that item back to restore currentDirItem.
        currentAdapter = new NetDiskListAdapter(this, currentDirItem, netdiskFlag, fileItems);
        // Only folders are listed, since this screen chooses a destination rather than a file.
        currentAdapter.setShowFoldOnly(true);
        netDiskListView.setAdapter(currentAdapter);
    }
    
    /**
     * 返回上一层目录
     */
    private void backToParentDir(){
        // Precondition: the stack is non-empty, which onBackPressed checks. currentAdapter is
        // replaced without being pushed, so the child level is discarded.
        currentAdapter = adapters.pop();
        netDiskListView.setAdapter(currentAdapter);
        currentDirItem = currentAdapter.getNetDiskFileItem(); 
        initTitle(currentDirItem);
        currentAdapter.notifyDataSetChanged();
        // Hides any loading view left by a child fetch that was still running when Back was
        // pressed. That fetch's result is later dropped because currentDirItem no longer matches.
        hiddenMsgLayout();
    }
    
    /**
     * 从服务器获取文件列表
     * @param parentItem
     */
    private void getDirFromService(final NetDiskFileItem parentItem){
        if(netdiskFlag == 1){
            netDiskManager.get139FileListAsync(this, parentItem.getId(), new IGetFileListListener() {
                
                @Override
                public void onCallbackSuc(List<NetDiskFileItem> fileList) {
                    Message msg = new Message();
                    msg.what = MSG_SHOW_DATA;
                    // The requested folder travels with its list so the handler can tell whether
                    // it is still the folder the user is viewing.
                    Object[] dataArray = new Object[]{parentItem, fileList};
                    msg.obj = dataArray;
                    handler.sendMessage(msg);
                }
                
                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String message) {
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            });
        }else{
            netDiskManager.getThinkdriveFileListAsync(this, parentItem.getId(), -1, new IGetFileListListener() {
                
                @Override
                public void onCallbackSuc(List<NetDiskFileItem> fileList) {
                    Message msg = new Message();
                    msg.what = MSG_SHOW_DATA;
                    Object[] dataArray = new Object[]{parentItem, fileList};
                    msg.obj = dataArray;
                    handler.sendMessage(msg);
                }
                
                @Override
                public void onCallbackFail(NetDiskErrorCode errorCode, String message) {
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            });
        }
        
    }
    
    /**
     * 上传附件至网盘
     * @param url 待上传附件的下载地址
     * @param fileName  文件名称
     * @param fileSize  文件大小
     */
    private void saveAttachToNetDisk(String url, String fileName, long fileSize){
        showLoadLayout("正在上传...");
        // currentDirItem is null until the root item has arrived and started loading. A submit
        // before then reports the generic error and uploads nothing.
        if(currentDirItem == null){
            handler.sendEmptyMessage(MSG_SAVE_NETDISK_ERROR);
            return;
        }
        if(netdiskFlag == 1){
            netDiskManager.saveMailAttachTo139NetDisk(this, url, fileName, fileSize, currentDirItem.getId(), 
                    new ISaveAttachToNetDiskListener() {
                
                @Override
                public void onCallbackResult(boolean successful, NetDiskErrorCode errorCode, String message) {
                    if(successful){
                        handler.sendEmptyMessage(MSG_SAVE_NETDISK_SUC);
                    }else{
                        handler.sendEmptyMessage(MSG_SAVE_NETDISK_ERROR);
                    }
                }
            });
        }else{
            // The user id is the part of userEmail before the first '@': "user@host" gives "user".
            // It stays null when userEmail is null, has no '@', or starts with '@' (pos 0).
            String userId = null;
            if(userEmail != null){
                int pos = userEmail.indexOf("@");
                if(pos > 0){
                    userId = userEmail.substring(0, pos);
                }
            }
            netDiskManager.saveMailAttachToThinkdrive(this, url, fileName, fileSize, currentDirItem.getId(), userId, 
                    new ISaveAttachToNetDiskListener() {
                
                @Override
                public void onCallbackResult(boolean successful, NetDiskErrorCode errorCode, String message) {
                    if(successful){
                        handler.sendEmptyMessage(MSG_SAVE_NETDISK_SUC);
                    }else{
                        handler.sendEmptyMessage(MSG_SAVE_NETDISK_ERROR);
                    }
                }
            });
        }
    }
    
    private IInitListener initListener = new IInitListener() {
        
        @Override
        public void onCallbackResult(boolean successful, NetDiskErrorCode errorCode, String message) {
            // Initialisation failure only shows a toast, so the screen stays with an empty list
            // and no current folder.
            if(successful){
                loadRootFileId();
            }else{
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
        }
    };
    
    /**
     * 显示正在加载图标
     */
    protected void showLoadLayout(String msgTip){
        // A null tip becomes an empty title. Existing children are removed first, so repeated
        // calls never stack several loading views.
        msgTip = msgTip == null ? "" : msgTip;
        View msgTipView = new PageLoadingView(this);
        ((PageLoadingView)msgTipView).setTitle(msgTip);
        msgTipLayout.removeAllViews();
        msgTipLayout.setVisibility(View.VISIBLE);
        msgTipLayout.addView(msgTipView);
    }
    
    /**
     * Both removes the loading view and collapses the layout, so calling it when nothing is
     * showing has no visible effect.
     */
    protected void hiddenMsgLayout(){
        msgTipLayout.removeAllViews();
        msgTipLayout.setVisibility(View.GONE);
    }
}
