/*
 * Handles the answer to the overwrite question for a file save. Yes saves to the stored file with
 * false as the replace flag and the stored finish flag. No opens a file-name input whose
 * FileNameInputHandler saves under the new name in the same folder.
 */
package com.elvator.editor;

import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.InputDialog;

import java.io.File;

/**
 * 文件是否覆盖原文件
 * 
 */
class SaveConfirmListener implements FullScreenDialog.onResultListener {
	/**
	 * Only read by FileNameInputHandler; the confirmed-overwrite path passes false instead.
	 */
	final boolean replaceExisting;
	final boolean finishAfterSave;
	final File file;
	final ContentDetailEditor editor;

	SaveConfirmListener(ContentDetailEditor editor, File f, boolean finishAfterSave,
			boolean replaceExisting) {
		this.editor = editor;
		file = f;
		this.finishAfterSave = finishAfterSave;
		this.replaceExisting = replaceExisting;
	}

	@Override
	public void onResult(boolean result) {
		if (result) {
			editor.saveToFile(file, false, finishAfterSave);
		} else {
			InputDialog.openInput(editor,
					editor.getString(EditorStringIds.please_enter_a_file), null, null,
					1, InputDialog.DefaultValidator, new FileNameInputHandler(this));
		}
	}
}
