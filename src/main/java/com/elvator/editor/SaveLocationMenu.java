/*
 * Offers two save locations once a file name is set. The default choice saves into the app data
 * directory under a note_filename name built from editor.fileName. The other starts
 * DirectorySelector for a result, with request code 5 when the editor should finish after saving
 * and 3 otherwise.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.support.file.DirectorySelector;

import java.io.File;
import java.util.List;

class SaveLocationMenu extends HistoryDialog.HistoryAction {
	final SaveNameListener owner;

	SaveLocationMenu(SaveNameListener owner) {
		this.owner = owner;
	}

	@Override
	public String getTitle() {
		return owner.editor.getString(EditorStringIds.save_location_selec);
	}

	@Override
	public void onCommandTap(HistoryDialog dialog, CommandItem item) {
		// Clearing the dismiss listener first means dismissing here does not notify whatever
		// listener the dialog held.
		dialog.setOnDismissListener(null);
		dialog.dismiss();
		switch (item.cmdStrId) {
		case 0:
			final File dstFile = new File(CommonUtils.getAppDataDir(owner.editor), owner.editor.getString(
					EditorStringIds.note_filename, owner.editor.fileName));
			// true is passed as the second saveToFile argument, the same slot FileNameInputHandler
			// fills from replaceExisting.
			owner.editor.saveToFile(dstFile, true, owner.finishAfterSave);
			break;
		case 1:
			final Intent intent = new Intent(owner.editor, DirectorySelector.class);
			owner.editor.startActivityForResult(
					intent, owner.finishAfterSave ? 5 : 3);
			break;
		}
	}

	@Override
	public void fillItems(List<BaseItem> result) {
		result.add(new CommandItem(0, owner.editor.getString(EditorStringIds.save_to_the_default)));
		result.add(new CommandItem(1, owner.editor.getString(EditorStringIds.select_directory_to)));
	}
}
