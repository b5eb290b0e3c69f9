/*
 * Lets the user browse folders of a network disk and send a move-or-copy request that puts one
 * file into the folder currently shown. Startup picks one of two disk backends from an intent flag
 * and initialises it. It then fetches the root folder item and lists folders level by level. Root,
 * listing and move results are posted as messages to a main-thread handler, which updates the
 * list, shows toasts, or finishes. Each opened folder gets a new list adapter, and the previous
 * adapter is pushed on a stack so Back can restore it without fetching it again.
 */
package com.evledex.thinkmail.ui.netdisk;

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
import com.evledex.thinkmail.lib.netdisk.interfaces.IMoveListener;
import com.evledex.thinkmail.lib.netdisk.interfaces.INetDiskManager;
import com.evledex.thinkmail.lib.netdisk.request.FileMoveOrCpyReq;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.adapter.NetDiskListAdapter;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PageLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 网盘文件移动目标目录选择界面
 */

public class NetDiskFileMoveOrCopyActivity extends ThinkMailBaseActivity {

    private String userName = null;
    private String password = null;
    private String userEmail = null;
    private String serviceAddress = null;
    /**
     * The file to move or copy, read from the "netDiskItem" parcelable extra; moveOrCpyFile does
     * nothing while it is null.
     */
    private NetDiskFileItem fileItem = null;
    /**
     * 1 selects the 139 backend calls everywhere in this class; any other value, including the
     * default 0 when the extra is absent, selects the Thinkdrive calls.
     */
    private int netdiskFlag = 0;
    private ListView netDiskListView = null;
    private TextView submitTextView = null;
    protected LinearLayout msgTipLayout = null; // 提示信息显示区域
    private NetDiskListAdapter currentAdapter = null;
    /**
     * Adapters of the ancestor folders, pushed before a child folder opens and popped by Back; its
     * size is how deep the view is below the first listed folder.
     */
    private Stack<NetDiskListAdapter> adapters = new Stack<NetDiskListAdapter>();
    /**
     * Set as soon as a folder load starts, before its listing arrives, and restored from the
     * adapter on Back; submit uses its id as the target folder.
     */
    private NetDiskFileItem currentDirItem = null;
    private INetDiskManager netDiskManager = null;

    /**
     * Message codes for the handler, so that results arriving on other threads are applied to
     * views on the main thread.
     */
    private static final int MSG_LOAD_DATA = 0x101;// 加载目录
    private static final int MSG_NETWORK_ERROR = 0x102;// 网络错误
    private static final int MSG_SAVE_NETDISK_ERROR = 0x103;// 保存到网盘失败
    private static final int MSG_SHOW_DATA = 0x104;// 加载子目录项成功
    private static final int MSG_SAVE_NETDISK_SUC = 0x105;// 保存到网盘成功
    private static final int MSG_MOVE_NETDISK_SUC = 0x106;// 移动文件成功
    private static final int MSG_MOVE_NETDISK_FAIL = 0x107;// 移动文件失败

