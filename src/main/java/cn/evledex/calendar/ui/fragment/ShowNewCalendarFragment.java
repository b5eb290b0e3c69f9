/*
 * Hosts a two-page ViewPager that switches between a month calendar and a three-day calendar,
 * under a title bar with back, switch, add and more buttons. The lifecycle order matters: onAttach
 * stores the Activity used for every by-name resource lookup, onCreateView finds the views, and
 * onActivityCreated creates both child fragments, gives each a reference back to this fragment,
 * and installs the adapter. currentPagerPos tracks the page on screen and decides the switch icon.
 * A time passed to setCurrentTimeInMillis is broadcast on the next page change and then cleared to
 * -1. The add button opens the schedule editor with mCalendar as its date.
 */
package cn.evledex.calendar.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.calendar.CalMainActivity;
import cn.evledex.calendar.R;
import cn.evledex.calendar.adapter.CalMainAdapter;
import cn.evledex.calendar.data.Constants;
import cn.evledex.calendar.ui.AddScheduleActivity;
import cn.evledex.calendar.ui.widget.CustomViewPager;
import cn.evledex.calendar.util.MobclickAgentUtil;
import cn.evledex.library.util.PackageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShowNewCalendarFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in onAttach. Every PackageUtil lookup uses it, so views can only be built after the
	 * fragment is attached.
	 */
	private Activity mActivity = null;
	private CustomViewPager mViewpager = null;
	private MonthCalendarFragment mMonthCalendarFragment = null;
	private ThreeDayCalendarFragment mThreeDayCalendarFragment = null;

	public ImageView cx_btn_back, cx_btn_more, cx_btn_add, cx_btn_switch;
	public TextView cx_title_textview;
	
	/**
	 * 0 is the month page and 1 is the three-day page, following the order the fragments are added
	 * to ls_fragment.
	 */
	private int currentPagerPos = 0;
	//月份-周 联动
	private long currentTimeInMillis = -1;
	
	/**
	 * Sent as the "date" extra when opening the schedule editor; other code can update it because
	 * it is public.
	 */
	public Calendar mCalendar = Calendar.getInstance();
	private List<Fragment> ls_fragment = null;

	public static ShowNewCalendarFragment newInstance() {
		ShowNewCalendarFragment fragment = new ShowNewCalendarFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(PackageUtil.getIdentifierLayout(mActivity, "cx_show_new_calendar_layout"),
				null);
		// The views must be found here, before onActivityCreated installs the pager adapter on
		// mViewpager.
		init(contentView);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initViewPager();
	}

	private void init(View rootView) {
		mViewpager = (CustomViewPager) rootView.findViewById(PackageUtil.getIdentifierId(mActivity, "mViewpager"));
		cx_title_textview = (TextView) rootView.findViewById(PackageUtil.getIdentifierId(mActivity,
				"cx_title_textview"));
		cx_btn_back = (ImageView) rootView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_btn_back"));
		cx_btn_back.setOnClickListener(this);

		cx_btn_switch = (ImageView) rootView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_btn_switch"));
		cx_btn_switch.setOnClickListener(this);
		
		cx_btn_add = (ImageView) rootView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_btn_add"));
		cx_btn_add.setOnClickListener(this);
		cx_btn_more = (ImageView) rootView.findViewById(PackageUtil.getIdentifierId(mActivity, "cx_btn_more"));
		cx_btn_more.setOnClickListener(this);

	}

	private void initData() {
		mMonthCalendarFragment = MonthCalendarFragment.newInstance(); 
		// Each child gets a reference to this fragment so it can reach the host's state, such as
		// the pending day time.
		mMonthCalendarFragment.setCurrentFragment(this);
		mThreeDayCalendarFragment = ThreeDayCalendarFragment.newInstance();
		mThreeDayCalendarFragment.setCurrentFragment(this);
	}

	private void initViewPager() {
		ls_fragment = new ArrayList<Fragment>();
		ls_fragment.add(mMonthCalendarFragment);
		ls_fragment.add(mThreeDayCalendarFragment);

		// The adapter's pages follow ls_fragment order, so index 0 is the month view.
		mViewpager.setAdapter(new CalMainAdapter(getFragmentManager(), ls_fragment));
		mViewpager.setPageMargin(10);
		mViewpager.setPageMarginDrawable(PackageUtil.getIdentifierColor(mActivity, "cx_pagemagin_color"));

		mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// For example, swiping from the month view to the three-day view gives position 1,
				// and the switch icon changes to the v selector.
				currentPagerPos = position;
				setSwitchButtonImage(currentPagerPos);
				// The pending time is broadcast once and then reset, so later page changes do not
				// send it again.
				if (getCurrentTimeInMillis() != -1 ){
					sendCurrentDayBroadcast(getCurrentTimeInMillis());
					setCurrentTimeInMillis(-1);
				}
			}

		});

	}
	
	private void setSwitchButtonImage(int pos){
		if (cx_btn_switch != null) {
			// Page 0 gets the h selector; any other page gets the v selector.
			cx_btn_switch.setImageResource(pos == 0 ? R.drawable.cx_btn_switch_h_selector
					: R.drawable.cx_btn_switch_v_selector);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {

		// The more button casts the host to CalMainActivity, so this fragment must be hosted by
		// that activity for the menu to open.
		if (v == cx_btn_back) {
			mActivity.finish();
		} else if (v == cx_btn_add) {
			redirectToAddScheduleActivity();
		} else if (v == cx_btn_switch) {
			// The icon is set for the current page first; onPageSelected sets it again once
			// setCurrentItem moves to the other page (0 goes to 1, 1 goes to 0).
			setSwitchButtonImage(currentPagerPos);
			if (mViewpager != null)
				mViewpager.setCurrentItem(currentPagerPos == 0 ? 1 : 0);
		} else if (v == cx_btn_more) {
			((CalMainActivity) mActivity).showMenu(v);
		}

	}

	/**
	 * 跳转到新建日程页面
	 */
	public void redirectToAddScheduleActivity(){
		// The analytics click event is logged before the editor is started.
		MobclickAgentUtil.onClickEvent(mActivity, Constants.MOB_CLICK_ACTION_ADDEVENT);//埋点2--添加日程
		Intent addSchedule = new Intent(mActivity, AddScheduleActivity.class);
		// Calendar is Serializable, so it travels as a serializable extra under the key "date".
		addSchedule.putExtra("date", mCalendar);
		startActivity(addSchedule);
	}
	
	
	public long getCurrentTimeInMillis() {
		return currentTimeInMillis;
	}

	public void setCurrentTimeInMillis(long currentTimeInMillis) {
		this.currentTimeInMillis = currentTimeInMillis;
	}
	
	private void sendCurrentDayBroadcast(long curSelectDate) {
		// Receivers of this action get the chosen day in milliseconds under "current_day".
		Intent intent = new Intent("cn.evledex.calendar.ui.fragment.onday.monthchange");
		intent.putExtra("current_day", curSelectDate);
		// getActivity must be non-null here, so this only works while the fragment is attached.
		getActivity().sendBroadcast(intent);
	}
	
}
