/*
 * Adapts a list of grouped subscription entries to a ListView, where each entry is either a header
 * row or a normal message row. Header rows show a title and a "more" view; tapping it opens
 * ShowThreadSubscrbleMoreActivity with the header's full title. Normal rows show the subject and
 * send time, colored by whether the local copy of the message has the SEEN flag, looked up in a
 * folder resolved once in the constructor. switchData replaces the whole list and invalidates the
 * data set so the list redraws.
 */
package com.evledex.thinkmail.ui.mpost.subcrible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.MessageReference;
import com.evledex.thinkmail.lib.mail.Flag;
import com.evledex.thinkmail.lib.mail.Folder;
import com.evledex.thinkmail.lib.mail.Message;
import com.evledex.thinkmail.lib.mail.MessagingException;
import com.evledex.thinkmail.lib.mail.store.LocalStore;
import com.evledex.thinkmail.ui.mpost.util.SubscribleDateUtil;
import com.evledex.thinkmail.ui.setting.skin.Common;

import java.util.List;

public class ShowThreadSubscribleAdapter extends BaseAdapter {
	
	private static final int VIEW_TYPE_NORMAL = 1;
	private static final int VIEW_TYPE_HEADER = 2;
	private List<ShowThreadSubscrbleFragment.GroupMessageInfo> mMessages;
	private Context mContext;
	private LayoutInflater mInflater;
	private Resources mResources;
	private Account mAccount;
	private Folder mFolder;

	/**
	 * The folder is resolved only here; if the lookup throws, mFolder stays null and getView skips
	 * read-state coloring for every normal row.
	 */
	public ShowThreadSubscribleAdapter(Context context,
			List<ShowThreadSubscrbleFragment.GroupMessageInfo> messages, Account account, String folderName) {
		mMessages = messages;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResources = context.getResources();
		mAccount = account;
		try {
			mFolder = account.getLocalStore().getFolder(folderName);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据更新
	 * 
	 * @param messages
	 */
	public void switchData(List<ShowThreadSubscrbleFragment.GroupMessageInfo> messages) {
		// A null list is ignored, so the rows already shown stay in place.
		if (null != messages) {
			mMessages = messages;
			notifyDataSetInvalidated();
		}
	}

	public int getCount() {
		return mMessages.size();
	}

	public Object getItem(int position) {
		return mMessages.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an entry across a switchData call.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// The type field is mapped to one of two view types, and any value other than HRADER is
		// drawn as a normal row.
		switch (((ShowThreadSubscrbleFragment.GroupMessageInfo) getItem(position)).type) {
		case NORMAL:
			type = VIEW_TYPE_NORMAL;
			break;
		case HRADER:
			type = VIEW_TYPE_HEADER;
			break;
		default:
			type = VIEW_TYPE_NORMAL;
			break;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		int type = getItemViewType(position);
		ShowThreadSubscrbleFragment.GroupMessageInfo message = mMessages.get(position);
		if (type == VIEW_TYPE_HEADER) {
			 // Header rows are inflated fresh on every call and never get a tag, so the normal
			 // branch's null-tag check will not treat a recycled header view as a ViewHolder.
			 convertView = mInflater.inflate(
					R.layout.subscrible_listview_item_header, null);
				TextView tvTopTitile = (TextView) convertView
					.findViewById(R.id.subscrible_top_title);
				TextView tvMore = (TextView) convertView
						.findViewById(R.id.subscrible_more);
				String name = message.title;
				// The full title is kept as the tag because the click listener sends it as the
				// "sendName" extra; only the displayed text is shortened below.
				tvMore.setTag(name);
				tvMore.setOnClickListener(onClickListener);
				// 有分号时显示第二段
				String[] names = name.split(";");
				String str;
				// For example, "a;b" and "a;b;c" both display "b", while "abc" has no semicolon
				// and is shown whole.
				if (names.length > 1) {
					str = names[1];
				} else {
					str = name;
				}
				tvTopTitile.setText(str);
		} else {
			ViewHolder holder;
			// A new row is inflated when nothing can be recycled or the recycled view is an
			// untagged header.
			if (null == convertView || null == convertView.getTag()) {
				convertView = mInflater.inflate(
						R.layout.subscrible_listview_item_normal, parent, false);
				holder = new ViewHolder();
				holder.tvTitie = (TextView) convertView
						.findViewById(R.id.subscrible_title);
				holder.tvDate = (TextView) convertView
						.findViewById(R.id.subscrible_date);
				holder.devide = convertView
						.findViewById(R.id.subscible_devide);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LocalStore.HttpMimeMessage msg = message.message;
			if (mFolder != null) {
				try {
					// The read state comes from the folder's copy of the message, found by UID,
					// not from the message object held in the list.
					Message localMessage = mFolder.getMessage(msg
							.getUid());
					if (localMessage.isSet(Flag.SEEN)) {
						holder.tvTitie.setTextColor(mResources
								.getColor(R.color.read_text_color));
						holder.tvDate.setTextColor(mResources
								.getColor(R.color.read_text_color));
					} else {
				    	// Unread rows use the light purple text color under the purple theme and
				    	// the normal unread color under any other theme.
				    	if (Common.THEME_COLOR == R.style.theme_purple){
				    		holder.tvTitie.setTextColor(mResources.getColor(R.color.setting_light_purple_text));
				    		holder.tvDate.setTextColor(mResources.getColor(R.color.setting_light_purple_text));
				    	}else {
				    		holder.tvTitie.setTextColor(mResources
									.getColor(R.color.unread_text_color));
							holder.tvDate.setTextColor(mResources
									.getColor(R.color.unread_text_color));
				    	}
					}
				} catch (MessagingException e) {
					e.printStackTrace();
				}
			}
			// isEnd hides the divider, so the last row of a group has no separator below it.
			holder.devide.setVisibility(message.isEnd ? View.GONE : View.VISIBLE);
			holder.tvTitie.setText(msg.getSubject());
			holder.tvDate.setText(SubscribleDateUtil.dateTransformHHmm(msg.getSentDate()));
		}

		return convertView;
	}
	
	/**
	 * A single listener serves every header row and tells them apart by the tag set in getView.
	 * The context must be an Activity, because it is cast to one for the transition animation.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ShowThreadSubscrbleMoreActivity.class);
			MessageReference ref = new MessageReference();
			ref.accountUuid = mAccount.getUuid();
			// The folder name sent in the reference is always "INBOX", not the folderName passed
			// to this adapter.
			ref.folderName = "INBOX";
			intent.putExtra("prefrence", ref);
			intent.putExtra("sendName", (String)v.getTag());
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left_scale);
		}
	};

	/**
	 * Holds the three views of a normal row so a recycled row skips findViewById.
	 */
	public class ViewHolder {
		public TextView tvTitie;
		public TextView tvDate;
		public View devide;
	}

}
