/*
 * Formats times as text: a millisecond duration as a colon-separated clock string, and the current
 * local time in a fixed year-to-second pattern.
 */
package com.huawei.iptv.stb.dlna.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
	
	/**
	 * 格式化时长
	 * 
	 * @param duration 时长（毫秒）
	 * @return
	 */
	public static String formatDuration(long duration)
	{
		long day = 0L;
		long hour = 0L;
		long minute = 0L;
		long second = 0L;
		long milliSecond = 0L;
		
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;
		
		// Each unit is what remains after removing all larger units; for example, 3723000 ms gives
		// day 0, hour 1, minute 2 and second 3, which format to 01:02:03.
		day = duration / dd;
		hour = (duration - day * dd) / hh;
		minute = (duration - day * dd - hour * hh) / mi;
		second = (duration - day * dd - hour * hh - minute * mi) / ss;
		milliSecond = duration - day * dd - hour * hh - minute * mi - second * ss;
		
		// Day and hour are omitted while they and every larger unit are zero, but minutes always
		// appear, as 00: when nothing larger is set. For example, 5000 ms gives 00:05 and 90061000
		// ms gives 01:01:01:01.
		String strDay = day == 0L ? "" : day+":";
		String strHour = day == 0L && hour == 0L ? "" : hour+":";
		String strMinute = day == 0L && hour == 0L && minute == 0L ? "00:" : minute+":";
		String strSecond = ""+second;	
		
		// 单个数字前补 0
		if(strDay.length() == 2 ){
			strDay = "0" + strDay;
		}
		if(strHour.length() == 2 ){	
			strHour = "0" + strHour;
		}
		if(strMinute.length() == 2 ){
			strMinute = "0" + strMinute;
		}
		if(strSecond.length() == 1 ){
			strSecond = "0" + strSecond;
		}
		
		String strMilliSecond = "";
		if(milliSecond < 10){
			strMilliSecond = "0" +milliSecond;
		} else {
			strMilliSecond = "" +milliSecond;
		}
		if(milliSecond < 100){
			strMilliSecond = "0" +strMilliSecond;
		} else {
			strMilliSecond = "" +strMilliSecond;
		}
		
		return ""+strDay+strHour+strMinute+strSecond+"";
	}
	
	/**
	 * 获取当前的系统时间
	 * 
	 * @return String 系统时间
	 */
	public static String getCurrentTime() {
	    // A new formatter is built on each call, so no SimpleDateFormat instance is shared; the
	    // result uses the default time zone with a 24-hour clock.
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //设置日期格式
	    return df.format(new Date());// new Date()为获取当前系统时间
	}

}
