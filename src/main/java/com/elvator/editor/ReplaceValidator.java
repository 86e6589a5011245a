/*
 * Validates the replacement input with no length limit, on a single line, rejecting only text
 * equal to the search text.
 */
package com.elvator.editor;

import android.text.TextUtils;

import com.elvator.support.app.Validator;

class ReplaceValidator implements Validator {
	final ReplaceInputHandler owner;
	final String findText;

	ReplaceValidator(ReplaceInputHandler owner, String findText) {
		this.owner = owner;
		this.findText = findText;
	}

	@Override
	public String getLimitString() {
		return "";
	}

	@Override
	public int getMaxLength() {
		return -1;
	}

	@Override
	public boolean isMultiLine() {
		return false;
	}

	@Override
	public String isValid(String inputValue) {
		// TextUtils.equals also treats two nulls as equal; a null return accepts the input.
		if (TextUtils.equals(inputValue, findText)) {
			// 查找内容和替换内容不能相同
			return owner.editor.getString(EditorStringIds.find_content_cannot);
		}
		return null;
	}
}
