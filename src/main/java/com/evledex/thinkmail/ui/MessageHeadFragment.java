/*
 * Shows a dialog with a message's header: the sender, recipient and CC addresses grouped under
 * pinned section headers, plus the message time. newInstance stores four strings as fragment
 * arguments. onCreateView inflates the layout, finds the views and attaches the adapter.
 * onActivityCreated runs after that and decodes each address string with Address.unpack. It
 * flattens the addresses into mItems as a section header followed by contact rows, sets the time
 * text and notifies the adapter. onStart sizes the dialog window, and the adapter picks a section
 * or contact layout by each item's type.
 */
package com.evledex.thinkmail.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evledex.thinkmail.R;
import com.evledex.thinkmail.lib.mail.Address;
import com.evledex.thinkmail.ui.util.UICommon;
import com.evledex.thinkmail.ui.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class MessageHeadFragment extends DialogFragment {

	private List<Item> mItems;
	private MessageHeadAdapter mAdapter;
	private TextView mTimeText;
	private PinnedSectionListView mListView;

	/**
	 * The from, to and cc values are packed address strings that onActivityCreated decodes with
	 * Address.unpack. The time is shown as given.
	 */
	public static MessageHeadFragment newInstance(String from, String to,
			String cc, String time) {
		MessageHeadFragment dialog = new MessageHeadFragment();
		Bundle bundle = new Bundle();

		bundle.putString("from", from);
		bundle.putString("to", to);
		bundle.putString("cc", cc);
		bundle.putString("time", time);
		dialog.setArguments(bundle);

		return dialog;
	}

	@Override
	public boolean isCancelable() {
		return super.isCancelable();
	}

	/**
	 * This depends on onCreateView having already run, since mTimeText and mAdapter are assigned
	 * there.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// mItems is rebuilt from scratch here. Until then the adapter's getCount treats a null
			// mItems as zero rows, so the list starts blank.
			mItems = new ArrayList<Item>();
			Address[] fromA = Address.unpack(bundle.getString("from"));
			Address[] toA = Address.unpack(bundle.getString("to"));
			Address[] ccA = Address.unpack(bundle.getString("cc"));
			String time = bundle.getString("time");
			
			// The order of these calls fixes the display order: From first, then To, then CC.
			addAddress(fromA, Item.SECTION_FROM);
			addAddress(toA, Item.SECTION_TO);
			addAddress(ccA, Item.SECTION_CC);
			mTimeText.setText(time);
			mAdapter.notifyDataSetChanged();

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
	}

	/**
	 * A null or empty array adds nothing, so an absent CC simply produces no CC section. Otherwise
	 * it adds one SECTION item carrying the label, followed by one ITEM for each address.
	 */
	private void addAddress(Address[] addressA, int type) {
		if (addressA != null) {
			if (addressA.length > 0) {
				// If type is not one of the three SECTION_ constants, the header label stays
				// empty.
				String sectionName = "";

				switch (type) {
				case Item.SECTION_FROM:
					// Only the sender label gets " : " appended. The recipient and CC labels are
					// used exactly as the resources give them.
					sectionName = getString(R.string.search_field_sender_des)+ " : ";

					break;
				case Item.SECTION_TO:
					sectionName = getString(R.string.recipients);
					break;
				case Item.SECTION_CC:
					sectionName = getString(R.string.cc);

					break;

				}
				Item sectionItem = new Item(Item.SECTION, sectionName);
				mItems.add(sectionItem);
				int length = addressA.length;
				for (int i = 0; i < length; i++) {
					Item contact = new Item(Item.ITEM,
							addressA[i].getPersonal(), addressA[i].getAddress());
					// Only the last contact in a section gets a divider. With three recipients,
					// index 2 has hasDivide true and indices 0 and 1 have it false.
					contact.hasDivide = (i == (length - 1));
					mItems.add(contact);
				}
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			// The width is the screen width minus 20 dp, converted to pixels by UICommon.dip2px.
			// The height is half the screen height truncated to an int: a 1920 px tall screen
			// gives 960.
			int width = getResources().getDisplayMetrics().widthPixels
					- UICommon.dip2px(getActivity(), 20);
			int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
			window.setLayout(width, height);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_messagehead_dialog,
				container, false);
		initView(view);

		mAdapter = new MessageHeadAdapter(inflater);

		mListView.setAdapter(mAdapter);
		// The click listener is empty, so tapping a row has no effect.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		return view;
	}

	private void initView(View view) {

		mListView = (PinnedSectionListView) view.findViewById(R.id.list);
		mTimeText = (TextView) view.findViewById(R.id.time_text);
	}

	/**
	 * Collapses every item, then flips the one at position. A collapsed row becomes expanded and
	 * an expanded row becomes collapsed, so at most one row is expanded afterwards.
	 */
	private void trigleItem(int position) {
		boolean isExpend = mItems.get(position).isExpend;
		for (Item i : mItems) {
			i.isExpend = false;
		}
		mItems.get(position).isExpend = (isExpend ? false : true);

	}

	/**
	 * One row model serves both section headers and contacts, with type telling them apart. The
	 * SECTION_ constants are only the section argument passed to addAddress. SECTION and ITEM are
	 * the row types, even though SECTION_FROM and SECTION share the value 1.
	 */
	static class Item {
		public static final int SECTION_FROM = 1;
		public static final int SECTION_TO = 2;
		public static final int SECTION_CC = 3;

		public static final int SECTION = 1;
		/**
		 * These are the values getItemViewType returns. Since getViewTypeCount reports 2, row
		 * types must stay within 0 and 1.
		 */
		public static final int ITEM = 0;

		public Item(int type, String name) {
			this.type = type;
			this.name = name;
		}

		public Item(int type, String name, String email) {
			this.type = type;
			this.name = name;
			this.email = email;
		}

		public int type;
		public String name;
		public String email;
		/**
		 * In getView, isExpend chooses between the compact and the expanded subview. hasDivide
		 * marks the last contact row of a section.
		 */
		public boolean isExpend = false;
		public boolean hasDivide;

		@Override
		public String toString() {
			return name;
		}

	}

	private class MessageHeadAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {

		private LayoutInflater mInflater;

		public MessageHeadAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			return mItems != null ? mItems.size() : 0;
		}

		@Override
		public Item getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row for its type instead of reusing convertView.
			int type = getItemViewType(position);
			Item item = getItem(position);
			switch (type) {
			case Item.ITEM:
				convertView = mInflater.inflate(
						R.layout.message_head_item, null);
				View notExpendView = convertView
						.findViewById(R.id.notExpendView);
				View expendView = convertView.findViewById(R.id.expendedView);
				TextView nameText = (TextView) convertView
						.findViewById(R.id.name_text);
				TextView mailText = (TextView) convertView
						.findViewById(R.id.email_text);
				View divide =  convertView
						.findViewById(R.id.divide);
				nameText.setText(item.name.trim());
				mailText.setText(item.email.trim());

				if(item.hasDivide){
					divide.setVisibility(View.VISIBLE);
				} else 
				{
					divide.setVisibility(View.GONE);
				}
					TextView email_name = (TextView) convertView
							.findViewById(R.id.email_name);
					TextView email_address = (TextView) convertView
							.findViewById(R.id.email_address);
					email_address.setText(item.email.trim());
					email_name.setText(item.name.trim());
					// Both subviews are filled with the name and email, and the flag only decides
					// which one is visible.
					if (item.isExpend) {
						notExpendView.setVisibility(View.GONE);
						expendView.setVisibility(View.VISIBLE);
	
					} else {
						notExpendView.setVisibility(View.VISIBLE);
						expendView.setVisibility(View.GONE);
					}

				break;
			case Item.SECTION:
				convertView = mInflater.inflate(R.layout.message_head_section_item,
						null);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				text.setText(item.name.trim());

				break;
			}

			return convertView;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Section header rows are the ones PinnedSectionListView keeps pinned at the top while
			// the list scrolls.
			return viewType == Item.SECTION;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

	}
	
	/**
	 * Returns the text before the first '<', trimmed, or the whole string trimmed if there is no
	 * '<'. For example, "Name <addr>" becomes "Name".
	 */
	private String pattern(String mail) {
		String result = mail;

		int i = mail.indexOf("<");

		if (i != -1) {
			result = mail.substring(0, i);
		}

		return result.trim();

	}

}
