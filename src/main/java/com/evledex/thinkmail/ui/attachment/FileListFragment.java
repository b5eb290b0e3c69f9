/*
 * Shows the entries of one folder in a list, from local storage or from a drive folder, and hands
 * the tapped entry to the host activity. onCreateView first reads path, mode and account values
 * from the arguments and builds the adapter. onActivityCreated then starts a FileLoader, and its
 * result fills the adapter and switches between the loading, list and error views. A header row
 * leads up one level, except at the storage root or at "-1". A tap on it or on an entry updates
 * mPath and calls Callbacks.onFileSelected; this fragment does not reload for the new path.
 */
package com.evledex.thinkmail.ui.attachment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.mail.CustomFile;

import java.io.File;
import java.util.List;

public class FileListFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<CustomFile>>, View.OnClickListener {
	private final static int LOADER_ID = 0;
	private ListView mListView;
	private FileListAdapter mAdapter;
	/**
	 * Folder being shown: a local absolute path, or in drive modes the id the loader sends as
	 * parentId. Taps on entries and on the header overwrite it.
	 */
	private String mPath; 
	private LinearLayout mRefreshLayout;
	private TextView mErrorText;
	
	private RelativeLayout mHeadlayout;
	/**
	 * Header text source in drive modes, where mPath is an id rather than a readable folder name.
	 */
	private String parentname = "";
	private TextView mHeadText;
	private Callbacks mListener;
	private int mode = FileChooserActivity.MODE_SAVE_FILE;//网盘或者附件
	private String email;
	private String storeurl;
	
