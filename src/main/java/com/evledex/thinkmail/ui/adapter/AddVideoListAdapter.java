/*
 * Lists recorded media items for message composition, one row per RecordFileBean. Type 1 rows show
 * the bean's thumbnail and every other type shows a fixed audio background. Row buttons forward
 * play, delete and upload to a VideoItemClickListener with the row position and bean type. Tapping
 * the description calls close.
 */
package com.evledex.thinkmail.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.ui.messagecompose.RecordFileBean;

import java.util.ArrayList;
import java.util.List;

public class AddVideoListAdapter extends BaseAdapter {

	private Context mContext;
	private List<RecordFileBean> recordFiles;
	private VideoItemClickListener click;
	/**
	 * Overwritten on every getView call, so it points to the holder of the most recently bound
	 * row, not to any particular item.
	 */
	public ViewHolder viewHolder = null;

	public AddVideoListAdapter(Context context, List<RecordFileBean> data,
			VideoItemClickListener click) {
		this.mContext = context;
		this.recordFiles = data;
		this.click = click;
	}

	@Override
	public int getCount() {
		return recordFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return recordFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void removeAll () {
		// Swaps in a new empty list instead of clearing the old one. The caller's list passed to
		// the constructor is left intact, and later changes to it no longer appear here.
		recordFiles = new ArrayList<RecordFileBean>();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("当前数据数为:" + getCount());
		viewHolder = null;
		// A new row is inflated only when no recycled view is supplied. The holder is stored in
		// the view tag and read back on reuse.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_video, null);
			 viewHolder.topText = (EditText) convertView.findViewById(R.id.media_item_top_text);
			viewHolder.itemVideoImg = (ImageView) convertView
					.findViewById(R.id.itemVideoImg);
			viewHolder.palyVideoItem = (ImageView) convertView
					.findViewById(R.id.palyVideoItem);
			viewHolder.deleteVideoItem = (ImageView) convertView
					.findViewById(R.id.deleteVideoItem);
			viewHolder.videoDescription = (EditText) convertView
					.findViewById(R.id.videoDescription);
			viewHolder.useTest = (Button) convertView.findViewById(R.id.useTest);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final RecordFileBean bean = recordFiles.get(position);
		// Recycled rows are always reassigned an image here, so no earlier item's picture carries
		// over.
		if (1 == bean.getType()) {
			viewHolder.itemVideoImg.setImageBitmap(bean.getVideoThumbnail());
		} else {
			viewHolder.itemVideoImg.setImageResource(R.drawable.record_audio_bg);
		}
		// The upload button is hidden on every bind, so its listener below cannot be reached by
		// tapping.
		viewHolder.useTest.setVisibility(View.GONE);
		// Every bind asks the description field for focus, so the most recently bound row's field
		// tends to end up focused.
		viewHolder.videoDescription.requestFocusFromTouch();
		viewHolder.videoDescription.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				click.close();
			}
		});
		viewHolder.palyVideoItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Listeners are recreated on each bind and capture this bind's position and bean,
				// so a recycled row reports the item it now shows.
				click.paly(position, bean.getType());
			}
		});
		viewHolder.deleteVideoItem
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						click.delete(position, bean.getType());
					}
				});
		viewHolder.useTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				click.upload(position, bean.getType());
			}
		});
		return convertView;
	}

	public class ViewHolder {
		 public EditText topText;
		 ImageView itemVideoImg;
		 ImageView palyVideoItem;
		 ImageView deleteVideoItem;
		 public EditText videoDescription;
		 Button useTest;
	}

	/**
	 * Each action receives the row position and the bean's type, letting the listener treat items
	 * of type 1 differently from the rest.
	 */
	public interface VideoItemClickListener {
		void paly(int position, int type);
		void delete(int position, int type);
		void upload(int position, int type);
		void close();
	}
}
