/*
 * An AsyncTask that builds two strings for the first Calendar passed to execute: the lunar month
 * and day, and a bracketed festival and solar-term text. The strings are made in doInBackground
 * and delivered to the ResultCallBack on the UI thread in onPostExecute.
 */
package cn.evledex.calendar.utils;

import android.os.AsyncTask;

import java.util.Calendar;

public class MakeLunarStrTask extends AsyncTask<Calendar, Void, String[]> {
	
	private ResultCallBack mCallBack;
	
	@Override
	protected String[] doInBackground(Calendar... params) {
		Calendar c = params[0];
		Lunar selectedLunar = new Lunar(c.getTimeInMillis());
		// getLunarText gets a clone, so nothing done to it reaches the caller's Calendar.
		String [] lunarTexts=getLunarText(selectedLunar,(Calendar) c.clone());
		return lunarTexts;
	}
	
	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		if (mCallBack != null) {
			mCallBack.onResult(result);
		}
	}
	
	/**
	 * 返回该Day的农历信息和节日
	 * 
	 * @param lunar
	 *            当前Day的农历
	 * @param c
	 *            当前Day
	 * @return 返回当前Day的农历信息和节日
	 */
	private String[] getLunarText(Lunar lunar, Calendar c) {
		StringBuffer lunarStr = new StringBuffer();
		lunarStr.append(lunar.getLunarMonthString());
		lunarStr.append("月");
		lunarStr.append(lunar.getLunarDayString());
		
		StringBuffer festivalStr = new StringBuffer();
		// 将农历节日和公历节日同时显示
		if(lunar.isLFestival()){
			festivalStr.append(lunar.getLFestivalName());
		}
		if(lunar.isSFestival()){
			if(festivalStr.length()>0){
				festivalStr.append(".");
			}
			festivalStr.append(lunar.getSFestivalName());
		}
		// 24节气
		String solarTerm = SolarTerms.getSolarTerm(c);
		if(solarTerm!=null){
			if(festivalStr.length()>0){
				festivalStr.append(".");
			}
			festivalStr.append(solarTerm);
		}
		
		// 用[]括起
		if(festivalStr.length() > 0){
			festivalStr.insert(0, "[");
			festivalStr.append("]");
		}
		
		return  new String[]{lunarStr.toString(), festivalStr.toString()};
	}
	
	public void setResultCallBack(ResultCallBack callBack){
		mCallBack = callBack;
	}
	
	public static interface ResultCallBack{
		void onResult(String[] strs);
	}
}
