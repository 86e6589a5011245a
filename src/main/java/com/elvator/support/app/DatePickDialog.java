/*
 * Lets the user pick a date with vertical scrolls, splitting the screen into thirds by the touch x
 * position: the left third changes the year, the middle the month, the right the day. Each step
 * plays a click effect, speaks the changed field, writes the new date into calendar and refreshes
 * the three text switchers. A single tap speaks the full date, and getDate returns the calendar's
 * current value.
 */
package com.elvator.support.app;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextSwitcher;

import com.elvator.common.SpeakServiceManager;
import com.elvator.common.SystemUtils;
import com.elvator.support.R;
import com.elvator.support.text.Formatter;

import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends FullScreenDialog {

	private final String promptText;
	/**
	 * Copied into calendar in onCreate; it must not be null, since Calendar.setTime dereferences
	 * it.
	 */
	private final Date defaultValue;
	private final Calendar calendar = Calendar.getInstance();
	private TextSwitcher mYearSwitcher, mMonthSwitcher, mDaySwitcher;
	/**
	 * Screen width in pixels, read in onCreate and used to split scroll positions into thirds.
	 */
	private int Width = 0;

	public DatePickDialog(Context context, String promptText, Date defaultValue) {
		super(context);
		this.promptText = promptText;
		this.defaultValue = defaultValue;
	}

	public Date getDate() {
		return calendar.getTime();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date);
		mYearSwitcher = findViewById(R.id.year);
		mYearSwitcher.setFactory(this);
		mMonthSwitcher = findViewById(R.id.month);
		mMonthSwitcher.setFactory(this);
		mDaySwitcher = findViewById(R.id.day);
		mDaySwitcher.setFactory(this);
		calendar.setTime(defaultValue);
		refreshDate(true);
		compatIceCream(R.id.RelativeLayout);
		Width = getContext().getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onScrollDown(int x) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// With a 1080 pixel width, x up to 360 edits the year, up to 720 the month, and anything
		// above that the day.
		if (x <= Width / 3) {
			if (year < 1900) {
				year = 1900;
			} else {
				year -= 1;
			}
			SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
			SpeakServiceManager.getInstance().speak(year + getContext().getString(R.string.year));
		} else if (x > Width / 3 && x <= Width * 2 / 3) {
			if (month == 0) {
				month = 11;
			} else {
				month -= 1;
			}
			SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
			SpeakServiceManager.getInstance().speak((month + 1) + getContext().getString(R.string.month));
		} else if (x > Width * 2 / 3) {
			// Day 1 wraps to the last day of the current month, so 1 April becomes 30 April.
			if (day == 1) {
				day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			} else {
				day -= 1;
			}
			SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
			SpeakServiceManager.getInstance().speak(day + getContext().getString(R.string.day));
		}

		// The day is reset to 1 before year and month change so the lenient Calendar cannot roll
		// into the next month. For 31 January moved up one month, setting February directly would
		// give early March; this order yields February, and the clamp below gives 28 or 29.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		// Clamping also covers year steps: 29 February 2024 moved up a year becomes 28 February
		// 2025, though only the year is spoken.
		if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		calendar.set(Calendar.DAY_OF_MONTH, day);
		refreshDate(false);
	}

	@Override
	public void onScrollUp(int x) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (x <= Width / 3) {
			if (year > 2050) {
				year = 2050;
			} else {
				year += 1;
			}
			SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
			SpeakServiceManager.getInstance().speak(year + getContext().getString(R.string.year));
		} else if (x > Width / 3 && x <= Width * 2 / 3) {
			if (month == 11) {
				month = 0;
			} else {
				month += 1;
			}
			SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
			SpeakServiceManager.getInstance().speak((month + 1) + getContext().getString(R.string.month));
		} else if (x > Width * 2 / 3) {
			// The last day of the month wraps to 1, using the maximum of the month as it was
			// before this step.
			if (day == calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				day = 1;
			} else {
				day += 1;
			}
			SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
			SpeakServiceManager.getInstance().speak(day + getContext().getString(R.string.day));
		}

		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		calendar.set(Calendar.DAY_OF_MONTH, day);
		refreshDate(false);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		SpeakServiceManager.getInstance().speak(Formatter.formatDate(getContext(), calendar.getTimeInMillis()));
		return false;
	}

	@Override
	public String optCancelText() {
		return getContext().getString(R.string.slide_left_to_cance);
	}

	@Override
	public String optOkText() {
		return getContext().getString(R.string.slide_right_to_conf);
	}

	@Override
	public String optPromptText() {
		return promptText + getContext().getString(R.string.slide_up_and_down_t);
	}

	public void refreshDate(boolean speak) {
		mYearSwitcher.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		// Calendar months are zero-based, so one is added for display.
		mMonthSwitcher.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
		mDaySwitcher.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		if (speak) {
			SpeakServiceManager.getInstance().speak(Formatter.formatDate(getContext(), calendar.getTimeInMillis()));
		}
	}

}
