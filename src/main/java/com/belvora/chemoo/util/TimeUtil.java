/*
 * Turns a Date into a relative-age label and converts millisecond timestamp strings to short
 * month-day text. putDate measures the milliseconds since the current clock and hands the
 * difference to a day, hour or minute helper. Each helper divides by its unit, truncates, and
 * joins the count to a suffix through getDate.
 */
package com.belvora.chemoo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	// 单位毫秒
	private final static long ONEMINUTE = 60 * 1000L;
	private final static long ONEHOUR = 60 * ONEMINUTE;
	private final static long ONEDATE = 24 * ONEHOUR;
	/**
	 * At least one day goes to someDate and at least one hour to someHour. Anything smaller,
	 * including a future time (which makes timeDiff negative), goes to someMinute and gets the
	 * just-now label. A null time throws inside the try, the trace is printed, and null is
	 * returned.
	 */
	public static String putDate(Date time) {
		String dateStr = null;

		try {
			Date nowTime = new Date();
			Long time10 = nowTime.getTime();
			Long time11 = time.getTime();
			long timeDiff = time10 - time11;
			if (timeDiff >=ONEDATE) {
				dateStr = someDate(timeDiff);
			} else if (timeDiff >= ONEHOUR) {
				dateStr = someHour(timeDiff);
			} else {
				dateStr = someMinute(timeDiff);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dateStr;
	}

	// 返回分钟前
	private static String someMinute(long timeDiff) {
		int dateNum = (int) (timeDiff / ONEMINUTE);
		String dateStr;
		if (dateNum < 1) {
			dateStr = "刚刚";
		} else {
			dateStr = getDate(dateNum, "分钟前");
		}
		return dateStr;

	}

	// 返回小时前
	private static String someHour(long timeDiff) {
		int dateNum = (int) (timeDiff / ONEHOUR);
		System.out.println("dateNum  someHour==  "+dateNum);
		String dateStr;
		// Only up to 12 whole hours gets a count. 13 to 23 hours gives the yesterday label with no
		// time.
		if (dateNum <= 12) {
			dateStr = getDate(dateNum, "小时前");
		} else {
			dateStr = "昨天";
		}
		return dateStr;
	}

	private static String someDate(long timeDiff) {
		int dateNum = (int) (timeDiff / ONEDATE);
		System.out.println("dateNum  someDate==  "+dateNum);
		return getDate(dateNum, "天前");
	}

	private static String getDate(int index, String suffix) {
		return String.format("%s%s", String.valueOf(index), suffix);
	}
	/***
	 * 
	 * @param time 时间戳
	 */
	public static String timestamp2Str(String time) {
		// SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds, in the
		// default time zone. Non-numeric text makes Long.parseLong throw out of this method.
		SimpleDateFormat formartDate = new SimpleDateFormat("MM-dd HH:mm");
		String mTime = "";
		if (!StringUtil.isEmpty(time)) {
			mTime = formartDate.format(Long.parseLong(time));
		}

		return mTime;
	}
	/**
	 * 
	 * @param time 时间戳
	 */
	public static String timestamp2Date(String time) {
		SimpleDateFormat formartDate = new SimpleDateFormat("MM-dd");
		String mTime = "";
		if (!StringUtil.isEmpty(time)) {
			mTime = formartDate.format(Long.parseLong(time));
		}

		return mTime;
	}

}
