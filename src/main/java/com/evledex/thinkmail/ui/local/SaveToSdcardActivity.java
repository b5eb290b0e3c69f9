/*
 * Lets the user browse the directories of mounted external storage and pick one as the target for
 * a file. Each directory list is built on the UI thread and shown through the handler. Each level
 * keeps its own adapter on a stack, so back steps up one level. Submit either copies the file
 * named in the intent into the current directory on a worker thread and reports the outcome by
 * toast, or, when the flag extra is nonzero, returns the target path and the passed item as the
 * activity result without copying.
 */
package com.evledex.thinkmail.ui.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.common.threadpool.manager.ThreadTaskObject;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.FileUtil;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.adapter.NetDiskListAdapter;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PageLoadingView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * 保存到sdcard
 * @ClassName: SaveToSdcardActivity
 */
public class SaveToSdcardActivity extends ThinkMailBaseActivity {

    public static final int ACTIVITY_REQUEST_CODE_GET_PATH = 0x0104;
    /**
     * Result code set when the chosen path is handed back instead of the file being copied.
     */
    public static final int ACTIVITY_RESULT_CODE_GET_PATH = 0x0105;
    
    private ListView netSdcardFileListView = null;
    private TextView submitTextView = null;
    protected LinearLayout msgTipLayout = null;
    
    private NetDiskListAdapter currentAdapter = null;
    /**
     * Adapters of the parent levels, newest on top. One is pushed when entering a directory and
     * popped by back, so an empty stack means the root is showing.
     */
    private Stack<NetDiskListAdapter> adapters = new Stack<NetDiskListAdapter>();
    
    /**
     * Directory whose list is showing. Its id is an absolute path and serves as the destination of
     * submit.
     */
    private NetDiskFileItem currentDirItem = null;
    
    private String filePath = null;
    private String fileName = null;
    private NetDiskFileItem itemParams = null;
    /**
     * 0 makes submit copy the file; any other value returns the destination path to the caller.
     */
    private int saveFlag = 0;
    private int netdiskFlag = 0;
    
