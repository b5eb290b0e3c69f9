package cn.evledex.calendar.util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/*
 * 
 * 2014年1月份	
 * 1日 元旦 放假1天
 * 26日 补班（周日）
 * 31日 除夕(周五)
 * 1日 春节（周六）
 * 2日、3日 春节（放假调休共3天）
 * 4日 放假（周二）
 * 5日、6日 春节假日（周三、四）
 * 8日 补班（周六）
 * 
 * 2014年4月份
 * 5日、6日、7日 清明节（周六、日、一）
 * 
 * 2014年5月份
 * 1日、2日、3日 劳动节（周四、五、六）
 * 4日 补班（周日）
 * 
 * 2014年5月31日、6月1日、2日 端午节（周六、日、一）
 * 
 * 2014年9月6日、7日、8日 中秋节（周六、日、一）
 * 
 * 2014年9月28日 补班（周日）
 * 
 * 2014年10月1日-7日 国庆（周三-周二）
 * 
 * 2014年10月11日 补班（周六）
 * 
 */
public class HolidayWorkdayUtils {
	
	// 2014年节假日
	private static String[] holidayArray = new String[]{"20140101",
													"20140131", "20140201", "20140202", "20140203", "20140204",
																"20140205", "20140206",
																
													"20140405", "20140406", "20140407",
													
													"20140501", "20140502", "20140503",
													
													"20140531", "20140601", "20140602",
													
													"20140906", "20140907", "20140908",
													
													"20141001", "20141002", "20141003", "20141004",
																"20141005", "20141006", "20141007",
													};
	
	// 2014年补班
	private static String[] workdayArray = new String[]{"20140126", 
														"20140208",
														"20140504",
														
														"20140928",
														"20141011",};
	
	/**
	 * Returns a fixed-size view over the array: add or remove throws, and set writes through to
	 * the shared array.
	 */
	public static List<String> createHolidayList() {
		return Arrays.asList(holidayArray);
	}

	public static List<String> createWorkdayList() {
		return Arrays.asList(workdayArray);
	}
	
	/**
	 * 判定是否在节假日列表中
	 * @param holidayList
	 * @param c
	 * @return
	 */
	public static boolean isHoliday(List<String> holidayList, Calendar c) {
		// Entries must be yyyyMMdd strings, because c is formatted that way before the lookup. A
		// null list or calendar gives false, and only listed dates match.
		boolean ret = false;
		if (holidayList != null && c != null) {
			String s = DateUtilSDK.fmtCalendarToString(c, DateUtilSDK.YYYYMMDD);
			ret = holidayList.contains(s);
		}
		return ret;
	}
	
	/**
	 * 判断是否在补班列表中
	 * @param workdayList
	 * @param c
	 * @return
	 */
	public static boolean isWorkday(List<String> workdayList, Calendar c) {
		// Matches the same way as isHoliday, against the make-up working days, which fall on
		// weekends.
		boolean ret = false;
		if (workdayList != null && c != null) {
			String s = DateUtilSDK.fmtCalendarToString(c, DateUtilSDK.YYYYMMDD);
			ret = workdayList.contains(s);
		}
		return ret;
	}
	
}
