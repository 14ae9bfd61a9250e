/*
 * Lets the user pick a driving-licence date on three wheels and derives whole years of driving
 * from it. initData reads the previous age, the earliest selectable year and an optional date in
 * milliseconds, then builds the picker at that date or at a default. Each finished scroll rebuilds
 * the day wheel for the chosen month, clamps the day, and recomputes licensingTime and driveAge
 * through refreshAge. The right title button returns both values only when the date is not in the
 * future, and back returns them as they are.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.wheel.widget.adapter.NumericWheelAdapter;
import com.belvora.chemoo.wheel.widget.OnWheelScrollListener;
import com.belvora.chemoo.wheel.widget.WheelView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选择驾龄：选择日期
 *
 */
public class CarAgeActivity extends TitleActivity {

	/**
	 * Intent key for the first year shown on the year wheel, which defaults to 1950.
	 */
	public static final String KEY_EXTRA_MIN_YEAR = "MinYear";
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private String driveAge;
	private String licensingTime;
	LinearLayout ll;
	TextView ageTv;
	private LayoutInflater inflater = null;
	/**
	 * Must be set before getDatePick runs, because both the year wheel range and its index offset
	 * use it.
	 */
	private int minYear = 1950;

	@Override
	protected int getContentResId() {
		return R.layout.activity_choose_carage;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
		ll = (LinearLayout) findViewById(R.id.ll);
		ageTv = (TextView) findViewById(R.id.choose_age);
	}

	/**
	 * The year wheel spans minYear to the current year, so index = year - minYear: 1996 with
	 * minYear 1950 is item 46. Months and days are 1-based, so their index is value - 1.
	 */
	private View getDatePick(int mYear, int mMonth, int mDay) {

		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curYear = mYear;
		int curMonth = mMonth;
		int curDate = mDay;

		View view = inflater.inflate(R.layout.wheel_date_picker, null);
		year = (WheelView) view.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(minYear, norYear);
		year.setAdapter(numericWheelAdapter1);
		year.setLabel("年");
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		month = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12, "%02d");
		month.setAdapter(numericWheelAdapter2);
		month.setLabel("月");
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) view.findViewById(R.id.day);
		// The number of days depends on the year and month, so initDay builds the day adapter
		// instead of using a fixed range.
		initDay(curYear, curMonth);
		day.setLabel("日");
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);

		year.setCurrentItem(curYear - minYear);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		return view;
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("选择驾龄");
		setRigthText("完成");
		driveAge = intent.getStringExtra("DATA");
		minYear = intent.getIntExtra(KEY_EXTRA_MIN_YEAR, 1950);
		// A value of 0 means no earlier licence date, so the picker starts at the default and
		// licensingTime stays empty until a wheel is scrolled.
		long driveAgeMill = intent.getLongExtra("carAgeMill", 0);

		if (driveAgeMill != 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// Formatting with the US locale keeps the digits ASCII, so parseInt works on the split
			// parts. The month part is 1-based, as the wheels expect.
			String[] yearMonthDay = format.format(driveAgeMill).split("-");
			int year = Integer.parseInt(yearMonthDay[0]);
			int month = Integer.parseInt(yearMonthDay[1]);
			int day = Integer.parseInt(yearMonthDay[2]);
			ll.addView(getDatePick(year, month, day));
			// Fills licensingTime and driveAge from the passed date so that the Done button works
			// without any scrolling.
			refreshAge(year, month, day);
		} else {
			ll.addView(getDatePick(1996, 1, 1));
		}

		// driveAge is either the caller's value or, when a date was given, the value refreshAge
		// has just computed.
		ageTv.setText(TextUtils.isEmpty(driveAge) ? "" : driveAge + "年");
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	protected void onLeftClick(View leftTv) {
		super.onLeftClick(leftTv);
	}

	@Override
	protected void onRightClick(View rigthTv) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// Stays empty until a date comes in the intent or a wheel finishes scrolling.
		if (!TextUtils.isEmpty(licensingTime)) {
			try {
				Date licensingDate = sdf.parse(licensingTime);
				// A date later than now is rejected with a toast, and the activity stays open.
				if (licensingDate.getTime() > System.currentTimeMillis()) {
					T.showMsgS(this, "请选择正确的日期!");
				} else {
					Intent intent = new Intent();
					intent.putExtra("age", driveAge);
					intent.putExtra("licensingTime", licensingTime);
					setResult(RESULT_OK, intent);
					finish();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			T.showMsgS(this, "请选择驾龄");
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns the current values as RESULT_OK without the future-date check. Both values
		// may be null if nothing was chosen.
		Intent intent = new Intent();
		intent.putExtra("age", driveAge);
		intent.putExtra("licensingTime", licensingTime);
		setResult(RESULT_OK, intent);
		finish();
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Converts wheel indexes back to values: the year is offset by minYear, and month and
			// day are 1-based.
			int n_year = year.getCurrentItem() + minYear;
			int n_month = month.getCurrentItem() + 1;
			// Clamps the day to the new month's length: day 31 with month 4 becomes 30.
			int n_day = Math.min(day.getCurrentItem() + 1, getDay(n_year, n_month));
			// The day adapter is rebuilt before the selection is restored, so the index fits the
			// new day count.
			initDay(n_year, n_month);
			day.setCurrentItem(n_day - 1);
			refreshAge(n_year, n_month, n_day);
		}
	};

	private void refreshAge(int curYear, int curMon, int curDay) {
		// Zero-pads month and day into yyyy-MM-dd: 1996, 3, 7 gives 1996-03-07.
		licensingTime = new StringBuilder().append(curYear).append("-")
				.append((curMon < 10) ? "0" + curMon : curMon).append("-")
				.append((curDay < 10) ? "0" + curDay : curDay).toString();
		driveAge = calculateDatePoor(licensingTime);
		ageTv.setText(calculateDatePoor(licensingTime) + "年");
	}

	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		// February gets 29 days whenever year % 4 is 0, otherwise 28. The months not listed below
		// get 30.
		switch (year % 4) {
			case 0:
				flag = true;
				break;
			default:
				flag = false;
				break;
		}
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				day = 31;
				break;
			case 2:
				day = flag ? 29 : 28;
				break;
			default:
				day = 30;
				break;
		}
		return day;
	}

	private void initDay(int year, int month) {
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, getDay(year, month), "%02d");
		day.setAdapter(numericWheelAdapter);
	}

	/**
	 * Returns completed years since the date as a string. An empty date, a future date or an
	 * unparsable one gives "0".
	 */
	public static final String calculateDatePoor(String licensingTime) {
		String age = "0";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			if (TextUtils.isEmpty(licensingTime)) {
				return age;
			} else {
				Date birthdayDate = sdf.parse(licensingTime);
				// Formatting and then reparsing today drops the time of day, so both dates are
				// compared at midnight.
				Date currDate = sdf.parse(sdf.format(new Date()));
				if (birthdayDate.getTime() > currDate.getTime()) {
					return age;
				} else {
					// The day difference is counted inclusively, divided by 365 and truncated:
					// dates 730 days apart give 731, then 731/365 ≈ 2.0027, "2.00", so the age is
					// 2.
					long betweenDate = (currDate.getTime() - birthdayDate.getTime()) / (1000 * 60 * 60 * 24) + 1;
					String str = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(betweenDate / 365f);
					age = TextUtils.isEmpty(str) ? "0" : String.valueOf(Double.valueOf(str).intValue());
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return age;
	}

}
