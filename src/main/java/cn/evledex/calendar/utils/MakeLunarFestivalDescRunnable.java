/*
 * Converts a list of millisecond timestamps into one CellDay each, in the same order, inside a
 * CalendarRunnable. The constructor copies the list. runImpl builds a Lunar per timestamp and
 * hands the finished list to the ResultCallBack on the thread that runs it. Each day's text is, in
 * order of preference, a solar festival, a lunar festival, a solar term, or else the lunar month
 * and day.
 */
package cn.evledex.calendar.utils;

import cn.evledex.calendar.tasks.CalendarRunnable;
import cn.evledex.calendar.ui.entity.CellDay;
import cn.evledex.library.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *@description 计算的农历节日
 */
public class MakeLunarFestivalDescRunnable extends CalendarRunnable{
	
	static final String TAG = "MakeLunarFestivalDescRunnable.java";
	private ResultCallBack mCallBack;
	private List<Long> mTimeInMillisList = new ArrayList<Long>();
	

	public MakeLunarFestivalDescRunnable(List<Long> timeInMillisList) {
		if (!mTimeInMillisList.isEmpty()) {
			mTimeInMillisList.clear();
		}
		// A null list leaves the copy empty, so the callback receives an empty list.
		if (timeInMillisList != null) {
			mTimeInMillisList.addAll(timeInMillisList);
		}
	}
	
	@Override
	public void runImpl() {
		int size = mTimeInMillisList.size();
		// One Calendar is reused and is set to each timestamp before it is read.
		Calendar cal = Calendar.getInstance();
		List<CellDay> lunarAndFestivalDescList = new ArrayList<CellDay>();
		for (int i = 0; i < size; i++) {
			long milliseconds = mTimeInMillisList.get(i);
			Lunar lunar = new Lunar(milliseconds);
			cal.setTimeInMillis(milliseconds);
			lunarAndFestivalDescList.add(getLunarHolidayText(lunar, cal));
		}
		// The callback must be set before the runnable executes, or the result is dropped.
		if (mCallBack != null) {
			mCallBack.onResult(lunarAndFestivalDescList);
		}
	}
	
	public void setResultCallBack(ResultCallBack callBack){
		mCallBack = callBack;
	}
	
	public static interface ResultCallBack{
		void onResult(List<CellDay> lunarList);
	}
	
	/**
	 * 返回该Day的农历描述：优先公历节日，其次农历节日，再次节气，最后农历月日
	 * 
	 * @param lunar
	 *            当前Day的农历
	 * @param c
	 *            当前Day
	 * @return 返回当前Day的农历信息和节日
	 */
	private CellDay getLunarHolidayText(Lunar lunar, Calendar c) {
		CellDay anCellDay = new CellDay();
		StringBuffer descStr = new StringBuffer();
		// isFestival becomes true only for the two festival branches, never for a solar term or a
		// plain lunar date.
		boolean isFestival = false;
			
			if (lunar.isSFestival()) {
				descStr.append(lunar.getSFestivalName());
				isFestival = true;
			} else if (lunar.isLFestival()) {
				descStr.append(lunar.getLFestivalName());
				isFestival = true;
			} else {
				String term = lunar.getTermString();
				if (!StringUtil.isNullOrEmpty(term)) {
					descStr.append(term);
				} else {
					descStr.append(lunar.getLunarDayWithMonthString());
					
				}
			}
			
		
		anCellDay.setDesc(descStr.toString()).setFestival(isFestival);
		return anCellDay;
	}

	
}
