package com.elvator.support.app;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextSwitcher;

import com.elvator.common.CommonUtils;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.SystemUtils;
import com.elvator.support.R;

/**
 * Full-screen number picker: scrolling up or down moves the value by one within [min, max] and
 * prompts it, right fling hands it to the listener, left fling or back cancels.
 */
public class NumberPickDialog extends ConfirmDialog {

	public interface OnNumberPickListener {
		void onNumberPicked(int value);
	}

	private final int min;
	private final int max;
	private int value;
	private final OnNumberPickListener pickListener;
	private TextSwitcher mText;

	/**
	 * current is not clamped to [min, max]; it is shown as given.
	 */
	public NumberPickDialog(Context context, String prompt, int min, int max, int current, OnNumberPickListener listener) {
		super(context, prompt + context.getString(R.string.slide_up_and_down_t));
		this.min = min;
		this.max = max;
		this.value = current;
		this.pickListener = listener;
	}

	/**
	 * Called with each new value; speaks it unless overridden.
	 */
	protected void promptValue(String value) {
		SpeakServiceManager.getInstance().speak(value);
	}

	private void changeValue(int delta) {
		SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
		// A step past a bound is dropped, yet the value is still shown and spoken, e.g. at max 10
		// another up scroll repeats 10.
		if (value + delta >= min && value + delta <= max) {
			value += delta;
		}
		CommonUtils.playTickEffect(getContext());
		mText.setText(String.valueOf(value));
		promptValue(String.valueOf(value));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mText = findViewById(R.id.title);
		mText.setText(String.valueOf(value));
	}

	/**
	 * Scroll down raises the value; the base class fires it for an upward drag or the up key.
	 */
	@Override
	public void onScrollDown(int x) {
		changeValue(1);
	}

	@Override
	public void onScrollUp(int x) {
		changeValue(-1);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		promptValue(String.valueOf(value));
		return false;
	}

	/**
	 * Replaces the base confirm, so no ok text is spoken and the result listener is not called;
	 * pickListener gets the value after dismissing.
	 */
	@Override
	public void onFlingRight() {
		dismiss();
		if (pickListener != null) {
			pickListener.onNumberPicked(value);
		}
	}
}
