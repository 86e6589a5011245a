/*
 * Base for form screens with a list of text fields and one action button: the button, the Done,
 * Next and Search editor actions and the right soft key all call onConfirm, and the left soft key
 * cancels through back. As focus moves across the fields the button reads "next step" until the
 * last field, then "ok".
 */
package com.elvator.common;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class InputTouchFormActivity extends TouchFormActivity
		implements TextView.OnEditorActionListener, View.OnClickListener,
		View.OnFocusChangeListener {
	protected Button actionButton;

	// Filled by the subclass with its fields in order, as it sets actionButton.
	protected final List<EditText> editTexts = new ArrayList<EditText>();

	protected abstract void onConfirm();

	protected void onCancel() {
		onBackPressed();
	}

	@Override
	public void onClick(View view) {
		onConfirm();
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId != EditorInfo.IME_ACTION_DONE
				&& actionId != EditorInfo.IME_ACTION_NEXT
				&& actionId != EditorInfo.IME_ACTION_SEARCH) {
			return false;
		}

		// A multi-line text field keeps Done for itself: when the masked type equals the text
		// class plus the multi-line flag, false is returned and the form is not confirmed.
		if (actionId == EditorInfo.IME_ACTION_DONE
				&& (view.getInputType() & (InputType.TYPE_MASK_CLASS
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE)) == (InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE)) {
			return false;
		}

		onConfirm();

		return true;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// With a single field the button label stays as the subclass set it.
		if (hasFocus && editTexts.size() > 1) {
			int index = editTexts.indexOf(view);

			if (index >= 0 && index < editTexts.size() - 1) {
				actionButton.setText(getString(StringResourceIds.nextstep));
			} else {
				actionButton.setText(getString(StringResourceIds.ok));
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_SOFT_RIGHT == event.getKeyCode()) {
			onConfirm();
		} else if (KeyEvent.KEYCODE_SOFT_LEFT == event.getKeyCode()) {
			onCancel();
		}

		// The soft keys are acted on and still passed to super.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reapplies the label for the focused field, or the first field, and shows its keyboard.
		if (!editTexts.isEmpty()) {
			EditText defaultEt = editTexts.get(0);

			for (EditText et : editTexts) {
				if (et.hasFocus()) {
					defaultEt = et;
					break;
				}
			}

			onFocusChange(defaultEt, true);
			InputFocusHelper.showKeyboard(defaultEt);
		}
	}

}
