/*
 * Date helpers on millisecond timestamps: age is delegated to TimeFormater with a Date built from
 * the value, and the same-day check compares calendar fields.
 */
package com.belvora.chemoo.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 根据生日(毫秒)计算年龄
     */
    public static int getAge(long birthday) {
        return TimeFormater.getAgeByBirthday(new Date(birthday));
    }

    /**
     * 是否同一天 (default time zone)
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Both fields must match: day 1 of 2020 and day 1 of 2021 share DAY_OF_YEAR but not YEAR.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
