/*
 * Static date helpers that convert between Date, epoch milliseconds or seconds, and
 * pattern-formatted strings, count calendar-day and hour differences, and build a relative time
 * label. The parsing and formatting helpers catch every exception, print its stack trace and
 * return a fallback value instead of throwing. The label method relies on the private same-day and
 * yesterday checks, which compare year and day-of-year against the current time in the default
 * calendar.
 */
package com.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static int getSecondTimestampTwo(Date date){
		if(date==null){
			return 0;
		}else{
			// Divides epoch milliseconds by 1000, so fractional seconds are dropped; a null date
			// yields 0.
			String timestamp = String.valueOf(date.getTime()/1000);
			return Integer.valueOf(timestamp);
		}

	}

	public static String getTimeStamp(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Each field below 10 gets a leading zero, so month 3 becomes 03 and the fields join in
		// year, month, day, hour, minute, second order.
		String tMonth; if(month<10) tMonth= "0"+month; else tMonth= month+""; 
		String tDay; if(day<10) tDay= "0"+day; else tDay= day+""; 
		String tHour; if(hour<10) tHour= "0"+hour; else tHour= hour+""; 
		String tMinute; if(minute<10) tMinute= "0"+minute; else tMinute= minute+""; 
		String tSecond; if(second<10) tSecond= "0"+second; else tSecond= second+""; 

		return (year + tMonth + tDay + tHour + tMinute  + tSecond);
	}

	static public Date getDateFromString(String dateStr, String pattern)
	{
		// Stays null if the pattern is invalid or parsing fails.
		Date date = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			date = format.parse(dateStr);
			return date;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return date;	
	}

	static public String formatDate(String frFormat, String toFormat, String dateStr)
	{
		// The input string is returned unchanged when either pattern is invalid or parsing fails.
		String result = dateStr;
		try {
			SimpleDateFormat format = new SimpleDateFormat(frFormat);
			Date startDate = format.parse(dateStr);

			SimpleDateFormat toDateFormat = new SimpleDateFormat(toFormat);
			result = toDateFormat.format(startDate);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	//判断日期
	public static int getIntervalDay(Date day1, Date day2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(day1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(day2);

		int cal1DayOfYear = cal1.get(Calendar.DAY_OF_YEAR);
		int cal2DayOfYear = cal2.get(Calendar.DAY_OF_YEAR);

		int cal1Year = cal1.get(Calendar.YEAR);
		int cal2Year = cal2.get(Calendar.YEAR);
		// Across years, the lengths of each year from the earlier up to but not including the
		// later are summed with the Gregorian leap rule, then the day-of-year difference is added;
		// day 360 of a 365-day year to day 5 of the next gives 365 + (5 - 360) = 10, and swapping
		// the arguments gives -10.
		if (cal1Year != cal2Year) {
			int timeDistance = 0;
			for (int i = Math.min(cal1Year, cal2Year); i < Math.max(cal1Year, cal2Year); i++) {
				if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
					timeDistance += 366;
				} else {
					timeDistance += 365;
				}
			}
			return (cal1Year < cal2Year ? timeDistance : -timeDistance) + (cal2DayOfYear - cal1DayOfYear);
		} else {
			System.out.println("判断day2 - day1 : " + (cal2DayOfYear - cal1DayOfYear));
			return cal2DayOfYear - cal1DayOfYear;
		}

	}

	/**

	 * Compare two dates: returns 1 if the first date is later than the second,

	 * -1 if it is earlier, 0 if they are equal

	 */
	public static int compareDate(Date date1, Date date2) {
		// A null argument throws inside the try, which is caught, so the method then returns 0 as
		// if the dates were equal.
		try {
			if (date1.getTime() > date2.getTime()) {
				return 1;
			} else if (date1.getTime() < date2.getTime()) {
				return -1;
			} else {

				return 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public  static Date formatTimeStamp2Date(long timeStamp){
		return new Date(timeStamp);
	}

	public  static String formatDate2String(Date date,String pattern){
		String str = "";
		try{
			SimpleDateFormat format = new SimpleDateFormat(pattern);

			str = format.format(date);
		}catch(Exception e){
			e.printStackTrace();
		}
		return str;
	}

	static public int getHoursDiff(long startDate, long endDate){
		long t1 = endDate - startDate;
		// Integer division truncates, so 5,400,000 ms gives 1 hour and a negative span rounds
		// toward zero.
		return (int)(t1 / 3600000);

	}

	public static String getTimestampString(Date date) {
		boolean isChineseText = Locale.getDefault().getLanguage().startsWith("zh");
		String str = "";
		/** choose the pattern by how recent the date is */
		if(isSameDay(date)) {
			if (isChineseText) {
				str = "aa hh:mm";
			} else {
				str = "hh:mm aa";
			}
		}else if(isYesterday(date)) {
			// The English yesterday case returns directly with its own pattern, skipping the
			// locale-selected formatter below.
			if (isChineseText)
				str = "昨天aa hh:mm";
			else
				return "Yesterday " + new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(date);
		} else {
			if (isChineseText) {
				str = "M月d日aa hh:mm";
			} else {
				str = "MMM dd hh:mm aa";
			}
		}
		SimpleDateFormat sdf;
		if (isChineseText) {
			sdf = new SimpleDateFormat(str, Locale.CHINESE);
		}else{
			sdf = new SimpleDateFormat(str, Locale.ENGLISH);
		}
		return sdf.format(date);
	}

	private static boolean isSameDay(Date date) {
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));
		Calendar pre = Calendar.getInstance();
		pre.setTime(date);
		return (pre.get(Calendar.YEAR)== now.get(Calendar.YEAR)) && (pre.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR)) == 0;
	}

	private static boolean isYesterday(Date date) {
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));
		// step back one day so that Dec 31 counts as yesterday on Jan 1
		now.add(Calendar.DAY_OF_YEAR, -1);
		Calendar pre = Calendar.getInstance();
		pre.setTime(date);
		return (pre.get(Calendar.YEAR)== now.get(Calendar.YEAR)) && (pre.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR)) == 0;
	}
}
