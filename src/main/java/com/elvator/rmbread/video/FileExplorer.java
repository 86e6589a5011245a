/*
 * Lets the user browse storage one level at a time and pick a file, returning its absolute path as
 * the FilePathName extra with RESULT_OK. The InvokeType extra decides which files are shown: 1
 * audio, 2 documents, 3 a given Suffix, 4 .vcf, and any other value video. Directories show unless
 * hidden or named LOST.DIR. pathStack holds one directory per level; directoryListTask lists entry
 * mCurrentLevel - 1, while the root level lists storage volumes. Back drops one level, or cancels
 * at the top.
 */
package com.elvator.rmbread.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.BaseItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakServiceManager;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.kc.R;

import support.storage.util.StorageUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FileExplorer extends ListTouchFormActivity {
	ArrayList<File> pathStack = new ArrayList<File>();
	int invokeType;
	
	/**
	 * Type 1 marks a directory and 2 a file; customName is set only for the root storage entries.
	 */
	static class FileEntry extends BaseItem {

		File file;
		String customName;
		int type;

		public FileEntry(File f) {
			this.file = f;
			this.customName = null;
			type = f.isDirectory() ? 1 : 2;
		}

		public FileEntry(File f, String customName) {
			this.file = f;
			this.customName = customName;
			type = f.isDirectory() ? 1 : 2;
		}

		public static boolean isDocument(String fileName) {
			// The regex needs at least one character before the dot, so a bare ".txt" is not a
			// document, while isAudio's endsWith accepts a bare ".mp3".
			return java.util.regex.Pattern.matches("^.+\\.(txt|pdf|doc)$",
					fileName.toLowerCase(Locale.ENGLISH));
		}

		public static boolean isAudio(String fileName) {
			fileName = fileName.toLowerCase(Locale.ENGLISH);
			return (fileName.endsWith(".mp3") || fileName.endsWith(".wav")
					|| fileName.endsWith(".m4a") || fileName.endsWith(".3gp") || fileName
						.endsWith(".amr"));
		}
		
		public static boolean isContact(String fileName) {
			fileName = fileName.toLowerCase(Locale.ENGLISH);
			return fileName.endsWith(".vcf");
		}

		public static boolean isVideo(String fileName) {
			return java.util.regex.Pattern.matches(
					"^.+\\.(mov|avi|mpeg|wmv|mp4|flv|mkv|rmvb|rm)$",
					fileName.toLowerCase(Locale.ENGLISH));
		}

		@Override
		public int compareTo(Object obj) {
			FileEntry anotherEntry = (FileEntry) obj;
			// Type 1 sorts before 2, so folders come first; equal types are ordered by name with
			// the Chinese-locale collator.
			if (type != anotherEntry.type) { // 确保文件夹在前，文件在后。
				return type - anotherEntry.type;
			}

			return collator.compare(file.getName(),
					anotherEntry.file.getName());
		}

		@Override
		protected String getDescription() {			
			if (file.isDirectory()) {
				// A named storage root shows its absolute path, while a plain folder shows a fixed
				// label.
				return customName != null ? file.getAbsolutePath() :   
					DMRMBApplication.getInstance().getString(R.string.string_file_explorer_1);
			}

			String fileName = getItem();
			if (isAudio(fileName)) {
				return DMRMBApplication.getInstance().getString(R.string.string_file_explorer_2);
			} else if (isDocument(fileName)) {
				return DMRMBApplication.getInstance().getString(R.string.string_file_explorer_3);
			} else if (isVideo(fileName)) {
				return DMRMBApplication.getInstance().getString(R.string.string_file_explorer_4);
			} else {
				return DMRMBApplication.getInstance().getString(R.string.string_file_explorer_5)
						+ CommonUtils.formatMonthDayTime(
								DMRMBApplication.getInstance(), file.lastModified());
			}
		}

		@Override
		protected int getIconResourceId() {
			if (file.isDirectory()) {
				return com.elvator.support.R.drawable.ic_launcher_folder;
			}

			String fileName = getItem();
			if (isDocument(fileName)) {
				return com.elvator.support.R.drawable.icon_book;
			}
			else if (isAudio(fileName)){
				return com.elvator.support.R.drawable.ic_mp_song_playback;
			}
			else {
				// Video and other files get no icon, only 0.
				return 0;
			}
		}

		@Override
		protected String getItem() {
			return customName != null ? customName : file.getName();
		}

		@Override
		protected String getSpeakString() {
			String speakStr = "";

			StringBuilder stringBuilder = new StringBuilder();
			if (file.isDirectory()) {
				// A plain folder is spoken as its name followed by a label; a named root is spoken
				// by its custom name alone; a file is spoken as name, label and formatted size.
				speakStr = customName != null ? customName : 
					DMRMBApplication.getInstance().getString(R.string.string_file_explorer_7);
				
				if (customName == null) {
					stringBuilder.append(file.getName());
				}

			} else {
				speakStr = CommonUtils.formatFileSize(
						DMRMBApplication.getInstance(),
						file.length());
				stringBuilder.append(file.getName()).append(
						DMRMBApplication.getInstance().getString(R.string.string_file_explorer_8));
			}

			stringBuilder.append(speakStr);
			return stringBuilder.toString();
		}
	}

	/**
	 * Walks up from the start directory, putting each parent at the front, until it reaches a
	 * storage path and then puts "/" in front of it. For example, with storage /storage/emulated/0
	 * and start /storage/emulated/0/Movies, this gives ["/", /storage/emulated/0, .../Movies]. If
	 * it reaches /mnt or a null parent first, no "/" is added.
	 */
	private void buildPathStack(String orgPath) {
		String[] sdCardPaths = StorageUtils.getStoragePaths(this, false);

		File f = new File(orgPath);
		File[] files = f.listFiles(new MediaFileFilter());
		// 如果当前目录为空目录，或者没有内部sd卡路径，则直接退出。
		if (files == null || files.length == 0 || sdCardPaths == null
				|| sdCardPaths.length == 0 || !f.isDirectory())
			return;

		while (true) {
			pathStack.add(0, f);

			boolean sdCardFound = false;
			for (String sdCardPath : sdCardPaths) {
				if (sdCardPath.equals(f.getAbsolutePath())) {
					pathStack.add(0, new File("/"));
					sdCardFound = true;
					break;
				}
			}

			if (sdCardFound) {
				break;
			}

			f = f.getParentFile();
			String fPath = f != null ? f.getAbsolutePath() : null;
			if (fPath == null || fPath.equals("/mnt")) {
				break;
			}
		}
	}

	/**
	 * Reuses currentFiles when a click has just listed the directory; otherwise it lists the
	 * pathStack entry again.
	 */
	ItemsPreparer directoryListTask = new ItemsPreparer() {

		@Override
		public void doSomethingWithItemList() {
			mItemList.clear();

			File f = (File) pathStack.get(mCurrentLevel - 1);
			if (currentFiles == null) {
				currentFiles = f.listFiles(new MediaFileFilter());
			}
			if (currentFiles != null && currentFiles.length > 0) {
				FileEntry fe;
				for (int i = 0, length = currentFiles.length; i < length; i++) {
					fe = new FileEntry(currentFiles[i]);
					mItemList.add(fe);
				}

				Collections.sort(mItemList);
			}
		}
	};
	
	/**
	 * Cache shared by the click handler and directoryListTask; it is cleared on back so the
	 * earlier level is listed again.
	 */
	File[] currentFiles = null;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			FileEntry fileEntry = (FileEntry) mItemList.get(position);
			// A directory with no matching entries, or one that can't be read, is not entered; a
			// spoken tip is given instead.
			if (fileEntry.file.isDirectory()) {
				currentFiles = fileEntry.file.listFiles(new MediaFileFilter());
				if(currentFiles!=null && currentFiles.length > 0) {
					if (pathStack.size() > mCurrentLevel) {
						pathStack.set(mCurrentLevel - 1, fileEntry.file);
					} else {
						pathStack.add(fileEntry.file);
					}
					SpeakServiceManager.getInstance().speakAsync(
							FileExplorer.this.getString(R.string.string_file_explorer_9));
					LevelInfo newLevel = new LevelInfo(null,
							itemClickListener, directoryListTask,
							directoryListTask);

					newLevel.setStrings(fileEntry.file.getName() + FileExplorer.this.getString(R.string.string_file_explorer_12), "");
						
					notifyNewLevelEnter(FileExplorer.this, newLevel);
				} else {
					SpeakServiceManager.getInstance().speakAsync(
							FileExplorer.this.getString(R.string.string_file_explorer_13));
				}
			} else {
				// Picking a file ends the activity and returns its absolute path.
				Intent intent = new Intent();
				intent.putExtra("FilePathName", fileEntry.file.getAbsolutePath());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	String suffixFilter = null;
	
	@Override
	public void onBackPressed() {
		// Level 1 is the storage list, so back there cancels the picker.
		if (mCurrentLevel == 1) {
			setResult(RESULT_CANCELED);
			SpeakServiceManager.getInstance().speakAsync(
					FileExplorer.this.getString(R.string.string_file_explorer_11));
			finish();
		} else {
			currentFiles = null;
			pathStack.remove(pathStack.size() - 1);
			notifyBackToPreviousLevel(this);
		}
	}

	ItemsPreparer rootListTask = new ItemsPreparer() {

		@SuppressLint("NewApi")
		@Override
		public void doSomethingWithItemList() {
			mItemList.clear();

			FileEntry fe;

			File f = null;
			String[] sdCardPaths = StorageUtils.getStoragePaths(
					FileExplorer.this, false);

			// Numbers only the volumes that exist and report non-zero space. For paths [missing,
			// B, C], B becomes SD1 and C becomes SD2.
			int sdIndx = 1;
			for (String sdCardPath : sdCardPaths) {
				f = new File(sdCardPath);
				if (f.exists() && f.getTotalSpace() > 0) {
					fe = new FileEntry(f, "SD" + sdIndx);
					sdIndx++;
					mItemList.add(fe);
				}
			}
		}

	};

	class MediaFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File file, String filename) {
			File f = new File(file, filename);
			if (f.isHidden())
				return false;
			
			if("LOST.DIR".equals(filename))
				return false;

			if (f.isDirectory()) {
				return true;
			}

			switch (invokeType) {
			case 1:
				return FileEntry.isAudio(filename);
			case 2:
				return FileEntry.isDocument(filename);
			case 3:
				// Only the file name is lowercased, and the Suffix extra is compared exactly as
				// given.
				return filename.toLowerCase(Locale.ENGLISH).endsWith(suffixFilter);
			case 4:
				return FileEntry.isContact(filename);
			default:
				return FileEntry.isVideo(filename);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String startPath = intent.getStringExtra("TargetPath");
		invokeType = intent.getIntExtra("InvokeType", 0);
		// Type 3 can't filter without a Suffix, so a missing one cancels the picker at once.
		if(invokeType == 3){
			suffixFilter = intent.getStringExtra("Suffix");
			if(suffixFilter == null){
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}

		pathStack.clear();
		if (startPath != null) {
			File f = new File(startPath);
			if (f.exists() && f.isDirectory()) {
				buildPathStack(startPath);
			}
		}

		// An absent, invalid or empty start path falls back to a single "/" entry, so only the
		// root level is entered.
		if (pathStack.size() == 0) {
			pathStack.add(new File("/"));
		}

		mCurrentLevel = pathStack.size() - 1;

		LevelInfo levelInfo = new LevelInfo(null, itemClickListener,
				rootListTask, rootListTask);
		levelInfo.setStrings(getString(R.string.string_file_explorer_10), "");

		// Pushes size - 1 levels: the first is the root list and the later ones are directory
		// lists. The last level is entered by notifyNewLevelEnter below, so a stack holding just
		// "/" enters the root level directly.
		for (int i = 0; i < pathStack.size() - 1; i++) {
			mLevelList.add(levelInfo);
			if (i == 0) {
				levelInfo = new LevelInfo(null, itemClickListener,
						directoryListTask, directoryListTask);
			}
		}

		notifyNewLevelEnter(this, levelInfo);
	}
	static final Comparator<Object> collator = Collator.getInstance(java.util.Locale.CHINA);
}
