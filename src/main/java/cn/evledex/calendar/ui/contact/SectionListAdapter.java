/*
 * The constructor scans the linked adapter once and records where each section starts; every later
 * read goes straight through to that adapter, so the recorded sections reflect its contents at
 * construction time. Rows must already be grouped by section, since each row is compared only with
 * the one before it. getView, onScroll and the three SectionIndexer methods all work from the same
 * row positions.
 */
package cn.evledex.calendar.ui.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.evledex.calendar.net.model.response.UserAddrJsonDataResponse.Contact;
import cn.evledex.calendar.ui.entity.LocalContact;
import cn.evledex.calendar.ui.widget.PinnedHeaderListView;
import cn.evledex.library.util.PackageUtil;

/**
 * Shows the rows of a contact array one for one (list position == contact position); a row shows
 * its section letter when it is the first of its section, and the list's pinned header shows the
 * section of the first visible row. Indexes the sections for fast scroll.
 */
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		SectionIndexer {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final ArrayAdapter<SectionListItem> mLinkedAdapter;
	private final PinnedHeaderListView mListView;
	/**
	 * mSections and mSectionPositions are parallel: rows with sections A, A, B, B, B, C give [A,
	 * B, C] and [0, 2, 5].
	 */
	private final List<String> mSections = new ArrayList<String>();
	private final List<Integer> mSectionPositions = new ArrayList<Integer>();

	public SectionListAdapter(Context context, LayoutInflater inflater,
			ArrayAdapter<SectionListItem> linkedAdapter, PinnedHeaderListView listView) {
		mContext = context;
		mInflater = inflater;
		mLinkedAdapter = linkedAdapter;
		mListView = listView;
		for (int i = 0; i < linkedAdapter.getCount(); i++) {
			String section = linkedAdapter.getItem(i).section;
			// Only the last recorded section is compared, so an ungrouped order such as A, B, A
			// records A twice.
			if (mSections.isEmpty() || !mSections.get(mSections.size() - 1).equals(section)) {
				mSections.add(section);
				mSectionPositions.add(i);
			}
		}
	}

	@Override
	public int getCount() {
		return mLinkedAdapter.getCount();
	}

	@Override
	public SectionListItem getItem(int position) {
		return mLinkedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean isSectionStart(int position) {
		// Same test as the constructor's; a section must be non-null for equals to work.
		return position == 0 || !getItem(position - 1).section.equals(getItem(position).section);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row keeps its old header and name, so both are set again below for this
		// position.
		if (view == null) {
			view = mInflater.inflate(PackageUtil.getIdentifierLayout(mContext, "cx_contact_list_item"),
					parent, false);
		}
		SectionListItem sectionItem = getItem(position);
		TextView header = (TextView) view.findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_section_header"));
		header.setText(sectionItem.section);
		// E.g. with sections [A, A, B], rows 0 and 2 show a header and row 1 hides it.
		header.setVisibility(isSectionStart(position) ? View.VISIBLE : View.GONE);
		TextView name = (TextView) view.findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_contact_name"));
		CheckBox checkBox = (CheckBox) view.findViewById(PackageUtil.getIdentifierId(mContext,
				"cx_checkbox"));
		Object item = sectionItem.item;
		// Both known item types carry their own selected flag, which the checkbox mirrors.
		if (item instanceof LocalContact) {
			name.setText(((LocalContact) item).name);
			checkBox.setChecked(((LocalContact) item).selected);
		} else if (item instanceof Contact) {
			name.setText(((Contact) item).c);
			checkBox.setChecked(((Contact) item).selected);
		} else {
			// Any other item shows its string form, "null" for a null item.
			name.setText(String.valueOf(item));
		}
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Skips an empty list or a first visible position past this adapter's rows.
		if (mListView != null && totalItemCount > 0 && firstVisibleItem < getCount()) {
			mListView.updatePinnedHeader(getItem(firstVisibleItem).section);
		}
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (mSectionPositions.isEmpty()) {
			return 0;
		}
		// Out-of-range indexes are clamped: with positions [0, 2, 5], index 7 gives 5 and index -1
		// gives 0.
		return mSectionPositions.get(Math.max(0, Math.min(sectionIndex, mSectionPositions.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		// Positions past the end map to the first section.
		if (position >= getCount()) {
			return 0;
		}
		// indexOf returns the first match, so a section recorded twice always maps to its first
		// entry.
		int index = mSections.indexOf(getItem(position).section);
		return index < 0 ? 0 : index;
	}
}
