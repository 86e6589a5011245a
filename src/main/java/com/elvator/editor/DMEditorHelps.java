/*
 * Lists the files packed in the help archive resource and shows the text of the one the user
 * picks. onCreate scans the archive once and keeps every non-directory entry in entries, then
 * showEntries builds a list whose command ids are indexes into that list. A click maps the id back
 * to an entry, and readEntryText reopens the archive to pull that entry's text, which is handed to
 * ContentDetailEditor. An exception while reading closes the activity.
 */
package com.elvator.editor;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 帮助文档界面
 */
public class DMEditorHelps extends CommonListActivity {
	final private List<ZipEntry> entries = new ArrayList<>();

	/**
	 * Zip streams only read forward, so the archive is opened again and scanned from the start
	 * until the entry with this exact name is reached; the result is null when no entry matches.
	 * The bytes are decoded with the platform default charset.
	 */
	private String readEntryText(String filename) {
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(getResources().openRawResource(EditorRawIds.dmeditor_helps));
            for (;;) {
                ZipEntry entry = zis.getNextEntry();
                if (entry == null)
                    break;
                if (entry.isDirectory())
                    continue;
                if (!TextUtils.equals(filename, entry.getName()))
                    continue;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[512];
                    for (;;) {
                        int n = zis.read(buffer);
                        // read returns -1 at the end of the current entry, so this loop stops at
                        // that entry's boundary, not at the end of the archive.
                        if (n <= 0) {
                            break;
                        }
                        baos.write(buffer, 0, n);
                    }
                    return baos.toString();
                } finally {
                    baos.close();
                }
            }
        } catch (Exception e) {
            finish();
        } finally {
			// 关闭失败时忽略
			try {
				if (zis != null)
					zis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	private void showEntries () {
		enter(new CommonListFragment(this) {
			@Override
			public String getPromptText() {
				return getString(EditorStringIds.super_editor_help_i);
			}
			@Override
			public void fillListView(List<BaseItem> listItems) {
				for (int i = 0; i < entries.size(); i++) {
					ZipEntry entry = entries.get(i);
					String filename = entry.getName();
					listItems.add(new CommandItem(i, filename));
				}
			}
			@Override
			public void onCmdItemClicked(CommandItem item) {
				// cmdStrId holds the list index set in fillListView, e.g. the third entry has id
				// 2.
				ZipEntry entry = entries.get(item.cmdStrId);
				String text = readEntryText(entry.getName());
				ContentDetailEditor.startWithContent(mActivity, text, "");
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(getResources().openRawResource(EditorRawIds.dmeditor_helps));
            for (;;) {
                ZipEntry entry = zis.getNextEntry();
                if (entry == null)
                    break;
                if (entry.isDirectory())
                    continue;
                entries.add(entry);
            }
            showEntries();
        } catch (Exception e) {
            finish();
        } finally {
			// 关闭失败时忽略
			try {
				if (zis != null)
					zis.close();
			} catch (Exception e) {
			}
		}
	}
	@Override
	protected void onDestroy() {
		entries.clear();
		super.onDestroy();
	}
}
