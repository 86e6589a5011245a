/*
 * Receives the text to find. A search shows results right away. A replace opens a second
 * single-line input whose ReplaceValidator and ReplaceApplyHandler both carry the search text
 * forward.
 */
package com.elvator.editor;

import com.elvator.support.app.InputDialog;

class ReplaceInputHandler implements InputDialog.IInputHandler {
	final ContentDetailEditor editor;
	final boolean replace;
	final HistoryDialog dialog;

	ReplaceInputHandler(ContentDetailEditor editor, boolean replace, HistoryDialog dialog) {
		this.editor = editor;
		this.replace = replace;
		this.dialog = dialog;
	}

	@Override
	public void onInput(String findWhat) {
		if (replace) {
			InputDialog.openInput(editor,
					editor.getString(EditorStringIds.please_enter_a_repl), null, null,
					1, new ReplaceValidator(this, findWhat), new ReplaceApplyHandler(this, findWhat));
		} else {
			// A plain search passes false and no replacement text.
			editor.showSearchResults(dialog, false, findWhat, null);
		}
	}
}
