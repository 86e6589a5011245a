/*
 * An EditText that is read-only by default and ignores key events unless its input type class is
 * text. It keeps its own copy of the selection and puts it back whenever the widget's real
 * selection drifts. onSelectionChanged records the range unless the change comes within 500 ms of
 * setInputType. onPreDraw and bringPointIntoView restore that saved range. setInputType switches
 * between editing, which requests focus, and finished, which speaks edit_complete, drops focus and
 * fires onEditComplete.
 */
package com.elvator.editor;

import android.content.Context;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elvator.support.Fusion;

public class DMEditText extends EditText {
	public static interface EditActionListener {
		void onTextChanged2(CharSequence text, int start, int lengthBefor, int lengthAfter);

		void onSelectionChanged2(int selStart, int selEnd);

		void onEditComplete();
	}

	private long lastChangeTime;
	private int selectionStart;
	private int selectionEnd;
	/**
	 * Set by onSaveInstanceState; while set, a collapsed cursor at the end of the text is not
	 * recorded, so a restore that parks the cursor there keeps the saved range.
	 */
	private boolean selectionRestored = false;
	private EditActionListener actionListener;

	public DMEditText(Context context) {
		super(context);
	}

	public DMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DMEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean bringPointIntoView(int offset) {
		// The saved range is restored here only when it is a non-empty span within the current
		// text; returning false skips the scroll.
		if (getSelectionStart() != selectionStart || getSelectionEnd() != selectionEnd) {
			if (length() >= selectionEnd && selectionEnd > selectionStart) {
				setSelection(selectionStart, selectionEnd);
				return false;
			}
		}
		return super.bringPointIntoView(offset);
	}

	@Override
	protected boolean getDefaultEditable() {
		// Makes the text not editable by default.
		return false;
	}

	public boolean isTextInput() {
		// Compares only the class bits, so text variations still count as text input.
		return (getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (this.isTextInput()) {
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (this.isTextInput()) {
			return super.onKeyUp(keyCode, event);
		} else {
			return false;
		}
	}

	@Override
	public boolean onPreDraw() {
		// Any drift from the saved selection is undone before drawing; returning false cancels
		// this draw pass so the next one shows the restored range.
		if (getSelectionStart() != selectionStart || getSelectionEnd() != selectionEnd) {
			setSelection(selectionStart, selectionEnd);
			return false;
		}

		return super.onPreDraw();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		selectionRestored = true;
		return super.onSaveInstanceState();
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		if (!this.isTextInput()) {
			return;
		}

		// Selection changes within 500 ms after setInputType are ignored, so cursor moves caused
		// by switching the type do not replace the saved range.
		if (Math.abs(SystemClock.elapsedRealtime() - lastChangeTime) > 500) {
			if (!selectionRestored || selStart != selEnd || selEnd != this.getText().length()) {
				selectionRestored = false;
				selectionStart = selStart;
				selectionEnd = selEnd;

				if (actionListener != null)
					actionListener.onSelectionChanged2(selStart, selEnd);
			}
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefor, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefor, lengthAfter);
		if (!this.isTextInput()) {
			return;
		}

		if (actionListener != null)
			actionListener.onTextChanged2(text, start, lengthBefor, lengthAfter);
	}

	public void setEditActionListener(EditActionListener listener) {
		this.actionListener = listener;
	}

	@Override
	public void setInputType(int type) {
		// The end is read before super.setInputType so the cursor can be put back there
		// afterwards.
		int selectionEnd = this.getSelectionEnd();
		lastChangeTime = SystemClock.elapsedRealtime();
		super.setInputType(type);
		this.setSingleLine(false);
		// Only a bare TYPE_CLASS_TEXT, with no variation flags, starts editing; any other value
		// ends it.
		if (type == InputType.TYPE_CLASS_TEXT) {
			this.requestFocus();
		} else {
			Fusion.syncForceTTS(this.getContext().getString(EditorStringIds.edit_complete));
			this.clearFocus();

			if (actionListener != null)
				actionListener.onEditComplete();
		}
		this.setSelection(selectionEnd);
	}

	@Override
	public void setSelection(int index) {
		super.setSelection(index);
		// Both overloads keep the saved range in step, so onPreDraw does not undo selections set
		// in code.
		selectionEnd = selectionStart = index;
	}

	@Override
	public void setSelection(int start, int stop) {
		// Clamped to 0..length; for example, start -3 and stop 50 on a 10-character text become 0
		// and 10.
		start = Math.max(0, Math.min(start, getText().length()));
		stop = Math.max(0, Math.min(stop, getText().length()));
		super.setSelection(start, stop);
		selectionStart = start;
		selectionEnd = stop;
	}
}