    private static final int MSG_LOAD_DATA = 0x0101;
    private static final int MSG_SHOW_DATA = 0x0102;
    private static final int MSG_SAVE_RESULT = 0x0103;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.save_to_sdcard_layout);

        netSdcardFileListView = (ListView)findViewById(R.id.lv_sdcard_file_list);
        submitTextView = (TextView)findViewById(R.id.tv_submit);
        msgTipLayout = (LinearLayout)findViewById(R.id.ll_msg_tip);
        filePath = getIntent().getStringExtra("filePath");
        fileName = getIntent().getStringExtra("fileName");
        saveFlag = getIntent().getIntExtra("flag", 0);
        netdiskFlag = getIntent().getIntExtra("netdiskFlag", 0);
        itemParams = (NetDiskFileItem) getIntent().getParcelableExtra("item");
        
        netSdcardFileListView.setOnItemClickListener(onItemClickListener);
        submitTextView.setOnClickListener(onClickListener);

        // rootDir must be set before getFileItem runs, because getFileItem compares each item's
        // path with it to label the root.
        rootDir = getSDPath();
        if(rootDir == null){
            UICommon.showShortToast(TipType.warn, "请插入SD卡重试!", 0);
            finish();
        }else{
            showLoadLayout(null);
            Message msg = new Message();
            msg.what = MSG_LOAD_DATA;
            msg.obj = getFileItem(new File(rootDir));
            handler.sendMessage(msg);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentView, View v, int position , long id) {
            switch (parentView.getId()) {
                case R.id.lv_sdcard_file_list:
                    NetDiskFileItem item = currentAdapter.getList().get(position);
                    // getFileList only yields directories, each typed 1, so every row opens. The
                    // current adapter is pushed first so that back can restore it.
                    if (item.getType() != 0) {
                        adapters.push(currentAdapter);
                        loadDataList(currentAdapter.getList().get(position));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_submit:
                    if (saveFlag == 0) {
                        showLoadLayout("正在保存...");
                        new ThreadTaskObject() {
                            
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = MSG_SAVE_RESULT;
                                try {
                                    // The file keeps its intent-given name inside the current
                                    // directory. An existing file of that name is deleted first,
                                    // so the copy replaces it.
                                    File destFile = new File(currentDirItem.getId(), fileName);
                                    if (destFile.exists()) {
                                        destFile.delete();
                                    }
                                    FileUtil.copyFile(new File(filePath), destFile);
                                    // The outcome travels as Integer 1 or 0. Only an IOException
                                    // from the copy yields 0.
                                    msg.obj = 1;
                                } catch (IOException e) {
                                    msg.obj = 0;
                                }
                                handler.sendMessage(msg);
                            }
                        }.start();
                    } else {
                        // Nothing is copied here: the caller gets the would-be path in the current
                        // directory plus the item read from the intent.
                        File destFile = new File(currentDirItem.getId(), fileName);
                        Intent intent = new Intent();
                        intent.putExtra("filePath", destFile.getAbsolutePath());
                        intent.putExtra("item", itemParams);
                        setResult(ACTIVITY_RESULT_CODE_GET_PATH, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    loadDataList((NetDiskFileItem)msg.obj);
                    break;
                case MSG_SHOW_DATA:
                    Object[] obj = (Object[])msg.obj;
                    // obj is the {parentItem, items} pair packed by loadDataList.
                    initChildDir((NetDiskFileItem)obj[0],(List<NetDiskFileItem>)obj[1]);
                    hiddenMsgLayout();
                    break;
                case MSG_SAVE_RESULT:
                    // Whether it succeeded or failed, the screen closes once the toast is shown.
                    if ((Integer)msg.obj == 1) {
                        UICommon.showShortToast(TipType.info, "保存文件成功!", 0);
                    } else {
                        UICommon.showShortToast(TipType.warn, "保存文件失败!", 0);
                    }
                    hiddenMsgLayout();
                    finish();
                    break;
            }
        }
    };
    
    /**
     * 加载文件列表，主要目录和文件夹
     * @param parentItem
     * @return void
     */
    private void loadDataList(NetDiskFileItem parentItem) {
        // currentDirItem and the title are set before listing, so submit and the title follow the
        // directory being entered, while the list itself appears on the next handler message.
        showLoadLayout(null);
        currentDirItem = parentItem;
        initTitle(parentItem);
        // For a missing or unreadable path this gives an empty list rather than an error.
        List<NetDiskFileItem> items = getFileList(parentItem.getId());
        Message msg = new Message();
        msg.what = MSG_SHOW_DATA;
        msg.obj = new Object[]{parentItem, items};
        handler.sendMessage(msg);
    }
    
    /**
     * 初始化title
     * @param item
     * @return void
     */
    private void initTitle(NetDiskFileItem item) {
        if (item != null && item.getName() != null) {
            setTitle(item.getName());
        }
    }

    /**
     * Absolute path of the storage root. It is null when storage isn't mounted, in which case
     * onCreate finishes.
     */
    private String rootDir = null;
    
    @Override
    public void onBackPressed() {
        // Back first walks up through the stacked levels and closes the screen only at the root.
        if (adapters != null && adapters.size() > 0) {
            backToParentDir();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     *  加载目录文件
     * @param parentItem
     * @param fileItems
     * @return void
     */
    private void initChildDir(NetDiskFileItem parentItem ,List<NetDiskFileItem> fileItems) {
        // Each level gets a new adapter, so a stacked parent keeps its own list.
        currentAdapter = new NetDiskListAdapter(this, parentItem, netdiskFlag, fileItems);
        netSdcardFileListView.setAdapter(currentAdapter);
        currentAdapter.setShowFromSDBtn(true);
        currentAdapter.setShowMoreBtn(true);
    }
    
    /**
     * 返回上一层目录
     * @return void
     */
    private void backToParentDir() {
        // Restores the parent's adapter and takes currentDirItem from it, so a later submit
        // targets the directory now showing. The stack must be non-empty, which onBackPressed
        // checks.
        currentAdapter = adapters.pop();
        netSdcardFileListView.setAdapter(currentAdapter);
        currentDirItem = currentAdapter.getNetDiskFileItem();
        initTitle(currentDirItem);
        currentAdapter.notifyDataSetChanged();
        hiddenMsgLayout();
    }
    
    /**
     * 加载图标
     * @return void
     */
    protected void showLoadLayout(String msg) {
        // A null message shows the loading view with no title. Any earlier tip view is replaced,
        // not stacked.
        if(msg == null) msg = "";
        PageLoadingView loadingView = new PageLoadingView(this);
        loadingView.setTitle(msg);
        msgTipLayout.removeAllViews();
        msgTipLayout.setVisibility(View.VISIBLE);
        msgTipLayout.addView(loadingView);
    }
    
    /**
     * 隐藏图标
     * @return void
     */
    protected void hiddenMsgLayout() {
        msgTipLayout.removeAllViews();
        msgTipLayout.setVisibility(View.GONE);
    }
    
    /**
     * 获取sdcard 路径
     * @return String
     */
    private String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        // Returns null unless the storage state is mounted, which makes onCreate warn and finish.
        return sdDir == null ? null : sdDir.toString();
    }
    
    private List<NetDiskFileItem> getFileList(String parentPath) {
        File file = new File(parentPath);
        List<NetDiskFileItem> fileItems = new ArrayList<NetDiskFileItem>();
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Plain files are skipped. The directories left are sorted with
                    // FileCompareByName, ascending by lower-cased name.
                    if (f.isDirectory()) {
                        fileItems.add(getFileItem(f));
                    }
                }
                Collections.sort(fileItems, new FileCompareByName());
            }
        }
        return fileItems;
    }
    
    private NetDiskFileItem getFileItem(File file) {
        NetDiskFileItem item = null;
        // Returns null for a missing file. For the root path the name becomes the fixed
        // local-storage label, so the root title shows that label instead of the folder name.
        if (file == null || !file.exists()) {
            return item;
        }
        item = new NetDiskFileItem();
        item.setCreateTime(DateUtil.getDateString(new Date(file.lastModified())));
        item.setFileSize(file.length());
        item.setId(file.getAbsolutePath());
        item.setName(file.getName());
        // Every item is typed 1, the type that list clicks open and FileCompareByName ranks first.
        item.setType(1);
        if (rootDir.equals(item.getId())) {
            item.setName("本地存储");
        }
        return item;
    }
}
