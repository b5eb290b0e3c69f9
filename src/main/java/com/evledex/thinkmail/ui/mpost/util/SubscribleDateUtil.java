/*
 * Formats subscription timestamps for lists. getTransDate parses a "yyyy-MM-dd HH:mm" string, and
 * dateTransformHHmm renders the result relative to today. It shows a time for today, 昨天 or 前天 for
 * the two days before, month-day for other days in the same year, and year-month-day for other
 * years. DateToString and StringToDate wrap SimpleDateFormat with fallback values, using the
 * shared static formatters declared here.
 */
package com.evledex.thinkmail.ui.mpost.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 订阅邮件时间格式转换
 */

public class SubscribleDateUtil {
    
    public static final SimpleDateFormat HHmm = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat yyyy_MM_dd_HH_mm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy.MM.dd");
    public static final SimpleDateFormat MM_dd = new SimpleDateFormat("MM-dd");
    
    public static String getTransDate(String date) {
        // A null, empty or unparseable string falls back to the current time, which then formats
        // as the current HH:mm.
        Date d =StringToDate(yyyy_MM_dd_HH_mm, date, new Date());
        return dateTransformHHmm(d);
    }
    
    /**
     * 日期转为HH:mm形式
     * @param date
     * @return
     */
    public static String dateTransformHHmm(Date date) {
        String yesterDaySDF = "昨天";
        String beforYesterDaySDF  = "前天";
        Date now = new Date();
        String time;
        // A null date renders the current time rather than an empty string.
        if (date == null) {
            time = DateToString(HHmm, now, "");
            return time;
        }

        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(now);
        // todayCalendar is moved to hour 0, minute 0 of today; the checks below step it back one
        // day at a time.
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        
        boolean isSameYear = dateCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR);

        if (isSameYear) {
            
            // A same-year date starts as MM-dd, which is replaced below when the date is today,
            // yesterday or the day before.
            time = DateToString(MM_dd, date, "");
            // && binds tighter than ||, so the test is: after today's 00:00, or the same day and
            // month as today. A future date in the same year also shows as HH:mm.
            if (dateCalendar.after(todayCalendar) || dateCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH) 
                    && dateCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)) {
                time = DateToString(HHmm, date, "");
            } else {
                //判断是否为昨天
                todayCalendar.add(Calendar.DATE, -1);
                
                // After stepping back one day, the same test picks yesterday: a time on the 6th
                // when today is the 7th gives 昨天.
                if (dateCalendar.after(todayCalendar) || dateCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH) 
                        && dateCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)) {
                    time = yesterDaySDF;
                } else {
                    //判断是否为前天
                    todayCalendar.add(Calendar.DATE, -1);
                    // One more step back picks the day before yesterday; anything older keeps the
                    // MM-dd text set above.
                    if (dateCalendar.after(todayCalendar) || dateCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH) 
                            && dateCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)) {
                        time = beforYesterDaySDF;
                    }
                }
            }
        } else {
        		// Any other year shows yyyy-MM-dd, including dates in a later year.
        		time = DateToString(yyyy_MM_dd, date, "");
        }

        return time;
    }
    /**
     * 将日期转换为指定格式字符串
     * @param dateFormat 日期格式
     * @param date 日期
     * @param defValue 默认返回值
     * @return String 返回指定格式日期字符串
     */
    public static String DateToString(SimpleDateFormat dateFormat,Date date,String defValue){
        String reValue = defValue;
        // A null date or a formatting error returns defValue unchanged.
        if(date != null) {
            try{
                reValue = dateFormat.format(date);
            }catch(Exception e){
            	// 格式化失败时返回默认值
            }
        }
        return reValue;
    }
    
    /**
     * 将日期字符串转换为日期类型
     * @param dateFormat 日期格式
     * @param strDate 日期字符串
     * @param defValue 默认返回值
     * @return Date 解析得到的日期
     */
    public static Date StringToDate(SimpleDateFormat dateFormat,String strDate,Date defValue){
        Date date;
        try{
            // Null or empty input returns defValue without parsing, and a ParseException returns
            // it too.
            if (strDate != null && !"".equals(strDate)) {
                date = dateFormat.parse(strDate);
            } else {
                date = defValue;
            }
        }catch(ParseException e){
            e.printStackTrace();
            date = defValue;
        }
        return date;
    }
    
}
