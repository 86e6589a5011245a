/*
 * Lets the user pick a document to open, starting from the recent-documents list when ReadHistory
 * has any and from the storage volumes otherwise. Choosing a volume or folder pushes a fragment
 * that lists it through documentFilter, with folders first and names in Chinese collation order. A
 * document is opened with ReadHistory.openFile, and the activity finishes only when that call
 * returns true.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonDrawableRes;
import com.elvator.common.CommonUtils;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import support.storage.util.StorageUtils;

/**
 * 浏览存储卡目录，或者最近打开的文档列表，选择文档打开
 */
public class MainActivity extends CommonListActivity {
	private ReadHistory documentStore;

	/**
	 * Chinese-locale collation orders names the way that locale sorts text rather than by raw char
	 * codes; FileItem.compareTo uses it for two items of the same kind.
	 */
	final Comparator<Object> collator = Collator.getInstance(Locale.CHINA);
	/**
	 * 列出目录下的文件和目录，目录排在前面，文件在后
	 * 
	 * @param dir
	 */
	private void showDirectory(File dir) {
		// listFiles returns null when dir is not a readable directory, so a null result and an
		// empty result both lead to the spoken no-documents message.
		File[] files = dir.listFiles(documentFilter);
		if (files == null || files.length == 0) {
			Fusion.syncForceTTS(getString(EditorStringIds.no_documents_in_thi));
		} else {
			final List<FileItem> items = new ArrayList<MainActivity.FileItem>();
			int fileCount = 0;
			for (File file : files) {
				if (file.isFile())
					++fileCount;
				items.add(new FileItem(file));
			}
			Collections.sort(items);
			// The prompt gets the total entry count and the file count, e.g. 5 entries of which 2
			// are folders gives 5 and 3.
			final String prompt = getString(EditorStringIds.directory_file_list, files.length, fileCount);
			enter(new CommonListFragment(this) {
				@Override
				public String getPromptText() {
					return prompt;
				}
				
				@Override
				public void fillListView(List<BaseItem> listItems) {
					listItems.addAll(items);
				}
				
				@Override
				public void onDataItemClicked(BaseItem dataItem) {
					FileItem item = (FileItem) dataItem;
					File currentFile = item.file;
					if (item.isDirectory()) {
						// Each folder pushes a new fragment, so going back returns to the parent
						// listing.
						showDirectory(currentFile);
					} else {
						if (documentStore.openFile(mActivity, currentFile.getAbsolutePath())) {
							MainActivity.this.finish();
						}
					}
				}
			});
		}
	}

	// 只列出目录和 txt、pdf、doc、docx 文档，跳过隐藏文件和 LOST.DIR
	private final FilenameFilter documentFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			File file = new File (dir, filename);
			if (file.isHidden())
				return false;
			if ("LOST.DIR".equals(filename))
				return false;
			if (file.isDirectory())
				return true;
			// Case is folded first, so Notes.TXT matches; the .+ needs at least one character
			// before the dot, so a file named just .txt is not listed.
			return Pattern.matches("^.+\\.(txt|pdf|doc|docx)$", filename.toLowerCase(Locale.ENGLISH));
		}
	};

	/**
	 * 最近打开的文档列表
	 */
	private void showRecentDocuments() {
		enter(new CommonListFragment(this) {
			@Override
			public String getPromptText() {
				return getString(EditorStringIds.document_selection);
			}

			// Captured when the fragment is built; click ids from 0 up index into this list, and
			// -1 is the command that opens the storage cards.
			private List<String> documents = documentStore.getOpenHistory();
			
			@Override
			public void fillListView(List<BaseItem> listItems) {
				listItems.add(new CommandItem(-1, getString (EditorStringIds.open)));
				for (int i = 0; i < documents.size(); ++i) {
					String path = documents.get(i);
					File file = new File(path);
					listItems.add(new CommandItem (i, file.getName(), path));
				}
			}
			
			@Override
			public void onCmdItemClicked(CommandItem item) {
				if (item.cmdStrId == -1) {
					showStorageCards();
				} else {
					String path = documents.get(item.cmdStrId);
					File file = new File(path);
					// A path from the history may no longer exist, so it is checked before
					// opening.
					if (file.exists()) {
						if (documentStore.openFile(mActivity, path)) {
							MainActivity.this.finish();
						}
					} else {
						Fusion.syncTTS(getString(EditorStringIds.file_has_been_delet));
					}
				}
			}
		});
	}

	/**
	 * 显示存储卡如果没有打开过的文档，只出现“存储卡”这个命令项
	 */
	private void showStorageCards() {
		enter(new CommonListFragment(this) {
			@Override
			public String getPromptText() {
				return getString(EditorStringIds.memory_card_interfa);
			}

			@SuppressLint("NewApi")
			@Override
			public void fillListView(List<BaseItem> listItems) {
				String[] dirs = StorageUtils.getStoragePaths(mActivity, false);
				// Only volumes that exist and report a nonzero total size are numbered, e.g. with
				// paths A, B and C where B is missing, A and C become card 1 and card 2.
				int sdnumber = 1;
				for (int i = 0; i < dirs.length; i++) {
					File file = new File(dirs[i]);
					if (file.exists() && file.getTotalSpace() > 0) {
						listItems.add(new FileItem(file, getString(EditorStringIds.memory_card)+ sdnumber++));
					}
				}
			}
			
			@Override
			public void onDataItemClicked(BaseItem dataItem) {
				FileItem item = (FileItem) dataItem;
				showDirectory(item.file);
			}
		});
	}

	private class FileItem extends BaseItem {
		// 浏览目录的时候使用
		public FileItem(File file) {
			this.file = file;
			this.name = file.getName();
			this.description = getString(file.isDirectory()
					? EditorStringIds.directory
					: EditorStringIds.document);
		}

		// 列出存储卡的时候使用
		public FileItem(File file, String displayName) {
			this.file = file;
			this.name = displayName;
			this.description = null;
		}

		final File file;
		final String name;
		final String description;

		boolean isDirectory() {
			return this.file.isDirectory();
		}

		@Override
		protected String getItem() {
			return name;
		}

		@Override
		protected int getIconResourceId() {
			return this.isDirectory()
				? CommonDrawableRes.ic_launcher_folder
				: CommonDrawableRes.icon_book;
		}

		@Override
		protected String getDescription() {
			return description;
		}

		@Override
		public int compareTo(Object lhs) {
			FileItem o1 = (FileItem) lhs;
			// Folders rank 1 and files 2, so a negative difference puts folders first; within the
			// same kind the collator decides.
			int dir1 = this.file.isDirectory() 
						? 1 : 2;
			int dir2 = o1.file.isDirectory() 
						? 1 : 2;
			if (dir1 != dir2)
				return dir1 - dir2;
			return collator.compare(this.file.getName(), o1.file.getName());
		}
		
		/**
		 * Folders speak their name and their label, if any; files speak their name and formatted
		 * size. A storage-card item has no description, so as a folder it speaks only its name and
		 * a comma.
		 */
		@Override
		protected String getSpeakString() {
			StringBuilder sBuilder = new StringBuilder();
			if (isDirectory()) {
				sBuilder.append(name).append(",");
				if (description != null)
					sBuilder.append(description);
			} else {
				sBuilder.append(name).append(",").append(getString(EditorStringIds.size)).append(CommonUtils.formatFileSize(MainActivity.this, file.length()));
			}
			return sBuilder.toString();
		}
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		documentStore = new ReadHistory();
		if (documentStore.isOpenHistoryEmpty()) {
			showStorageCards();
		} else {
			showRecentDocuments();
		}
	}
}
