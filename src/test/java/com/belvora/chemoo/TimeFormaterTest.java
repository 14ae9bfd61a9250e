/*
 * Checks the relative time stamps TimeFormater.when builds against the current clock, and that
 * DateUtil.getAge counts only birthdays already reached, with Robolectric supplying the Android
 * runtime.
 */
package com.belvora.chemoo;

import static org.junit.Assert.assertEquals;

import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.util.TimeFormater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The "x minutes ago" stamps of the post, reply and message lists, and the ages shown beside names. */
@RunWith(RobolectricTestRunner.class)
public class TimeFormaterTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void whenSaysHowLongAgo() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeFormater.when(now - 20 * 1000L));
        // The extra second puts each offset just past its whole-minute or whole-hour mark, so the
        // elapsed time is never exactly on a boundary.
        assertEquals("5分钟前", TimeFormater.when(now - 5 * MINUTE - 1000));
        assertEquals("半个小时前", TimeFormater.when(now - 30 * MINUTE - 1000));
        assertEquals("3小时前", TimeFormater.when(now - 3 * 60 * MINUTE - 1000));
        assertEquals("1小时前", TimeFormater.when(now - 60 * MINUTE - 1000));
        // Thirty hours back; the expected text is built with the same format call, so the clock
        // time in it need not be fixed.
        long yesterday = now - 30 * 60 * MINUTE;
        assertEquals("昨天" + TimeFormater.format("HH:mm", yesterday), TimeFormater.when(yesterday));
        // A string that is not a time gives an empty result rather than throwing.
        assertEquals("", TimeFormater.when("not a time"));
    }

    @Test
    public void ageCountsCompletedYears() {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        assertEquals(30, DateUtil.getAge(birthday.getTimeInMillis()));
        // One day later makes the thirtieth anniversary tomorrow, so only 29 completed years
        // count.
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, DateUtil.getAge(birthday.getTimeInMillis()));
    }
}
