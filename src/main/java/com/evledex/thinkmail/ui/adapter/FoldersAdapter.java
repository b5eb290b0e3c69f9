/*
 * Adapts a list of local folders and labels for a reorderable list view. Folder-type rows get a
 * fixed folder icon. Label-type rows get a colour icon picked from one of two palettes, depending
 * on whether the current account's email ends with a given domain suffix. The current account is
 * captured once at construction. Reordering and removal change the held list in place and notify
 * the view.
 */
package com.evledex.thinkmail.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.commonutil.LogUtil;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.FolderList;

import java.util.List;

public class FoldersAdapter extends BaseAdapter {
	private boolean isVisiable;
	/**
	 * Read once here, so switching accounts later does not change which palette labels use.
	 */
	private Account mAccount;

	public FoldersAdapter(List<LocalStore.LocalFolder> list) {
		mList = list;
		mAccount = Preferences.getPreferences(ThinkMailSDKManager.instance.getApplication()).getCurrentAccount();
	}

	/**
	 * Held by reference. resetFoldersPositon and removeFolder change it in place, and getDatas
	 * hands out the same list.
	 */
	private List<LocalStore.LocalFolder> mList;

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_folder, null);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.logoImage);
			holder.drag_handle = (ImageView) convertView.findViewById(R.id.drag_handle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocalStore.LocalFolder folder = mList.get(position);
		if (folder.getType() == 3) {// 文件夹
			holder.logoImage.setImageResource(R.drawable.leftbar_floder);
		} else if (folder.getType() == 5) {// 标记
			LogUtil.e("color=" + folder.getColor());
			// the folder keeps its colour index as text
			int color = TextUtils.isEmpty(folder.getColor()) ? 0 : Integer.parseInt(folder.getColor());
			if (mAccount.getEmail().endsWith("@139.com")) {
				holder.logoImage
						.setImageResource(FolderList.Label139Colors[(color < FolderList.Label139Colors.length ? color : 0)]);
			} else {
				holder.logoImage
						.setImageResource(FolderList.LabelColors[(color < FolderList.LabelColors.length ? color : 0)]);
			}
		}
		holder.description.setText(folder.getName());
		holder.drag_handle.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public void setDragButtonVisiable(boolean visiable) {
		this.isVisiable = visiable;
		notifyDataSetChanged();
	}

	public void resetFoldersPositon(List<LocalStore.LocalFolder> list) {
		// The passed list must be a different object from the held one, because clearing first
		// would empty both and nothing would be copied back.
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public void removeFolder(LocalStore.LocalFolder folder) {
		// Removal matches by equals on LocalFolder; only the first match is removed, and a folder
		// not in the list leaves it unchanged.
		mList.remove(folder);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public TextView description;
		public ImageView drag_handle;
		public ImageView logoImage;
	}

	/**
	 * Returns the live list, not a copy, so callers see and can cause later changes.
	 */
	public List<LocalStore.LocalFolder> getDatas() {
		return mList;
	}
}
