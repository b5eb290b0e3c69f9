/*
 * Adapts an array of accounts for a list view, one row per account. Each row shows a logo chosen
 * from the email, a display name, a check mark on the current account, a drag handle, a divider
 * and the INBOX unread count. Rows reuse inflated views through a ViewHolder kept in the view tag.
 * The drag-handle flag and reordering both call notifyDataSetChanged so every row rebinds.
 */
package com.evledex.thinkmail.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.ui.mpost.view.RoundedImageView;
import com.evledex.thinkmail.ui.util.UICommon;

public class AccountAdapter extends BaseAdapter {
	/**
	 * Shared by all rows. It shows or hides every drag handle at once and is set through
	 * setDragButtonVisiable.
	 */
	private boolean isVisiable;

	public AccountAdapter(Account[] accounts) {
		this.accounts = accounts;
	}

	/**
	 * Held by reference; resetAccountPostion writes the new order into this same array.
	 */
	private Account[] accounts;

	@Override
	public int getCount() {
		return accounts.length;
	}

	@Override
	public Object getItem(int position) {
		return accounts[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when accounts are reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_account, null);
			holder.account_counter = (TextView) convertView
					.findViewById(R.id.account_counter);
			holder.description = (TextView) convertView
					.findViewById(R.id.description);
			holder.logoImage = (RoundedImageView) convertView
					.findViewById(R.id.logoImage);
			holder.imageSelect = (ImageView) convertView
					.findViewById(R.id.iv_account_select);
			holder.drag_handle = (ImageView) convertView
					.findViewById(R.id.drag_handle);
			holder.lineLayout = (RelativeLayout) convertView
					.findViewById(R.id.lineLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Account account = accounts[position];
		// Marks the row of the current account. An account with an empty email never matches and
		// gets no check mark.
		boolean visiable = false;
		Account curentAccount = Preferences.getPreferences(
				parent.getContext()).getCurrentAccount();
		if (!TextUtils.isEmpty(account.getEmail())) {
			if (curentAccount.getEmail().equalsIgnoreCase(account.getEmail())) {
				visiable = true;
			} else {
				visiable = false;
			}
		}

		holder.logoImage.setImageResource(UICommon.getLogoByEmail(account
				.getEmail()));
		holder.description.setText(LibCommon.getAccountDisplayName(account));

		holder.imageSelect.setVisibility(visiable ? View.VISIBLE : View.GONE);
		holder.drag_handle.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
		// Only the last row hides its divider; with three accounts, position 2 has none.
		holder.lineLayout
				.setVisibility((position != accounts.length - 1) ? View.VISIBLE
						: View.GONE);

		int count = 0;
		try {
			// The unread count is read from the local store on every bind.
			count = account.getLocalStore().getFolder("INBOX").getUnreadMessageCount();
			if (count > 0) {
				// The current account shows its check mark instead of the counter, even when it
				// has unread mail.
				holder.account_counter.setVisibility(visiable ? View.GONE
						: View.VISIBLE);
				holder.account_counter.setText(count + "");
			} else {
				holder.account_counter.setVisibility(View.GONE);
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Copies the new order element by element into the held array. The passed array must not be
	 * longer than the held one, or the copy goes out of bounds. If it is shorter, later slots keep
	 * their old accounts.
	 */
	public void resetAccountPostion(Account[] accounts) {
		for (int i = 0; i < accounts.length; i++) {
			this.accounts[i] = accounts[i];
		}
		notifyDataSetChanged();
	}

	public void setDragButtonVisiable(boolean visiable) {
		this.isVisiable = visiable;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public TextView description;
		public ImageView imageSelect;
		public RoundedImageView logoImage;
		public TextView account_counter;
		public ImageView drag_handle;
		public RelativeLayout lineLayout;
	}
}
