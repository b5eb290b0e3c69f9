/*
 * Browses a user's network disk as a folder list and lets the user open, pick, upload, create,
 * rename, sort, filter and send files by link, with every background callback funnelled through
 * one Handler onto the UI thread. onCreate reads credentials from the launching intent, or from
 * the current account when started by a share intent, then initialises the disk manager; its
 * callback loads either a given folder or the root. Each folder load runs on a worker thread and
 * comes back as MSG_SHOW_DATA, which builds a fresh NetDiskListAdapter. Entering a subfolder
 * pushes the shown adapter onto a stack and Back pops it, so the stack holds the path above the
 * current folder. Uploads run one at a time from a queue guarded by isUpload, and download
 * progress is matched to visible rows by file id.
 */
package com.evledex.thinkmail.ui.netdisk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.threadpool.manager.ThreadTaskObject;
import cn.evledex.library.util.TelephoneUtil;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.BigFileInfo;
import com.evledex.thinkmail.lib.BigFilesInfos;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailAppConstant;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.datastatistics.DataStatisticsManager;
import com.evledex.thinkmail.lib.mail.CustomFile;
import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IFileUploadStateListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IFolderListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetDownloadUrlListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetFileListListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetOutLinkListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetRootFileIdListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IInitListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.request.ReadyUploadReq;
import com.evledex.thinkmail.lib.netdisk.response.AddChainRsp;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.lib.util.MD5FileUtil;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.adapter.NetDiskListAdapter;
import com.evledex.thinkmail.ui.attachment.FileChooserActivity;
import com.evledex.thinkmail.ui.dialog.CustomInputDialog;
import com.evledex.thinkmail.ui.messagecompose.MediaMessageCompose;
import com.evledex.thinkmail.ui.messagecompose.MessageCompose;
import com.evledex.thinkmail.ui.photo.PhotoAlbumActivity;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleProgressView;
import com.evledex.thinkmail.ui.view.PageLoadingView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class NetDiskActivity extends ThinkMailBaseActivity
{
   /**
    * Dialog for a new folder name; kept as a field so its button listeners can read the input and
    * dismiss it. ccd_rename plays the same role for renaming.
    */
   private CustomInputDialog ccd;
   private CustomInputDialog ccd_rename;
   /**
    * Request codes for startActivityForResult, matched in onActivityResult after the adapter has
    * also seen the result; each must differ from the others.
    */
   private final int REQUEST_CODE_FROM_GALLERY = 2;// 从相册中选择图片
   private final int REQUEST_CODE_FROM_FILE = 3;// 本地文件
   /**
    * Public, so code outside this class can use the same code; onActivityResult answers it by
    * reloading the current folder.
    */
   public static final int REQUEST_CODE_FILE_MOVE = 8;//文件移动
   /**
    * Public message codes handled by the handler below; the adapter receives this handler through
    * setHandler, so it can post them too.
    */
   public static final int MSG_SEND_DELETE_SUC = 276;//删除成功
   public static final int MSG_SEND_DELETE_FAIL = 277;//删除失败
   /**
    * Used for the search screen in pick mode, where the search returns an item whose URL must be
    * fetched.
    */
   private final int REQUEST_CODE_SEARCH_GET_NETWORK_URL = 1;
   private final int REQUEST_CODE_GET_SYSIMAGE = 4;// 获取系统图片的回调
   private final int REQUEST_CODE_GET_MUSIC =5;
   private final int REQUEST_CODE_GET_DOCUMEENT =6;
   /**
    * Used for the search screen in browse mode; a returned item triggers a reload of the current
    * folder.
    */
   private final int REQUEST_CODE_IS_DELETE =7;
   /**
    * Handler what-codes. They share one switch with codes defined in NetDiskListAdapter, so new
    * values must not clash with those.
    */
   private static final int MSG_LOAD_DATA = 0x102;// 加载数据
   private static final int MSG_SHOW_DATA = 0x103;// 显示数据
   private static final int MSG_FOLDER_REAPET = 0x109;//文件夹重复
   private static final int MSG_NETWORK_NAME_NOT_NULL = 0x108;//名称不能为空
   private static final int MSG_FOLDER_CREATE_SUC = 0x110;//文件创建成功
   private static final int MSG_FOLDER_RENAME_SUC = 0x111;//文件夹重命名成功
   private static final int MSG_FOLDER_NUM_LIMIT = 0x116;//文件夹超出上限
   private static final int MSG_FILE_EXIST = 0x112;//文件已存在
   
   private static final int MSG_FILE_UPLOAD_SUC = 0x113;//文件上传成功
   private static final int MSG_FILE_UPLOAD_PROGRESS = 0x117;//文件上传进度
   
   private static final int MSG_DOWNLOADING = 0x104;// 下载中
   private static final int MSG_DOWNLOAD_SUC = 0x105;//下载成功
   /**
    * Shared by load, init, download-URL and upload failures; the handler also hides both upload
    * banners for it.
    */
   private static final int MSG_NETWORK_ERROR = 0x1001;// 网络错误
   /**
    * Also sent when a download is paused, so a pause shows the same failure toast and hides the
    * row's progress circle.
    */
   private static final int MSG_DOWNLOAD_FAIL = 0x106;
   private static final int MSG_DOWNLOAD_START = 0x107;
   /**
    * Container for the loading view; showLoadLayout fills it and hiddenMsgLayout empties and hides
    * it.
    */
   protected LinearLayout msgTipLayout;


   /**
    * Banner shown after a batch upload with success and failure counts; closed by its close icon
    * or 2 seconds later.
    */
   private RelativeLayout uploadSuccessContent = null;
   private TextView uploadSuccessView = null;
   private ImageView uploadSuccessCloseView = null;

   /**
    * Banner shown while uploading, with a percentage and the number of files still queued.
    */
   private RelativeLayout uploadProgressContent = null;
   private TextView uploadRemindView = null;
   private TextView uploadPercentView = null;
   private ListView netDiskListView = null;
   private TextView submitTextView = null;
   private PopupWindow popupWindow = null;
   private PopupWindow popupWindowSort = null;
   private PopupWindow popupWindowCategory = null;
   private PopupWindow popupWindowUpload = null;
   /**
    * Adapter of the folder now on screen; replaced on each MSG_SHOW_DATA and on Back.
    */
   private NetDiskListAdapter currentAdapter = null;
   /**
    * Adapters of the parent folders, top = direct parent. Empty means the first folder loaded, so
    * Back leaves the screen.
    */
   private Stack<NetDiskListAdapter>adapters = new Stack<NetDiskListAdapter>();
   /**
    * Folder being shown or loaded. It is set as soon as a load starts, and it is the parent for
    * uploads and new folders and the target of every reload.
    */
   private NetDiskFileItem currentDirItem = null;
   private INetDiskManager netDiskManager = null;
   private IFileTransferManager fileTransferManager = null;
   private String userName = null;
   private String userEmail = null;
   private String password = null;
   private String serviceAddress = null;// 网盘的服务地址
   /**
    * When the launch intent carries a folder id, browsing starts there instead of at the root;
    * parentFileName becomes the title.
    */
   private String parentFileId = null;
   private String parentFileName = null;
   /**
    * 0 = browse mode (tapping a file opens it, rows show a more button); 1 = pick mode (tapping a
    * file returns its URL to the caller and finishes).
    */
   private int flag = 0;
   /**
    * Every disk call below branches on this value, choosing the flag-1 or the flag-0 manager
    * method.
    */
   private int netdiskFlag = 0;//0为Thinkdrive网盘，1为139网盘
   /**
    * Set only for an ACTION_SEND launch; then a finished upload or a "file exists" reply closes
    * the screen.
    */
   private boolean isFromShare = false;
   /**
    * File handed in by a share intent, uploaded when the submit button is pressed; stays null for
    * a normal launch.
    */
   private File shareFile = null;

   /**
    * Upload queue of local paths; element 0 is the file being sent. Each finished file moves to
    * the success or fail list, and all three lists are cleared once the summary is shown.
    */
   private ArrayList<String> mUploadList = new ArrayList<String>();
   private ArrayList<String> mUploadFailList = new ArrayList<String>();
   private ArrayList<String> mUploadSuccessList = new ArrayList<String>();
   /**
    * Set when a queued upload starts and cleared in every upload callback, so uploadAllFile never
    * starts a second transfer while one is running.
    */
   private boolean isUpload = false;// 是否在传。同一时间只传一个。
   /**
    * Handles taps on list rows. A file (type 0) is opened or returned depending on flag; any other
    * type is treated as a folder and entered.
    */
   private OnItemClickListener onItemClickListener = new OnItemClickListener()
   {

      @Override
      public void onItemClick(AdapterView<?> parentView, View v, int position, long id)
      {
         switch (parentView.getId())
         {
         case R.id.lv_netdisk_list:
            if(currentAdapter.getList().get(position).getType()==0){
               if (flag == 0)
               {
                  openFile(currentAdapter.getList().get(position));
               

               }else if(flag==1){
            	   returnFileInfo(currentAdapter.getList().get(position));
               }
               
            }else{
               // Pushed before loading so Back can return here. The list keeps showing the old
               // adapter until the new folder's data arrives.
               adapters.push(currentAdapter);
               loadDataList(currentAdapter.getList().get(position));
               // Switches the action bar's home icon to a themed drawable once the user is below
               // the starting folder.
               TypedArray ta = obtainStyledAttributes(R.styleable.App_Themes);
               mActionbarView.setHomeDrawable(ta.getDrawable(6));
            }
           
            break;
         }
      }
   };
   /**
    * Handles the share-mode submit button and the close icon on the upload summary banner.
    */
   private OnClickListener onClickListener = new OnClickListener()
   {

      @Override
      public void onClick(View v)
      {
         switch (v.getId())
         {
         case R.id.tv_submit:
        	// These toasts only warn; uploadFile repeats the folder and existence checks itself
        	// and shows its own error if either fails.
        	if(currentDirItem==null){
        		UICommon.showShortToast(TipType.warn, "\u5f53\u524d\u76ee\u5f55\u8fd8\u5728\u5904\u7406", 0);
        	}
        	if(shareFile==null||!shareFile.exists()){
        		UICommon.showShortToast(TipType.warn, "\u4e0a\u4f20\u7684\u6587\u4ef6\u4e0d\u5b58\u5728", 0);
        	}
        	uploadFile(shareFile);
            break;
         case R.id.iv_attachments_close:
            closeAttachmentIcon();
            break;
         }
      }
   };
   
   /**
    * Hides both upload banners; used by the close icon and by the 2-second timer after an upload
    * finishes.
    */
   private void closeAttachmentIcon(){
	   uploadProgressContent.setVisibility(View.GONE);
	   uploadSuccessContent.setVisibility(View.GONE);
   }

   /**
    * Turns each transfer-manager callback into a Message so the row updates run in handleMessage.
    * msg.obj is always the transfer id as a boxed Integer, which the handler uses to look up the
    * transfer's file id.
    */
   private IDownloadListener downloadListener = new IDownloadListener()
   {

      @Override
      public void onDownloadSuccess(int fileTransferId)
      {
         Message msg = new Message();
         msg.what = MSG_DOWNLOAD_SUC;
         msg.obj = fileTransferId;
         handler.sendMessage(msg);
      }

      @Override
      public void onDownloadPause(int fileTransferId)
      {
         Message msg = new Message();
         msg.what = MSG_DOWNLOAD_FAIL;
         msg.obj = fileTransferId;
         handler.sendMessage(msg);
      }

      @Override
      public void onDownloading(int fileTransferId, long currentFilePosition, long total)
      {
         Message msg = new Message();
         msg.what = MSG_DOWNLOADING;
         msg.obj = fileTransferId;
         // Percentage in long arithmetic, so large files don't overflow before dividing; e.g. 30
         // of 120 bytes gives 100*30/120 = 25. A total of 0 gives 0 instead of dividing by zero.
         msg.arg1 = total != 0 ? (int) (100 * currentFilePosition / total) : 0;
         handler.sendMessage(msg);

      }

      @Override
      public void onStartDownload(int fileTransferId)
      {
         Message msg = new Message();
         msg.what = MSG_DOWNLOAD_START;
         msg.obj = fileTransferId;
         handler.sendMessage(msg);
      }

      @Override
      public void onDownloadFail(int fileTransferId, int reCode, String msg)
      {
         Message msg2 = new Message();
         msg2.what = MSG_DOWNLOAD_FAIL;
         msg2.obj = fileTransferId;
         handler.sendMessage(msg2);
      }
   };
   
   /**
    * 启动网盘界面
    * 
    * @param mContext
    * @param mAccount
    */
   public static void redirectToNetDiskActivity(Activity mContext,Account mAccount)
   {
	   // Builds a browse-mode launch for the flag-0 disk: the account's name, email and password
	   // go in as extras, and the service address is derived from the email.
	   Intent intent = new Intent(mContext, NetDiskActivity.class);
	   String serviceAddress = LibCommon.getThinkDriveBaseUrl(mAccount.getEmail());
	   intent.putExtra("userName", mAccount.getName());
		intent.putExtra("userEmail", mAccount.getEmail());
		intent.putExtra("password", mAccount.getPassword());
		intent.putExtra("serviceAddress", serviceAddress);
		intent.putExtra("flag", 0);
		intent.putExtra("netdiskFlag", 0);
       mContext.startActivity(intent);
       mContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
   }

   /*
    * 发送数据,和获取数据的handler
    */
   private Handler handler = new Handler()
   {

      @Override
      public void handleMessage(Message msg)
      {
         FileTransfer fileTransfer = null;
         switch (msg.what)
         {
         case MSG_LOAD_DATA:
             loadDataList((NetDiskFileItem) msg.obj);
            break;
         case MSG_SHOW_DATA:
        	// Packed by getDirFromService as {parent folder, child items}; the cast depends on
        	// that order.
        	Object[] datas =  (Object[]) msg.obj;
            initChildDir((NetDiskFileItem) datas[0],(List<NetDiskFileItem>)datas[1]);
            hiddenMsgLayout();
            break;
         case MSG_NETWORK_ERROR:
        	uploadProgressContent.setVisibility(View.GONE);
        	uploadSuccessContent.setVisibility(View.GONE);
            UICommon.showShortToast(TipType.warn, R.string.innererror, 0);
            hiddenMsgLayout();
            break;
         case MSG_DOWNLOADING:
            // The transfer is looked up to get its file id. Only rows currently attached to the
            // ListView are searched, and the loop stops at the first row whose tagged item has
            // that id.
            fileTransfer = fileTransferManager.findTransferInfoById(
               (Integer) msg.obj);
            int nCount = netDiskListView.getChildCount();
            for (int nIndex = 0; nIndex < nCount; nIndex++)
            {
               final View convertView = netDiskListView.getChildAt(nIndex);

               // The row's NetDiskFileItem is read from the tag on its name view; rows without a
               // tag are skipped.
               NetDiskFileItem netDiskFileItem = (NetDiskFileItem) ((TextView) convertView
                  .findViewById(R.id.fold_name_text)).getTag();
               if (netDiskFileItem != null && netDiskFileItem.getId().equals(fileTransfer.getFileId()))
               {
                  CircleProgressView circleProgressView = (CircleProgressView) convertView
                     .findViewById(R.id.cp_img);
                  // 0 to 99 shows the circle and 100 or more hides it; a negative value leaves
                  // visibility unchanged but is still passed to progress().
                  if(msg.arg1>=0&&msg.arg1<100){
                     circleProgressView.setVisibility(View.VISIBLE);
                  }else if(msg.arg1>=100){
                     circleProgressView.setVisibility(View.GONE);
                  }
                  circleProgressView.progress(msg.arg1);

                  break;
               }
            }
            break;
         case MSG_DOWNLOAD_SUC:
            fileTransfer = fileTransferManager.findTransferInfoById(
               (Integer) msg.obj);
            nCount = netDiskListView.getChildCount();
            for (int nIndex = 0; nIndex < nCount; nIndex++)
            {
               final View convertView = netDiskListView.getChildAt(nIndex);

               NetDiskFileItem netDiskFileItem = (NetDiskFileItem) ((TextView) convertView
                  .findViewById(R.id.fold_name_text)).getTag();
               if (netDiskFileItem != null && netDiskFileItem.getId().equals(fileTransfer.getFileId()))
               {
                  CircleProgressView circleProgressView = (CircleProgressView) convertView
                     .findViewById(R.id.cp_img);
                  circleProgressView.setVisibility(View.GONE);
                  circleProgressView.progress(100);

                  break;
               }
            }

            // Lets the adapter record the finished transfer by id, even when its row is scrolled
            // off screen.
            if (currentAdapter != null)
            {
               currentAdapter.downloadSuc((Integer) msg.obj);
            }

            break;
         case MSG_DOWNLOAD_FAIL:
            fileTransfer = fileTransferManager.findTransferInfoById(
               (Integer) msg.obj);
            nCount = netDiskListView.getChildCount();
            for (int nIndex = 0; nIndex < nCount; nIndex++)
            {
               final View convertView = netDiskListView.getChildAt(nIndex);

               NetDiskFileItem netDiskFileItem = (NetDiskFileItem) ((TextView) convertView
                  .findViewById(R.id.fold_name_text)).getTag();
               if (netDiskFileItem != null && netDiskFileItem.getId().equals(fileTransfer.getFileId()))
               {
                  CircleProgressView circleProgressView = (CircleProgressView) convertView
                     .findViewById(R.id.cp_img);
                  circleProgressView.setVisibility(View.GONE);
                  UICommon.showShortToast(TipType.warn, "\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25!", 0);
                  break;
               }
            }

            break;
         case MSG_DOWNLOAD_START:
            // Sent when a transfer starts or resumes; the circle starts at the already transferred
            // share rather than at 0.
            fileTransfer = fileTransferManager.findTransferInfoById((Integer) msg.obj);

            nCount = netDiskListView.getChildCount();
            for (int nIndex = 0; nIndex < nCount; nIndex++)
            {
               final View convertView = netDiskListView.getChildAt(nIndex);

               NetDiskFileItem netDiskFileItem = (NetDiskFileItem) ((TextView) convertView
                  .findViewById(R.id.fold_name_text)).getTag();
               if (netDiskFileItem != null && netDiskFileItem.getId().equals(fileTransfer.getFileId()))
               {
                  CircleProgressView circleProgressView = (CircleProgressView) convertView
                     .findViewById(R.id.cp_img);
                  circleProgressView.setVisibility(View.VISIBLE);
                  // E.g. 512 of 2048 bytes already transferred shows 25; an unknown size of 0
                  // shows 0.
                  if (fileTransfer.getFileSize() != 0)
                  {
                     circleProgressView.progress(
                        (int) (100 * fileTransfer.getTransferedSize() / fileTransfer.getFileSize()));
                  }
                  else
                  {
                     circleProgressView.progress(0);
                  }

                  break;
               }
            }
            break;
            case MSG_NETWORK_NAME_NOT_NULL:
                UICommon.showShortToast(TipType.warn, R.string.folder_name_notnull, 0);
                hiddenMsgLayout();
                break;
                case MSG_FOLDER_REAPET:
                    UICommon.showShortToast(TipType.warn, R.string.folder_name_exist, 0); //提示
                    hiddenMsgLayout();
                    break;
                    
            case MSG_FOLDER_CREATE_SUC:
                    UICommon.showShortToast(TipType.info, R.string.folder_name_create_suc, 0); //提示
                    hiddenMsgLayout();
                    break;
                    
            case MSG_FOLDER_RENAME_SUC:
                        UICommon.showShortToast(TipType.info, R.string.folder_name_rename_suc, 0); //提示
                        hiddenMsgLayout();
                        break;
            // The server already holds this file. In share mode there is nothing else to do, so
            // the screen closes.
            case MSG_FILE_EXIST:
                UICommon.showShortToast(TipType.info, R.string.upload_exsit, 0); //提示
                hiddenMsgLayout();
                if(isFromShare){
                    finish();
                 }
                break;
            case MSG_FILE_UPLOAD_SUC:
            	// shareFile == null means a batch from the upload menu: the banner shows success
            	// and failure counts, e.g. three files with one failure gives arguments 2 and 1,
            	// and then the lists are reset for the next batch.
            	if(shareFile==null){
            		uploadProgressContent.setVisibility(View.GONE);
            		uploadSuccessContent.setVisibility(View.VISIBLE);
            		uploadSuccessView.setText(String.format(
                            getString(R.string.upload_sucess), mUploadSuccessList.size(), mUploadFailList.size()));
                        mUploadList.clear();
                        mUploadFailList.clear();
                        mUploadSuccessList.clear();
            	}else{
            		UICommon.showShortToast(TipType.info,R.string.upload_suc, 0);//提示

            	}
            	
                // Reported once per finished upload or batch, after success or after the last
                // failure of a batch.
                DataStatisticsManager.getInstance().reportDataStatisticsToServer(NetDiskActivity.this, "DRIVEUPLOADFILES");
                hiddenMsgLayout();
                if(isFromShare){
                    finish();
                }
                // The banner is closed after 2000 ms unless the user has closed it already.
                handler.postDelayed(new Runnable(){
                	
                    @Override
                    public void run() {
                    	closeAttachmentIcon();
                    }
                },2000);
                break;
            case MSG_FILE_UPLOAD_PROGRESS:
            	// arg1 is the total and arg2 the current packet from onProcess; e.g. 200 and 50
            	// show 25%. Fast uploads send 100 and 100, which shows 100%.
            	int total = msg.arg1;
            	int totalProgress=msg.arg2;
            	uploadProgressContent.setVisibility(View.VISIBLE);
            	uploadSuccessContent.setVisibility(View.GONE);
            	uploadPercentView.setText((totalProgress*100/total)+"%");
            	uploadRemindView.setText(String.format(
                        getString(R.string.remain_attachments), mUploadList.size()));
            	break;
            // After a delete the current folder is fetched again so the list drops the removed
            // item.
            case MSG_SEND_DELETE_SUC:
            	UICommon.showShortToast(TipType.info,R.string.file_delete_suc, 0);//提示
                hiddenMsgLayout();
                loadDataList(currentDirItem);
                break;
            case MSG_SEND_DELETE_FAIL:
            	UICommon.showShortToast(TipType.info,R.string.file_delete_fail, 0);//提示
                hiddenMsgLayout();
                break;
            case MSG_FOLDER_NUM_LIMIT:
                    UICommon.showShortToast(TipType.warn,R.string.folder_num_limit, 0);//提示
                    hiddenMsgLayout();
                    break;
            // Posted by the adapter with a download URL, name and size in the Bundle. It opens a
            // compose screen with the link as an attachment.
            case NetDiskListAdapter.MSG_SEND_WITH_ATTACHMENT_SUC:// 以链接方式发送文件
            {
	            Bundle argMap = msg.getData();
	            String fileDownUrl = argMap.getString("fileDownUrl");
	            String fileName = argMap.getString("fileName");
	            long fileSize = argMap.getLong("fileSize");
	            AddChainRsp arsp = new AddChainRsp();
	            AddChainRsp.ChailInfos chailInfos = arsp.new ChailInfos();
	            chailInfos.setChainUrl(fileDownUrl);
	            chailInfos.setFileName(fileName);
	            chailInfos.setFileSize(fileSize);
	            // The expiry string is the current local time formatted with this pattern.
	            SimpleDateFormat formatter = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm:ss ");
	            Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
	            String strDate = formatter.format(curDate); 
	            chailInfos.setExpiredDate(strDate);
	            // Without a URL or with a size of 0 nothing is composed; the return leaves
	            // handleMessage at once.
	            if (fileDownUrl == null || fileDownUrl == null || fileSize == 0)
	            {
	            	UICommon.showShortToast(TipType.warn,"\u83b7\u53d6\u9644\u4ef6\u4e0b\u8f7d\u5730\u5740\u5931\u8d25", 0);
	                return;
	            }
	            DataStatisticsManager.getInstance().reportDataStatisticsToServer(NetDiskActivity.this, "DRIVEFILESSEND");
	            // 设置大文件对象
	            String linkUrl = chailInfos.getChainUrl();
	            String expiredDate = chailInfos.getExpiredDate();
	            BigFilesInfos findsInfos = new BigFilesInfos();
	            findsInfos.setChainUrl(linkUrl);
	            findsInfos.setFileName(fileName);
	            findsInfos.setFileSize((int) fileSize);
	            findsInfos.setExpiredDate(expiredDate);
	            // These are shared static lists: each link sent adds one name and one URL that stay
	            // there until the compose screen has sent (or left) the mail.
	            ThinkMailAppConstant.ATTACH_FROM_NETDISK_NAMES.add(fileName);
	            ThinkMailAppConstant.ATTACH_FROM_NETDISK_URLS.add(linkUrl);
	            ArrayList<BigFileInfo> bigFileInfos = new ArrayList<BigFileInfo>();
	            BigFileInfo bigFileInfo = new BigFileInfo();
	            bigFileInfo.setChainUrl(linkUrl);
	            bigFileInfo.setFileName(fileName);
	            bigFileInfo.setFileSize((int) fileSize);
	            bigFileInfo.setExpiredDate(expiredDate);
	            bigFileInfos.add(bigFileInfo);
	            findsInfos.setInfos(bigFileInfos);
	            Account account = new Account(NetDiskActivity.this);
	            account.setName(userName);
	            account.setEmail(userEmail);

	            String content = " ";
	            final Intent intent;
	            // The compose class depends on the type of the current account; both receive the
	            // same ACTION_SEND extras.
	            if (LibCommon.isOAMailAccount(Preferences.getPreferences(NetDiskActivity.this).getCurrentAccount()))
	            {
	                intent = new Intent(NetDiskActivity.this, MediaMessageCompose.class);
	            }
	            else
	            {
	                intent = new Intent(NetDiskActivity.this, MessageCompose.class);
	            }
	            intent.setAction(Intent.ACTION_SEND);
	            intent.putExtra(Intent.EXTRA_TEXT, "");
	            // The html_attachment_* extras carry the link's name, URL and size; the body is a
	            // single space and the plain text is empty.
	            intent.putExtra("html_content", content);
	            intent.putExtra("html_attachment_name", fileName);
	            intent.putExtra("html_attachment_url", linkUrl);
	            intent.putExtra("html_attachment_size", fileSize);
	            startActivity(intent);
            }
              break;
            
	    // Posted by the adapter when another download is already running.
	    case NetDiskListAdapter.MSG_HAVEFILE_DOWNLOADING:// 正在下载其他文件
	    	UICommon.showShortToast(TipType.warn,"\u6b63\u5728\u4e0b\u8f7d\u5176\u4ed6\u6587\u4ef6...", 0);
            break;
         default:
            break;
         }
      }
   };

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setTitle("");
      setContentView(R.layout.netdisk_layout);
      // Swipe-back is off, so the only ways up or out are Back and the home icon.
      setSwipeBackEnable(false);

      netDiskListView = (ListView) findViewById(R.id.lv_netdisk_list);
      submitTextView = (TextView) findViewById(R.id.tv_submit);
      msgTipLayout = (LinearLayout) findViewById(R.id.ll_msg_tip);
      uploadSuccessContent = (RelativeLayout) findViewById(R.id.rl_upload_success);
      uploadSuccessView = (TextView) findViewById(R.id.tv_upload_success);
      uploadSuccessCloseView = (ImageView) findViewById(R.id.iv_attachments_close);

      uploadProgressContent = (RelativeLayout) findViewById(R.id.rl_upload_process);
      uploadRemindView = (TextView) findViewById(R.id.tv_remain_attachments);
      uploadPercentView = (TextView) findViewById(R.id.tv_attachments_uploadpecent);
      // The current account is checked, and also used for share launches, whatever account the
      // intent extras name.
      Account mAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication())
                   .getCurrentAccount();
      // Without disk access the screen finishes; all setup sits in the else branch, so nothing
      // else runs.
      if(!LibCommon.isHaveNetworkDiskAccount(mAccount)){
    	  UICommon.showShortToast(TipType.error, "\u5f53\u524d\u9009\u4e2d\u7684\u90ae\u7bb1\u8d26\u6237\u6ca1\u6709\u7f51\u76d8\u529f\u80fd", 0);
    	  finish();
      }else{
      // true means a normal launch whose settings come from extras; false means a share launch,
      // where getIntentData has already filled them from the account.
      if (getIntentData(mAccount))
      {
         flag = getIntent().getIntExtra("flag", 0);
         netdiskFlag = getIntent().getIntExtra("netdiskFlag", 0);
         userName = getIntent().getStringExtra("userName");
         userEmail = getIntent().getStringExtra("userEmail");
         password = getIntent().getStringExtra("password");
         serviceAddress = getIntent().getStringExtra("serviceAddress");
         parentFileId = getIntent().getStringExtra("parentFileId");
         parentFileName = getIntent().getStringExtra("parentFileName");
         
      }

      netDiskListView.setOnItemClickListener(onItemClickListener);
      submitTextView.setOnClickListener(onClickListener);
      uploadSuccessCloseView.setOnClickListener(onClickListener);

      fileTransferManager = FileTransferFactory.getFileTransferManager();
      // Listener registration is undone in onDestroy so the manager stops posting to this activity
      // once it is gone.
      fileTransferManager.setDbPath(NetDiskActivity.this, null);

      fileTransferManager.addDownloadListener(downloadListener);
      // The loading view stays until the first folder arrives (MSG_SHOW_DATA) or an error message
      // hides it.
      showLoadLayout(null);

      

      netDiskManager = NetDiskFactory.getNetDiskManager();
      // Initialisation is asynchronous; initListener continues the startup chain when it reports
      // back.
      if(netdiskFlag==1){
    	  netDiskManager.init139NetDisk(NetDiskActivity.this,userEmail,password, initListener);
      }else{
    	  netDiskManager.initThinkdriveNetDisk(NetDiskActivity.this, serviceAddress,userEmail,password, initListener);
      }
      isUpload = false;
      DataStatisticsManager.getInstance().reportDataStatisticsToServer(NetDiskActivity.this, "DRIVE");

      }
   }

   @Override
   protected void onResume()
   {
      super.onResume();
   }

   /**
    * Continues startup after init. Success loads the start folder: a folder item built from
    * parentFileId if given, otherwise the root looked up from the server. Failure shows the error
    * toast.
    */
   private IInitListener initListener = new IInitListener()
   {

      @Override
      public void onCallbackResult(boolean isSuc, NetDiskErrorCode errorCode, String msg)
      {
         if (isSuc)
         {
            if(parentFileId!=null){
               NetDiskFileItem item = new NetDiskFileItem();
               item.setId(parentFileId);
               // Type 1 marks the item as a folder, as the list click handler does for non-file
               // rows.
               item.setType(1);
               item.setName(parentFileName);
               
               Message message = new Message();
               message.what = MSG_LOAD_DATA;
               message.obj = item;
               handler.sendMessage(message);
            }else{
               loadRootFileId();
            }
         }
         else
         {
            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
         }
      }
   };
   /**
    * For an ACTION_SEND launch, fills the credentials from the current account, shows the submit
    * button and resolves EXTRA_STREAM into shareFile. It returns false then, and true for every
    * other launch.
    */
   private boolean getIntentData(Account mAccount)
   {

      Intent intent = getIntent();
      if (null != intent && Intent.ACTION_SEND.equalsIgnoreCase(intent.getAction()))
      {
         serviceAddress = LibCommon.getThinkDriveBaseUrl(mAccount.getEmail());
         flag = getIntent().getIntExtra("flag", 0);
         netdiskFlag = getIntent().getIntExtra("netdiskFlag", 0);
         userName = mAccount.getName();
         userEmail = mAccount.getEmail();
         password = mAccount.getPassword();
         isFromShare = true;
         
         submitTextView.setVisibility(View.VISIBLE);
         
         Uri uriImage = intent.getParcelableExtra(Intent.EXTRA_STREAM);
         if (uriImage != null)
         {
            // A content Uri's path is usually not a real file path; if no file exists there, the
            // media store is asked for the path.
            File file = new File(uriImage.getPath());
            if (!file.exists())
            {
                
               file = getFileFromUri(uriImage);
            }
            LogUtil.i("NetDiskActivity", "  ----   \u5916\u9762\u6587\u4ef6\u5206\u4eab\u8fc7\u6765\u7684 " + file.toString());
            // A file resolving into this app's own data directory is not accepted, so shareFile
            // stays null and submit reports a missing file.
            if (!isInsideAppDataDir(file))
            {
               shareFile = file;
            }
         }
         return false;
      }
      return true;
   }

   /**
    * Canonical paths resolve ".." and symbolic links before comparing. E.g. with data dir
    * /data/data/app, /data/data/app/files/x is inside, while /data/data/app2/x is not because the
    * separator is required after the prefix.
    */
   private boolean isInsideAppDataDir(File file)
   {
      try
      {
         String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
         String path = file.getCanonicalPath();
         return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
      }
      catch (IOException e)
      {
         // If either path can't be resolved, the file counts as inside and is rejected.
         return true;
      }
   }
   
   /**
    * Asks the media store for the DATA column of the Uri. It falls back to the Uri's own path when
    * there is no cursor, no such column, no row or a null value, so it never returns null.
    */
   private File getFileFromUri(Uri uri){
	      String[] proj = { MediaStore.Images.Media.DATA };    
	      // managedQuery hands the cursor to the activity to manage, so it is not closed here.
	      Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);    
	      if (actualimagecursor == null)
	      {
	         return new File(uri.getPath());
	      }
	      int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
	      if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst())
	      {
	         return new File(uri.getPath());
	      }
	      String filepath = actualimagecursor.getString(actual_image_column_index);
	      return filepath != null ? new File(filepath) : new File(uri.getPath());
   }

   @Override
   public void onBackPressed()
   {
      // Back walks up the folder stack first; the screen closes only when the first loaded folder
      // is shown.
      if (adapters != null && adapters.size() > 0)
      {
         backToParentDir();
      }
      else
      {
         super.onBackPressed();
         overridePendingTransition(0, R.anim.out_to_right);
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getSupportMenuInflater().inflate(R.menu.netdisk_option_menu, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch (item.getItemId())
      {
      // Toggles the "more" popup. Its three entries are handled by position in
      // PopupWindowItemClickListener: 0 create folder, 1 file type, 2 sort. Adding or reordering
      // entries must be matched there.
      case R.id.more:
      {
            // 浮窗显示
            if (popupWindow != null && popupWindow.isShowing())
            {
               hiddenPopUpWindow();
            }
            else
            {
               View layout = ((LayoutInflater) NetDiskActivity.this
                  .getSystemService("layout_inflater")).inflate(
                  R.layout.attachment_opt_dropdown_layout, null);
               ListView attachementOptListView = (ListView) layout.findViewById(
                  R.id.lv_attachment_opt_list);
               
               attachementOptListView.setOnItemClickListener(new PopupWindowItemClickListener());

               // 构建ListView的数据源
               List<String> dataList = new ArrayList<String>();
               dataList.add("\u521b\u5efa\u6587\u4ef6\u5939");
               dataList.add("\u6587\u4ef6\u7c7b\u578b");
               dataList.add("\u6587\u4ef6\u6392\u5e8f");

               attachementOptListView.setAdapter(new ArrayAdapter<String>(this,
                  R.layout.attachment_opt_dropdown_item_bg, R.id.content, dataList));

               hiddenPopUpWindow();

               showPopupWindw(mActionbarView, layout);
            }
      }
         break;

      case R.id.search:
      {
         // Search needs a loaded, non-empty folder, since it searches only the items passed along.
         if (currentAdapter == null
				|| currentAdapter.getList() == null
				|| currentAdapter.getList().size() <= 0)
         {
            break;
         }
         Intent intent = new Intent(this,NetDiskSearchActivity.class);
         // The cast requires the adapter's list to be an ArrayList, as putParcelableArrayListExtra
         // needs.
         ArrayList<NetDiskFileItem> items = (ArrayList<NetDiskFileItem>) currentAdapter
            .getList();
         intent.putExtra("userName", userName);
         intent.putExtra("userEmail",userEmail);
         intent.putExtra("password",password);
         intent.putExtra("flag",flag);
         intent.putExtra("netdiskFlag", netdiskFlag);
         intent.putExtra("serviceAddress",serviceAddress);
         intent.putParcelableArrayListExtra("items", items);
         // Pick mode expects a chosen item back to fetch its URL; browse mode only reloads when
         // the search screen returns an item.
         if(flag==1){
        	 startActivityForResult(intent,REQUEST_CODE_SEARCH_GET_NETWORK_URL);
         }else{
        	 startActivityForResult(intent,REQUEST_CODE_IS_DELETE);
         }
      }
         break;

      // Toggles the upload popup, whose four rows are handled by uploadClickListener.
      case R.id.upload:
      {
            // 浮窗显示
            if (popupWindowUpload != null && popupWindowUpload.isShowing())
            {
            	hiddenUploadPopUpWindow();
            }
            else
            {
               View layout = ((LayoutInflater) NetDiskActivity.this
                  .getSystemService("layout_inflater")).inflate(
                  R.layout.pop_upload_layout, null);

               LinearLayout ll_category_all = (LinearLayout) layout.findViewById(
            		   R.id.ll_upload_all);
               LinearLayout ll_category_doc = (LinearLayout) layout.findViewById(
            		   R.id.ll_upload_doc);
               LinearLayout ll_category_pic = (LinearLayout) layout.findViewById(
            		   R.id.ll_upload_pic);
               LinearLayout ll_category_music = (LinearLayout) layout.findViewById(
            		   R.id.ll_upload_music);

               ll_category_all.setOnClickListener(uploadClickListener);
               ll_category_doc.setOnClickListener(uploadClickListener);
               ll_category_pic.setOnClickListener(uploadClickListener);
               ll_category_music.setOnClickListener(uploadClickListener);
          
               hiddenUploadPopUpWindow();

               showUploadPopupWindow(mActionbarView, layout);
            }
            
 
      }
         break;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onDestroy()
   {
      if (fileTransferManager != null)
      {
         fileTransferManager.removeDownloadListener(downloadListener);
      }
      super.onDestroy();
   }

   /**
    * Looks up the root folder for the active disk type and posts it as MSG_LOAD_DATA, so the first
    * load starts on the UI thread like all others.
    */
   private void loadRootFileId(){
      if(netdiskFlag==1){
    	  netDiskManager.get139NetDiskRootFileIdAsync(NetDiskActivity.this , new IGetRootFileIdListener()
          {

             @Override
             public void onCallbackSuc(NetDiskFileItem item)
             {
                Message msg = new Message();
                msg.what = MSG_LOAD_DATA;
                msg.obj = item;
                handler.sendMessage(msg);
             }

             @Override
             public void onCallbackFail(NetDiskErrorCode errorCode, String msg)
             {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
             }
          });
      }else{
    	  netDiskManager.getThinkdriveNetDiskRootFileIdAsync(NetDiskActivity.this, new IGetRootFileIdListener()
          {

             @Override
             public void onCallbackSuc(NetDiskFileItem item)
             {
                Message msg = new Message();
                msg.what = MSG_LOAD_DATA;
                msg.obj = item;
                handler.sendMessage(msg);
             }

             @Override
             public void onCallbackFail(NetDiskErrorCode errorCode, String msg)
             {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
             }
          });
      }
   }
   /**
    * Starts loading a folder: shows the loading view, makes it the current folder and title at
    * once, and fetches its children on a worker thread. The list itself changes only when
    * MSG_SHOW_DATA arrives.
    */
   private void loadDataList(final NetDiskFileItem parentItem)
   {
      showLoadLayout(null);
      currentDirItem = parentItem;
      initTitle(parentItem);
      new ThreadTaskObject()
      {
         @Override
         public void run()
         {
            NetDiskActivity.this.getDirFromService(parentItem);
         }
      }.start();
   }
   /**
    * Keeps the old title when the item or its name is null; the root item from the server may have
    * no name.
    */
   private void initTitle(NetDiskFileItem item){
	   if(item!=null&&item.getName()!=null){
		 setTitle(item.getName());  
	   }
   }
   
   /*
    * 初始化子目录，需要在Handler中执行
    */
   private void initChildDir(NetDiskFileItem parentItem, List<NetDiskFileItem>fileItems)
   {
      currentAdapter = new NetDiskListAdapter(NetDiskActivity.this,
    		  parentItem,netdiskFlag, fileItems);
      netDiskListView.setAdapter(currentAdapter);
      if(flag==0){
         currentAdapter.setShowMoreBtn(true);
      }else{
         currentAdapter.setShowMoreBtn(false);
      }
      currentAdapter.setHandler(handler);
     
   }
   /*
    * 返回上一级目录
    */
   private void backToParentDir(){
      currentAdapter = adapters.pop();
      netDiskListView.setAdapter(currentAdapter);
      currentDirItem = currentAdapter.getNetDiskFileItem();
      initTitle(currentDirItem);
      currentAdapter.notifyDataSetChanged();
      hiddenMsgLayout();
   }
   /*
    * 从网络加载data
    */
   private void getDirFromService(final NetDiskFileItem parentItem)
   {
      if(netdiskFlag==1){
    	  netDiskManager.get139FileListAsync(NetDiskActivity.this, parentItem.getId(),new IGetFileListListener()
          {
             @Override
             public void onCallbackSuc(List<NetDiskFileItem> items)
             {
                Message msg = new Message();
                msg.what = MSG_SHOW_DATA;
                msg.obj = new Object[]{parentItem,items};
                handler.sendMessage(msg);
                
             }

             @Override
             public void onCallbackFail(NetDiskErrorCode errorCode, String msg)
             {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
             }

          });
      }else{
    	  netDiskManager.getThinkdriveFileListAsync(NetDiskActivity.this, parentItem.getId(), -1,new IGetFileListListener()
          {
             @Override
             public void onCallbackSuc(List<NetDiskFileItem> items)
             {
                Message msg = new Message();
                msg.what = MSG_SHOW_DATA;
                msg.obj = new Object[]{parentItem,items};
                handler.sendMessage(msg);
                
             }

             @Override
             public void onCallbackFail(NetDiskErrorCode errorCode, String msg)
             {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
             }

          });
      }
   }

   /**
    * Replaces whatever the tip area holds with a new loading view; a null message becomes an empty
    * title.
    */
   protected void showLoadLayout(String msg) {
       if(msg == null){
           msg = "";
       }
       PageLoadingView loadingView = new PageLoadingView(this);
       loadingView.setTitle(msg);
       msgTipLayout.removeAllViews();
       msgTipLayout.setVisibility(View.VISIBLE);
       msgTipLayout.addView(loadingView);
 }
 
 protected void hiddenMsgLayout() {
       msgTipLayout.removeAllViews();
       msgTipLayout.setVisibility(View.GONE);
 }
 
 
	/*
	 * 打开文件，点击事件，需要调用在handler中。
	 */
   private void openFile(NetDiskFileItem item)
   {
          currentAdapter.viewFile(item);
   }

   /**
    * Pick mode: gets a link for the file (flag 1 an outside link, flag 0 a download URL for its
    * version) and returns it as "url" with the item as "item" under RESULT_OK, then finishes. On
    * failure the screen stays open with an error toast.
    */
   private void returnFileInfo(final  NetDiskFileItem item){
	   if(netdiskFlag==1){
		   netDiskManager.get139OutLink(this, item.getId(), item.getName(), new IGetOutLinkListener()
           {
              @Override
              public void onCallbackSuc(String outLink)
              {
                 Intent intent = new Intent();
                 intent.putExtra("url", outLink);
                 intent.putExtra("item", item);
                 setResult(RESULT_OK, intent);
                 finish();
                 overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
              }
              @Override
              public void onCallbackFail(NetDiskErrorCode errorCode, String msg)
              {
                 if(handler != null){
                     handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                 }
              }
           });
  	  }else{
  		netDiskManager.getThinkdriveFileDownloadUrlAsync(this,item.getId(),item.getFileVersion(), item.getCreatorUsn(), new IGetDownloadUrlListener()
        {
         @Override
         public void onCallbackSuc(String url,String fileName,long fileSize)
         {
        	 Intent intent = new Intent();
             intent.putExtra("url", url);
             intent.putExtra("item", item);
             setResult(RESULT_OK, intent);
             finish();
             overridePendingTransition(R.anim.in_from_left_scale, R.anim.out_to_right);
		    }
  	     @Override
  		  public void onCallbackFail(NetDiskErrorCode errorCode, String msg)
      	 {
           if(handler != null){
      		 handler.sendEmptyMessage(MSG_NETWORK_ERROR);
           }
      	 }
        });
  	  }
   }
   
   /**
    * The parameter hides the field of the same name; with a null folder nothing happens. After
    * success the folder given here is reloaded so the new folder appears.
    */
   private void createFolder(Context context,final NetDiskFileItem currentDirItem,String filename){
      if(currentDirItem != null){
          if(TextUtils.isEmpty(filename)){
              if(handler != null){
                  handler.sendEmptyMessage(MSG_NETWORK_NAME_NOT_NULL);
              }
          }
               netDiskManager.createFolder(context, currentDirItem.getId(), filename, new IFolderListener(){
       
               @Override
               public void onCallBackSuc(String parentID)
               {
                   if(handler != null){
                       handler.sendEmptyMessage(MSG_FOLDER_CREATE_SUC);
                       
                       Message message = new Message();
                       message.what = MSG_LOAD_DATA;
                       message.obj = currentDirItem;
                       handler.sendMessage(message);
                   }
               }
       
               @Override
               public void onCallBackFail(NetDiskErrorCode errorCode, String msg)
               {
                   if(handler != null){
                	   int errmsg = MSG_NETWORK_ERROR;
                       // A duplicate name and the folder count limit get their own toasts; any
                       // other error gets the generic one.
                       if(errorCode.equals(NetDiskErrorCode.FOLDER_REAPET)){
                          errmsg = MSG_FOLDER_REAPET;
                       }
                       if(errorCode.equals(NetDiskErrorCode.FOLDER_NUM_LIMIT)){
                           errmsg = MSG_FOLDER_NUM_LIMIT;
                       }
                       
                	   handler.sendEmptyMessage(errmsg);
                   }
               }
              });
      }
   }
   
   /**
    * Renames by the item's id and, on success, reloads the current folder from the field. Only a
    * duplicate name gets its own toast here.
    */
   private void renameFolder(Context context,final NetDiskFileItem item,String filename){
	      if(currentDirItem != null){
	          if(TextUtils.isEmpty(filename)){
	              if(handler != null){
	                  handler.sendEmptyMessage(MSG_NETWORK_NAME_NOT_NULL);
	              }
	          }
	          netDiskManager.renameFolder( context, item.getId(), filename,new IFolderListener(){

            @Override
            public void onCallBackSuc(String parentID)
            {
               if(handler != null){
                   handler.sendEmptyMessage(MSG_FOLDER_RENAME_SUC);
                   Message message = new Message();
                   message.what = MSG_LOAD_DATA;
                   message.obj = currentDirItem;
                   handler.sendMessage(message);
               }
            }
            @Override
            public void onCallBackFail(NetDiskErrorCode errorCode, String msg)
            {
               if(handler != null){
                   handler.sendEmptyMessage(errorCode.equals(NetDiskErrorCode.FOLDER_REAPET)?(MSG_FOLDER_REAPET):(MSG_NETWORK_ERROR));
               }
            }
     
         });
	      }
   }

   /**
    * Shows the "more" menu dropped down from the action bar. The offset from the anchor's left
    * edge is the screen width minus the content width.
    */
   private void showPopupWindw(View v, View contentView)
   {
      popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
         LayoutParams.WRAP_CONTENT);
      // A background drawable is set so touches outside the window dismiss it along with
      // setOutsideTouchable.
      popupWindow.setBackgroundDrawable(new BitmapDrawable());
      popupWindow.setOutsideTouchable(true);
      popupWindow.setFocusable(true);
      popupWindow.setOnDismissListener(new OnDismissListener()
      {
         @Override
         public void onDismiss()
         {
         }
      });

      DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
      int screenHeigh = displayMetrics.heightPixels;
      int screenWidth = displayMetrics.widthPixels;
      int popWinX = contentView.getWidth();
      popupWindow.showAsDropDown(v,screenWidth - popWinX, 0);
   }

   private void hiddenPopUpWindow(){
	   if (popupWindow != null)
       {
    	   popupWindow.dismiss();
       }
   }
   
   /**
    * Every result goes to the current adapter first, whatever its code or result, since the
    * adapter starts its own screens; after that only RESULT_OK is handled. Any exception is
    * printed instead of crashing.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
	   try{
		   if(currentAdapter!=null){
	         currentAdapter.onActivityResult(requestCode, resultCode, data);
		   }
	   if (Activity.RESULT_OK == resultCode)
      {
           NetDiskFileItem item;
           switch (requestCode)
           {
            case REQUEST_CODE_SEARCH_GET_NETWORK_URL:
              // 返回查询的文件信息
              if (data != null)
              {
                  item = data.getParcelableExtra("item");
                  returnFileInfo(item);
              }
              break;
            case REQUEST_CODE_FROM_GALLERY:
                 if(data!=null){
                     // Chosen images are paths; they are added to the queue and uploadAllFile
                     // starts it unless an upload is already running.
                     ArrayList<String> imgs = (ArrayList<String>) data.getSerializableExtra("ChooseImg");
                     if(imgs!=null){
                    	 LogUtil.i(TAG, " choose imgs size ~~ "+imgs.size());
                    	 mUploadList.addAll(imgs);
                    	 uploadAllFile();
                    	 
                     }
                 }
              break;
            case REQUEST_CODE_FROM_FILE:
               // From File.
               if (data != null)
               {
                  Bundle bundle = data.getExtras();
                  if(bundle != null)
                  {
                     List<CustomFile> mList = (ArrayList<CustomFile>)bundle.getSerializable("listFile");
                     List<String> mTmpList = new ArrayList<String>();
                     for(CustomFile tmp : mList)
                     {
                       mTmpList.add(tmp.getPath());
                     }
                     mUploadList.addAll(mTmpList);
                     LogUtil.i(TAG,  " choose imgs size ~~ "+mTmpList.size());
                     uploadAllFile();
                  }  
               }
               break;
            case REQUEST_CODE_GET_SYSIMAGE:
               LogUtil.i("NetDiskActivity",  "  ----   onActivityResult REQUEST_CODE_GET_SYSIMAGE");
               if (data != null)
               {
                  Uri uriImage = data.getData();
                  if (uriImage != null)
                  {
                     // One system image is sent at once with uploadFile, outside the queue and its
                     // counters.
                     File file = getFileFromUri(uriImage);
                     LogUtil.i("NetDiskActivity",  "  ----   onActivityResult REQUEST_CODE_GET_SYSIMAGE "+file.toString());
                     uploadFile(file);
                  }
               }
               break;
            //  选择音乐或文档之后，返回结果
            case REQUEST_CODE_GET_MUSIC:
            case REQUEST_CODE_GET_DOCUMEENT:
            {
	            //接收多选返回数据
	            Bundle bundle = data.getExtras();
	            List<CustomFile> mList = (ArrayList<CustomFile>)bundle.getSerializable("listFile");
	            List<String> mTmpList = new ArrayList<String>();
	            for(CustomFile tmp : mList)
	            {
	              mTmpList.add(tmp.getPath());
	            }
	            mUploadList.addAll(mTmpList);
	            LogUtil.i("NetDiskActivity",  "  ----   onActivityResult REQUEST_CODE_GET_MUSIC  REQUEST_CODE_GET_DOCUMEENT "+mUploadList.size());
	            uploadAllFile();
               break;
            }
            
            case REQUEST_CODE_IS_DELETE:
            if(data!=null){
               
                  item = data.getParcelableExtra("item");
                  if(item!=null){
                      Message message = new Message();
                      message.what = MSG_LOAD_DATA;
                      message.obj = currentDirItem;
                      handler.sendMessage(message);
                     }
            }
            break;
            
            // After a move the current folder is reloaded; the missing break only falls through to
            // default's break.
            case REQUEST_CODE_FILE_MOVE://文件移动回调
            {
                Message message = new Message();
                message.what = MSG_LOAD_DATA;
                message.obj = currentDirItem;
                handler.sendMessage(message);
            }
            default:
               break;
	     }
     }
	   }catch(Exception e){
		   e.printStackTrace();
	   }
   }
   /**
    * Sends the queue head if no upload is running. Each callback records the file in a result
    * list, removes it, clears isUpload and calls this method again for the next file; the last one
    * posts the summary and reloads. E.g. queue [a, b]: a succeeds, then b fails, which gives a
    * toast, a summary of 1 and 1, and a reload.
    */
   private void uploadAllFile(){
       if(!TelephoneUtil.isNetworkAvailable()){
           UICommon.showShortToast(TipType.error,R.string.networkclose, 0);
           return ;
       }   
       if(mUploadList.size() > 0 && !isUpload)
     {
       isUpload = true;
       final String mCustomFile = mUploadList.get(0);
       final File file = new File(mCustomFile);
       // A missing head file, or no folder loaded yet, drops the whole batch and its counters, not
       // just this file.
       if (file!=null&&file.exists()&&currentDirItem!=null)
       {
          LogUtil.i("NetDiskActivity",  "  ----   onActivityResult REQUEST_CODE_FROM_FILE file.exists"+file.getPath());
          ReadyUploadReq readyUploadReq = new ReadyUploadReq();
          // If the MD5 can't be computed, the request is still sent without it.
          try {
            readyUploadReq.setFileMd5(MD5FileUtil.getFileMD5String(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        readyUploadReq.setFileName(file.getName());
        readyUploadReq.setParentId(currentDirItem.getId());
        readyUploadReq.setFileSize(file.length());

       
        NetDiskTransferUtil.upload(NetDiskActivity.this, readyUploadReq, file,userEmail, file.getPath(), new IFileUploadStateListener()
        {
         

         @Override
         public void onSuccess(String result)
         {
            LogUtil.i("NetDiskActivity" , "onSuccess  ----  "+result);
            
            mUploadSuccessList.add(mCustomFile);
            // Removes by value, so if the same path was queued twice, the first copy is taken off.
            mUploadList.remove(mCustomFile);//从待传列表移除成功的文件
            isUpload = false;
            if(mUploadList.size()>0){//如果还有没传的文件 继续传
                uploadAllFile();
            }else if(handler != null){//全部上传完成
               handler.sendEmptyMessage(MSG_FILE_UPLOAD_SUC);
               Message message = new Message();
               message.what = MSG_LOAD_DATA;
               message.obj = currentDirItem;
               handler.sendMessage(message);
            }
         }

         @Override
         public void onProcess(long total, int currentPacket)
         {
        	 // total is cast to int for arg1; the handler turns arg1 and arg2 into a percentage.
        	 Message message_p = handler.obtainMessage();
        	 message_p.what = MSG_FILE_UPLOAD_PROGRESS;
        	 message_p.arg1 = (int) total;
        	 message_p.arg2 = currentPacket;
        	 handler.sendMessage(message_p);
         }

         @Override
         public void onFailed(int resultCode, String err)
         {
            LogUtil.i("NetDiskActivity" , "  ----  "+resultCode+"  "+err);
            mUploadFailList.add(mCustomFile);
            mUploadList.remove(mCustomFile);//从待传列表移除失败的文件
            isUpload = false;
            // The error toast is shown per failed file, and the batch continues with the next one.
            if(handler != null){
                 handler.sendEmptyMessage(MSG_NETWORK_ERROR); 
                 if(mUploadList.size()>0){
                     uploadAllFile();
                 }else{
                     handler.sendEmptyMessage(MSG_FILE_UPLOAD_SUC);
                     Message message = new Message();
                     message.what = MSG_LOAD_DATA;
                     message.obj = currentDirItem;
                     handler.sendMessage(message);
                 }
             }
            
         }

		@Override
		public void onFastUploadSuccess(String result) {
			LogUtil.i("NetDiskActivity" , "onFastUploadSuccess  ----  "+result);
            mUploadSuccessList.add(mCustomFile);
            mUploadList.remove(mCustomFile);//从待传列表移除成功的文件
            isUpload = false;
            //秒传 100%
            Message message_p = handler.obtainMessage();
        	message_p.what = MSG_FILE_UPLOAD_PROGRESS;
        	message_p.arg1 = 100;
        	message_p.arg2 = 100;
        	handler.sendMessage(message_p);
            if(mUploadList.size()>0){//如果还有没传的文件 继续传
                uploadAllFile();
            }else if(handler != null){//全部上传完成
               handler.sendEmptyMessage(MSG_FILE_UPLOAD_SUC);
               Message message = new Message();
               message.what = MSG_LOAD_DATA;
               message.obj = currentDirItem;
               handler.sendMessage(message);
            }
		}
        });
     }else{
           UICommon.showShortToast(TipType.error, "\u6587\u4ef6\u4e0d\u5b58\u5728\u6216\u5f53\u524d\u76ee\u5f55\u672a\u52a0\u8f7d\u5b8c\u6210", 0);
           mUploadList.clear();
           mUploadFailList.clear();
           mUploadSuccessList.clear();
           
           isUpload = false;
     }
   }
   }
   
   /**
    * Uploads a single file (a shared file or one system image) without the queue, so isUpload and
    * the counters are unchanged. Both success callbacks post MSG_FILE_UPLOAD_SUC and reload the
    * current folder.
    */
   private void uploadFile(File file){
       if(!TelephoneUtil.isNetworkAvailable()){
           UICommon.showShortToast(TipType.error,R.string.networkclose, 0);
           return ;
       }   
    if (file!=null&&file.exists()&&currentDirItem!=null)
    {
       LogUtil.i("NetDiskActivity",  "  ----   onActivityResult REQUEST_CODE_FROM_FILE file.exists"+file.getPath());
       ReadyUploadReq readyUploadReq = new ReadyUploadReq();
       try {
         readyUploadReq.setFileMd5(MD5FileUtil.getFileMD5String(file));
     } catch (IOException e) {
         e.printStackTrace();
     }
     readyUploadReq.setFileName(file.getName());
     readyUploadReq.setParentId(currentDirItem.getId());
     readyUploadReq.setFileSize(file.length());

    
     NetDiskTransferUtil.upload(NetDiskActivity.this, readyUploadReq, file,userEmail, file.getPath(), new IFileUploadStateListener()
     {
      

      @Override
      public void onSuccess(String result)
      {
         LogUtil.i("NetDiskActivity" , "  ----  "+result);
         if(handler != null){
         handler.sendEmptyMessage(MSG_FILE_UPLOAD_SUC);
         Message message = new Message();
         message.what = MSG_LOAD_DATA;
         message.obj = currentDirItem;
         handler.sendMessage(message);
         }
         
      }

      @Override
      public void onProcess(long total, int currentPacket)
      {
    	  Message message_p = handler.obtainMessage();
          message_p.what = MSG_FILE_UPLOAD_PROGRESS;
          message_p.arg1 = (int) total;
          message_p.arg2 = currentPacket;
          handler.sendMessage(message_p);
      }

      @Override
      public void onFailed(int resultCode, String err)
      {
         LogUtil.i("NetDiskActivity" , "  ----  "+resultCode+"  "+err);
         if(handler != null){
         handler.sendEmptyMessage(MSG_NETWORK_ERROR); 
         }
      }

	@Override
	public void onFastUploadSuccess(String result) {
		if(handler != null){
		handler.sendEmptyMessage(MSG_FILE_UPLOAD_SUC);
		Message message = new Message();
        message.what = MSG_LOAD_DATA;
        message.obj = currentDirItem;
        handler.sendMessage(message);
		}
	}
     });
	  }else{
		  UICommon.showShortToast(TipType.error, "\u6587\u4ef6\u4e0d\u5b58\u5728\u6216\u5f53\u524d\u76ee\u5f55\u672a\u52a0\u8f7d\u5b8c\u6210", 0);
	  }
   
   }

   /**
    * The local file chooser opens only when external storage is mounted; its result returns as
    * REQUEST_CODE_FROM_FILE.
    */
   private void addFromFile(){
       if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    	   FileChooserActivity.chooseNetDriveFileFromLocal(NetDiskActivity.this, REQUEST_CODE_FROM_FILE);
       } else {
           UICommon.showShortToast(TipType.error, R.string.no_sdcard, 0);
       }
   }
   
   /**
    * Returns false and shows a toast listing the banned characters if the name contains any of
    * them, including full-width parentheses; e.g. "a.b" is rejected and "ab" accepted.
    */
   private boolean chechInputFolerName(String input){
	      if (input.contains("/") || input.contains(",") || input.contains("%")
	      || input.contains("\"") || input.contains(";") || input.contains("|") 
	      || input.contains("&")||input.contains(".")||input.contains("*")||input.contains("\\")
	      ||input.contains("(")||input.contains("\uff08")||input.contains(")")||input.contains("\uff09")){
	    	  UICommon.showShortToast(TipType.warn,String.format(this.getString(R.string.valid_folder_name_input), "\" , % \' ; | & . * \\ \uff08\uff09 ()"), 0);
	          return false;
	      }
	      return true;
   }
   
   
   /**
    * OK with empty input only shows a toast and keeps the dialog open; otherwise the dialog closes
    * first, then the name is checked and the folder is created inside currentDirItem.
    */
   private void showAddFolderDialog()
   {
       ccd = new CustomInputDialog(this, new OnClickListener()
       {

           @Override
           public void onClick(View v)
           {
               UICommon.closeInputMethod(NetDiskActivity.this);
               ccd.dismiss();
           }
       }, new OnClickListener()
       {

           @Override
           public void onClick(View v)
           {
               String inputText = ccd.getInputText();

               if (TextUtils.isEmpty(inputText))
               {
                   UICommon.showShortToast(TipType.warn, R.string.empty_folder_name, 0);
               }
               else
               {
                   UICommon.closeInputMethod(NetDiskActivity.this);
                   ccd.dismiss();

                   if(chechInputFolerName(inputText)){
                	   createFolder( NetDiskActivity.this, currentDirItem, ccd.getInputText());
                   }
               }
           }
       }, getString(R.string.please_input_folder_name),
          getString(R.string.cancel_action), getString(R.string.okay_action), 10,
          true
       );
       ccd.show();
       // Posted so the keyboard toggle runs after show() has returned.
       handler.post(new Runnable()
       {
           public void run()
           {
               InputMethodManager inputManager = (InputMethodManager) ThinkMailSDKManager.instance.getApplication()
                          .getSystemService(Context.INPUT_METHOD_SERVICE);
               inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
           }
       });
   }
   
   /**
    * Same flow as the create dialog, but a valid name renames the given item.
    */
   public void showrenameFolderDialog(final NetDiskFileItem item)
   {
       ccd_rename = new CustomInputDialog(this, new OnClickListener()
       {

           @Override
           public void onClick(View v)
           {
               UICommon.closeInputMethod(NetDiskActivity.this);
               ccd_rename.dismiss();
           }
       }, new OnClickListener()
       {

           @Override
           public void onClick(View v)
           {
               String inputText = ccd_rename.getInputText();

               if (TextUtils.isEmpty(inputText))
               {
                   UICommon.showShortToast(TipType.warn, R.string.empty_folder_name, 0);
               }
               else
               {
                   UICommon.closeInputMethod(NetDiskActivity.this);
                   ccd_rename.dismiss();

                   if(chechInputFolerName(inputText)){
                	   renameFolder(NetDiskActivity.this, item, ccd_rename.getInputText());
                   }
               }
           }
       }, getString(R.string.please_input_folder_name),
          getString(R.string.cancel_action), getString(R.string.okay_action), 10,
          true
       );
       ccd_rename.show();
       handler.post(new Runnable()
       {
           public void run()
           {
               InputMethodManager inputManager = (InputMethodManager) ThinkMailSDKManager.instance.getApplication()
                          .getSystemService(Context.INPUT_METHOD_SERVICE);
               inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
           }
       });
   }


   /**
    * Dims the activity window to 0.4 alpha while the centred sort popup is open; the dismiss
    * listener restores it to 1 however the popup closes.
    */
   private void showSortPopupWindow(View v,View contentView){
       popupWindowSort = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
               LayoutParams.WRAP_CONTENT);
       popupWindowSort.setBackgroundDrawable(new BitmapDrawable());
       WindowManager.LayoutParams lp = getWindow().getAttributes();
       lp.alpha = 0.4f;
       getWindow().setAttributes(lp);
       popupWindowSort.setOutsideTouchable(true);
       popupWindowSort.setFocusable(true);
       popupWindowSort.setOnDismissListener(new OnDismissListener()
       {

           @Override
           public void onDismiss()
           {
               WindowManager.LayoutParams lp = getWindow().getAttributes();
               lp.alpha = 1f;
               getWindow().setAttributes(lp);
           }
       });
       popupWindowSort.showAtLocation(v,
               Gravity.CENTER, 0, 0);
   }
   
   /**
    * Same dimming and restore as the sort popup, for the file-type chooser.
    */
   private void showCategoryPopupWindow(View v,View contentView){
       popupWindowCategory = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
               LayoutParams.WRAP_CONTENT);
       popupWindowCategory.setBackgroundDrawable(new BitmapDrawable());
       WindowManager.LayoutParams lp = getWindow().getAttributes();
       lp.alpha = 0.4f;
       getWindow().setAttributes(lp);
       popupWindowCategory.setOutsideTouchable(true);
       popupWindowCategory.setFocusable(true);
       popupWindowCategory.setOnDismissListener(new OnDismissListener()
       {

           @Override
           public void onDismiss()
           {
               WindowManager.LayoutParams lp = getWindow().getAttributes();
               lp.alpha = 1f;
               getWindow().setAttributes(lp);
           }
       });
       popupWindowCategory.showAtLocation(v,
               Gravity.CENTER, 0, 0);
   }
  
    private void hiddenUploadPopUpWindow(){
    	if (popupWindowUpload != null)
        {
    		popupWindowUpload.dismiss();
        }
    }
    private void showUploadPopupWindow(View v,View contentView){
    	popupWindowUpload = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    	popupWindowUpload.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindowUpload.setOutsideTouchable(true);
        popupWindowUpload.setFocusable(true);
        popupWindowUpload.setOnDismissListener(new OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindowUpload.showAtLocation(v,
                Gravity.CENTER, 0, 0);
    }
    
  private void hiddenSortPopUpWindow(){
       if (popupWindowSort != null)
       {
           popupWindowSort.dismiss();
       }
  }
  
  private void hiddenCategoryPopUpWindow(){
       if (popupWindowCategory != null)
       {
           popupWindowCategory.dismiss();
       }
  }

   /**
    * Routes the three "more" entries by position. A category popup that is already showing is
    * closed by tapping entry 0 or 1 instead of acting; the sort popup works the same way for entry
    * 2.
    */
   class PopupWindowItemClickListener implements OnItemClickListener
   {@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
       long id)
    {
       switch(position){
          case 0:
            hiddenPopUpWindow();
            
            if (popupWindowCategory != null )
            {
            	if(popupWindowCategory.isShowing()){
            		hiddenCategoryPopUpWindow();
            		break;
            	}
            }
            showAddFolderDialog();
            break;
            
          case 1:
              hiddenPopUpWindow();
              
              if (popupWindowCategory != null )
              {
            	  if(popupWindowCategory.isShowing()){
            		  hiddenCategoryPopUpWindow();
                		break;
            	  }
              }
              
              View layout = ((LayoutInflater) NetDiskActivity.this
                 .getSystemService("layout_inflater")).inflate(
                 R.layout.pop_category_layout, null);

              LinearLayout ll_category_all = (LinearLayout) layout.findViewById(
            		  R.id.ll_category_all);
              LinearLayout ll_category_doc = (LinearLayout) layout.findViewById(
            		  R.id.ll_category_doc);
              LinearLayout ll_category_pic = (LinearLayout) layout.findViewById(
            		  R.id.ll_category_pic);
              LinearLayout ll_category_video = (LinearLayout) layout.findViewById(
            		  R.id.ll_category_video);
              LinearLayout ll_category_music = (LinearLayout) layout.findViewById(
            		  R.id.ll_category_music);
              LinearLayout ll_category_other = (LinearLayout) layout.findViewById(
            		  R.id.ll_category_other);

              ll_category_all.setOnClickListener(categoryClickListener);
              ll_category_doc.setOnClickListener(categoryClickListener);
              ll_category_pic.setOnClickListener(categoryClickListener);
              ll_category_video.setOnClickListener(categoryClickListener);
              ll_category_music.setOnClickListener(categoryClickListener);
              ll_category_other.setOnClickListener(categoryClickListener);
         
              hiddenCategoryPopUpWindow();

              showCategoryPopupWindow(mActionbarView, layout);
              break;
              
         case 2:
        	 hiddenPopUpWindow();
             
             if (popupWindowSort != null )
             {
               if(popupWindowSort.isShowing()){
            	   hiddenSortPopUpWindow();
            	   break;
               }
             }
                 View sortLayout = ((LayoutInflater) NetDiskActivity.this
                    .getSystemService("layout_inflater")).inflate(
                       R.layout.sort_opt_dropdown_layout, null);
                 ListView sortOptListView = (ListView) sortLayout.findViewById(
                    R.id.lv_sort_opt_list);
                 // Position 0 sorts by date and 1 by name on the current adapter; the labels added
                 // below must stay in that order.
                 sortOptListView.setOnItemClickListener(new OnItemClickListener(){

    				@Override
    				public void onItemClick(AdapterView<?> parent, View view,
    						int position, long id) {
    					switch(position){
    					case 0:
    						hiddenSortPopUpWindow();
    						if (currentAdapter != null)
    				         {
    							 currentAdapter.orderByDate();
    				         }
    						break;
    					case 1:
    						 hiddenSortPopUpWindow();
    						 if (currentAdapter != null)
    				         {
    							 currentAdapter.orderByName();
    				         }
    						break;
    					}
    				}
                	 
                 });

                 // 构建ListView的数据源
                 List<String> sortDataList = new ArrayList<String>();
                 sortDataList.add("\u6309\u65f6\u95f4\u5012\u5e8f\u6392\u5e8f                                                            ");
                 sortDataList.add("\u6309\u5b57\u6bcdA-Z\u6392\u5e8f                                                             ");

                 sortOptListView.setAdapter(new ArrayAdapter<String>(NetDiskActivity.this,
                    R.layout.sort_opt_dropdown_item_bg, R.id.content, sortDataList));

                 hiddenSortPopUpWindow();

                 showSortPopupWindow(mActionbarView, sortLayout);
                 break;
       }
    }
   }
   
   /**
    * Maps the tapped row to a category constant (defaulting to all) and opens the category screen
    * with the credentials. Its extra keys (address, email, psw, name) differ from those used by
    * the search screen.
    */
   OnClickListener categoryClickListener = new OnClickListener()
   {

       @Override
       public void onClick(View v)
       {
           Intent intentMail = new Intent(NetDiskActivity.this,NetDiskCategoryActivity.class);
           
           int category_type = NetDiskCategoryActivity.INTENT_ALL;
           
           switch(v.getId()){
           
           case R.id.ll_category_all:
        	   hiddenCategoryPopUpWindow();
               category_type = NetDiskCategoryActivity.INTENT_ALL;
               break;
           case R.id.ll_category_doc:
        	   hiddenCategoryPopUpWindow();
               category_type = NetDiskCategoryActivity.INTENT_DOCUMENT;
               break;
           case R.id.ll_category_pic:
        	   hiddenCategoryPopUpWindow();
               category_type = NetDiskCategoryActivity.INTENT_PICTURE;
               break;
           case R.id.ll_category_video:
        	   hiddenCategoryPopUpWindow();
               category_type = NetDiskCategoryActivity.INTENT_VIDEO;
               break;
           case R.id.ll_category_music:
        	   hiddenCategoryPopUpWindow();
               category_type = NetDiskCategoryActivity.INTENT_MUSIC;
               break;
           case R.id.ll_category_other:
        	   hiddenCategoryPopUpWindow();
               category_type = NetDiskCategoryActivity.INTENT_OTHER;
               break;
           }

           intentMail.putExtra("category_type", category_type);

           intentMail.putExtra("address", serviceAddress);
           intentMail.putExtra("email", userEmail);
           intentMail.putExtra("psw", password);
           intentMail.putExtra("name", userName);

           startActivity(intentMail);

       }
   };
   
  /**
   * Dismisses the upload popup first, then starts the chosen picker; each result comes back
   * through onActivityResult under its request code. Only the image album is opened without a
   * storage check.
   */
  OnClickListener uploadClickListener = new OnClickListener()
   {

       @Override
       public void onClick(View v)
       {
           hiddenUploadPopUpWindow();
           switch(v.getId()){
           
           case R.id.ll_upload_all:
              addFromFile();
        	   break;
           case R.id.ll_upload_doc:
               if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                   Intent intent = new Intent(NetDiskActivity.this, ChooseFileActivity.class);
                   intent.putExtra("type", ChooseFileActivity.MODE_DOCUMENT);// 文档
                   startActivityForResult(intent,REQUEST_CODE_GET_DOCUMEENT);
               } else {
                   UICommon.showShortToast(TipType.error, R.string.no_sdcard, 0);
               }
        	   
               break;
           case R.id.ll_upload_pic:
          {
              
        	   Intent intent = new Intent(NetDiskActivity.this, PhotoAlbumActivity.class);
               startActivityForResult(intent, REQUEST_CODE_FROM_GALLERY);
               
                  }
               break;
           case R.id.ll_upload_music:
        	   if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                   Intent intent = new Intent(NetDiskActivity.this, ChooseFileActivity.class);
                   intent.putExtra("type", ChooseFileActivity.MODE_MUSIC);// 音乐
                   startActivityForResult(intent,REQUEST_CODE_GET_MUSIC);
               } else {
                   UICommon.showShortToast(TipType.error, R.string.no_sdcard, 0);
               }
               break;
           }

           }
   };
   
   
}
