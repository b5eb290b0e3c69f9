/*
 * Turns a list of local contacts into a sectioned list for an Android list view. The contacts are
 * sorted with PinYinComparator and interleaved with uppercase letter header strings, and contacts
 * whose first letter is empty or not a letter go last under a "#" header. The flat data list mixes
 * String headers and LocalContact rows, and getItemViewType tells the two apart by type. Each
 * contact row shows and toggles its membership in the MailContactCache selection. In select mode a
 * tap flips the contact's selection; otherwise it opens the contact's detail screen.
 */
package com.evledex.thinkmail.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.ThinkMailSDKManager;
import com.evledex.thinkmail.lib.comparator.PinYinComparator;
import com.evledex.thinkmail.lib.mail.contact.LocalContact.entity.LocalContact;
import com.evledex.thinkmail.lib.mail.contact.enterprises.MailContactCache;
import com.evledex.thinkmail.lib.mail.contact.personal.PhoneContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalContactAdapter extends BaseAdapter {

	public static String LOGTAG = "LocalContactAdapter";
	private static final int TAG = 0;// 排序标签

	private static final int MEMBER = 1;// 成员

	private Context mContext;
	/**
	 * Holds String headers and LocalContact entries in display order, built once in the
	 * constructor.
	 */
	private List<Object> data;
	private final LayoutInflater inflater;
	/**
	 * Selection store obtained from getInstance, read for checkbox state and changed on taps.
	 */
	private MailContactCache cache;
	private SeleteStatusChangeListener listener;
	/** 记录是用于选人还是用于查看联系人 **/
	private boolean mIsForSelectUser = false;

	/**
	 * @param pcs
	 * @parms isForSelect 是否用于选人，false则用于查看联系人
	 */
	public LocalContactAdapter(List<LocalContact> pcs, Context c, boolean isForSelect) {
		this.mContext = c;
		this.mIsForSelectUser = isForSelect;
		this.cache = MailContactCache.getInstance();
		this.inflater = LayoutInflater.from(c);
		// Sorts the caller's list in place before grouping, so headers come out in sorted order.
		Collections.sort(pcs, new PinYinComparator());
		data = new ArrayList<Object>();

		List<Object> othreGroup = new ArrayList<Object>();// 如果组名不是字母类型（比如“#”），则放在最下面
		int len = pcs.size();
		for (int i = 0; i < len; i++) {
			LocalContact pc = pcs.get(i);
			// Uppercasing merges cases: first letters "a" and "A" both fall under the single
			// header "A".
			String fl = pc.getFirstLetter().toUpperCase();
			if ("".equals(fl)) {
				othreGroup.add(pc);
			} else {
				char first = fl.charAt(0);
				if (Character.isLetter(first)) {// 字母放在前面
					// contains here matches only equal Strings, so each letter header is added
					// once, just before its first contact.
					if (!data.contains(fl)) {
						data.add(fl);
					}
					data.add(pc);
				} else {
					othreGroup.add(pc);
				}
			}
		}

		if (!othreGroup.isEmpty()) {
			// Inserted at index 0 of the other group, so "#" precedes those contacts at the very
			// end of data.
			othreGroup.add(0, "#");
			data.addAll(othreGroup);
		}
	}

	public List<Object> getData() {
		return data;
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
		return 0;
	}

	/**
	 * Returns -1 when no header equals letter; headers are uppercase letters or "#".
	 */
	public int getTagPosition(String letter) {
		return data.indexOf(letter);
	}

	@Override
	public boolean isEnabled(int position) {
		Object obj = getItem(position);
		if (obj instanceof PhoneContact) {
			return true;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == MEMBER) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.local_contact_item,
						parent, false);
				// Attached once per inflated row; it reads the contact from the R.id.phone tag,
				// which each bind overwrites, so a recycled row acts on the contact it currently
				// shows.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LocalContact pc = null;
						/** 单选人还是查看联系模式 **/
						if (mIsForSelectUser) {
							pc = (LocalContact) v.getTag(R.id.phone);
							if (cache.contains(pc)) {
								cache.remove(pc);
							} else {
								cache.add(pc);
							}
							// notifyDataSetChanged runs only when a listener is set; without one
							// the cache still changes but the list is not told to refresh.
							if (null != listener) {
								listener.onSeleteStatusChangeListener();
								// 刷新已选择的联系人列表
								notifyDataSetChanged();
							}
						} else {
							final LocalContact user = (LocalContact) v
									.getTag(R.id.phone);
							if (null != user) {
								Preferences pre = Preferences
										.getPreferences(ThinkMailSDKManager.instance
												.getApplication());
								Account current = pre.getCurrentAccount();
								// Casts mContext to Activity, so in view mode the adapter must be
								// built with an Activity context.
								ContactDetailActivity.showContactDetail(
										(Activity) mContext, current, user,
										false);
							}
						}

					}
				});
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.email = (TextView) convertView.findViewById(R.id.email);
				holder.divide = convertView.findViewById(R.id.divide);
				// The holder uses the unkeyed tag and the contact uses the R.id.phone key, so
				// neither overwrites the other.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LocalContact lc = (LocalContact) getItem(position);
			convertView.setTag(R.id.phone, lc);
			String email = lc.getEmail();
			holder.name.setText(lc.getName());
			SpannableStringBuilder style = new SpannableStringBuilder(email);
			if (!lc.isUserInput() && email.indexOf("@") >= 0) {
				ForegroundColorSpan fcspan = new ForegroundColorSpan(
						convertView.getContext().getResources()
								.getColor(R.color.text_blue_color));
				style.setSpan(fcspan, email.indexOf("@"), email.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.email.setText(style);

			// The divider is hidden on the last row and on a row followed by a header, so it only
			// appears between two contacts.
			boolean isDisplayLine = data.size() - 1 != position ? true : false;
			if (isDisplayLine) {
				isDisplayLine = getItem(position + 1) instanceof LocalContact;
			}

			if (isDisplayLine) {
				holder.divide.setVisibility(View.VISIBLE);
			} else
				holder.divide.setVisibility(View.GONE);

			if (cache.contains(lc)) {
				holder.checkbox.setChecked(true);
			} else
				holder.checkbox.setChecked(false);

			if (mIsForSelectUser) // 选人模式
				holder.checkbox.setVisibility(View.VISIBLE);
			else {
				holder.checkbox.setVisibility(View.GONE);
				convertView.setPadding(
						(int) mContext.getResources().getDimension(
								R.dimen.contact_left), 0, 0, 0);
			}

		} else {
			TextView tag;
			if (convertView == null) {
				tag = (TextView) inflater.inflate(R.layout.tag, parent, false);
				tag.getPaint().setFakeBoldText(true);
				convertView = tag;
			} else {
				tag = (TextView) convertView;
			}
			String letter = (String) getItem(position);
			tag.setText(letter);
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		Object o = getItem(position);
		// Returns 1 for contacts and 0 for headers, both below getViewTypeCount, so the list view
		// recycles each kind of row separately.
		return (o instanceof LocalContact) ? MEMBER : TAG;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private class ViewHolder {
		private CheckBox checkbox;
		private TextView name;
		private TextView email;
		private View divide;
	}

	public interface SeleteStatusChangeListener { // 选人列表选择开关改变时触发事件
		public void onSeleteStatusChangeListener();
	}

	public void setSeleteStatusChangeListener(
			SeleteStatusChangeListener listener) {
		this.listener = listener;
	}

}
