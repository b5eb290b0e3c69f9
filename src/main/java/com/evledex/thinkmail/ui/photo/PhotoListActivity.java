/*
 * Shows one folder's photos in a multi-select grid backed by PhotoListAdapter; the photos arrive
 * as the Serializable "data" extra. The adapter reports the selection count through
 * mChooseImgListener, which updates submit_tv. Tapping submit_tv maps the selected positions back
 * to file paths and returns them with RESULT_CODE_SUBMIT. Back returns RESULT_CODE_NONE.
 */
package com.evledex.thinkmail.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.ThinkMailBaseActivity;
import com.evledex.thinkmail.ui.setting.skin.Common;
import com.evledex.thinkmail.ui.view.MultipleTextView;

import java.util.ArrayList;
import java.util.List;

public class PhotoListActivity extends ThinkMailBaseActivity {

	private List<Photo> list;

	private GridView gv;
	/**
	 * 图片选择改变监听
	 */
	private PhotoListAdapter.ChooseImgListener mChooseImgListener = new PhotoListAdapter.ChooseImgListener() {
		@Override
		public void onChooseImgListener(int selNum) {
			// Called after every toggle with the new number of selected photos.
			submit_tv.selNumChange(selNum, true);
		}
	};
	private MultipleTextView submit_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.choose_picture);
		setContentView(R.layout.photo_list_activity);

		// The extra must be present, since the adapter constructor reads the list's size.
		list = (List<Photo>) getIntent().getSerializableExtra("data");
		gv = (GridView) findViewById(R.id.gv);
		submit_tv = (MultipleTextView) findViewById(R.id.submit_tv);
		// Starts the counter at zero before any photo is chosen.
		submit_tv.selNumChange(0, true);
		submit_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitHandle();
			}
		});
		PhotoListAdapter adapter = new PhotoListAdapter(list, this);
		adapter.setChooseImgListener(mChooseImgListener);
		gv.setAdapter(adapter);
		initActionBar();
		mActionbarView.setHomeDrawable(Common.getDrawable(
				R.drawable.ic_action_back_blue_selector,
				R.drawable.ic_action_back_purple_selector));
	}

	private void initActionBar() {
	}

	@Override
	public void onBackPressed() {
		// Back becomes an explicit RESULT_CODE_NONE result, which PhotoAlbumActivity ignores, so
		// the album stays open.
		backHandle();
	}

	private void backHandle() {
		Intent intent = new Intent();
		setResult(PhotoAlbumActivity.RESULT_CODE_NONE, intent);
		finish();
	}

	@Override
	protected void onStop() {
		System.gc();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mActionbarView = null;
		list.clear();
		list = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Selected positions index into list, the same list handed to the adapter, so each one maps to
	 * its photo's path. Paths follow tap order. With nothing selected this does nothing: the
	 * screen stays open and no result is set.
	 */
	private void submitHandle() {
		PhotoListAdapter adapter = (PhotoListAdapter) gv.getAdapter();
		List<Integer> chooses = adapter.getChooses();
		if (!chooses.isEmpty()) {// 选择了图片
			List<String> choosesImg = new ArrayList<String>();
			for (Integer i : chooses) {
				choosesImg.add(list.get(i).getPath());
			}
			Intent intent = new Intent();
			// The cast holds because choosesImg is created as an ArrayList.
			intent.putStringArrayListExtra("choosesImg", (ArrayList<String>) choosesImg);
			setResult(PhotoAlbumActivity.RESULT_CODE_SUBMIT, intent);
			finish();
		}
	}
}
