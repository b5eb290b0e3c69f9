/*
 * Backs one day's list of events. Each VEvent row shows its start and end time as HH:mm, a color
 * dot, an optional reminder icon and a title, and a tap on the row opens the detail screen for
 * that event. Callers swap the whole list through addCEventList or empty it through clear, and
 * both refresh the list view. Row views are recycled with a Holder kept in the view tag, so every
 * bind must set each field it changes.
 */
package cn.evledex.calendar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.ui.ScheduleDetailActivity;
import cn.evledex.calendar.ui.widget.CricleView;
import cn.evledex.calendar.util.MobclickAgentUtil;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.PackageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 主界面 ListAdapter
 */
public class EventListAdapter extends SlowBaseAdapter {
	static final String TAG = "EventListAdapter";
	private Activity mActivity;
	private Resources mRes;
	private LayoutInflater mInflater;
	/**
	 * Set to a fresh current time on every notifyDataSetChanged or notifyDataSetInvalidated.
	 */
	private Calendar mCurrentCalendar;
	private List<VEvent> mVEvents;
	/**
	 * Day this adapter was built for; set in the constructor and through setDisplayCalendar.
	 */
	private Calendar mDisplayCalendar;
	private Typeface sTHeiti_Light = null; // 华文细黑.TTF字体

	public EventListAdapter(Activity activity, Calendar calendar) {
		mActivity = activity;
		mDisplayCalendar = calendar;
		mRes = mActivity.getResources();
		mInflater = activity.getLayoutInflater();
		sTHeiti_Light = UiHelper.getSTHeiti_Light(activity);
		mVEvents = new ArrayList<VEvent>();
		mCurrentCalendar = Calendar.getInstance();
	}

	@Override
	public int getCount() {
		return mVEvents.size();
	}

	@Override
	public Object getItem(int pPosition) {
		return mVEvents.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		// The row index is used as the id, so ids move when the list is replaced.
		return pPosition;
	}

	@Override
	public View getView(int pPosition, View convertView, ViewGroup pParent) {
		VEvent vEvent = (VEvent) getItem(pPosition);
		Holder holder;
		// A row is inflated only when no recycled view is given; the Holder in the tag saves
		// repeating findViewById for recycled rows.
		if (convertView == null) {
			convertView = mInflater.inflate(PackageUtil.getIdentifierLayout(mActivity, "cx_schedule_listview_item"), null);
			holder = getHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String startTime = DateUtil.fmtTimeMillsToString(vEvent.getDtstart(), DateUtil.getSimpleDateFormat("HH:mm"));
		String endTime = DateUtil.fmtTimeMillsToString(vEvent.getDtend(), DateUtil.getSimpleDateFormat("HH:mm"));
		// Visibility is restored first, since a recycled row may still have the end time hidden
		// from an earlier event.
		holder.endTimeView.setVisibility(View.VISIBLE);
		// Equal HH:mm strings show one time only; e.g. 09:00 to 09:00 prints once, and so does an
		// event from 09:00 one day to 09:00 the next.
		if (startTime.equals(endTime)) {
			holder.startTimeView.setText(startTime);
			holder.endTimeView.setVisibility(View.GONE);
		} else {
			holder.startTimeView.setText(startTime);
			holder.endTimeView.setText(endTime);
		}

		// Only an enable value of exactly 1 shows the reminder icon.
		if (vEvent.getEnable() == 1) {
			holder.btnRemind.setVisibility(View.VISIBLE);
		} else {
			holder.btnRemind.setVisibility(View.GONE);
		}

		// A color that fails to parse is printed and skipped, so the dot keeps whatever color the
		// recycled row had.
		try {
			int colorResId = UiHelper.parseColor(mActivity, vEvent.getColor());
			holder.separateView.setColor(colorResId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.tileView.setText(getEventTitle(vEvent));
		// A new listener on each bind ties the click to the event now shown, not to the event the
		// recycled row first held.
		ItemClickListener listener = new ItemClickListener(vEvent);
		convertView.setOnClickListener(listener);

		return convertView;
	}

	@Override
	public void bindScrollView(View pConvertView, Object pItemObject) {

	}

	@Override
	public void bindScrollIdleView(View pConvertView, Object pItemObject) {

	}

	@Override
	public void notifyDataSetChanged() {
		mCurrentCalendar = Calendar.getInstance();
		super.notifyDataSetChanged();
	}
	@Override
	public void notifyDataSetInvalidated() {
		mCurrentCalendar = Calendar.getInstance();
		super.notifyDataSetInvalidated();
	}

	
	
	/**
	 * 设置当前正在管理的日历
	 */
	public void setDisplayCalendar(Calendar calendar) {
		this.mDisplayCalendar = calendar;
	}

	/**
	 * Replaces the list rather than appending to it: old rows are cleared and the given items
	 * copied in, so the caller's list object is not kept. A null argument makes addAll throw.
	 */
	public void addCEventList(List<VEvent> pCEventList) {
		if (null != this.mVEvents) {
			mVEvents.clear();
			mVEvents.addAll(pCEventList);
			this.notifyDataSetChanged();
			
		}
	}

	public void clear() {
		if (null != this.mVEvents) {
			mVEvents.clear();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 跳转到日程详情界面
	 */
	private void redirectToAddScheduleActivity(VEvent selectedEvent) {
		Intent intent = null;
		// The event goes in as the "schedule" extra, so VEvent must be a type Intent.putExtra
		// accepts; the click is reported through MobclickAgentUtil afterwards.
		intent = new Intent(mActivity.getApplicationContext(), ScheduleDetailActivity.class);
		intent.putExtra("schedule", selectedEvent);
		mActivity.startActivity(intent);

		MobclickAgentUtil.onClickEvent(mActivity.getApplicationContext(), Constants.MOB_CLICK_ACTION_EVENTDETAIL);
	}

	private Holder getHolder(View convertView) {
		// Each child is looked up by resource name through PackageUtil, once per inflated row.
		Holder holder = new Holder();
		holder.startTimeView = (TextView) convertView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_sche_time_start"));
		holder.endTimeView = (TextView) convertView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_sche_time_end"));
		holder.separateView = (CricleView) convertView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_separate"));
		holder.tileView = (TextView) convertView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_sche_title"));
		holder.btnRemind = (ImageView) convertView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_btn_remind_smart"));
		return holder;
	}

	private class Holder {
		TextView startTimeView;
		TextView endTimeView;
		CricleView separateView;
		TextView tileView;
		TextView addressView;
		ImageView btnRemind;
	}

	private class ItemClickListener implements View.OnClickListener {
		private VEvent event = null;

		private ItemClickListener(VEvent event) {
			this.event = event;
		}

		@Override
		public void onClick(View v) {

			redirectToAddScheduleActivity(event);
		}

	}

	/**
	 * 获取事件标题
	 */
	private String getEventTitle(VEvent event) {
		// A null event gives an empty title; a birthday event gets the cx_birthday string appended
		// after its title.
		String title = "";
		if (null != event) {
			if (event.getSpecialType() == VEvent.SPECIALTYPE_BIRTHDAY) {
				title = event.getTitle() + mActivity.getString(PackageUtil.getIdentifierString(mActivity, "cx_birthday"));
			} else {
				title = event.getTitle();
			}
		}
		return title;
	}

}
