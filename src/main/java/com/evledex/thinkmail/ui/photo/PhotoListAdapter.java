/*
 * Renders one folder's photos in a three-column grid and tracks which ones are selected. Selection
 * lives in chooses as adapter positions, in tap order. Clicking a cell's image toggles its
 * position there, updates the check mark and dimming, and reports the new count to the
 * ChooseImgListener. Each cell keeps its current position in the image view's tag, so the click
 * handler attached once per inflated cell acts on whatever item the recycled cell now shows. Every
 * bind reapplies selection state, size and edge spacers.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evledex.thinkmail.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends BaseAdapter {
	private static final int COLUMN_NUM = 3;
	/**
	 * May be null, in which case selection changes are not reported.
	 */
	private ChooseImgListener listener;
	private List<Photo> data;
	private final int width;
	/**
	 * 两边间距的px
	 */
	private final int padding;
	private final LayoutInflater inflater;
	private final DisplayImageOptions options;
	/**
	 * 有几行
	 */
	private final int rowNum;
	/**
	 * 选中的图片的位置manager
	 */
	private final List<Integer> chooses = new ArrayList<Integer>();

	/**
	 * Returns the live field itself. PhotoListActivity reads positions from it on submit.
	 */
	public List<Integer> getChooses() {
		return chooses;
	}

	/**
	 * Same setup as the album adapter but with three columns: 7 photos give 7/3+1 = 3 rows. The
	 * context must be an Activity.
	 */
	public PhotoListAdapter(List<Photo> data, Context c) {
		// 获取屏幕宽
		final DisplayMetrics dm = new DisplayMetrics();
		((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度
		this.width = dm.widthPixels;
		// 左右两边的padding
		this.padding = c.getResources().getDimensionPixelSize(
				R.dimen.photo_grid_view_padding);
		this.data = data;
		int size = data.size();
		this.rowNum = size % COLUMN_NUM == 0 ? size / COLUMN_NUM : size
				/ COLUMN_NUM + 1;
		inflater = LayoutInflater.from(c);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.thumbnail)
				.showImageForEmptyUri(R.drawable.thumbnail)
				.showImageOnFail(R.drawable.thumbnail).cacheInMemory()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Photo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.photo_list_item, parent, false);
			vh = new ViewHolder();
			vh.photo_iv = (ImageView) convertView.findViewById(R.id.photo_iv);
			vh.choose_iv = (ImageView) convertView.findViewById(R.id.choose_iv);
			vh.top_padding = convertView.findViewById(R.id.top_padding);
			vh.bottom_padding = convertView.findViewById(R.id.bottom_padding);

			// The click handler is bound to this holder, which stays with the recycled view, so it
			// always updates the views of the clicked cell.
			final ViewHolder holder = vh;
			vh.photo_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position comes from the tag set on each bind. Because it is an Integer,
					// remove(Object) drops that value rather than the element at that index.
					Integer position = (Integer) v.getTag();
					if (chooses.contains(position)) {
						chooses.remove(position);
						holder.choose_iv.setVisibility(View.GONE);
						holder.photo_iv.setAlpha(255);
					} else {
						chooses.add(position);
						holder.choose_iv.setVisibility(View.VISIBLE);
						// Selected images are drawn at alpha 0x99 = 153 of 255, about 60% opacity.
						holder.photo_iv.setAlpha(0x99);
					}
					if(listener != null){
						listener.onChooseImgListener(chooses.size());
					}
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Row number of this position: position 5 gives addOne 6, and 6/3 = row 2.
		int addOne = position + 1;
		int i = addOne % COLUMN_NUM == 0 ? addOne / COLUMN_NUM : addOne
				/ COLUMN_NUM + 1;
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
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.photo_iv
				.getLayoutParams();
		// Three columns with four paddings: a 1080 px width and 10 px padding give (1080-40)/3 =
		// 346 px after integer division.
		int wh = (width - padding * 4) / 3;
		params.width = wh;
		params.height = wh;
		vh.photo_iv.setLayoutParams(params);
		// The tag must follow the current position, or a tap on a recycled cell would toggle the
		// wrong item.
		vh.photo_iv.setTag(position);
		// A recycled cell may still show another item's selection, so the state is reapplied from
		// chooses here.
		if (chooses.contains(position)) {
			vh.photo_iv.setAlpha(0x99);
			vh.choose_iv.setVisibility(View.VISIBLE);
		} else {
			vh.photo_iv.setAlpha(255);
			vh.choose_iv.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage("file://" + getItem(position).getPath(),
				vh.photo_iv, options);
		return convertView;
	}

	public void setChooseImgListener(ChooseImgListener listener) {
		this.listener = listener;
	}

	private static class ViewHolder {
		private View top_padding;
		private View bottom_padding;
		private ImageView photo_iv;
		private ImageView choose_iv;
	}

	/**
	 * Receives the number of selected photos after each toggle.
	 */
	public interface ChooseImgListener {
		void onChooseImgListener(int selNum);
	}
}
