package cn.evledex.calendar.rrule;

import java.util.Date;

/**
 * 重复规则通用接口
 * 
 */
public interface Rule
{
	/**
	 * 指定日期，是否包括在本重复规则中
	 * @param theDate
	 * @return true：包括，false:不包括
	 */
	boolean includes(Date theDate);
	
	/**
	 * 指定日期后，是否包括在本重复规则中的下一个日期
	 * @param offsetDate
	 * @return
	 */
	Date nextOccurDate(Date offsetDate);
	
	/**
	 * 
	 * @return 重复结束日期
	 */
	Date getRecurEndDate();
}
