/*
 * Formats Date values and epoch-millisecond timestamps with fixed patterns, builds relative-time
 * labels, and computes an age in whole years. Every formatting overload ends in format(String,
 * Date). That method makes a new SimpleDateFormat for each call, using the default locale and time
 * zone, so no formatter object is shared between calls. when and getTimeDay sort the elapsed
 * minutes since the current clock into ranges. For older times they fall back to the pattern
 * formatters, and for same-year checks they use isCurrentYear.
 */
package com.belvora.chemoo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormater {

	/**
	 * Pattern strings for format. SimpleDateFormat treats only ASCII letters as pattern letters,
	 * so the Chinese characters are printed as literal year, month and day markers.
	 */
	public static final String FORMARTER_DATE = "yyyy年MM月dd日";
	public static final String FORMARTER_DATE_MIN = "yyyy年MM月dd日 HH:mm";
	public static final String FORMARTER_DETAULT = "yyyy年MM月dd日 HH:mm:ss";
	public static final String FORMARTER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMARTER_DATE_HYPHEN="yyyy-MM-dd";
	/**
	 * when and getTimeDay write matching labels as inline literals, so editing these constants
	 * does not change their output.
	 */
	public static final String TIME_NOW = "刚刚";
	public static final String TIME_YESTERDAY = "昨天";
	public static final String TIME_YESTERDAY_BEFORE = "前天";
	public static final String TIME_HALF_HOUR = "半个小时前";
	public static final String TIME_HOUR = "小时前";
	public static final String TIME_MIN_AGO = "分钟前";
	public static final String TIME_DAY = "天前";

	public static String format(Date date) {
		return format(FORMARTER_DETAULT, date);
	}

	public static String format(long timeInMils) {
		return format(FORMARTER_DETAULT, new Date(timeInMils));
	}

	/**
	 * Prints only hour and minute, for example 14:05, and drops the date entirely.
	 */
	public static String formatWithoutYear(long timeInMils) {
		return format("HH:mm", new Date(timeInMils));
	}

	public static String formatWithoutYear(Date date) {
		return format("HH:mm", date);
	}

	public static String formatWithDate(long timeInMils) {
		return format(FORMARTER_DATE, timeInMils);
	}

	public static String formatWithDate(Date date) {
		return format(FORMARTER_DATE, date);
	}

	public static String formatWithMin(long timeInMils) {
		return format(FORMARTER_DATE_MIN, timeInMils);
	}

	public static String formatYearMonth(long timeInMils) {
		return format("yyyy/MM", timeInMils);
	}

	public static String formatWithMin(Date date) {
		return format(FORMARTER_DATE_MIN, date);
	}

	/**
	 * Compares the four-digit year strings of both instants in the default time zone. For digit
	 * strings, equalsIgnoreCase behaves like equals.
	 */
	public static boolean isCurrentYear(long timeInMils, long currentMils) {
		final String targetTimeYear = format("yyyy", new Date(timeInMils));
		final String currentTimeYear = format("yyyy", new Date(currentMils));
		return targetTimeYear.equalsIgnoreCase(currentTimeYear);
	}

	public static boolean isCurrentYear(Date d1, Date d2) {
		final String targetTimeYear = format("yyyy", d1);
		final String currentTimeYear = format("yyyy", d2);
		return targetTimeYear.equalsIgnoreCase(currentTimeYear);
	}

	public static String format(String formart, long timeInMils) {
		return format(formart, new Date(timeInMils));
	}

	public static String format(String format, Date date) {
		final SimpleDateFormat sdf = new SimpleDateFormat(format,
				Locale.getDefault());
		return sdf.format(date);
	}

	public static String when(Date date) {
		return when(date.getTime());
	}

	/**
	 * Long.parseLong throws NumberFormatException for null or non-numeric text. The trace is
	 * printed and an empty string is returned instead of a label.
	 */
	public static String when(String timeInMils) {
		try {
			long timestamp = Long.parseLong(timeInMils);
			return when(timestamp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	
		return "";
	}
	public static String when(long timeStamp) {
		long now = System.currentTimeMillis();
		long second = 1000;
		long minute = second * 60;

		// Integer division truncates toward zero, so less than a minute elapsed gives 0. A
		// timestamp up to 59 seconds in the future also gives 0. Further in the future res is
		// negative, fails every range test and reaches the year comparison.
		long res = (now - timeStamp) / minute;
		long minOfDay = 24 * 60;
		if (res == 0) {
			return "刚刚";
		} else if (res > 0 && res < 30) {
			return res + "分钟前";
		} else if (res == 30) {
			return "半个小时前";
		} else if (res > 30 && res < 60) {
			return res + "分钟前";
		} else if (res >= 60 && res < 24 * 60) {
			return res / 60 + "小时前";
		} else if (res >= minOfDay && res < minOfDay * 2) {
			return "昨天" + formatWithoutYear(timeStamp);
		} else if (isCurrentYear(timeStamp, now)) {
			return format("MM月dd日 HH:mm", timeStamp);
		} else {
			return formatWithMin(timeStamp);
		}
	}

	/**
	 * Uses the same minute ranges as when. Past two days it gives the shorter MM/dd for the
	 * current year and yyyy/MM for other years.
	 */
	public static String getTimeDay(long timeStamp) {
		long now = System.currentTimeMillis();
		long second = 1000;
		long minute = second * 60;

		long res = (now - timeStamp) / minute;
		long minOfDay = 24 * 60;
		if (res == 0) {
			return "刚刚";
		} else if (res > 0 && res < 30) {
			return res + "分钟前";
		} else if (res == 30) {
			return "半个小时前";
		} else if (res > 30 && res < 60) {
			return res + "分钟前";
		} else if (res >= 60 && res < 24 * 60) {
			return res / 60 + "小时前";
		} else if (res >= minOfDay && res < minOfDay * 2) {
			return "昨天" + formatWithoutYear(timeStamp);
		} else if (isCurrentYear(timeStamp, now)) {
			return format("MM/dd", timeStamp);
		} else {
			return formatYearMonth(timeStamp);
		}
	}

	/**
	 * Subtracts calendar years, then takes one off when this year's birthday has not yet been
	 * reached. Born on the 20th of month 6 and checked on the 10th of month 6 gives yearNow -
	 * yearBirth - 1.
	 */
	public static int getAgeByBirthday(Date birthday) {
		Calendar cal = Calendar.getInstance();

		// A birthday later than the current instant throws IllegalArgumentException. A birthday
		// equal to now passes and yields 0.
		if (cal.getTime().before(birthday)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		}

		int yearNow = cal.get(Calendar.YEAR);
		// Calendar months are zero-based, hence the +1. Only the order of the two months matters
		// below.
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		// The same Calendar is reused, so the current fields must be read before setTime
		// overwrites them.
		cal.setTime(birthday);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

		int age = yearNow - yearBirth;

		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				// monthNow==monthBirth
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				// monthNow<monthBirth
				age--;
			}
		}
		return age;
	}
}
