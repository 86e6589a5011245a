/*
 * Saves the editor's text to a .txt file named by the user's input, in the same folder as the
 * owning SaveConfirmListener's file, passing on that listener's replace and finish flags.
 */
package com.elvator.editor;

import com.elvator.support.app.InputDialog;

import java.io.File;

class FileNameInputHandler implements InputDialog.IInputHandler {
	final SaveConfirmListener owner;

	FileNameInputHandler(SaveConfirmListener owner) {
		this.owner = owner;
	}

	@Override
	public void onInput(String input) {
		final ContentDetailEditor editor = owner.editor;
		final File file = new File(owner.file.getParentFile(), input + ".txt");
		editor.saveToFile(file, owner.replaceExisting, owner.finishAfterSave);
	}
}
