/*
 * Keeps the list of recently opened paths, newest first and capped at 50. It also keeps a map from
 * each file's absolute path to its last reading position, stored as "line,offset,col". The
 * constructor loads both collections from SpeakServiceManager string settings as JSON, and each
 * mutating method writes both back through save. openFile sends .txt paths to the built-in editor
 * and records them, while other paths go to a separate notepad app without any record.
 */
package com.elvator.editor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvator.common.AppInstallChecker;
import com.elvator.common.SpeakServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReadHistory {
	/**
	 * Index 0 holds the most recent path; addOpenHistory removes an existing entry before
	 * inserting it again.
	 */
	private final List<String> openHistory; // add to first
	private final Map<String, String> readRecords; // [path -> line,offset,col]

	public ReadHistory() {
		String strHistory = SpeakServiceManager.getInstance().getStringSetting("supperedit_open_history", null);
		if (TextUtils.isEmpty(strHistory))
			openHistory = new ArrayList<String>();
		else {
			openHistory = JSON.parseArray(strHistory, String.class);
		}

		strHistory = SpeakServiceManager.getInstance().getStringSetting("supperedit_read_record", null);
		if (TextUtils.isEmpty(strHistory))
			readRecords = new HashMap<String, String>();
		else {
			readRecords = JSON.parseObject(strHistory, new TypeReference<HashMap<String, String>>() {
			});
		}
	}

	/**
	 * For a path ending in .pdf in any letter case, removes the directory at the same path minus
	 * the extension, so "/sd/book.pdf" gives "/sd/book". It deletes the directory's direct
	 * children before the directory itself and leaves other paths alone.
	 */
	private void deletePdfCache(String filePath) {
		if (filePath.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
			File cacheDir = new File(filePath.substring(0, filePath.length() - 4));
			if (cacheDir.isDirectory()) {
				File[] children = cacheDir.listFiles();
				if (children != null) {
					for (File f : children) {
						f.delete();
					}
				}
				cacheDir.delete();
			}
		}
	}

	private void save() {
		SpeakServiceManager.getInstance().saveStringSetting("supperedit_open_history", JSON.toJSONString(openHistory));
		SpeakServiceManager.getInstance().saveStringSetting("supperedit_read_record", JSON.toJSONString(readRecords));
	}

	public void clearAll() {
		for (String s : openHistory) {
			deletePdfCache(s);
		}
		openHistory.clear();
		readRecords.clear();
		save();
	}

	/**
	 * Records are keyed by absolute path, so getRecord must be given a File that resolves to the
	 * same path; the numbers 12, 340 and 5 are stored as "12,340,5".
	 */
	public void putRecord(File file, int line, int offset, int col) {
		String path = file.getAbsolutePath();
		String offsets = line + "," + offset + "," + col;
		readRecords.put(path, offsets);
		save();
	}

	/**
	 * Moving an existing entry to the front avoids duplicates. On the 51st distinct path the
	 * oldest one is dropped together with its reading record, which keeps both collections
	 * bounded.
	 */
	public void addOpenHistory(String actualPath) {
		openHistory.remove(actualPath);
		openHistory.add(0, actualPath);
		if (openHistory.size() > 50) {
			String remove = openHistory.remove(openHistory.size() - 1);
			readRecords.remove(remove);
		}
		save();
	}

	public boolean openFile(Activity activity, String actualPath) {
		if (actualPath.toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
			File file = new File(actualPath);
			// Saves the parent folder under the super_editor_last_folder setting before the editor
			// opens.
			SpeakServiceManager.getInstance().saveStringSetting("super_editor_last_folder", file.getParent());
			addOpenHistory(actualPath);
			ContentDetailEditor.startWithFile(activity, file);
		} else { // opened by the Notepad app, no record kept here
			String packageName = AppInstallChecker.resolveAppPackage(activity, "com.elvator.notepad",
					4120, true);
			// A false return tells the caller that nothing was opened.
			if (packageName == null) { // Notepad app is not available
				return false;
			}
			ComponentName component = new ComponentName(packageName, "com.elvator.notepad.Notepad");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("BookPathName", actualPath);
			intent.setComponent(component);
			activity.startActivity(intent);
		}
		return true;
	}

	/**
	 * Returns {line, offset, col}. It returns null when no record exists (split on the null string
	 * throws) or when the stored text has fewer than three parts or a non-number.
	 */
	public int[] getRecord(File file) {
		String path = file.getAbsolutePath();
		String offset = readRecords.get(path);
		try {
			String[] offsets = offset.split(",");
			return new int[] { Integer.valueOf(offsets[0]), Integer.valueOf(offsets[1]), Integer.valueOf(offsets[2]) };
		} catch (Exception err) {
			return null;
		}
	}

	/**
	 * Returns the live list, so changes made through it skip save and are only persisted when
	 * another method saves.
	 */
	public List<String> getOpenHistory() {
		return openHistory;
	}

	public void removeOpenHistory(String item) {
		deletePdfCache(item);
		openHistory.remove(item);
		readRecords.remove(item);
		save();
	}

	public boolean isOpenHistoryEmpty() {
		return openHistory.isEmpty();
	}
}