	public FileListAdapter getmAdapter() {
		return mAdapter;
	}
	public void setmAdapter(FileListAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
	public FileListFragment () {}
	/**
	 * The arguments are the only way these values reach the fragment. initArguments reads them
	 * back by the same keys, so the keys here and there must change together.
	 */
	public static FileListFragment newInstance(String path,int mode,String email,String storeurl,String parentfilename) {
		FileListFragment fragment = new FileListFragment();
		Bundle args = new Bundle();
		args.putString("path", path);
		args.putInt("mode", mode);
		args.putString("email", email);
		args.putString("storeurl", storeurl);
		args.putString("parentfilename", parentfilename);
		fragment.setArguments(args);
		return fragment;
	}
	public interface Callbacks {
		public void onFileSelected(CustomFile file);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement Callbacks; otherwise attaching fails at once with a message
			// naming the activity.
			mListener = (Callbacks) activity; 
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FileListFragment.Callbacks");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses a loader that already has LOADER_ID, so onCreateLoader, and with it
		// mPath, is read only when none exists. The views used below already exist because
		// onCreateView runs before this method.
		getLoaderManager().initLoader(LOADER_ID, null, this);
		changeState(State.Loading);
		updateHeadView(mPath);
	}
	private void initArguments () {
		// Without arguments the fragment falls back to the external storage root, in save mode,
		// with empty account values.
		mPath = getArguments() != null ? getArguments().getString("path") : (Environment.getExternalStorageDirectory().getAbsolutePath());
		mode = getArguments() != null ? getArguments().getInt("mode") : FileChooserActivity.MODE_SAVE_FILE;
		email = getArguments() != null ? getArguments().getString("email") : "";
		storeurl = getArguments() != null ? getArguments().getString("storeurl") : "";
		parentname = getArguments() != null ? getArguments().getString("parentfilename") : "";
		// The adapter is built here so that it exists before setAdapter in onCreateView and before
		// the loader delivers.
		mAdapter = new FileListAdapter(getActivity(), mode);
	}
	public void updateHeadView(String path) {
		// The storage root and "-1" get no header. removeHeaderView also covers a header added
		// earlier for another path.
		if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(path) || path.equals("-1")) {
			mListView.removeHeaderView(mHeadlayout);
		} else {
			if (mode == FileChooserActivity.MODE_SAVE_FILE_TO_DRIVE || mode == FileChooserActivity.MODE_CHOOSE_FILE_FROM_DRIVE) {
				setDriveHeadText(parentname);
			} else {
				setHeadText(path);
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initArguments();
		View view = inflater.inflate(R.layout.fragment_list_file_layout, container, false);
		mListView = (ListView) view.findViewById(R.id.listview);
		mRefreshLayout = (LinearLayout) view.findViewById(R.id.refresh_layout);
		mErrorText = (TextView) view.findViewById(R.id.get_fold_error_text);
		mHeadlayout = (RelativeLayout) inflater.inflate(R.layout.fold_list_head_layout, null);
		mHeadText = (TextView) mHeadlayout.findViewById(R.id.fold_head_text);
		mHeadlayout.setOnClickListener(this);
		// With a header added, the ListView wraps mAdapter in a HeaderViewListAdapter, which is
		// why onItemClick checks for both adapter types.
		if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(mPath) && !mPath.equals("-1")) {
	        mListView.addHeaderView(mHeadlayout);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void setDriveHeadText(String name) {
    		// An empty name changes nothing, so the header keeps its earlier text.
    		if (!TextUtils.isEmpty(name)) {
    			StringBuffer buffer = new StringBuffer();
    			buffer.append(getString(R.string.back_to, name));
    			SpannableString sp = new SpannableString(buffer.toString());
    			// The spans use fixed offsets: characters 0 to 2 of the formatted back_to text get
    			// the normal color, character 3 gets none, and 4 to the end get the path color.
    			// The formatted text must therefore have at least four characters, or setSpan
    			// throws.
    			sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fold_head_normal_color)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fold_head_path_color)), 4,buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHeadText.setText(sp);
    		}
	}
	private void setHeadText(String path) {
		File file = new File(path);
		File parentfile = file.getParentFile();
		// The header names the parent's last path segment: for /sdcard/Download/a it shows
		// Download. If the parent is null or does not exist, the text stays as it was.
		if (parentfile != null && parentfile.exists()) {
			String parentpath = parentfile.getAbsolutePath();
			String foldname = parentpath.substring(parentpath.lastIndexOf(File.separator) + 1);
				StringBuffer buffer = new StringBuffer();
				buffer.append(getString(R.string.back_to, foldname));
	            SpannableString sp = new SpannableString(buffer.toString());
	            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fold_head_normal_color)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.fold_head_path_color)), 4,buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            mHeadText.setText(sp);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
		CustomFile mCurrent = null;
		// The wrapper's getItem shifts positions past the header. The header row itself yields
		// null because it was added without data, so it is ignored here and its taps go to onClick
		// instead.
		if (parent.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter mAdapter = (HeaderViewListAdapter) parent.getAdapter();
			if (mAdapter != null) {
				mCurrent = (CustomFile) mAdapter.getItem(position);
			}
		} else if (parent.getAdapter() instanceof FileListAdapter) {
			FileListAdapter mAdapter = (FileListAdapter) parent.getAdapter();
			if (mAdapter != null) {
				mCurrent = (CustomFile) mAdapter.getItem(position);
			}
		}
		if (mCurrent != null) {
			// Only mPath and the callback change here; this fragment does not restart its loader.
			mPath = mCurrent.getPath();
			if (mListener != null) {
				mListener.onFileSelected(mCurrent);
			}
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public Loader<List<CustomFile>> onCreateLoader(int id, Bundle bundle) {
		return new FileLoader(getActivity(), mPath, mode, email, storeurl);
	}
	@Override
	public void onLoadFinished(Loader<List<CustomFile>> loader, List<CustomFile> data) {
		// data is null when the load failed. It is still passed to the adapter as is, and the null
		// case then shows the error text.
		mAdapter.setListItems(data);
		if (data != null) {
			changeState(State.End);
		} else {
			changeState(State.Error);
		}
	}
	@Override
	public void onLoaderReset(Loader<List<CustomFile>> loader) {
		// Clearing drops the adapter's hold on the list of a loader that has been reset.
		mAdapter.clear();
	}
	/**
	 * Each of the three handled states makes exactly one of list, spinner layout and error text
	 * visible. Idle falls to default and leaves visibility unchanged.
	 */
	private void changeState(State state) {
		switch (state) {
		case Loading:
			mListView.setVisibility(View.INVISIBLE);
			mRefreshLayout.setVisibility(View.VISIBLE);
			mErrorText.setVisibility(View.INVISIBLE);
			break;
		case End:
			mListView.setVisibility(View.VISIBLE);
			mRefreshLayout.setVisibility(View.INVISIBLE);
			mErrorText.setVisibility(View.INVISIBLE);
			break;
		case Error:
			mListView.setVisibility(View.INVISIBLE);
			mRefreshLayout.setVisibility(View.INVISIBLE);
			mErrorText.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		CustomFile mCurrent = null;
		switch (v.getId()) {
		case R.id.fold_head_layout:
			// Goes up one level from mPath. A drive folder id has no file parent; the tap then
			// goes back to the folder it was opened from.
			File currentfile = new File(mPath);
			File parentfile = currentfile.getParentFile();
			if (parentfile == null) {
				getFragmentManager().popBackStack();
				break;
			}
			String path = parentfile.getAbsolutePath();
			String filename = parentfile.getName();
			
			// For example, mPath /sdcard/Download gives a CustomFile for /sdcard named sdcard. It
			// reaches the listener the same way a tapped entry does.
			mCurrent = new CustomFile(path,filename,0);
			if (mCurrent != null) {
				mPath = mCurrent.getPath();
				if (mListener != null) {
					mListener.onFileSelected(mCurrent);
				}
			}
			break;
		default:
			break;
		}
	}
	private static enum State {
		Idle, Loading, End, Error
	}
}
