/*
 * Caches child view lookups in a SparseArray stored as the row view's tag, so repeated get calls
 * on a recycled row skip findViewById.
 */
package com.evledex.thinkmail.ui.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的子控件缓存: 同一 convertView 中按 id 只查找一次
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> holder;
		// Any tag that is not a SparseArray is replaced, so rows using this helper cannot keep
		// another tag object.
		if (view.getTag() instanceof SparseArray) {
			holder = (SparseArray<View>) view.getTag();
		} else {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		// A missing child is cached as null and is therefore looked up again on every call.
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
