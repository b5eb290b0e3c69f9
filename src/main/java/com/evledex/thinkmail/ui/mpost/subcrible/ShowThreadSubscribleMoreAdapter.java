/*
 * Adapts a flat list of messages to ListView rows that show the subject and the HH:mm send time.
 * Each row's text color depends on the SEEN flag of the matching message in a local folder, which
 * is resolved once when the adapter is built. Rows use the same layout as the normal rows of the
 * grouped adapter but never touch a divider.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.mpost.util.SubscribleDateUtil;
import com.evledex.thinkmail.ui.setting.skin.Common;

import java.util.List;

public class ShowThreadSubscribleMoreAdapter extends BaseAdapter {
	
	private List<LocalStore.HttpMimeMessage> mMessages;
	private LayoutInflater mInflater;
	private Resources mResources;
	private Folder mFolder;

	/**
	 * If the folder lookup throws, mFolder stays null and rows are drawn without read-state
	 * coloring.
	 */
	public ShowThreadSubscribleMoreAdapter(Context context, List<LocalStore.HttpMimeMessage> messages, Account account, String folderName) {
		mMessages = messages;
		mInflater = LayoutInflater.from(context);
		mResources = context.getResources();
		try {
			mFolder = account.getLocalStore().getFolder(folderName);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable if the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view carrying a ViewHolder tag.
		if (null == convertView || null == convertView.getTag()) {
			convertView = mInflater.inflate(
					R.layout.subscrible_listview_item_normal, parent, false);
			holder = new ViewHolder();
			holder.tvTitie = (TextView) convertView
					.findViewById(R.id.subscrible_title);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.subscrible_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LocalStore.HttpMimeMessage msg = mMessages.get(position);
		if (mFolder != null) {
			try {
				// The SEEN flag is read from the folder's copy of the message, found by the list
				// message's UID.
				Message localMessage = mFolder.getMessage(msg
						.getUid());
				if (localMessage.isSet(Flag.SEEN)) {
					holder.tvTitie.setTextColor(mResources
							.getColor(R.color.read_text_color));
					holder.tvDate.setTextColor(mResources
							.getColor(R.color.read_text_color));
				} else {
					// The unread color resource is chosen by Common.getDrawable from the two given
					// ids, and that choice is resolved to a color through the resources.
					holder.tvTitie.setTextColor(mResources
							.getColor(Common.getDrawable(R.color.unread_text_color,
									R.color.setting_light_purple_text)));
					holder.tvDate.setTextColor(mResources
							.getColor(Common.getDrawable(R.color.unread_text_color,
									R.color.setting_light_purple_text)));
				}
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
		holder.tvTitie.setText(msg.getSubject());
		// Subject and date are set on every call, so recycled rows never show stale text.
		holder.tvDate.setText(SubscribleDateUtil.dateTransformHHmm(msg.getSentDate()));
		return convertView;
	}

	/**
	 * Caches a row's title and date views for reuse.
	 */
	public class ViewHolder{
		public  TextView tvTitie;
		public  TextView tvDate;
	}

}
