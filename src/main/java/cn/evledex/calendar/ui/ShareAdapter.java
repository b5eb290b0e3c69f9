/*
 * Binds a list of ShareAppInfo entries to the rows of a share popup list, each row showing an
 * app's name and icon. getView inflates the "cx_popup_share_item" layout, looking up the layout
 * and child view ids by name at runtime through PackageUtil. It keeps the found child views in a
 * ViewHolder stored as the row's tag, so recycled rows reuse them. A null list is treated as an
 * empty one.
 */
package cn.evledex.calendar.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.calendar.ui.entity.ShareAppInfo;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.library.util.PackageUtil;

import java.util.List;

public class ShareAdapter extends BaseAdapter {
	
	private List<ShareAppInfo> mList = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	
	public ShareAdapter(Context mContext, LayoutInflater mInflater, List<ShareAppInfo> appInfo) {
		this.mContext = mContext;
		this.mList = appInfo;
		this.mInflater = mInflater;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view shows nothing instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem returns null when the list is null; in that case the binding step below is
		// skipped and the row keeps its old contents.
		final ShareAppInfo info = (ShareAppInfo) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated with no root and not attached; the list view adds it to the
			// parent itself.
			convertView = mInflater.inflate(
					PackageUtil
							.getIdentifierLayout(mContext,
									"cx_popup_share_item"), null, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			// The font change runs only for newly inflated rows, because a recycled row already
			// had it applied.
			UiHelper.changeSTHeitiLightFonts(mContext,(ViewGroup)convertView.getRootView());
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (info != null) {
			holder.nameView.setText(info.getAppName());
			holder.iconView.setBackgroundDrawable(info.getAppIcon());

		}
		return convertView;
	}
	
	/**
	 * This is an inner class rather than a static one, so its constructor can read mContext for
	 * the by-name id lookups.
	 */
	private class ViewHolder {
		final TextView nameView;
		final ImageView iconView;

		private ViewHolder(View baseView) {

			nameView = (TextView) baseView.findViewById(PackageUtil.getIdentifierId(mContext,"cx_share_name"));
			iconView = (ImageView) baseView.findViewById(PackageUtil.getIdentifierId(mContext, "cx_share_ic"));

		}
	}

}
