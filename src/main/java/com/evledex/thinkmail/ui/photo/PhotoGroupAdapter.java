/*
 * Fills the album grid with one cell per PhotoFolder: a square cover image loaded by Universal
 * Image Loader from the folder's top image path, plus the folder name. The constructor reads the
 * screen width and a padding dimension once and precomputes the row count for two columns. getView
 * uses these values to size each cover and to show spacer views only on the first and last rows.
 * Cells are recycled through a ViewHolder kept in the view's tag.
 */
package com.evledex.thinkmail.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evledex.thinkmail.R;

import java.util.List;

public class PhotoGroupAdapter extends BaseAdapter {
	private static final int COLUMN_NUM = 2;
	private List<PhotoFolder> photoFolders;
	/**
	 * Screen width in pixels, read once. Cells are sized from it, not from the grid's measured
	 * width.
	 */
	private final int width;
	/**
	 * 两边间距的px
	 */
	private final int padding;
	private final LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * 有几行
	 */
	private final int rowNum;

	/**
	 * The context must be an Activity, because it is cast to read display metrics. The row count
	 * is a ceiling division: 5 folders in 2 columns give 5/2+1 = 3 rows.
	 */
	public PhotoGroupAdapter(List<PhotoFolder> photoFolders, Context c) {
		// 获取屏幕宽
		final DisplayMetrics dm = new DisplayMetrics();
		((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度
		this.width = dm.widthPixels;
		// 左右两边的padding
		this.padding = c.getResources().getDimensionPixelSize(
				R.dimen.photo_grid_view_padding2);
		this.photoFolders = photoFolders;
		int size = photoFolders.size();
		this.rowNum = size % COLUMN_NUM == 0 ? size / COLUMN_NUM : size
				/ COLUMN_NUM + 1;
		inflater = LayoutInflater.from(c);
		// Shows the thumbnail placeholder while loading, for empty URIs and on failure. Images are
		// cached in memory and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.thumbnail)
				.showImageForEmptyUri(R.drawable.thumbnail)
				.showImageOnFail(R.drawable.thumbnail).cacheInMemory()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return photoFolders.size();
	}

	@Override
	public PhotoFolder getItem(int position) {
		return photoFolders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell folders apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photo_group_item, parent,
					false);
			vh = new ViewHolder();
			vh.photo_group_iv = (ImageView) convertView
					.findViewById(R.id.photo_group_iv);
			vh.photo_name_tv = (TextView) convertView
					.findViewById(R.id.photo_name_tv);
			vh.top_padding = convertView.findViewById(R.id.top_padding);
			vh.bottom_padding = convertView.findViewById(R.id.bottom_padding);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 1-based row of this position: positions 0 and 1 are row 1, and position 4 is row 3.
		int addOne = position + 1;
		int i = addOne % COLUMN_NUM == 0 ? addOne / COLUMN_NUM : addOne
				/ COLUMN_NUM + 1;
		// A spacer takes up space (INVISIBLE) only on the first row, or on the last row for the
		// bottom one, and is removed (GONE) elsewhere. Both spacers are set on every bind because
		// a recycled view may carry the other state.
		if (i == 1) {
			vh.top_padding.setVisibility(View.INVISIBLE);
		} else {
			vh.top_padding.setVisibility(View.GONE);
		}
		if (i == rowNum) {
			vh.bottom_padding.setVisibility(View.INVISIBLE);
		} else {
			vh.bottom_padding.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.photo_group_iv
				.getLayoutParams();
		// Two columns share the width minus three paddings (left, middle, right). On a 1080 px
		// screen with 20 px padding, each cover is (1080-60)/2 = 510 px square.
		int wh = (width - padding * 3) / 2;
		params.width = wh;
		params.height = wh;
		vh.photo_group_iv.setLayoutParams(params);
		PhotoFolder photoFolder = getItem(position);
		vh.photo_name_tv.setText(photoFolder.getFolderName());
		ImageLoader.getInstance().displayImage(
				"file://" + photoFolder.getTopImagePath(),
				vh.photo_group_iv, options);
		return convertView;
	}

	/**
	 * Holds the cell's child views so findViewById runs only when a cell is first inflated.
	 */
	private static class ViewHolder {
		private View top_padding;
		private View bottom_padding;
		private ImageView photo_group_iv;
		private TextView photo_name_tv;
	}
}
