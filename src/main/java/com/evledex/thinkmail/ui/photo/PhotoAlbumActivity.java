/*
 * Lets the user pick images on the device by folder. A background thread reads every image row
 * from the media store and buckets the rows into mGruopMap by parent directory name. Each bucket
 * is reduced to a PhotoFolder summary and shown in a grid through PhotoGroupAdapter. Tapping a
 * folder sends that bucket's Photo list to PhotoListActivity. When that screen returns
 * RESULT_CODE_SUBMIT, the chosen paths go on to this activity's caller with RESULT_OK. mGruopMap
 * is written on the worker thread and read later on the UI thread by onItemClick.
 */
package com.evledex.thinkmail.ui.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.comparator.TimeComparator;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.setting.skin.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 相册
 */
public class PhotoAlbumActivity extends ThinkMailBaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the PhotoListActivity launch, so onActivityResult can recognise its reply.
	 */
	private static final int REQ_CHOOSE_PHONE_CODE = 10;
	/**
	 * 提交返回
	 */
	public static final int RESULT_CODE_SUBMIT = 1;
	/**
	 * 不选返回
	 */
	public static final int RESULT_CODE_NONE = 3;

	/**
	 * Maps a directory name to the photos in it. loadImgs fills it and onItemClick reads it back.
	 * Keys are bare directory names, so two directories with the same name under different parents
	 * share one entry.
	 */
	private final Map<String, List<Photo>> mGruopMap = new HashMap<String, List<Photo>>();
	private GridView gv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.choose_picture);
		setContentView(R.layout.photo_album_activity);
		gv = (GridView) findViewById(R.id.main_grid);
		gv.setOnItemClickListener(this);
		// Loading runs off the main thread, and the grid stays empty until the worker posts an
		// adapter.
		loadImgs();
		mActionbarView.setHomeDrawable(Common.getDrawable(
				R.drawable.ic_action_back_blue_selector,
				R.drawable.ic_action_back_purple_selector));
	}

	private void loadImgs() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();
				// The query has no selection, so it returns all external image rows, ascending by
				// DATE_MODIFIED. That order only decides the order in which photos are appended to
				// each bucket.
				final Cursor mCursor = mContentResolver.query(mImageUri, null,
						null, null, MediaStore.Images.Media.DATE_MODIFIED);
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					// The photo's date comes from DATE_TAKEN, not from the DATE_MODIFIED column
					// used to order the query.
					long date = mCursor.getLong(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
					Photo photo = new Photo();
					photo.setPath(path);
					photo.setDate(date);
					// The grouping key is the parent directory's last segment, e.g.
					// /sdcard/DCIM/Camera/a.jpg is grouped under "Camera".
					File parentFile = new File(path).getParentFile();
					String parentName = parentFile.getName();
					if (!mGruopMap.containsKey(parentName)) {
						List<Photo> chileList = new ArrayList<Photo>();
						chileList.add(photo);
						mGruopMap.put(parentName, chileList);
					} else {
						mGruopMap.get(parentName).add(photo);
					}
				}
				// This is null when no image rows were found, and then no adapter is ever set.
				final List<PhotoFolder> photoFolders = subGroupOfImage(mGruopMap);
				if (photoFolders != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PhotoGroupAdapter adapter = new PhotoGroupAdapter(
									photoFolders, PhotoAlbumActivity.this);
							gv.setAdapter(adapter);
						}
					});
				}
				mCursor.close();
			}
		}).start();
	}

	/**
	 * Builds one PhotoFolder per map entry with the name and count. The first photo after sorting
	 * with TimeComparator supplies the folder's date and cover path. Because each bucket is sorted
	 * in place, the lists in mGruopMap keep this order, and PhotoListActivity later receives them
	 * in it.
	 */
	private List<PhotoFolder> subGroupOfImage(Map<String, List<Photo>> mGruopMap) {
		if (mGruopMap.size() == 0) {
			return null;
		}
		List<PhotoFolder> list = new ArrayList<PhotoFolder>();
		Iterator<Map.Entry<String, List<Photo>>> it = mGruopMap.entrySet()
				.iterator();
		TimeComparator tc = new TimeComparator();
		while (it.hasNext()) {
			Map.Entry<String, List<Photo>> entry = it.next();
			PhotoFolder photoFolder = new PhotoFolder();
			String key = entry.getKey();
			List<Photo> photos = entry.getValue();
			photoFolder.setFolderName(key);
			photoFolder.setImageCounts(photos.size());
			// 设置最新一条照片时间为相册时间，名称
			Collections.sort(photos, tc);
			Photo photo = photos.get(0);
			photoFolder.setDate(photo.getDate());
			photoFolder.setTopImagePath(photo.getPath());
			list.add(photoFolder);
		}
		// The same comparator instance then orders the folder summaries themselves.
		Collections.sort(list, tc);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long id) {
		// The item comes from the grid's adapter, so the position indexes the sorted folder list.
		PhotoFolder photoFolder = (PhotoFolder) gv
				.getItemAtPosition(position);
		String folderName = photoFolder.getFolderName();
		List<Photo> data = mGruopMap.get(folderName);
		Intent intent = new Intent(this, PhotoListActivity.class);
		// The cast holds because every bucket is created as an ArrayList. It is sent as a
		// Serializable extra under "data", the key PhotoListActivity reads.
		ArrayList<Photo> list = (ArrayList<Photo>) data;
		intent.putExtra("data", list);
		startActivityForResult(intent, REQ_CHOOSE_PHONE_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CHOOSE_PHONE_CODE) {
			// Only RESULT_CODE_SUBMIT is handled. RESULT_CODE_NONE or any other code leaves this
			// screen open so another folder can be picked.
			switch (resultCode) {
			case RESULT_CODE_SUBMIT:
				ArrayList<String> choosesImg = data
						.getStringArrayListExtra("choosesImg");
				Intent intent = new Intent();
				// The key changes from "choosesImg" to "ChooseImg" when the result is passed
				// outward.
				intent.putStringArrayListExtra("ChooseImg", choosesImg);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	}
}
