/*
 * Backs a search-result list that mixes two kinds of rows: String entries become date header rows,
 * and VEvent entries become event rows showing start time, title and calendar color. getView picks
 * the row layout from each item's runtime type and inflates a new row on every call. Tapping an
 * event row opens ScheduleDetailActivity with the event as the "schedule" extra and records a
 * click statistic. The adapter reads the caller's list directly, so changes to that list show up
 * after the caller notifies the adapter.
 */
package cn.evledex.calendar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evledex.calendar.R;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.ui.ScheduleDetailActivity;
import cn.evledex.calendar.util.MobclickAgentUtil;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.PackageUtil;

import java.util.List;

public class EventSearchAdapter extends BaseAdapter{

    /**
     * Holds both String headers and VEvent entries in display order; items of any other type get
     * no row of their own, and getView returns the passed convertView unchanged.
     */
    private List<Object> list;
    private Context context;

    public EventSearchAdapter(Context mContext, List<Object> mList) {
    	this.context = mContext;
    	this.list = mList;
    }

    @Override
    public int getCount() {
            return list.size();
    }

    @Override
    public Object getItem(int position) {
            return list.get(position);
    }

    @Override
    public long getItemId(int position) {
            // The position doubles as the id, so ids are only stable while the list order stays
            // the same.
            return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        Object obj = list.get(position);

        if(obj instanceof String){
			// convertView is not reused here because a recycled view may have the other row
			// layout; each call inflates a fresh header row.
			convertView = LayoutInflater.from(context).inflate(R.layout.cx_menu_search_time_item, null);
			TextView mTextView = (TextView)convertView.findViewById(R.id.cx_menu_date);
			// Concatenating with an empty string gives the header text straight from the String
			// item.
			mTextView.setText(""+obj);
        }
        
		if(obj instanceof VEvent){

			convertView = LayoutInflater.from(context).inflate(R.layout.cx_menu_search_result_item,null);
			
			RelativeLayout cx_calendar_color = (RelativeLayout) convertView
					.findViewById(PackageUtil.getIdentifierId(context, "cx_calendar_color"));
			TextView cx_calendar_name = (TextView) convertView
					.findViewById(PackageUtil.getIdentifierId(context, "cx_calendar_name"));
			TextView cx_start_time = (TextView) convertView
					.findViewById(PackageUtil.getIdentifierId(context, "cx_start_time"));
			LinearLayout cx_ll_allcontainter = (LinearLayout) convertView
					.findViewById(PackageUtil.getIdentifierId(context, "cx_ll_allcontainter"));

			// Declared final so the click listener below can capture this row's event.
			final VEvent mVEvent = (VEvent) obj;
			// 时间
			String timeStart = DateUtil.fmtTimeMillsToString(mVEvent.getDtstart(), DateUtil.getSimpleDateFormat("HH:mm"));
			// The start time is shown as 24-hour hours and minutes, for example 14:05.
			cx_start_time.setText(""+timeStart);

			// 日程名字
			cx_calendar_name.setText(""+getEventTitle(mVEvent));

			// 日程颜色
			cx_calendar_color.setBackgroundColor(UiHelper.parseColor(context, mVEvent.getColor()));

			// 点击日程，进入日程详情页
			cx_ll_allcontainter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					redirectToAddScheduleActivity(mVEvent);
				}
			});
		}
		return convertView;
    }
    /**
	 * 跳转到日程详情页
	 */
	private void redirectToAddScheduleActivity(VEvent cEvent) {
		// The Intent is built with the application context but started through the adapter's own
		// context.
		Intent intent = new Intent(context.getApplicationContext(), ScheduleDetailActivity.class);
		intent.putExtra("schedule", cEvent);
		context.startActivity(intent);
		MobclickAgentUtil.onClickEvent(context.getApplicationContext(), Constants.MOB_CLICK_ACTION_EVENTDETAIL);
	}

	/**
	 * 获取日程名称
	 */
	private String getEventTitle(VEvent cEvent) {

		// A null event yields an empty title instead of failing.
		String mEventTitle = "";
		if (cEvent != null) {
			// Birthday events get the localized cx_birthday string appended to their title; all
			// other events show the title as stored.
			if (cEvent.getSpecialType() == VEvent.SPECIALTYPE_BIRTHDAY) {
				mEventTitle = cEvent.getTitle() + context.getString(PackageUtil.getIdentifierString(context, "cx_birthday"));
			} else {
				mEventTitle = cEvent.getTitle();
			}
		}
		return mEventTitle;
	}

}
