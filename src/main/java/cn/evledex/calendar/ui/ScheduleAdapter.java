/*
 * Binds a list of VEvent objects to list rows that show start and end time, a colour bar, the
 * title and the site. getView inflates a row only when no recycled view is offered, and it caches
 * the row's child views in a Holder stored as the view tag. Later calls reuse those lookups.
 */
package cn.evledex.calendar.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.PackageUtil;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
	private static final String TAG = "ScheduleAdapter";
	/**
	 * Holds the caller's list reference; changes the caller makes to that list appear after the
	 * adapter is notified.
	 */
	private List<VEvent> mSchedules;
	private Context mContext;
	private LayoutInflater mInflater;

	public ScheduleAdapter(Context context, List<VEvent> schedules) {
		mContext = context;
		mSchedules = schedules;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mSchedules.size();
	}

	@Override
	public Object getItem(int position) {
		return mSchedules.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row position, not the event.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(PackageUtil.getIdentifierLayout(mContext, "cx_schedule_listview_item"), null);
			holder = getHolder(convertView);
			convertView.setTag(holder);
			// Fonts are changed only on fresh inflation; recycled rows already carry them.
			UiHelper.changeSTHeitiLightFonts(mContext, (ViewGroup)convertView.getRootView());
		} else {
			holder = (Holder) convertView.getTag();
		}
		VEvent event = mSchedules.get(position);
		// Both times use 24-hour HH:mm and are stacked on two lines, e.g. "09:00\n10:30".
		String timeStart = DateUtil.fmtTimeMillsToString(event.getDtstart(),
				DateUtil.getSimpleDateFormat("HH:mm"));
		String timeEnd = DateUtil.fmtTimeMillsToString(event.getDtend(), DateUtil.getSimpleDateFormat("HH:mm"));
		holder.timeView.setText(timeStart + "\n" + timeEnd);
		// If the colour fails to parse, the stack trace is printed and the bar keeps whatever
		// background the recycled row already had.
		try {
			int color = UiHelper.parseColor(mContext, event.getColor());
			holder.separateView.setBackgroundColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.tileView.setText(event.getTitle());
		holder.addressView.setText(event.getSite());
		return convertView;
	}

	private Holder getHolder(View convertView) {
		Holder holder = new Holder();
		holder.timeView = (TextView) convertView.findViewById(PackageUtil.getIdentifierId(mContext, "cx_sche_time"));
		holder.separateView = convertView.findViewById(PackageUtil.getIdentifierId(mContext, "cx_separate"));
		holder.tileView = (TextView) convertView.findViewById(PackageUtil.getIdentifierId(mContext, "cx_sche_title"));
		holder.addressView = (TextView) convertView.findViewById(PackageUtil.getIdentifierId(mContext, "cx_sche_address"));
		return holder;
	}

	/**
	 * Child views of one row, found once in getHolder.
	 */
	private class Holder {
		TextView timeView;
		View separateView;
		TextView tileView;
		TextView addressView;
	}
}
