/*
 * Lets the user pick a birth date on three wheels and shows the age and star sign for it. initData
 * seeds the shared birthday Calendar from the DATA extra or 1 January 1990, builds the wheels at
 * that date and computes both values. Each finished scroll rebuilds birthday from the wheel
 * positions and recomputes them. The 完成 button returns the values unless the date lies after now.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.wheel.widget.OnWheelScrollListener;
import com.belvora.chemoo.wheel.widget.WheelView;
import com.belvora.chemoo.wheel.widget.adapter.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择年龄：选择出生日期，显示年龄和星座
 * Extra "DATA" is the stored birthday in ms (0 if none). Returns "age", "cons", "birthday"
 * (yyyy-MM-dd) and "timelong" (ms).
 */
public class AgeWheelActivity extends TitleActivity {

	/**
	 * Thirteen entries, so that index m is the sign before the start day of month m and m + 1 is
	 * the sign from that day on. 摩羯座 sits at both ends because it spans the change of year.
	 */
	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	/** Day of each month on which the next sign starts, e.g. 水瓶座 from 20 January. */
	private static final int[] SIGN_START_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	private int minYear = 1930;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private LinearLayout ll;
	private TextView ageTv;
	private TextView consTv;

	private Calendar birthday = Calendar.getInstance();
	private String age;
	private String cons;

	@Override
	protected int getContentResId() {
		return R.layout.activity_choose_age;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		ll = (LinearLayout) findViewById(R.id.ll);
		ageTv = (TextView) findViewById(R.id.choose_age);
		consTv = (TextView) findViewById(R.id.choose_cons);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("选择年龄");
		setRigthText("完成");
		// Zero means there is no stored birthday. A stored value keeps its time of day until
		// refreshAge sets it to midnight.
		long birthdayMill = intent.getLongExtra("DATA", 0);
		if (birthdayMill != 0) {
			birthday.setTimeInMillis(birthdayMill);
		} else {
			birthday.set(1990, Calendar.JANUARY, 1);
		}
		ll.addView(getDatePick(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH) + 1,
				birthday.get(Calendar.DAY_OF_MONTH)));
		refreshAge();
	}

	private View getDatePick(int curYear, int curMonth, int curDay) {
		View view = LayoutInflater.from(this).inflate(R.layout.wheel_date_picker, null);
		year = (WheelView) view.findViewById(R.id.year);
		// Years run from minYear to the current year, so a later date in this year can still be
		// picked; refreshAge and onRightClick catch it.
		year.setAdapter(new NumericWheelAdapter(minYear, Calendar.getInstance().get(Calendar.YEAR)));
		year.setLabel("年");
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		month = (WheelView) view.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month.setLabel("月");
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) view.findViewById(R.id.day);
		day.setAdapter(new NumericWheelAdapter(1, getDays(curYear, curMonth), "%02d"));
		day.setLabel("日");
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);

		// Wheel items are zero-based, so 1990-01-01 selects year item 60, month item 0 and day
		// item 0.
		year.setCurrentItem(curYear - minYear);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDay - 1);
		return view;
	}

	/**
	 * Days in month m (1 to 12) of year y, with leap years counted: getDays(2000, 2) gives 29 and
	 * getDays(1900, 2) gives 28.
	 */
	private int getDays(int y, int m) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			int y = year.getCurrentItem() + minYear;
			int m = month.getCurrentItem() + 1;
			int days = getDays(y, m);
			// Only a change of year or month can alter the month length. The day adapter is then
			// replaced, and a day past the new length, such as 31 after moving to April, is pulled
			// back to the last day.
			if (wheel != day) {
				day.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
				if (day.getCurrentItem() >= days) {
					day.setCurrentItem(days - 1);
				}
			}
			// clear drops the old time of day and other fields, so birthday holds only the chosen
			// date.
			birthday.clear();
			birthday.set(y, m - 1, day.getCurrentItem() + 1);
			refreshAge();
		}
	};

	private void refreshAge() {
		// Midnight keeps the future check and the age from depending on the time of day carried by
		// the source value.
		birthday.set(Calendar.HOUR_OF_DAY, 0);
		birthday.set(Calendar.MINUTE, 0);
		birthday.set(Calendar.SECOND, 0);
		birthday.set(Calendar.MILLISECOND, 0);
		// A date after now shows age 0 instead of being passed to TimeFormater.
		if (birthday.after(Calendar.getInstance())) {
			age = "0";
		} else {
			age = String.valueOf(TimeFormater.getAgeByBirthday(birthday.getTime()));
		}
		int m = birthday.get(Calendar.MONTH);
		// Before the month's start day the sign is CONSTELLATIONS[m], otherwise the next one. For
		// 15 March, m = 2 and 15 < 21, giving 双鱼座; 25 March gives 白羊座; 25 December gives index 12,
		// 摩羯座.
		cons = CONSTELLATIONS[birthday.get(Calendar.DAY_OF_MONTH) < SIGN_START_DAYS[m] ? m : m + 1];
		ageTv.setText(age + "岁");
		consTv.setText(cons);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	protected void onRightClick(View rigthTv) {
		// Uses the same future test as refreshAge; the page stays open with a message.
		if (birthday.after(Calendar.getInstance())) {
			T.showMsgS(this, "请选择正确的日期!");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("age", age);
		intent.putExtra("cons", cons);
		intent.putExtra("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(birthday.getTime()));
		intent.putExtra("timelong", birthday.getTimeInMillis());
		setResult(RESULT_OK, intent);
		finish();
	}
}
