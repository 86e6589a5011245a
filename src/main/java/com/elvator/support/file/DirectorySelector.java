/*
 * Lets the user walk down from a storage root to a writable directory and returns its absolute
 * path to the caller. onCreate shows one SDCardLevel listing the storage roots. Picking a root
 * enters a FileExploreLevel, and each child picked there enters a new FileExploreLevel built from
 * list, so only the directory being opened is scanned. Choosing the first row of any
 * FileExploreLevel puts the path under the "FilePathName" extra with RESULT_OK and finishes the
 * activity.
 */
package com.elvator.support.file;

import android.content.Intent;
import android.os.Bundle;

import support.storage.util.StorageUtils;

import com.elvator.common.BaseItem;
import com.elvator.support.Fusion;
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

/**
 * 选择一个可写的目录
 */
public class DirectorySelector extends CommonListActivity {
	
	/**
	 * Keeps only entries that are directories, are not hidden and are writable by this app, so
	 * every row offered below can be chosen as a target.
	 */
	private final FilenameFilter filter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
        	File sel = new File(dir.getAbsolutePath() + File.separator + filename);
            return !sel.isHidden() && sel.isDirectory() && sel.canWrite();
        }
    };
    
    /**
     * 出于性能考虑，只有真正进入一下层后才会真正扫描下层，各个层次的文件夹的获取由各层自已完成
     */
    private List<File> list(File rt) {
    	// listFiles returns null when rt cannot be listed; passing that null on leaves
    	// FileExploreLevel with only its select row.
    	if (rt.listFiles(filter) == null)
    		return null;
    	
    	List<File> childs = Arrays.asList(rt.listFiles(filter));
        Collections.sort(childs, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				if (f1.isDirectory() && f2.isFile()) { return -1; }
				if (f1.isFile() && f2.isDirectory()) { return 1; }
				// Entries of the same kind sort by String.compareTo, which is case-sensitive, so
				// "Zeta" comes before "alpha".
				return f1.getName().compareTo(f2.getName());
			}
        });
        return childs;
    }
    
    File root;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mEnterString = getString(R.string.select_directory_in);
		String storagePaths[] = StorageUtils.getStoragePaths(this, false);
		
		enter(new SDCardLevel(this, storagePaths));
	}
	
	public class SDCardLevel extends CommonListFragment {
		final String[] sdcards;
		
		public SDCardLevel(CommonListActivity activity, String[] sdcards) {
			super(activity);
			this.sdcards = sdcards;
		}
		
		@Override
		public void fillListView(List<BaseItem> itmList) {
			int i = 1;
			for (String s : sdcards) {
				final File file = new File(s);
				// Paths that do not exist or report zero total space are skipped without using up
				// a number, so for roots A (missing), B and C the rows read memory_card1 for B and
				// memory_card2 for C.
				if (!file.exists() || file.getTotalSpace() <= 0) {
					continue;
				}
				itmList.add(new CommandListItem(getString(R.string.memory_card) + i, new CommandListItem.OnClickedEvent() {
					@Override
					public void onClicked(CommandListItem cmd) {
						enter(new FileExploreLevel(mActivity, file));
					}
				}));
				i++;
			}
		}
		
		@Override
		public String getHelpText() {
			return super.getHelpText();
		}		
		@Override
		public String getPromptText() {
			return getString(R.string.please_select_an_ex);
		}
	}
		
	public class FileExploreLevel extends CommonListFragment {
		final File dir;
		
		public FileExploreLevel(CommonListActivity activity, File dir) {
			super(activity);
			this.dir = dir;
		}
		
		@Override
		public void fillListView(List<BaseItem> itmList) {
			final List<File> files = list(dir);
			
			// This row is added before the children and even when there are none, so any level,
			// including an empty one, can be chosen as the result.
			itmList.add(new CommandListItem(getString(R.string.select_this_directo), 
					new CommandListItem.OnClickedEvent() {
				@Override
				public void onClicked(CommandListItem cmd) {
					Intent intent = new Intent();
			        intent.putExtra("FilePathName", dir.getAbsolutePath());
			        setResult(RESULT_OK, intent);
			        finish();
				}
			}));
			// list may return null for an unreadable directory, so the loop is guarded by
			// Fusion.isEmpty.
			if (Fusion.isEmpty(files))
				return;
			for (int i = 0; i < files.size(); i++) {
				final File file = files.get(i);
				itmList.add(new CommandListItem(file.getName(), new CommandListItem.OnClickedEvent() {
					@Override
					public void onClicked(CommandListItem cmd) {
						enter(new FileExploreLevel(mActivity, file));
					}
				}));
			}
		}
		
		@Override
		public String getPromptText() {
			return getString(R.string.current_directory) + dir.getName();
		}
	}
}
