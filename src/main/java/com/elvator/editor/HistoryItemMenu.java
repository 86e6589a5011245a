/*
 * Second-level menu for one entry of the open history, picked by its position. fillItems lists
 * open, enter folder, delete and empty all as command ids 1 to 4, and onCommandTap acts on those
 * ids. Opening closes the dialog and finishes the editor when ReadHistory.openFile succeeds.
 * Entering the folder starts FileExplorer for a result with request code 2. Delete asks the editor
 * to confirm removing this path, or with null the whole history. A missing file or folder is
 * announced by speech instead.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.FileExplorer;
import com.elvator.support.Fusion;

import java.io.File;
import java.util.List;

class HistoryItemMenu extends HistoryDialog.HistoryAction {
	final HistoryMenu owner;
	final int position;

	HistoryItemMenu(HistoryMenu owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public String getTitle() {
		return owner.editor.getString(EditorStringIds.history_operation_i);
	}

	@Override
	public void onCommandTap(HistoryDialog dialog, CommandItem command) {
		// position indexes getOpenHistory, so the history must not have changed since the parent
		// menu listed it.
		final String targetPath = (String) owner.history.getOpenHistory().get(position);
		final File file = new File(targetPath);
		switch (command.cmdStrId) {
		case 1:
			if (file.exists()) {
				if (owner.history.openFile(owner.editor, targetPath)) {
					dialog.dismiss();
					owner.editor.finish();
				}
			} else {
				Fusion.syncForceTTS(owner.editor.getString(EditorStringIds.file_has_been_delet));
			}
			break;
		case 2: {
			final File parentFile = file.getParentFile();
			// The break inside the if skips the folder_deleted announcement when the folder
			// exists.
			if (parentFile.exists()) {
				final Intent intent = new Intent(owner.editor.getApplication(), FileExplorer.class);
				intent.putExtra("TargetPath", parentFile.getAbsolutePath());
				intent.putExtra("InvokeType", 2);
				owner.editor.startActivityForResult(intent, 2);
				break;
			}
			Fusion.syncForceTTS(owner.editor.getString(EditorStringIds.folder_deleted));
			break;
		}
		case 3:
			owner.editor.confirmDeleteHistory(dialog, owner.history, targetPath);
			break;
		case 4:
			owner.editor.confirmDeleteHistory(dialog, owner.history, null);
			break;
		}
	}

	@Override
	public void fillItems(List<BaseItem> result) {
		result.add(new CommandItem(1, owner.editor.getString(EditorStringIds.open)));
		result.add(new CommandItem(2, owner.editor.getString(EditorStringIds.enter_folder)));
		result.add(new CommandItem(3, owner.editor.getString(EditorStringIds.delete)));
		result.add(new CommandItem(4, owner.editor.getString(EditorStringIds.empty_all)));
	}
}
