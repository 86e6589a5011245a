/*
 * Takes the replacement text typed after the search text and runs the editor's search in replace
 * mode with both strings on the owner's dialog.
 */
package com.elvator.editor;

import com.elvator.support.app.InputDialog;

class ReplaceApplyHandler implements InputDialog.IInputHandler {
	final ReplaceInputHandler owner;
	final String findText;

	ReplaceApplyHandler(ReplaceInputHandler owner, String findText) {
		this.owner = owner;
		this.findText = findText;
	}

	@Override
	public void onInput(String input) {
		// A null input becomes the empty string, so the match is replaced with nothing.
		if (input == null) {
			input = "";
		}
		owner.editor.showSearchResults(owner.dialog, true, findText, input);
	}
}