    private android.widget.AdapterView.OnItemClickListener onItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parentView, View view, int position,
                                long id) {
            switch (parentView.getId()) {
                case R.id.lv_netdisk_list:// 点击目录列表
                    // Items whose type is 0 are not entered; any other type is opened as a folder.
                    if (currentAdapter.getList().get(position).getType() == 0) {
                        return;
                    }
                    // Saved before loading so Back can return to this listing.
                    adapters.push(currentAdapter);
                    loadDataList(currentAdapter.getList().get(position));
                    break;
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_submit:
                    // Disabled to stop repeated submits; the move success and failure messages
                    // enable it again.
                    submitTextView.setEnabled(false);
                    moveOrCpyFile();
                    break;
            }
        }
    };

    /**
     * Builds a one-entry request list holding the file's id and version, and sends it with the
     * target folder id, the file's group id and its creator usn; the backend result comes back as
     * a move success or failure message.
     */
    private void moveOrCpyFile() {
        if(netDiskManager == null || currentDirItem == null || fileItem == null){
            return ;
        }
        List<FileMoveOrCpyReq.FileIdListBean> mList = new ArrayList<FileMoveOrCpyReq.FileIdListBean>();
        FileMoveOrCpyReq.FileIdListBean bean = new FileMoveOrCpyReq.FileIdListBean();
        bean.setAppFileId(fileItem.getId());
        bean.setFileVersion(fileItem.getFileVersion());
        mList.add(bean);
        // Integer.parseInt throws NumberFormatException if the creator usn is null or not a
        // decimal int.
        int usn = Integer.parseInt(fileItem.getCreatorUsn());
        // The target is currentDirItem, so the file goes into the folder whose listing is shown,
        // or the one still loading.
        netDiskManager.moveOrCpyFileorDir(this, currentDirItem.getId(),
                fileItem.getGroupId(), usn, 0, "1", mList, new IMoveListener() {
                    @Override
                    public void onCallBackSuc() {
                        handler.sendEmptyMessage(MSG_MOVE_NETDISK_SUC);
                    }

                    @Override
                    public void onCallBackFail(NetDiskErrorCode errorCode,
                                               String message) {
                        handler.sendEmptyMessage(MSG_MOVE_NETDISK_FAIL);
                    }
                });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so view updates are made here and not in the callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    loadDataList((NetDiskFileItem) msg.obj);
                    break;
                case MSG_NETWORK_ERROR:
                    UICommon.showShortToast(TipType.warn, R.string.innererror, 0);
                    hiddenMsgLayout();
                    break;
                case MSG_SAVE_NETDISK_ERROR:
                    UICommon.showShortToast(TipType.warn, R.string.innererror, 0);
                    hiddenMsgLayout();
                    break;
                case MSG_SHOW_DATA:
                    // A two-element array built in getDirFromService: [0] the folder item, [1] its
                    // child list.
                    Object[] objs = (Object[]) msg.obj;
                    initChildDir((NetDiskFileItem) objs[0], (List<NetDiskFileItem>) objs[1]);
                    hiddenMsgLayout();
                    break;
                case MSG_SAVE_NETDISK_SUC:
                    UICommon.showShortToast(TipType.info, R.string.save_attach_to_richinf_drive_suc, 0);
                    // 统计最近保存网盘
                    DataStatisticsManager.getInstance()
                            .reportDataStatisticsToServer(NetDiskFileMoveOrCopyActivity.this, "DRIVESAVEFILES");
                    hiddenMsgLayout();
                    finish();
                    break;
                case MSG_MOVE_NETDISK_SUC:
                    // Enabled again because the activity is about to finish; it does not depend on
                    // the finish.
                    submitTextView.setEnabled(true);
                    UICommon.showShortToast(TipType.info, R.string.move_file_suc, 0);
                    // RESULT_OK tells the caller that the move succeeded, so it can refresh its
                    // own listing.
                    setResult(RESULT_OK);
                    hiddenMsgLayout();
                    finish();
                    break;
                case MSG_MOVE_NETDISK_FAIL:
                    // On failure the activity stays open on the same folder, so the user can retry
                    // or choose another target.
                    submitTextView.setEnabled(true);
                    UICommon.showShortToast(TipType.info, R.string.move_file_fail, 0);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.file_moveorcpy_netdisk_layout);

        netDiskListView = (ListView) findViewById(R.id.lv_netdisk_list);
        submitTextView = (TextView) findViewById(R.id.tv_submit);
        msgTipLayout = (LinearLayout) findViewById(R.id.ll_msg_tip);

        userName = getIntent().getStringExtra("userName");
        password = getIntent().getStringExtra("password");
        userEmail = getIntent().getStringExtra("userEmail");
        serviceAddress = getIntent().getStringExtra("serviceAddress");
        // Defaults to 0, which selects the Thinkdrive path.
        netdiskFlag = getIntent().getIntExtra("netdiskFlag", 0);
        fileItem = getIntent().getParcelableExtra("netDiskItem");

        netDiskListView.setOnItemClickListener(onItemClickListener);
        submitTextView.setOnClickListener(onClickListener);

        netDiskManager = NetDiskFactory.getNetDiskManager();

        // The loading view stays until a listing arrives or an error message hides it.
        showLoadLayout(null);
        // Flag 1 initialises the 139 disk with user name and password; otherwise Thinkdrive is
        // initialised with service address, email and password. Both report to initListener.
        if (netdiskFlag == 1) {
            netDiskManager.init139NetDisk(this, userName, password, initListener);
        } else {
            netDiskManager.initThinkdriveNetDisk(this, serviceAddress, userEmail,
                    password, initListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks up the folder stack while ancestors remain; only at the first listed folder
        // does it close the activity.
        if (adapters != null && adapters.size() > 0) {
            backToParentDir();
        } else {
            super.onBackPressed();
        }

    }

    private IInitListener initListener = new IInitListener() {

        @Override
        public void onCallbackResult(boolean result, NetDiskErrorCode errorCode,
                                     String msg) {
            // On success the root lookup starts directly from this callback; it only issues async
            // requests, so it touches no views.
            if (result) {
                loadRootFileId();
            } else {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
        }

    };

    /**
     * Asks the selected backend for the root folder item and posts it as MSG_LOAD_DATA, so
     * loadDataList, which touches views, runs on the main thread.
     */
    private void loadRootFileId() {

        if (netdiskFlag == 1) {
            netDiskManager.get139NetDiskRootFileIdAsync(this,
                    new IGetRootFileIdListener() {

                        @Override
                        public void onCallbackSuc(NetDiskFileItem rootFileItem) {
                            Message msg = new Message();
                            msg.what = MSG_LOAD_DATA;
                            msg.obj = rootFileItem;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onCallbackFail(NetDiskErrorCode errorCode,
                                                   String message) {
                            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                        }
                    });
        } else {
            netDiskManager.getThinkdriveNetDiskRootFileIdAsync(this,
                    new IGetRootFileIdListener() {

                        @Override
                        public void onCallbackSuc(NetDiskFileItem rootFileItem) {
                            Message msg = new Message();
                            msg.what = MSG_LOAD_DATA;
                            msg.obj = rootFileItem;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onCallbackFail(NetDiskErrorCode errorCode,
                                                   String message) {
                            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                        }
                    });
        }

    }

    /**
     * Shows the loading view, makes parentItem the current folder, sets the title, then fetches
     * the children on a ThreadTaskObject worker. The listing returns as MSG_SHOW_DATA.
     */
    private void loadDataList(final NetDiskFileItem parentItem) {
        showLoadLayout(null);
        currentDirItem = parentItem;
        initTitle(parentItem);

        new ThreadTaskObject() {

            @Override
            public void run() {
                getDirFromService(parentItem);
            }
        }.start();
    }

    /**
     * 初始化当前目录
     *
     * @param currentItem
     */
    private void initTitle(NetDiskFileItem currentItem) {
        // With no item or no name the previous title is kept.
        if (currentItem == null || currentItem.getName() == null) {
            return;
        }
        setTitle(currentItem.getName());
    }

    /**
     * 更新目录listView
     *
     * @param childDirList
     */
    private void initChildDir(NetDiskFileItem parentItem,
                              List<NetDiskFileItem> childDirList) {
        // A new adapter per folder keeps parentItem, so backToParentDir can recover the current
        // folder from the adapter alone.
        currentAdapter = new NetDiskListAdapter(this, parentItem, netdiskFlag,
                childDirList);
        // Only folders are shown, since a folder is the only valid target.
        currentAdapter.setShowFoldOnly(true);
        netDiskListView.setAdapter(currentAdapter);
    }

    /**
     * 回退到上个目录
     */
    private void backToParentDir() {
        // The caller must make sure the stack is not empty; Stack.pop throws EmptyStackException
        // when it is, which onBackPressed avoids by checking the size.
        currentAdapter = adapters.pop();
        netDiskListView.setAdapter(currentAdapter);
        currentDirItem = currentAdapter.getNetDiskFileItem();
        initTitle(currentDirItem);
        // The adapter's list is reused as cached; no request is made, so going back shows the
        // listing as it was first loaded.
        currentAdapter.notifyDataSetChanged();
        // Hides a loading view left by a child load that had not finished.
        hiddenMsgLayout();
    }

    /**
     * 从服务器拿目录
     */
    private void getDirFromService(final NetDiskFileItem parentItem) {
        // The 139 listing takes the parent id only; the Thinkdrive listing takes an extra -1
        // argument.
        if (netdiskFlag == 1) {
            netDiskManager.get139FileListAsync(this, parentItem.getId(),
                    new IGetFileListListener() {

                        @Override
                        public void onCallbackSuc(List<NetDiskFileItem> dirList) {
                            Message msg = new Message();
                            msg.what = MSG_SHOW_DATA;
                            // The parent travels with its children so the handler builds the
                            // adapter for the folder that was asked for.
                            msg.obj = new Object[]{parentItem, dirList};
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onCallbackFail(NetDiskErrorCode errorCode,
                                                   String message) {
                            handler.sendEmptyMessage(MSG_NETWORK_ERROR);

                        }
                    });
        } else {
            netDiskManager.getThinkdriveFileListAsync(this, parentItem.getId(), -1,
                    new IGetFileListListener() {

                        @Override
                        public void onCallbackSuc(List<NetDiskFileItem> dirList) {
                            Message msg = new Message();
                            msg.what = MSG_SHOW_DATA;
                            msg.obj = new Object[]{parentItem, dirList};
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onCallbackFail(NetDiskErrorCode errorCode,
                                                   String message) {
                            handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                        }
                    });
        }

    }

    /**
     * Replaces whatever the tip area holds with a new PageLoadingView and shows it; a null title
     * becomes an empty string.
     */
    protected void showLoadLayout(String title) {
        if (title == null) {
            title = "";
        }
        PageLoadingView pageLoadingView = new PageLoadingView(this);
        pageLoadingView.setTitle(title);
        msgTipLayout.removeAllViews();
        msgTipLayout.setVisibility(android.view.View.VISIBLE);
        msgTipLayout.addView(pageLoadingView);
    }

    /**
     * Clears and collapses the tip area so the list is visible again.
     */
    protected void hiddenMsgLayout() {
        msgTipLayout.removeAllViews();
        msgTipLayout.setVisibility(android.view.View.GONE);
    }

}
