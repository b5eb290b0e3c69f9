/*
 * Lets the user browse either external storage or a drive folder tree and either pick a file or
 * pick a destination folder, then hands the choice back through setResult. The static launchers
 * start it with a MODE extra (plus email, storeurl and filename for the drive modes), and onCreate
 * shows a first FileListFragment at the drive root "-1" or the storage root. Opening a folder
 * calls onFileSelected, which pushes a new fragment and packs the current folder's fields into the
 * back-stack entry name. onBackStackChanged unpacks the top entry again, so mPath, mName,
 * mDiskType, mVersion, mSize and mParentName always describe the visible folder. finishWithResult
 * builds the reply, and removing the storage media while the activity is resumed cancels it.
 */
package com.evledex.thinkmail.ui.attachment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.mail.CustomFile;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.util.TipType;
import com.evledex.thinkmail.ui.util.UICommon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChooserActivity extends ThinkMailBaseActivity implements FragmentManager.OnBackStackChangedListener,View.OnClickListener,FileListFragment.Callbacks {
    /**
     * Root folder for the local modes, read once when the class loads.
     */
    public static final String EXTERNAL_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * PATH and MODE serve both as intent extra keys and as keys in the saved-instance bundle.
     */
    public static final String PATH = "path";
    public static final String MODE = "mode";
    /**
     * MODE_SAVE_FILE is also the fallback when the launching intent carries no MODE extra.
     */
    public static final int MODE_SAVE_FILE = 1;
    public static final int MODE_CHOOSE_FILE = 2;
    public static final int MODE_SAVE_FILE_TO_DRIVE = 3;
    public static final int MODE_CHOOSE_FILE_FROM_DRIVE = 4;
    public static final int MODE_DRIVE_CHOOSE_FROM_FILE = 5;
    
    public static final String EMAIL= "email";
    public static final String STOREURL = "storeurl";
    public static final String FILENAME = "filename";           
    public static final String PARENTFILENAME = "parentfilename";
    private FragmentManager mFragmentManager;
    private FileListFragment mFileListFragment;
    private String mPath;
    /**
     * Active only between onResume and onPause; media removal shows a warning and returns
     * RESULT_CANCELED.
     */
    private BroadcastReceiver mStorageListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UICommon.showShortToast(TipType.warn, getString(R.string.storage_removed),0);
            finishWithResult(null);
        }
    };
    /**
     * Each launcher builds an explicit intent carrying the mode; the Fragment overloads route the
     * result to that fragment's onActivityResult under the given requestCode.
     */
    public static void saveFileToLocal(Activity activity,int requestCode) {
        Intent intent = new Intent(activity, FileChooserActivity.class);
        intent.putExtra(MODE, MODE_SAVE_FILE);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void saveFileToLocal(Fragment fragment ,int requestCode) {
      Intent intent = new Intent(fragment.getActivity(), FileChooserActivity.class);
      intent.putExtra(MODE, MODE_SAVE_FILE);
      fragment.startActivityForResult(intent, requestCode);
    }
    /**
     * The filename extra becomes the name of the CustomFile returned when the user confirms a
     * destination folder.
     */
    public static void saveFileToDrive(Fragment fragment,String email,String storeurl,String filename ,int requestCode){
    	Intent intent = new Intent(fragment.getActivity(), FileChooserActivity.class);
        intent.putExtra(MODE, MODE_SAVE_FILE_TO_DRIVE);
        intent.putExtra(EMAIL, email);
        intent.putExtra(STOREURL, storeurl);
        intent.putExtra(FILENAME, filename);
    	fragment.startActivityForResult(intent, requestCode);
    }
    
    public static void chooseFileFromLocal(Activity activity,int requestCode) {
        Intent intent = new Intent(activity, FileChooserActivity.class);
        intent.putExtra(MODE, MODE_CHOOSE_FILE);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void chooseNetDriveFileFromLocal(Activity activity,int requestCode) {
    	Intent intent = new Intent(activity, FileChooserActivity.class);
    	intent.putExtra(MODE, MODE_DRIVE_CHOOSE_FROM_FILE);
        activity.startActivityForResult(intent, requestCode);
    }
    public static void chooseFileFromLocal(Fragment fragment,int requestCode){
        Intent intent = new Intent(fragment.getActivity(), FileChooserActivity.class);
        intent.putExtra(MODE, MODE_CHOOSE_FILE);
        fragment.startActivityForResult(intent, requestCode);
    }
    private int mode = MODE_SAVE_FILE;
    
    
    private String email ="";           //邮箱地址
    private String storeurl = "";
    
    /**
     * Display name of the folder that contains the current one; it is passed to every new fragment
     * and stored in each back-stack entry.
     */
    private String mParentName ="";
    private String filename ="";    //下载时文件名
    
    /**
     * These four describe the folder currently shown; onFileSelected sets them and
     * onBackStackChanged restores them.
     */
    private String mDiskType ;      //文件列表参数传递
    private String mName;           //文件列表参数传递
    private int mVersion;           //文件列表参数传递
    private int mSize;              //文件列表参数传递
    
    public static void chooseFileFromDrive(Fragment fragment,String email,String storeurl ,int requestCode){
    	 Intent intent = new Intent(fragment.getActivity(), FileChooserActivity.class);
    	 intent.putExtra(MODE, MODE_CHOOSE_FILE_FROM_DRIVE);
         intent.putExtra(EMAIL, email);
         intent.putExtra(STOREURL, storeurl);
         fragment.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode has to be known before initView and the first fragment are set up, since both
        // branch on it.
        mode = getIntent().getIntExtra(MODE, MODE_SAVE_FILE);
        if(Common.THEME_COLOR == R.style.theme_purple){
        	mActionbarView.setHomeDrawable(R.drawable.ic_action_back_purple_selector);
    	}else{
    	    mActionbarView.setHomeDrawable(R.drawable.ic_action_back_blue_selector);
    	}
        if(mode==MODE_CHOOSE_FILE_FROM_DRIVE || mode == MODE_SAVE_FILE_TO_DRIVE){
        	email = getIntent().getStringExtra(EMAIL);
        	storeurl = getIntent().getStringExtra(STOREURL);
        	filename = getIntent().getStringExtra(FILENAME);
        }
        mFragmentManager = getSupportFragmentManager();
        // Registered before any fragment transaction, so every later push or pop refreshes the
        // current-folder fields.
        mFragmentManager.addOnBackStackChangedListener(this);
        setContentView(R.layout.activity_filechoose);
        initView();
        // "-1" marks the drive root; onFileSelected and the confirm button test for it too. On
        // recreation the fragment manager restores the fragments itself, so only the fields are
        // rebuilt here.
        if (savedInstanceState == null) {
            if(mode==MODE_CHOOSE_FILE_FROM_DRIVE || mode == MODE_SAVE_FILE_TO_DRIVE){
            	mPath = "-1";
            	mParentName = getString(R.string.mydrive);
            }else{
            	mPath = EXTERNAL_BASE_PATH;
            }
            addFragment(mPath);
        } else {
            mPath = savedInstanceState.getString(PATH);
            mode = savedInstanceState.getInt(MODE);
            onBackStackChanged();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Only this mode gets the confirm menu, matching the adapter, which shows checkboxes only
    	// in this mode.
    	if(mode == MODE_DRIVE_CHOOSE_FROM_FILE){
    	    getSupportMenuInflater().inflate(R.menu.choosefile_option_menu, menu);
    	}
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sure:
                // The visible fragment is fetched from the container because back navigation pops
                // fragments without updating mFileListFragment.
                mFileListFragment = (FileListFragment) mFragmentManager.findFragmentById(R.id.content_layout);
                FileListAdapter adapter = mFileListFragment.getmAdapter();
                if(adapter != null){
                	List<CustomFile> mList = adapter.getmCheckedFiles();
                	if(mList!=null && mList.size() > 0){
                		LogUtil.i(TAG," 点击确定啦 共  " + mList.size());
                		// Copied into an ArrayList because putSerializable needs a Serializable
                		// value and the adapter hands back a plain List.
                		ArrayList<CustomFile> mTmpList = new ArrayList<CustomFile>();
                		for(int i=0;i<mList.size();i++){
                			mTmpList.add(mList.get(i));
                		}
                		Intent intent = new Intent();
                		Bundle bundle = new Bundle();
                		bundle.putSerializable("listFile", mTmpList);
                		intent.putExtras(bundle);
                		this.setResult(RESULT_OK,intent);
                		this.finish();
                	}else{
                		UICommon.showShortToast(TipType.warn, "请至少先选择一个文件上传", 0);
                	}
                }
                break;
        }
    	return super.onOptionsItemSelected(item);
    }
    
    
    public String getPath() {
        return mPath;
    }

    /**
     * Both save modes show the confirm and cancel bar, since the user picks a folder; the choose
     * modes hide it and finish when a file is tapped.
     */
    private void initView(){
        if(mode==MODE_SAVE_FILE){
            setTitle(R.string.save_attach);
            findViewById(R.id.confirm_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel_btn).setOnClickListener(this);
            findViewById(R.id.confirm_btn).setOnClickListener(this);
        }else if(mode == MODE_SAVE_FILE_TO_DRIVE){
            setTitle(R.string.save_attach);
            findViewById(R.id.confirm_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel_btn).setOnClickListener(this);
            findViewById(R.id.confirm_btn).setOnClickListener(this);
        }else if(mode==MODE_CHOOSE_FILE){
            setTitle(R.string.choose_attch);
            findViewById(R.id.confirm_layout).setVisibility(View.GONE);
        }else if(mode==MODE_CHOOSE_FILE_FROM_DRIVE){
            setTitle(R.string.choose_attch);
            findViewById(R.id.confirm_layout).setVisibility(View.GONE);
        }else if(mode==MODE_DRIVE_CHOOSE_FROM_FILE){
        	setTitle(R.string.choose_file);
        	findViewById(R.id.confirm_layout).setVisibility(View.GONE);
        }
    }
    
    /**
     * Added without a back-stack entry, so this root fragment stays at the bottom of the stack.
     */
    private void addFragment(String path) {
        mFileListFragment = FileListFragment.newInstance(mPath,mode,email,storeurl,mParentName);
        mFragmentManager.beginTransaction().add(R.id.content_layout, mFileListFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PATH, mPath);
        outState.putInt(MODE, mode);
    }

    @Override
    public void onFileSelected(CustomFile file) {
        if (null != file) {
            if(mPath.equalsIgnoreCase("-1")){
        		mParentName = getString(R.string.mydrive);
        	}else{
        		if(mName != null){
        			mParentName = mName;
        		}
        	}
            mPath = file.getPath();
            mDiskType = file.getDiskType();
            mName = file.getName();
            mVersion = file.getVersion();
            mSize = file.getSize();
            // Folders are opened in place; any other entry ends the activity with that file as the
            // result.
            if (file.isDirectory()) {
                replaceFragment(mPath,mName,mDiskType,mVersion,mSize);
            } else {
                finishWithResult(file);
            }
        } else {
            Toast.makeText(this, R.string.error_selecting_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The entry name holds six colon-separated fields, path:name:diskType:version:size:parentName.
     * Uri.encode escapes colons in the text fields, so a path such as "/x:y" is stored as
     * "%2Fx%3Ay" and the split in onBackStackChanged stays aligned.
     */
    private void replaceFragment(String path,String name,String diskType,int mVersion,int mSize) {
        mFileListFragment = FileListFragment.newInstance(path,mode,email,storeurl,mParentName);
        mFragmentManager.beginTransaction().replace(R.id.content_layout, mFileListFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(Uri.encode(path)+":"+Uri.encode(name)+":"+Uri.encode(diskType)+":"+mVersion+":"+mSize+":"+Uri.encode(mParentName)).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerStorageListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterStorageListener();
    }

    private void registerStorageListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        registerReceiver(mStorageListener, filter);
    }

    private void unregisterStorageListener() {
        unregisterReceiver(mStorageListener);
    }
    
    /**
     * A null file means cancel. Drive save returns the chosen folder's diskType, path as parentId
     * and name, and drive choose adds version and size. Every other mode returns the file's Uri as
     * the intent data.
     */
    private void finishWithResult(CustomFile file) {
        if (file != null) {
        	 
        	if(mode==MODE_SAVE_FILE_TO_DRIVE){
        		 Intent intent = new Intent();
        		 intent.putExtra("diskType", file.getDiskType());
        		 intent.putExtra("parentId", file.getPath());
        		 intent.putExtra("name", file.getName());
        		 setResult(RESULT_OK, intent);
        	}else if(mode == MODE_CHOOSE_FILE_FROM_DRIVE){
       		  Intent intent = new Intent();
       		 intent.putExtra("diskType", file.getDiskType());
     		 intent.putExtra("parentId", file.getPath());
     		 intent.putExtra("name", file.getName());
       		 intent.putExtra("version", file.getVersion());
       		 intent.putExtra("size", file.getSize());
      		 setResult(RESULT_OK, intent);
             }else{
	           File fileinfo = new File(file.getPath());
	           Uri uri = Uri.fromFile(fileinfo);
	           setResult(RESULT_OK, new Intent().setData(uri));
        	 }
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackStackChanged() {
    	// The fields are reset to the root first, so an empty back stack leaves the browser at the
    	// root folder.
    	if(mode==MODE_CHOOSE_FILE_FROM_DRIVE || mode == MODE_SAVE_FILE_TO_DRIVE){
    		mPath = "-1";
    		mParentName = getString(R.string.mydrive);
    	}else{
    		mPath = EXTERNAL_BASE_PATH;
    	}
        // Runs after every push and pop and once from onCreate on restore. It reads the top entry
        // and falls back to "", -1 for the version and 0 for the size when a field is absent.
        int count = mFragmentManager.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(count - 1);
            String infos = entry.getName();
            if(infos!=null){
            	String[] info = infos.split(":");
            	if(info!=null){
            		mPath = info.length>0? Uri.decode(info[0]) : "";
            		mName = info.length>1 ? Uri.decode(info[1]) : "" ;
            		mDiskType = info.length>2 ? Uri.decode(info[2]) : "" ;
            		mVersion = info.length>3 ? Integer.parseInt(info[3]):-1;
            		mSize = info.length>4 ? Integer.parseInt(info[4]):0;
            		mParentName = info.length>5 ? Uri.decode(info[5]):"";
            	}
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.confirm_btn:
		    // Confirming at the drive root is refused, so a drive folder has to be opened first.
		    if(mPath.equalsIgnoreCase("-1")){
	    		UICommon.showShortToast(TipType.warn, getString(R.string.noselectfolder), Toast.LENGTH_SHORT);
	    	}else{
	    		CustomFile csFile = null;
	    		if(mode==MODE_SAVE_FILE_TO_DRIVE){
	    			// Returns the current drive folder as parent, using the target filename passed
	    			// in by the launcher.
	    			csFile = new CustomFile(mPath, filename,0, mDiskType);
	    		}else if(mode == MODE_CHOOSE_FILE_FROM_DRIVE){
	  	    	    
	    		}else{
    			    // In local save mode the current folder itself is returned, and
    			    // finishWithResult turns its path into a file Uri.
    			    File file = new File(mPath);
    			    csFile = new CustomFile(mPath, file.getName(), file.isDirectory()?0:1);
	    		}
	    		finishWithResult(csFile);
	    	}
		    break;
		case R.id.cancel_btn:
		    finishWithResult(null);
		    break;
		}
	}
	
}
