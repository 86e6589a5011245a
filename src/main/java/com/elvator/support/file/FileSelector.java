/*
 * Lets the user browse from a starting directory down to one file and returns its absolute path
 * under the "file" extra. onCreate reads the "dir" and "suffix" extras, checks the start
 * directory, builds the filter and enters a FileExploreLevel holding the sorted entries of that
 * directory. Clicking a directory row lists it with the same filter and enters a new level.
 * Failures also finish with RESULT_OK but carry a message under "result" instead of "file", so
 * callers must check which extra is present.
 */
package com.elvator.support.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.R;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSelector extends CommonListActivity {

	private FilenameFilter filter;

    private List<File> list(final File rt) {
    	List<File> childs = Arrays.asList(rt.listFiles(filter));
    	
        Collections.sort(childs, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				if (f1.isDirectory() && f2.isFile()) { return -1; }
				if (f1.isFile() && f2.isDirectory()) { return 1; }
				return f1.getName().compareTo(f2.getName());
			}
        });
        
        return childs;
    }
    
    File root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mEnterString = getString(R.string.select_file_interfa);
        
        Intent intent = getIntent();
		final String suffix = intent.getStringExtra("suffix");
		
		// 未指定目录时使用SD卡根目录
		String dir = intent.getStringExtra("dir");
		if (Fusion.isEmpty(dir)) {
			dir = Environment.getExternalStorageDirectory().getPath(); 
		}
		
		Log.d(dir);
        root = new File(dir);
        
        // The start directory must exist, be a directory and be readable; otherwise the caller
        // gets a message naming dir.
        if (!root.exists() || !root.isDirectory() || !root.canRead()) {
			Log.d(getString(R.string.unable_to_access));
			Intent i = new Intent();
			i.putExtra("result", getString(R.string.unable_to_access) + dir + getString(R.string.the_directory_does));
			setResult(RESULT_OK, i);
			finish();
			return;
        }
        
        // The filter must be set before list is first called, since list reads this field. Hidden
        // or unreadable entries are dropped; with a suffix, directories stay so the user can
        // descend, and files must end with it exactly, so ".txt" rejects "A.TXT".
        filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				File sel = new File(dir.getAbsolutePath() + File.separator + filename);
				
				if (sel.isHidden() || !sel.canRead())
					return false;
				
				if (Fusion.isEmpty(suffix))
					return true;
				
				if (sel.isDirectory()) {
					return true;
				}
				
				return filename.endsWith(suffix);
			}};
        
    	List<File> files;
    	files = list(root);
    	if (!Fusion.isEmpty(files)) {
    		enter(new FileExploreLevel(this, files));
    	} else {
			Intent intent2 = new Intent();
			intent2.putExtra("result", getString(R.string.no_files_in_the_dir));
			setResult(RESULT_OK, intent2);
			finish();
			return;
    	}
	}
	
	public class FileExploreLevel extends CommonListFragment {
		List<File> files;
		
		public FileExploreLevel(CommonListActivity activity, List<File> files) {
			super(activity);
			this.files = files;
		}
		
		@Override
		public void fillListView(List<BaseItem> itmList) {
			for (int i = 0; i < files.size(); i++) {
				final File file = files.get(i);
				// The row index is the item id, which onCmdItemClicked reads back as cmdStrId to
				// find the File.
				itmList.add(new CommandListItem(i, file.getName()));
			}
		}
		
		@Override
		public String getPromptText() {
			// files.get(0) is valid because both enter calls only pass a list that Fusion.isEmpty
			// reports as non-empty.
			return getString(R.string.current_directory) + files.get(0).getParentFile().getName();
		}
		
		@Override
		public void onCmdItemClicked(CommandItem cmd) {
			File file = files.get(cmd.cmdStrId);
			if (file.isFile()) {
				Intent intent = new Intent();
				intent.putExtra("file", file.getAbsolutePath());
		        setResult(RESULT_OK, intent);
		        finish();
			} else {
				List<File> list = list(file);
				if (!Fusion.isEmpty(list)) {
					enter(new FileExploreLevel(mActivity, list));
				} else {
					// An empty directory is announced by speech and the current level stays shown.
					Fusion.syncForceTTS(getString(R.string.no_files_in_in_the));
				}
			}
		}
	}
}
