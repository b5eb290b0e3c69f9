/*
 * Adapter over a list of `RssData` that the activity grows at both ends. Entries of type -1 are
 * drawn as date headers; all others are drawn as title and summary rows with an optional
 * thumbnail. The list passed to the constructor is stored as given, and `getRssListData` returns
 * that same list. The two add methods change it and then refresh the view.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evledex.thinkmail.R;

import java.util.List;

/**
 * 订阅pager页分页
 * 
 */
public class SubScribleContentListItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<RssData> mRssDatas;
	private DisplayImageOptions mOptions;

	@Override
	public int getCount() {
		return mRssDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mRssDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * There are two row types, which is why `getViewTypeCount` returns 2. Each type gets its own
	 * recycled views.
	 */
	private final int VIEW_TYPE_NORMAL = 0;
	private final int VIEW_TYPE_TOP = 1;

	public SubScribleContentListItemAdapter(Context mContext,
			List<RssData> mRssDatas) {
		this.mContext = mContext;
		this.mRssDatas = mRssDatas;
		// The same placeholder drawable is shown while loading, for an empty URI and on failure.
		// Images are cached in memory and on disc and decoded as `RGB_565`.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.column_grid_default_bg_service)
				.showImageForEmptyUri(R.drawable.column_grid_default_bg_service)
				.showImageOnFail(R.drawable.column_grid_default_bg_service)
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void addHeaderData(List<RssData> rssDatas) {
		// Adds the new block at index 0 in its own order, ahead of the existing rows.
		this.mRssDatas.addAll(0, rssDatas);
		notifyDataSetChanged();
	}

	public void addFooterData(List<RssData> rssDatas) {
		this.mRssDatas.addAll(rssDatas);
		notifyDataSetChanged();
	}

	public List<RssData> getRssListData() {
		return mRssDatas;
	}

	@Override
	public int getItemViewType(int position) {
		RssData mData = mRssDatas.get(position);
		return (mData.type == -1) ? VIEW_TYPE_TOP : VIEW_TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RssData mData = mRssDatas.get(position);
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		int type = getItemViewType(position);
		ViewHolder holder = null;
		// Header rows are inflated fresh every time and keep no holder. Only normal rows are
		// reused.
		if (type == VIEW_TYPE_TOP) {
			convertView = mInflater.inflate(
					R.layout.subscrible_content_list_title, null, false);
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.subscrible_top);
			tvTitle.setText(mData.date);
		} else {
			// A recycled view without a holder tag is replaced, so the holder cast below always
			// has a tag to read.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.subscrible_content_list_item, null, false);
				holder._title = (TextView) convertView
						.findViewById(R.id.subscrible_title);
				holder._thumbnail = (ImageView) convertView
						.findViewById(R.id.subscrible_img);
				holder._summary = (TextView) convertView
						.findViewById(R.id.subscrible_subject);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder._title.setText(mData.title);
			holder._summary.setText(mData.summury);

			// A thumbnail appears only for URLs starting with "http". The summary is capped at 3
			// lines when an image is shown and at 5 lines when it is not.
			if (!TextUtils.isEmpty(mData.imgUrl)
					&& mData.imgUrl.startsWith("http")) {
				holder._summary.setMaxLines(3);
				holder._thumbnail.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(get320ImageUrl(mData.imgUrl),
						holder._thumbnail, mOptions);
			} else {
				holder._summary.setMaxLines(5);
				holder._thumbnail.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private String get320ImageUrl(String url) {
		// `replaceAll` reads "_small.jpg" as a regex, so the dot matches any character. It
		// rewrites every match, for example "a_small.jpg" becomes "a_320.jpg".
		if (url.endsWith("_small.jpg")) {
			url = url.replaceAll("_small.jpg", "_320.jpg");
		}
		return url;
	}

	public class ViewHolder {
		public TextView _title;
		public ImageView _thumbnail;
		public TextView _summary;
	}

}
