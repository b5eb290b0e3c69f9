/*
 * An ArrayAdapter that puts each item's toString text into the view with the app's own R.id.text1
 * inside the caller's row layout, so every layout passed in must contain a TextView with that id.
 */
package com.evledex.thinkmail.ui.setup;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evledex.thinkmail.R;

import java.util.List;

/**
 * 输入邮箱时下拉提示的候选地址：每项显示在条目布局的text1中
 */
public class SearchDomainsAdapter<T> extends ArrayAdapter<T> {

	public SearchDomainsAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, R.id.text1, objects);
	}
}
