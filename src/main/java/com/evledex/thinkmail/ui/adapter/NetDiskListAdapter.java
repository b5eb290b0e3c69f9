/*
 * Shows the files and folders of a net-disk directory as list rows and drives the per-row action
 * menus. getItemView binds each row and, when the more button is enabled, attaches a click handler
 * that builds a popup menu: rename or delete for folders; view, save to local, send as attachment,
 * move or delete for files. Outcomes go back to the host as Handler messages or activity results.
 * A file download goes through downloadFile, and when a finished transfer is found downloadSuc
 * either opens the file or copies it to saveLocalPath. Which of the two it does depends on the
 * shared type field, which is set before each download starts.
 */
package com.evledex.thinkmail.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferStatus;
import cn.evledex.common.http.values.TransferType;
import cn.evledex.library.util.FileUtil;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.AttachmentType;
import com.evledex.thinkmail.lib.netdisk.NetDiskFactory;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.IDeleteListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetDownloadUrlListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.IGetOutLinkListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.manager.NetDiskManager;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.local.SaveToSdcardActivity;
import com.evledex.thinkmail.ui.netdisk.FileCompareByDate;
import com.evledex.thinkmail.ui.netdisk.FileCompareByName;
import com.evledex.thinkmail.ui.netdisk.NetDiskActivity;
import com.evledex.thinkmail.ui.netdisk.NetDiskCategoryFragment;
import com.evledex.thinkmail.ui.netdisk.NetDiskFileMoveOrCopyActivity;
import com.evledex.thinkmail.ui.netdisk.NetDiskSearchActivity;
import com.evledex.thinkmail.ui.util.AttachOpenManager;
import com.evledex.thinkmail.ui.util.OpenFileProvider;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.CircleProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows come from the inherited dataList and inflater. Every action callback reports to whatever
 * Handler was set through setHandler, and it sends nothing while that Handler is null.
 */
public class NetDiskListAdapter extends AbsBaseAdapter<NetDiskFileItem> {

    /**
     * Public message codes that this adapter sends to the host Handler. They live in the same what
     * space as NetDiskActivity's delete codes.
     */
    public static final int MSG_NETWORK_ERROR = 0x1001;
    public static final int MSG_SEND_WITH_ATTACHMENT_SUC = 0x1002;
    public static final int MSG_HAVEFILE_DOWNLOADING = 0x1004;
    /**
     * Directory item given at construction; only its getter and setter use it here.
     */
    private NetDiskFileItem netDiskFileItem = null;
    /**
     * The single popup shared by folder menus and file menus, so opening one menu dismisses any
     * other.
     */
    private PopupWindow popupWindow = null;
    private PopupWindow popupFolderWindow = null;
    private Context context = null;

    private boolean showFoldOnly = false;
    private boolean showMoreBtn = false;
    private boolean isFromSdcardShow = false;
    private INetDiskManager netDiskManager = null;
    private IFileTransferManager fileTransferManager = null;
    private Handler handler = null;
    /**
     * Set in onActivityResult before the download starts, so downloadSuc's copy branch has a
     * target path.
     */
    private String saveLocalPath = null; // 保存到本地的路径（包括文件名）
    /**
     * Id of the last transfer started by downloadFile; -1 until the first download is queued.
     */
    private int currentDownloadId = -1;
    /**
     * Pending action for the next finished download: 0 opens the file, 1 saves it locally, 2 sends
     * it as an attachment. Every write is mirrored into the static NetDiskCategoryFragment.type.
     */
    private int type = 0;
    /**
     * A value of 1 selects the get139 calls for links and download URLs; any other value selects
     * the Thinkdrive calls.
     */
    private int netdiskFlag = 0;
    private NetDiskCategoryFragment currFragment=null;

    private static final int MSG_TRANSFERING = 0x0103;

