/*
 * Top-level history dialog content. Each recent path becomes a CommandItem whose id is its list
 * index, titled by the file name and carrying the full path. Tapping an item opens that file and
 * finishes the editor, or speaks that it was deleted. Confirming instead moves the dialog to a
 * HistoryItemMenu for the selected index.
 */
package com.elvator.editor;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.support.Fusion;

import java.io.File;
import java.util.List;

class HistoryMenu extends HistoryDialog.HistoryAction {
	final ContentDetailEditor editor;
	final ReadHistory history;
	final HistoryDialog dialog;

	HistoryMenu(ContentDetailEditor editor, ReadHistory history, HistoryDialog dialog) {
		this.editor = editor;
		this.history = history;
		this.dialog = dialog;
	}

	@Override
	public String getTitle() {
		return editor.getString(EditorStringIds.open_history_manage);
	}

	@Override
	public void onCommandTap(HistoryDialog dialog, CommandItem command) {
		// cmdStrId is the index set in fillItems, so it maps back to the same path only while the
		// history is unchanged.
		final String path = (String) history.getOpenHistory().get(command.cmdStrId);
		final File file = new File(path);
		if (file.exists()) {
			if (history.openFile(editor, path)) {
				dialog.dismiss();
				editor.finish();
			}
		} else {
			Fusion.syncForceTTS(editor.getString(EditorStringIds.file_has_been_delet));
		}
	}

	@Override
	public void fillItems(List<BaseItem> result) {
		final List<String> items = history.getOpenHistory();
		for (int i = 0; i < items.size(); i++) {
			String path = items.get(i);
			File file = new File(path);
			result.add(new CommandItem(i, file.getName(), path));
		}
	}

	@Override
	public void onConfirm() {
		final BaseItem item = dialog.listView.getSelectedListItem();
		if (item != null) {
			final CommandItem commandItem = (CommandItem) item;
			final int id = commandItem.cmdStrId;
			dialog.navigateTo(new HistoryItemMenu(this, id));
		} else {
			// With nothing selected, the user is only told so by speech.
			Fusion.syncTTS(editor.getString(EditorStringIds.you_have_not_select_1));
		}
	}
}
