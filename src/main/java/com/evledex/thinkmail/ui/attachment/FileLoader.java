/*
 * Lists one folder's entries on a background thread, either from local storage or from a drive
 * request, chosen by mode. The fragment creates it with a local path or a drive parent id, plus
 * account values. loadInBackground fetches the list and deliverResult caches it in mData.
 * onStartLoading redelivers that cache, and it loads again when a FileObserver on mPath has
 * reported a change or nothing is cached yet. onReleaseResources runs on reset, on cancel and when
 * data is replaced, and it stops and drops that observer.
 */
package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.os.FileObserver;
import android.support.v4.content.AsyncTaskLoader;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.commonutil.FileUtil;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.CustomFile;

import java.util.HashMap;
import java.util.List;

public class FileLoader extends AsyncTaskLoader<List<CustomFile>> {
    private Context context;
	private String mPath;
    private int mode = FileChooserActivity.MODE_SAVE_FILE;//网盘或者附件
    private String email;
    private String storeUrl;
    private List<CustomFile> mData;
    private FileObserver mFileObserver;
    /**
     * Covers changes inside the folder as well as the folder itself being deleted or moved.
     */
    private final static int FILE_OBSERVER_MASK =  FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF;
    /**
     * This constructor keeps save mode, so its loads list the local folder at path.
     */
    public FileLoader(Context context, String path) {
        super(context);
        this.context = context;
        mPath = path;
        email = "";
        storeUrl = "";
    }
   
    public FileLoader(Context context, String path,int mode,String email,String storeurl) {
        super(context);
        this.context = context;
        mPath = path;
        this.mode = mode;
        this.email = email;
        this.storeUrl = storeurl;
    }
    @Override
    public List<CustomFile> loadInBackground() {
    	// A mode matching no branch returns null, which the fragment shows as an error.
    	List<CustomFile> list = null;
    	if (mode == FileChooserActivity.MODE_SAVE_FILE) {
    		list = FileUtil.getCustomFileList(mPath, false);
    	}else if (mode == FileChooserActivity.MODE_SAVE_FILE_TO_DRIVE){
    		try {

				// The request runs with an Account built from context and set to the given email
				// and store URI. Any exception yields null instead of failing the load.
				Account tempAccount = new Account(context);
				tempAccount.setEmail(email);
				tempAccount.setStoreUri(storeUrl);
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("diskType", "1");
				params.put("status", "1");
				params.put("fileType", "0");
				params.put("comeFrom", "21");
				// In drive modes mPath is sent as the parent id, not read as a file path.
				params.put("parentId", mPath);
				list = LibCommon.getDriveDiskInfo(context, tempAccount, params);
    		} catch(Exception e) {
				list = null;
			}
    		
    	} else if (mode == FileChooserActivity.MODE_CHOOSE_FILE){
    		// Both choose modes list the local folder with the flag true, while save mode passes
    		// false.
    		list = FileUtil.getCustomFileList(mPath, true);
    	} else if (mode == FileChooserActivity.MODE_DRIVE_CHOOSE_FROM_FILE) {
    		list = FileUtil.getCustomFileList(mPath, true);
		} else if (mode == FileChooserActivity.MODE_CHOOSE_FILE_FROM_DRIVE){
			try {
				Account tempAccount = new Account(context);
				tempAccount.setEmail(email);
				tempAccount.setStoreUri(storeUrl);
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("diskType", "1");
				params.put("status", "1");
				params.put("fileType", "2");
				params.put("comeFrom", "21");
				params.put("parentId", mPath);
				
				list = LibCommon.getDriveDiskInfo(context, tempAccount, params);
			} catch (Exception e) {
				list = null;
		    }
		}
    	return list;
    }
    @Override
    public void deliverResult(List<CustomFile> data) {
        // A result that arrives after reset is released at once and never cached.
        if (isReset()) {
            onReleaseResources(data);
        } else {
        	List<CustomFile> oldData = mData;
            mData = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
            // Lists are compared by reference, so redelivering the cached list releases nothing.
            if (oldData != null && oldData != data) {
                onReleaseResources(oldData);
            }
        }
    }
    
    @Override
    protected void onStartLoading() {
    	if (mData != null) {
    		deliverResult(mData);
    	}
    	if (mFileObserver == null) {
    		// Any event calls onContentChanged. While the loader is started this forces a new
    		// load; otherwise it marks the content as changed for the next start.
    		mFileObserver = new FileObserver(mPath,  FILE_OBSERVER_MASK) {
				@Override
				public void onEvent(int event, String path) {
					onContentChanged();
				}
    		};
    	}
    	mFileObserver.startWatching();
    	// takeContentChanged also clears that flag, so changes seen while stopped cause one reload
    	// here.
    	if (takeContentChanged() || mData == null) {
    		forceLoad();
    	}
    }

    @Override 
    protected void onStopLoading() {
        // Only a running load is cancelled; the observer keeps watching until it is released.
        cancelLoad();
    }
    
    @Override 
    protected void onReset() {
        // After stopping, the cached list is released and dropped, so the next start loads afresh.
        onStopLoading();
        if (mData != null) {
            onReleaseResources(mData);
            mData = null;
        }
    }
    
    @Override 
    public void onCanceled(List<CustomFile> data) {
        super.onCanceled(data);
        // A cancelled result is never delivered, so it is released here instead.
        onReleaseResources(data);
    }
    
    protected void onReleaseResources(List<CustomFile> data) {
        // Only the observer is released, not the list. Because there is a single observer,
        // releasing any list stops watching until onStartLoading creates a new one.
        if (mFileObserver != null) {
    		mFileObserver.stopWatching();
    		mFileObserver = null;
    	}
    }
}
