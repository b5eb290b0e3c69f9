/*
 * Supplies a fixed menu of four attachment sources, in order camera, gallery, file and drive, each
 * shown as a TextView with its label and an icon above the text. getItemId returns the position,
 * so a click handler can tell the entries apart by index 0 to 3.
 */
package com.evledex.thinkmail.ui.attachment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.thinkmail.R;

import java.util.ArrayList;

public class AddAttachAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<Item> data = new ArrayList<Item>();
	
	private static class Item {
		public String title;
		public Drawable drawable;
		
		public Item(String title, Drawable drawable) {
			this.title = title;
			this.drawable = drawable;
		}
	}

	public AddAttachAdapter(Context context) {
		super();
		this.mContext = context;
		Resources res = mContext.getResources();
		// All four entries use the same R.drawable.icon; only the label string differs.
		Item item = new Item(res.getString(R.string.add_from_camera), res.getDrawable(R.drawable.icon));
		data.add(item);
		item = new Item(res.getString(R.string.add_from_gallery), res.getDrawable(R.drawable.icon));
		data.add(item);
		item = new Item(res.getString(R.string.add_from_file), res.getDrawable(R.drawable.icon));
		data.add(item);
		item = new Item(res.getString(R.string.add_from_drive), res.getDrawable(R.drawable.icon));
		data.add(item);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused; the layout's root
		// must be a TextView for this cast to work.
		TextView result = (TextView) LayoutInflater.from(mContext)
				.inflate(R.layout.add_attach_item_layout, parent, false);
		result.setText(data.get(position).title);
		Drawable drawable = data.get(position).drawable;
		// setCompoundDrawables draws nothing without bounds, so the bounds are first set to the
		// drawable's minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		result.setCompoundDrawables(null, data.get(position).drawable, null, null);
		return result;
	}

}
