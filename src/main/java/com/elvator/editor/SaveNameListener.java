/*
 * Handles confirming the save-name input. An empty name falls back to a title taken from the
 * editor text; otherwise characters not allowed in file names are stripped. A name that ends up
 * empty, or 85 characters or longer, is rejected by speech that quotes originalName. Otherwise it
 * is saved as a note, or given a .txt suffix and passed to SaveLocationMenu to choose a folder.
 */
package com.elvator.editor;

import android.text.TextUtils;

import com.elvator.common.SpeakServiceManager;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.InputDialog;

class SaveNameListener implements FullScreenDialog.onResultListener {
	final ContentDetailEditor editor;
	final boolean toNote;
	final boolean finishAfterSave;
	final InputDialog dialog;
	final String originalName;

	SaveNameListener(ContentDetailEditor editor, InputDialog dialog,
			String originalName, boolean toNote, boolean finishAfterSave) {
		this.editor = editor;
		this.dialog = dialog;
		this.originalName = originalName;
		this.toNote = toNote;
		this.finishAfterSave = finishAfterSave;
	}

	@Override
	public void onResult(boolean result) {
		if (result) {
			String fileName = dialog.getInput();
			if (TextUtils.isEmpty(fileName)) {
				fileName = editor.splitter.getTitleFromText(editor.editText);
			} else {
				// Removes spaces and \ / : * ? " < > |; for example, "a b?c" becomes "abc".
				fileName = fileName.replaceAll("[ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "");
			}
			// The limit is checked after stripping, and the fallback title is not stripped.
			if (TextUtils.isEmpty(fileName) || fileName.length() >= 85) {
				SpeakServiceManager.getInstance().speakAsync(
						editor.getString(EditorStringIds.save_failed_1)
								+ originalName
								+ editor.getString(EditorStringIds.illegal));
			} else {
				if (toNote) {
					editor.saveToNote(fileName, finishAfterSave);
				} else {
					// The suffix is added before the location menu, which builds the default path
					// from this field.
					editor.fileName = fileName + ".txt";
					HistoryDialog.open(editor, editor
							.getString(EditorStringIds.save_location_selec), new SaveLocationMenu(this), editor);
				}
			}
		}
	}
}