    /**
     * Gets both managers from their factories and sets the transfer database path. This path is in
     * place before any later findTransferInfo or download call.
     */
    public NetDiskListAdapter(Context context, NetDiskFileItem fileItem, int flag, List<NetDiskFileItem> list) {

        super(context, list);

        this.netDiskFileItem = fileItem;
        this.netdiskFlag = flag;
        this.context = context;
        netDiskManager = NetDiskFactory.getNetDiskManager();
        fileTransferManager=FileTransferFactory.getFileTransferManager();
        fileTransferManager.setDbPath(context, null);
    }
    
    /**
     * When set, saveToLocal starts the path picker from this fragment instead of from the
     * Activity.
     */
    public void setCurrentFragment(NetDiskCategoryFragment fragment){
    	currFragment=fragment;
    }

    /**
     * 根据名称排序
     */
    public void orderByName() {

        // An empty or null list is left as it is and no redraw is triggered.
        if (dataList != null && dataList.size() > 0) {
            Collections.sort(dataList, new FileCompareByName());
            notifyDataSetChanged();
        }
    }

    /**
     *根据日期排序
     */
    public void orderByDate() {

        // Any exception thrown while sorting by date is swallowed, and notifyDataSetChanged is
        // then skipped.
        if (dataList != null && dataList.size() > 0) {
            try {
                Collections.sort(dataList, new FileCompareByDate());
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Recycles rows through ViewHolder. Each bind resets the overlay, background, progress view,
     * padding and button visibility, because a reused row may still carry state from another item.
     */
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.netdisk_filelist_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // 填充数据
        final NetDiskFileItem fileItem = getItem(position);
        // The item is kept on the name view so that other code can read the row's item from the
        // view.
        viewHolder.nameView.setTag(fileItem);
        viewHolder.nameView.setText(fileItem.getName());
        viewHolder.hazyLayView.setVisibility(View.GONE);
        convertView.setBackgroundResource(R.drawable.netdisk_filelist_item_bg_selector);
        viewHolder.progressView.setVisibility(View.GONE);
        convertView.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.wisth12), 0);
        // Type 1 is drawn as a folder: no size text, the folder icon, and the folder more button
        // instead of the file one.
        if (fileItem.getType() == 1) {
            viewHolder.nextImg.setVisibility(View.VISIBLE);
            viewHolder.fileSizeText.setVisibility(View.GONE);
            viewHolder.typeImg.setImageResource(R.drawable.icon_netdisk_fold);
            viewHolder.nextImg.setVisibility(View.INVISIBLE);
            viewHolder.nextImgFolder.setVisibility(View.VISIBLE);

            // In the SD-card picker the folder button stays INVISIBLE rather than GONE, so it
            // still takes up layout space.
            if (isFromSdcardShow) {

                viewHolder.nextImgFolder.setVisibility(View.INVISIBLE);

            }

            if (showMoreBtn) {

                viewHolder.nextImgFolder.setTag(fileItem);
                // A click toggles the menu: a click while a popup is showing only closes it.
                // Otherwise a fresh menu is built with this row's fileItem captured in the
                // listener.
                viewHolder.nextImgFolder.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {

                            hiddenPopUpWindow();

                        } else {
                            LayoutInflater inflater = (LayoutInflater) context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // 加载弹出窗口的布局
                            View layout = inflater.inflate(
                                    R.layout.attachment_opt_dropdown_layout, null);
                            ListView attachementOptListView = (ListView) layout
                                    .findViewById(R.id.lv_attachment_opt_list);
                            attachementOptListView
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                            // Menu positions follow the order of the list built
                                            // below: 0 is rename and 1 is delete.
                                            switch (i) {
                                                case 0:

                                                    // Rename only works when the context is one of these
                                                    // two activities. In any other host the popup stays
                                                    // open and nothing happens.
                                                    if (context instanceof NetDiskActivity) {

                                                        hiddenPopUpWindow();
                                                        ((NetDiskActivity) context)
                                                                .showrenameFolderDialog(fileItem);
                                                    }

                                                    if (context instanceof NetDiskSearchActivity) {

                                                        hiddenPopUpWindow();
                                                        ((NetDiskSearchActivity) context)
                                                                .showrenameFolderDialog(fileItem);
                                                    }

                                                    break;
                                                case 1:
                                                    {
                                                        List<NetDiskFileItem> delList = new ArrayList<NetDiskFileItem>();
                                                        delList.add(fileItem);
                                                        // The delete request runs asynchronously. The popup
                                                        // closes right after it is sent, without waiting,
                                                        // and the result arrives later as
                                                        // MSG_SEND_DELETE_SUC with the item in obj, or as
                                                        // MSG_SEND_DELETE_FAIL.
                                                        netDiskManager.deleteFileorDir(context, delList, new IDeleteListener() {
                                                            public void onCallBackSuc() {

                                                                if (handler != null) {
                                                                    Message msg = new Message();
                                                                    msg.what = NetDiskActivity.MSG_SEND_DELETE_SUC;
                                                                    msg.obj = new Object[]{fileItem};
                                                                    handler.sendMessage(msg);
                                                                }
                                                            }

                                                            public void onCallBackFail(int retCode, String errMsg) {

                                                                if (handler != null) {
                                                                    handler.sendEmptyMessage(NetDiskActivity.MSG_SEND_DELETE_FAIL);
                                                                }
                                                            }
                                                        });
                                                        hiddenPopUpWindow();
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        }
                                    });

                            List<String> dataList = new ArrayList<String>();
                            dataList.add("重命名");
                            dataList.add("删除");
                            attachementOptListView.setAdapter(new ArrayAdapter<String>(
                                    context, R.layout.attachment_opt_dropdown_item_bg,
                                    R.id.content, dataList));
                            // Any previous popup is dismissed before the new one replaces the
                            // shared popupWindow field.
                            hiddenPopUpWindow();
                            showPopupWindw(v, layout);
                        }

                    }
                });

            } else {

                viewHolder.nextImgFolder.setVisibility(View.GONE);
            }

        } else {

            // A file row shows its formatted size and an icon chosen from its file name.
            viewHolder.fileSizeText.setVisibility(View.VISIBLE);
            viewHolder.fileSizeText.setText(AttachmentType.getSize(fileItem.getFileSize()));
            viewHolder.typeImg.setImageResource(UICommon.getAttachIconResource(fileItem
                    .getName()));
            viewHolder.nextImg.setVisibility(View.VISIBLE);
            viewHolder.nextImgFolder.setVisibility(View.INVISIBLE);

            // In folder-only mode, file rows are covered by the hazy overlay and drawn on a plain
            // white background.
            if (showFoldOnly) {

                viewHolder.hazyLayView.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(0xFFFFFFFF);
                viewHolder.nextImgFolder.setVisibility(View.GONE);
            }

            if (showMoreBtn) {

                viewHolder.nextImg.setVisibility(View.VISIBLE);
                viewHolder.nextImg.setTag(fileItem);
                // The item reaches the menu listener through the view's tag, which was set just
                // above from this row's fileItem.
                viewHolder.nextImg.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {

                            hiddenPopUpWindow();

                        } else {
                            LayoutInflater inflater = (LayoutInflater) context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // 加载弹出窗口的布局
                            View layout = inflater.inflate(
                                    R.layout.attachment_opt_dropdown_layout, null);
                            ListView attachementOptListView = (ListView) layout
                                    .findViewById(R.id.lv_attachment_opt_list);
                            attachementOptListView
                                    .setOnItemClickListener(new PopupWindowItemClickListener(
                                            (NetDiskFileItem) v.getTag()));

                            // The order of these labels defines the positions handled in
                            // PopupWindowItemClickListener: 0 view, 1 save, 2 send, 3 move, 4
                            // delete.
                            List<String> dataList = new ArrayList<String>();
                            dataList.add("查看");
                            dataList.add("保存到本地");
                            dataList.add("作为附件发送");
                            dataList.add("移动");
                            dataList.add("删除");

                            attachementOptListView.setAdapter(new ArrayAdapter<String>(
                                    context, R.layout.attachment_opt_dropdown_item_bg,
                                    R.id.content, dataList));
                            hiddenPopUpWindow();
                            showPopupWindw(v, layout);
                        }

                    }
                });

            } else {

                viewHolder.nextImg.setVisibility(View.GONE);
            }

        }

        return convertView;
    }


    /**
     * Carries out the file menu choice for one item. Positions map to the label order built in
     * getItemView.
     */
    class PopupWindowItemClickListener implements AdapterView.OnItemClickListener {

        private NetDiskFileItem fileItem = null;

        public PopupWindowItemClickListener(NetDiskFileItem item) {
            this.fileItem = item;
        }

        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {

            switch (position) {
                case 0:
                    hiddenPopUpWindow();
                    viewFile(fileItem);
                    break;
                case 1:
                    hiddenPopUpWindow();
                    saveToLocal(fileItem);
                    break;
                case 2:
                    // Send as attachment. With flag 1 the host receives
                    // MSG_SEND_WITH_ATTACHMENT_SUC with obj set to {shareUrl, item}. Otherwise it
                    // receives the same code with a Bundle holding fileDownUrl, fileName and
                    // fileSize, so the receiver has to tell the two shapes apart.
                    type = 2;
                    NetDiskCategoryFragment.type=type;
                    if (netdiskFlag == 1) {

                        netDiskManager.get139OutLink(context, fileItem.getId(), fileItem.getName(),
                                new IGetOutLinkListener() {
                                    @Override
                                    public void onCallbackSuc(String shareUrl) {
                                        Message msg = new Message();
                                        msg.what = MSG_SEND_WITH_ATTACHMENT_SUC;
                                        msg.obj = new Object[]{shareUrl, fileItem};
                                        if (handler != null)
                                            handler.sendMessage(msg);

                                    }

                                    @Override
                                    public void onCallbackFail(
                                            NetDiskErrorCode errorCode,
                                            String message) {
                                        if (handler != null)
                                            handler.sendEmptyMessage(MSG_NETWORK_ERROR);

                                    }
                                });
                    } else {
                        netDiskManager.getThinkdriveFileDownloadUrlAsync(context, fileItem.getId(), fileItem.getFileVersion(), fileItem.getCreatorUsn(),
                                new IGetDownloadUrlListener() {
                                    @Override
                                    public void onCallbackSuc(String fileDownUrl,
                                                              String fileName, long fileSize) {
                                        Message msg =new Message();
                                        msg.what = MSG_SEND_WITH_ATTACHMENT_SUC;
                                        Bundle argMap = new Bundle();
                                        argMap.putString("fileDownUrl", fileDownUrl);
                                        // The file name comes from the list item, not from the
                                        // callback's fileName; the size comes from the callback.
                                        argMap.putString("fileName", fileItem.getName());
                                        argMap.putLong("fileSize",fileSize);
                                        msg.setData(argMap);
                                        if (handler != null)
                                        handler.sendMessage(msg);

                                        Log.e("context", "getThinkdriveFileDownloadUrlAsync");
                                    }

                                    @Override
                                    public void onCallbackFail(
                                            NetDiskErrorCode errorCode,
                                            String message) {
                                        if (handler != null) {
                                            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                                        }
                                    }
                                });
                    }
                    hiddenPopUpWindow();
                    break;
                case 3:
                    hiddenPopUpWindow();
                    // Move is only offered through NetDiskActivity. It passes the current
                    // account's name, email, password and derived service address, with
                    // netdiskFlag fixed at 0. The result returns under REQUEST_CODE_FILE_MOVE.
                    if (context instanceof NetDiskActivity) {
                        Account mAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();

                        String serviceAddress = LibCommon.getThinkDriveBaseUrl(mAccount.getEmail());


                        Intent intent = new Intent(context, NetDiskFileMoveOrCopyActivity.class);
                        intent.putExtra("netdiskFlag", 0);
                        intent.putExtra("userName", mAccount.getName());
                        intent.putExtra("userEmail", mAccount.getEmail());
                        intent.putExtra("password", mAccount.getPassword());
                        intent.putExtra("serviceAddress", serviceAddress);
                        intent.putExtra("netDiskItem", fileItem);
                        ((NetDiskActivity) context).startActivityForResult(intent, NetDiskActivity.REQUEST_CODE_FILE_MOVE);

                    }
                    break;
                case 4:
                    {
                        // The same asynchronous delete as the folder menu, reporting
                        // MSG_SEND_DELETE_SUC with the item or MSG_SEND_DELETE_FAIL.
                        List<NetDiskFileItem> delList = new ArrayList<NetDiskFileItem>();
                        delList.add(fileItem);
                        netDiskManager.deleteFileorDir(context, delList, new IDeleteListener() {
                            public void onCallBackSuc() {

                                if (handler != null) {
                                    Message msg = new Message();
                                    msg.what = NetDiskActivity.MSG_SEND_DELETE_SUC;
                                    msg.obj = new Object[]{fileItem};
                                    handler.sendMessage(msg);
                                }
                            }

                            public void onCallBackFail(int retCode, String errMsg) {

                                if (handler != null) {
                                    handler.sendEmptyMessage(NetDiskActivity.MSG_SEND_DELETE_FAIL);
                                }
                            }
                        });
                        hiddenPopUpWindow();
                        break;
                    }
                default:
                    break;
            }

        }

    }

    /**
     * Must be called with the result of the picker started by saveToLocal. On the path result code
     * it expects data to carry filePath and item. It stores the path and sets type to 1 before
     * downloading, so the finished transfer is copied rather than opened.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SaveToSdcardActivity.ACTIVITY_REQUEST_CODE_GET_PATH:
                switch (resultCode) {
                    case SaveToSdcardActivity.ACTIVITY_RESULT_CODE_GET_PATH:
                        saveLocalPath = data.getStringExtra("filePath");
                        NetDiskFileItem item = data.getParcelableExtra("item");
                        type = 1;
                        NetDiskCategoryFragment.type=type;
                        downloadFile(item);
                        break;
                    default:
                        break;
                }
                break;
        }
    }


    /**
     * Only one download is allowed at a time. If the transfer under currentDownloadId is still
     * running, the host gets MSG_HAVEFILE_DOWNLOADING. Otherwise an earlier successful transfer
     * whose file still exists is reused through downloadSuc. Failing that, a download URL is
     * fetched and a new transfer is queued.
     */
    private void downloadFile(final NetDiskFileItem netDiskFileItem) {
        if (netDiskFileItem != null) {
            // 如果还有其它文件正在下载，则通知界面
            FileTransfer transferInfo = fileTransferManager.findTransferInfoById(currentDownloadId);
            if (transferInfo != null && fileTransferManager.isFileTransfering(TransferType.download.getValue(), transferInfo.getId()))
                handler.sendEmptyMessage(MSG_HAVEFILE_DOWNLOADING);
            else {

                // 停止正在下载的文件
                fileTransferManager.stopDownload(currentDownloadId, null);
                // A transfer record is keyed by item id, NETDISK_DOWNLOAD plus the id, the file
                // name and the download type. The same item therefore finds its earlier download
                // again.
                FileTransfer existFileTransfer = fileTransferManager.findTransferInfo(netDiskFileItem.getId(), NetDiskManager.NETDISK_DOWNLOAD + netDiskFileItem.getId(), netDiskFileItem.getName(), TransferType.download.getValue());
                if (existFileTransfer != null && existFileTransfer.getTransferStatus() == TransferStatus.success.getValue()) {
                    File file = new File(existFileTransfer.getLocalFileDir(), existFileTransfer.getFileName());
                    // A success record whose local file has been deleted falls through to a fresh
                    // download.
                    if (file.exists()) {
                        downloadSuc(existFileTransfer.getId());
                        return;
                    }
                }

                if (netDiskFileItem != null) {
                    if (netdiskFlag == 1) {
                        netDiskManager.get139NetDiskFileDownloadUrlAsync(context, netDiskFileItem.getId(), new IGetDownloadUrlListener() {
                            @Override
                            public void onCallbackSuc(String fileDownUrl, String fileName, long fileSize) {

                                // The new transfer id replaces currentDownloadId, so the next call
                                // checks this transfer for the one-at-a-time rule. A failed URL
                                // fetch sends nothing to the host.
                                currentDownloadId = fileTransferManager.download(context, fileDownUrl, netDiskFileItem.getId(), NetDiskManager.NETDISK_DOWNLOAD + netDiskFileItem.getId(), netDiskFileItem.getName(), netDiskFileItem.getName(), Priority.normalPriority.getValue());
                            }

                            @Override
                            public void onCallbackFail(NetDiskErrorCode errorCode, String message) {

                            }
                        });
                    } else {
                        netDiskManager.getThinkdriveFileDownloadUrlAsync(context, netDiskFileItem.getId(), netDiskFileItem.getFileVersion(), netDiskFileItem.getCreatorUsn(), new IGetDownloadUrlListener() {
                            @Override
                            public void onCallbackSuc(String fileDownUrl, String fileName, long fileSize) {

                                currentDownloadId = fileTransferManager.download(context, fileDownUrl, netDiskFileItem.getId(), NetDiskManager.NETDISK_DOWNLOAD + netDiskFileItem.getId(), netDiskFileItem.getName(), netDiskFileItem.getName(), Priority.normalPriority.getValue());
                            }

                            @Override
                            public void onCallbackFail(NetDiskErrorCode errorCode, String message) {

                            }
                        });
                    }
                }

            }
        }

    }

    /**
     * Caches a row's child views so that recycled rows skip repeated findViewById calls.
     */
    public class ViewHolder {

        CircleProgressView progressView=null;
        TextView nameView;
        TextView fileSizeText;
        ImageView typeImg;
        ImageView nextImg;
        ImageView nextImgFolder;
        View hazyLayView;
        RelativeLayout itemClick;

        ViewHolder(View row) {
            nameView = (TextView) row.findViewById(R.id.fold_name_text);
            fileSizeText = (TextView) row.findViewById(R.id.file_size_text);
            typeImg = (ImageView) row.findViewById(R.id.fold_img);
            progressView=(CircleProgressView) row.findViewById(R.id.cp_img);
            nextImg = (ImageView) row.findViewById(R.id.next_img);
            nextImgFolder = (ImageView) row.findViewById(R.id.next_img_folder);
            hazyLayView = row.findViewById(R.id.v_hazy_lay);
            itemClick=(RelativeLayout) row.findViewById(R.id.rl_content_click);
        }

    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Places the menu relative to the anchor: the menu is measured, its right edge is aligned with
     * the anchor's right edge, and it opens upward when there is no room below. A background
     * drawable together with outside-touchable and focusable lets a touch outside the menu dismiss
     * it.
     */
    private void showPopupWindw(View v, View contentView) {

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {

            }
        });

        int vh = context.getResources().getDisplayMetrics().heightPixels;

        contentView.getWidth();

        int ph = 0, pw = 0;

        // For a ListView child, the height is the sum of every item measured alone plus the
        // dividers. For example, 5 items of 40 px with a 1 px divider give 200 + 4 = 204. The
        // width pw is only measured from non-ListView children or from non-group content;
        // otherwise it stays 0.
        if (contentView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) contentView;
            for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                View subView = vg.getChildAt(i);
                if (subView instanceof ListView) {
                    ListView lv = (ListView) subView;
                    ListAdapter subAdapter = lv.getAdapter();
                    int size = subAdapter.getCount();
                    for (int j = 0; j < size; j++) {
                        View itemView = subAdapter.getView(j, null, lv);
                        itemView.measure(0, 0);
                        ph += itemView.getMeasuredHeight();
                    }
                    ph += lv.getDividerHeight() * (lv.getCount() - 1);
                } else {
                    int w = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    subView.measure(w, h);
                    ph += contentView.getMeasuredHeight();
                    pw = contentView.getMeasuredWidth();
                }
            }
        } else {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(w, h);
            ph = contentView.getMeasuredHeight();
            pw = contentView.getMeasuredWidth();
        }

        int w1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w1, h1);
        int vhl = v.getMeasuredHeight();
        int vwl = v.getMeasuredWidth();

        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        int x = pos[0];
        int y = pos[1];

        // 右对齐锚点；超出屏幕底部时向上弹出
        int xOff = vwl - pw;
        int yOff = 0;
        // For example, with a 1920 px screen, an anchor at y 1700 that is 60 px tall and a 300 px
        // menu: 2060 > 1920, so yOff = -360 and the menu sits directly above the anchor.
        if (y + ph + vhl > vh)
            yOff = -(ph + vhl);

        popupWindow.showAsDropDown(v, xOff, yOff);
    }

    private void hiddenPopUpWindow() {

        if (popupWindow != null) {

            popupWindow.dismiss();
        }
    }


    /**
     * Type 0 makes downloadSuc open the file once it is available.
     */
    public void viewFile(NetDiskFileItem item) {
        type = 0;
        NetDiskCategoryFragment.type=type;
        downloadFile(item);
    }

    /**
     * Does not download yet; it only opens the path picker. The download starts in
     * onActivityResult once a path comes back. Starting the picker from the fragment sends the
     * result to that fragment rather than to the Activity.
     */
    private void saveToLocal(NetDiskFileItem item) {
        type = 1;
        NetDiskCategoryFragment.type=type;
        Intent intent = new Intent(context, SaveToSdcardActivity.class);
        intent.putExtra("flag", 1);
        intent.putExtra("fileName", item.getName());
        intent.putExtra("item", item);
        intent.putExtra("netdiskFlag", netdiskFlag);
        if (currFragment!=null) {
        	currFragment.startActivityForResult(intent,SaveToSdcardActivity.ACTIVITY_REQUEST_CODE_GET_PATH);
		}else if (context instanceof Activity) {
			((Activity)context).startActivityForResult(intent,SaveToSdcardActivity.ACTIVITY_REQUEST_CODE_GET_PATH);
		}
       
        
    }

    /**
     * Looks up the finished transfer and acts on the current type. Type 0 opens the stored file
     * through a content URI, type 1 copies it to saveLocalPath and shows a success or failure
     * toast, and any other type, or an unknown id, does nothing.
     */
    public void downloadSuc(int transferId) {

        FileTransfer fileTransfer = fileTransferManager.findTransferInfoById(transferId);


        // Opening uses a content URI (OpenFileProvider) of the transfer's stored directory and file name.
        if (fileTransfer != null && type == 0) {

        	AttachOpenManager mAttachOpenManager = new AttachOpenManager(context, true);
            File file =new File(fileTransfer.getLocalFileDir(), fileTransfer.getFileName());
            Uri uri =OpenFileProvider.getUriForFile(file);
            mAttachOpenManager.openAttach(
        			file.getParent(),
        			 file.getName(),uri, null);
        } else if (fileTransfer != null && type == 1) {

            try {
                FileUtil.copyFile(new File(fileTransfer.getLocalFileDir(), fileTransfer.getFileName()), new File(saveLocalPath));
                UICommon.showShortToast(TipType.info, "保存文件成功!", 0);
            } catch (IOException e) {
                UICommon.showShortToast(TipType.warn, "保存文件失败!", 0);
            }
        }
    }

    public NetDiskFileItem getNetDiskFileItem() {
        return netDiskFileItem;
    }

    public void setNetDiskFileItem(NetDiskFileItem netDiskFileItem) {
        this.netDiskFileItem = netDiskFileItem;
    }

    /**
     * Enables folder-only mode, in which file rows are covered by the hazy overlay.
     */
    public void setShowFoldOnly(boolean build) {

        this.showFoldOnly = build;
    }

    /**
     * Controls whether rows get the more button that opens the action menus.
     */
    public void setShowMoreBtn(boolean flag) {

        this.showMoreBtn = flag;
    }

    /**
     * In SD-card mode the folder row's more button is hidden.
     */
    public void setShowFromSDBtn(boolean showFromSD) {

        this.isFromSdcardShow = showFromSD;
    }

    public void setSearchRoot(boolean b) {
    }

	
}
