/*
 * Computes whole-unit gaps between two dates, given either as Calendar objects or as "dd/MM/yyyy"
 * strings, and formats a Calendar as a day string or as a date-and-hour string.
 */
package com.jalretra.gttirepressure.activity.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil
{
	public static int khoangcach2ngay(Calendar cal1, Calendar cal2)
	{
		long milis1 = cal1.getTimeInMillis();
		long milis2 = cal2.getTimeInMillis();
		// Tính khoảng cách 2 ngày
		long diff = milis1 - milis2;
		// Integer division truncates toward zero, so a 47-hour gap (169200000 ms) gives 1, and
		// cal1 earlier than cal2 gives a negative count. The String round trip throws
		// NumberFormatException once the long leaves the int range.
		long days = diff / (24 * 60 * 60 * 1000);
		String str = String.valueOf(days);
		int kc = Integer.parseInt(str);
		return kc;
	}
	public static String convertDateToString(Calendar date)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
		String out_date = fmt.format(date.getTime());
		return out_date;
	}
	public static String convertDateToHour(Calendar date)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String out_date = fmt.format(date.getTime());
		return out_date;
	}
	public static int khoangcach2ngayString(String d1,String d2)
	{
		String s1 = d1;
		// Expects day, month and year in that order; fewer than three parts throws
		// ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		String arrs1[] = s1.split("/");
		int s1_dd = Integer.parseInt(arrs1[0]);
		int s1_mm = Integer.parseInt(arrs1[1]);
		int s1_yy = Integer.parseInt(arrs1[2]);
	
		// Calendar.getInstance keeps the current time of day and only the date fields are
		// overwritten; the second calendar is a copy of the first, so both carry the same clock
		// time and it cancels out in the difference.
		Calendar cal1 = Calendar.getInstance();
		cal1.set(Calendar.DATE, s1_dd);
		// Calendar months are zero-based, hence the minus one.
		cal1.set(Calendar.MONTH, s1_mm-1);
		cal1.set(Calendar.YEAR,s1_yy);
		
		String s2 = d2;
		String arrs2[] = s2.split("/");
		int s2_dd = Integer.parseInt(arrs2[0]);
		int s2_mm = Integer.parseInt(arrs2[1]);
		int s2_yy = Integer.parseInt(arrs2[2]);
	
		Calendar cal2 = (Calendar) cal1.clone();
		cal2.set(Calendar.DATE, s2_dd);
		cal2.set(Calendar.MONTH, s2_mm-1);
		cal2.set(Calendar.YEAR,s2_yy);
		long milisCal1 = cal1.getTimeInMillis();
		long milisCal2 = cal2.getTimeInMillis();
		
		// Khoảng cách tính theo đơn vị 6 giờ
		long diff = milisCal1 - milisCal2;
		// One day apart gives 86400000 / 21600000 = 4.
		long days = diff / (6 * 60 * 60 * 1000);
		String str = String.valueOf(days);
		int kc = Integer.parseInt(str);
		return kc;
	}
}
