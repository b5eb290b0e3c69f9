/*
 * Shows the events of one day as a list of rows with start time, title and calendar color. Rows
 * are recycled through a ViewHolder kept in each view's tag, and a tap on a row opens
 * ScheduleDetailActivity and records a click statistic. clearAdapter and addEvents change the list
 * that was passed to the constructor, then invalidate the view so the list redraws.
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

import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.database.model.VEvent;
import cn.evledex.calendar.ui.ScheduleDetailActivity;
import cn.evledex.calendar.util.MobclickAgentUtil;
import cn.evledex.calendar.util.UiHelper;
import cn.evledex.library.util.DateUtil;
import cn.evledex.library.util.PackageUtil;

import java.util.List;

public class MonthEventAdapter extends BaseAdapter{

	/**
	 * This is the caller's list itself, not a copy, so clearAdapter and addEvents also empty or
	 * refill it for the caller.
	 */
	private List<VEvent> events;
	private Context mActivity;
	
	public MonthEventAdapter(Context activity, List<VEvent> events){
		this.events = events;
		mActivity = activity;
	}
	@Override
	public int getCount() {
		return events.size();
	}
	
    @Override
    public Object getItem(int position) {
            return events.get(position);
    }
	
    @Override
    public long getItemId(int position) {
            return position;
    }
    
    /**
     * Empties the shared list and tells the view its data is invalid, so it rebuilds every row.
     */
    public void clearAdapter(){
    	events.clear();
    	notifyDataSetInvalidated();
    }
    
    /**
     * A null list is ignored and keeps the current rows; otherwise the old contents are replaced,
     * not appended to.
     */
    public void addEvents(List<VEvent> list){
    	if(list != null){
    		events.clear();
    		events.addAll(list);
    		notifyDataSetInvalidated();
    	}
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A new row is built and its child views are looked up only once; recycled rows get their
		// holder back from the tag.
		if(convertView == null){
			vh = new ViewHolder();
			
			// The layout and the ids are resolved by name at runtime through PackageUtil instead
			// of through R constants.
			convertView = LayoutInflater.from(parent.getContext()).inflate(PackageUtil.getIdentifierLayout(parent.getContext(), "cx_calendar_event_item"), null);
			vh.cx_calendar_color = (RelativeLayout)convertView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_calendar_color"));
			vh.cx_calendar_name = (TextView)convertView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_calendar_name"));
			vh.cx_start_time = (TextView)convertView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_start_time"));
			vh.cx_ll_allcontainter = (LinearLayout)convertView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_ll_allcontainter"));
			
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Any exception while binding is printed, and the row is still returned with whatever was
		// already set on it.
		try{
			// The click listener is replaced on every bind, so a recycled row always opens the
			// event it currently shows.
			final VEvent mVEvent = events.get(position);
			// 时间
			String timeStart = DateUtil.fmtTimeMillsToString(mVEvent.getDtstart(), DateUtil.getSimpleDateFormat("HH:mm"));
			vh.cx_start_time.setText(""+timeStart);

			// 日程名字
			vh.cx_calendar_name.setText(""+getEventTitle(mVEvent));
			
			// 日程颜色
			vh.cx_calendar_color.setBackgroundColor(UiHelper.parseColor(mActivity, mVEvent.getColor()));
			
			// 点击日程，进入日程详情页
			vh.cx_ll_allcontainter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					redirectToAddScheduleActivity(mVEvent);
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * 跳转到日程详情页
	 */
	private void redirectToAddScheduleActivity(VEvent cEvent) {
		Intent intent = new Intent(mActivity.getApplicationContext(), ScheduleDetailActivity.class);
		intent.putExtra("schedule", cEvent);
		mActivity.startActivity(intent);
		MobclickAgentUtil.onClickEvent(mActivity.getApplicationContext(), Constants.MOB_CLICK_ACTION_EVENTDETAIL);
	}
	
	/**
	 * 获取日程名称
	 */
	private String getEventTitle(VEvent cEvent){
		
		String mEventTitle = "";
		
		if(cEvent != null){
			// Birthday events get the localized cx_birthday suffix; other events show the title as
			// stored.
			if (cEvent.getSpecialType() == VEvent.SPECIALTYPE_BIRTHDAY) {
				mEventTitle = cEvent.getTitle() + mActivity.getString(PackageUtil.getIdentifierString(mActivity, "cx_birthday"));
	        } else {
	        	mEventTitle = cEvent.getTitle();
	        }
		}
		
		return mEventTitle;
	}
	
	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById calls.
	 */
	class ViewHolder{
		// 颜色标识
		RelativeLayout cx_calendar_color;
		
		// 日程标题
		TextView cx_calendar_name;
		
		// 日程时间
		TextView cx_start_time;
		
		// 整个container
		LinearLayout cx_ll_allcontainter;
	}

}
