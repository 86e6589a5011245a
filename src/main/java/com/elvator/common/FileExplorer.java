/*
 * Lets the user browse storage and pick files, returning either one absolute path under
 * "FilePathName" or, in multi-select mode, a JSON array of paths under "FilePathNames". onCreate
 * reads the intent, builds pathStack from a storage root down to the requested folder and pushes
 * one LevelInfo per step. The first level uses rootLoader to list storage roots, and deeper levels
 * use directoryLoader, which reads the directory for the current level from pathStack. Item clicks
 * either descend by pushing onto pathStack or return a result, and onBackPressed pops.
 * Multi-select state lives in static fields that FileItem, the key handlers and the gesture
 * listeners all read and reset.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.elvator.common.gesture.action.TouchAction;
import com.elvator.common.gesture.GestureHelper.OnTouchActionListener;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

import support.storage.util.StorageUtils;

public class FileExplorer extends ListTouchFormActivity {

    /**
     * Orders names by Chinese-locale collation; FileItem.compareTo uses it only after directories
     * have been put ahead of files.
     */
    static final Comparator<Object> NAME_COLLATOR = Collator.getInstance(Locale.CHINA);

	/**
	 * Holds directories from the top level down; directoryLoader reads index mCurrentLevel - 1 and
	 * onBackPressed drops the last entry, so the stack must grow and shrink in step with the
	 * levels.
	 */
	ArrayList<File> pathStack = new ArrayList<File>();
	/**
	 * 目录加载逻辑
	 */
	ItemsPreparer directoryLoader = new ItemsPreparer() {
		@Override
		public void doSomethingWithItemList() {
			// Rebuilding from scratch also drops the select-all row and clears multi-select, so
			// each directory opens in single-select mode.
			mItemList.clear();

            multiSelectMode = false;
            selectedCount = 0;

			File currentDirectory = pathStack.get(mCurrentLevel - 1);

			// The item click that opened this directory sets currentFiles, so the listing it made
			// to check for emptiness is reused here; onBackPressed nulls it so the parent is
			// listed again.
			if (currentFiles == null) {
                currentFiles = currentDirectory.listFiles(new FileFilter2());
            }

            if (currentFiles != null && currentFiles.length > 0) {
				// 遍历文件列表
				for (int i = 0; i < currentFiles.length; i++) {
					File curFile = currentFiles[i];
					mItemList.add(new FileItem(curFile));
				}
			}

			// Sorting works because mItemList holds only FileItems at this point, since the clear
			// removed any CommandItem; directories come first, then files, each group by collated
			// name.
			java.util.Collections.sort(mItemList);
		}
	};

    /**
     * Cached listing for the directory about to be shown; the directory click fills it and
     * onBackPressed clears it.
     */
    File[] currentFiles = null;

	/**
	 * 文件项监听
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
            // In multi-select mode index 0 is the select-all CommandItem, so the position lines up
            // with mItemList including that row.
            BaseItem basicItem = mItemList.get(position);

            if (basicItem instanceof CommandItem) {
                CommandItem commandItem = (CommandItem)basicItem;

                // The command row alternates between select-all and quit-select-all; set(0, ...)
                // swaps its label in place so the next click does the opposite.
                if (commandItem.cmdStrId == StringResourceIds.select_all) {
                    for (BaseItem item : mItemList) {
                        if (item instanceof FileItem) {
                            FileItem fileItem = (FileItem) item;
                            // Only plain files take part, so directories never end up selected.
                            // selectedCount is recounted after the loop.
                            if (fileItem.file.isFile()) {
                                fileItem.selected = true;
                            }
                        }
                    }
                    // countSelected also refreshes selectedPaths, which confirmSelection later
                    // serialises.
                    selectedCount = countSelected();
                    mItemList.set(0, new CommandItem(StringResourceIds.quit_select_all, getString(StringResourceIds.quit_select_all)));
                    SpeakServiceManager.getInstance().speakAsync(getString(StringResourceIds.all_selected));
                } else if (commandItem.cmdStrId == StringResourceIds.quit_select_all) {
                    for (BaseItem item : mItemList) {
                        if (item instanceof FileItem) {
                            ((FileItem) item).selected = false;
                        }
                    }
                    selectedCount = 0;
                    mItemList.set(0, new CommandItem(StringResourceIds.select_all, getString(StringResourceIds.select_all)));
                    SpeakServiceManager.getInstance().speakAsync(getString(StringResourceIds.deselected));
                }

                mListAdapter.notifyDataSetChanged();
                return;
            }

			// Any item that is not a CommandItem is a FileItem, as both loaders add only
			// FileItems.
			FileItem fileItem = (FileItem) mItemList.get(position);

			if (fileItem.file.isDirectory()) {
				// Listed before entering so that an empty directory, or one whose listing returns
				// null, is announced and not entered; the result stays in currentFiles for
				// directoryLoader.
				currentFiles = fileItem.file.listFiles(new FileFilter2());
				if (currentFiles != null && currentFiles.length > 0) {
					if (pathStack.size() > mCurrentLevel) {
						pathStack.set(mCurrentLevel - 1, fileItem.file);
					} else {
						pathStack.add(fileItem.file);
					}

                    SpeakServiceManager.getInstance().speakAsync(getString(StringResourceIds.enter));
					// Invoke type 3 sets no titles for the new level.
					LevelInfo newlevelInfo = new LevelInfo(null, itemClickListener, directoryLoader, directoryLoader);
                    // 1：音乐，2：书籍，4：vcf
                    if (invokeType == 1) {
                        newlevelInfo.setStrings("", getString(StringResourceIds.musicfilelist_w));
                    } else if (invokeType == 2) {
                        newlevelInfo.setStrings("", getString(StringResourceIds.bookfilelist_w));
                    } else if (invokeType == 4) {
                        newlevelInfo.setStrings(getString(StringResourceIds.vcf_file_search_w), getString(StringResourceIds.vcf_file_search_w));
                    }

					// The reload must follow the pathStack update, since directoryLoader reads the
					// directory from it.
					notifyNewLevelEnter(FileExplorer.this, newlevelInfo);
					// 此时数据项自动重载
					postOnCreate();
				} else {
					SpeakServiceManager.getInstance().speakAsync(getString(StringResourceIds.no_files_in_this_di));
				}
			} else {
				// In single-select mode a file click ends the activity with its absolute path; in
				// multi-select mode it only toggles the mark.
				if (!multiSelectMode) {
					Intent intent = new Intent();
					intent.putExtra("FilePathName", fileItem.file.getAbsolutePath());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					fileItem.toggleSelection();
					mListAdapter.notifyDataSetChanged();
				}
			}
		}
		
	};

    /**
     * The lower-case ending tested only when invokeType is 3; it comes from the Suffix extra, and
     * onCreate finishes if that extra is missing.
     */
    String suffix = null;

	/**
	 * 内部类，定义显示的文件项
	 */
	class FileItem extends BaseItem {
		/**
		 * 文件可能有两种显示特征，一种是以文件名显示，另一种直接指定显示文字，由这里的构造器来区分。
		 */
		File file;

        /**
         * Non-null only for storage roots made by rootLoader, e.g. the memory-card name with a
         * counter; it then replaces the file name in getItem and the speak string, and the
         * description becomes the absolute path.
         */
        String label;

		/**
		 * 1 for a directory and 2 for anything else, fixed at construction; compareTo subtracts
		 * these so directories sort first.
		 */
		int fileType;

		public FileItem(File file) {
			this.file = file;
            label = null;
			this.fileType = (file.isDirectory() ? 1 : 2);
		}

		public FileItem(File file, String label) {
			this.file = file;
            this.label = label;
			this.fileType = (file.isDirectory() ? 1 : 2);
		}

        /**
         * Only plain files are ever marked; toggleSelection and select-all skip directories.
         */
        boolean selected = false;

        /**
         * Keeps the shared selectedCount in step with the mark, then speaks the new state, the
         * file name and the running count; does nothing outside multi-select mode.
         */
        public void toggleSelection() {
            if (!file.isFile()) {
                return;
            }

            if (multiSelectMode) {
                selected = !selected;

                if (!selected) {
                    selectedCount--;
                } else {
                    selectedCount++;
                }

                SpeakServiceManager.getInstance().speak(getString(StringResourceIds.item_setselected_w, getString(selected ? StringResourceIds.select : StringResourceIds.unselect), file.getName(), selectedCount));
            }
        }

		/**
		 * Casts without checking, so it relies on the list holding only FileItems when sorted.
		 * Example: folder "b" against file "a.mp3" gives 1 - 2 = -1, so the folder comes first
		 * despite its name.
		 */
		public int compareTo(Object other) {
			FileItem fileItem = (FileItem) other;
			if (fileType != fileItem.fileType) {
				return fileType - fileItem.fileType;
			} else {
				return NAME_COLLATOR.compare(file.getName(),
						fileItem.file.getName());
			}
		}

		@Override
		protected String getDescription() {
			if (file.isDirectory()) {
                if (label != null)
                    return file.getAbsolutePath();
			    else
				    return getString(StringResourceIds.directory);
			} else {
				// getItem returns the plain file name here, as only directories carry a label.
				String filename = getItem();

                // Music is tested before documents; names that match neither fall through to
                // "other files" with the last-modified time appended.
                if (isMusicFile(filename)) {
                    return getString(StringResourceIds.music_file);
                } else if (isDocumentFile(filename)) {
                    // documentFile
                    StringBuilder builder = new StringBuilder(getString(StringResourceIds.bibliographic_file));

                    if (multiSelectMode) {
                        builder.append("  ");
                        builder.append(getString(selected ? StringResourceIds.selected : StringResourceIds.not_selected));
                    }

                    return builder.toString();
                }

                return getString(StringResourceIds.other_files) + CommonUtils.formatMonthDayTime(FileExplorer.this, file.lastModified());
			}
		}

		@Override
		protected int getIconResourceId() {
			if (file.isDirectory()) {
				return CommonDrawableRes.ic_launcher_folder;
			} else {
                String filename = getItem();

                if (isDocumentFile(filename)) {
                    return CommonDrawableRes.icon_book;
                } else if (isMusicFile(filename)) {
                    return CommonDrawableRes.ic_mp_song_playback;
                }
			}
			// Files that are neither documents nor music get 0, meaning no icon id.
			return 0;
		}

		@Override
		protected String getItem() {
            if (this.label != null)
                return this.label;

			return file.getName();
		}

		@Override
		protected String getSpeakString() {
			StringBuilder builder = new StringBuilder();
			if (file.isDirectory()) {
                if (this.label != null) {
                    builder.append(this.label);
                } else {
                    builder.append(getString(StringResourceIds.directory));
                    builder.append(file.getName());
                }
			} else {
				// Files are spoken as name and size, plus their selection state in multi-select
				// mode.
				builder.append(file.getName()).append(",");
				builder.append(getString(StringResourceIds.size)).append(CommonUtils.formatFileSize(FileExplorer.this, file.length()));

                if (multiSelectMode) {
                    builder.append("  ");
                    builder.append(getString(selected ? StringResourceIds.selected : StringResourceIds.not_selected));
                }
			}
			return builder.toString();
		}
	}

	/**
	 * Hidden entries and LOST.DIR are always excluded and every other directory is kept, even one
	 * holding no matching files; plain files are kept only if their name fits the type chosen by
	 * invokeType, and any other invokeType accepts no files.
	 */
	class FileFilter2 implements FilenameFilter {
		public boolean accept(File dir, String name) {
			File currentFile = new File(dir, name);
		    if (currentFile.isHidden())
		        return false;
		    
			if ("LOST.DIR".equals(name)) {
				return false;
			}
			if (currentFile.isDirectory()) {
				return true;
			} else {
				switch (invokeType) {
					// 音乐
					case 1:
						return isMusicFile(name);

                    // 书籍
                    case 2:
                        return isDocumentFile(name);

                    // vcf
                    case 4:
                        return isVcfFile(name);

                    // 按后缀
                    case 3:
                        // The name is lowered but the suffix is not, so only a lower-case Suffix
                        // extra matches; e.g. suffix ".txt" accepts "A.TXT".
                        return name.toLowerCase(Locale.ENGLISH).endsWith(suffix);
				}
				
				return false;
			}
		}
	}

    public boolean isDocumentFile(String filename) {
        // Needs at least one character before the dot, so "a.PDF" matches but a bare ".pdf" does
        // not.
        return Pattern.matches("^.+\\.(txt|pdf|doc)$", filename.toLowerCase(Locale.ENGLISH));
    }

    public boolean isMusicFile(String fileName) {
        String fn = fileName.toLowerCase(Locale.ENGLISH);
        return fn.endsWith(".mp3") || fn.endsWith(".wav") || fn.endsWith(".m4a")
                || fn.endsWith(".3gp") || fn.endsWith(".amr");
    }

    public boolean isVcfFile(String fileName) {
        return fileName.toLowerCase(Locale.ENGLISH).endsWith(".vcf");
    }

	/**
	 * From the InvokeType extra: 0 makes onCreate cancel, 1 is music, 2 documents, 3 by suffix, 4
	 * vcf; it drives both FileFilter2 and the level titles.
	 */
	int invokeType;
	
	@Override
	public void onBackPressed() {
        // Level 1 is the storage-root list, so going back there cancels the whole pick.
        if (mCurrentLevel == 1) {
            setResult(Activity.RESULT_CANCELED);
            SpeakServiceManager.getInstance().speakAsync(getString(StringResourceIds.back));
            finish();
        } else {
            // Clearing the cache before the reload makes directoryLoader list the parent afresh
            // instead of reusing the child's files.
            currentFiles = null;
            pathStack.remove(pathStack.size() - 1);
            notifyBackToPreviousLevel(this);
            postOnCreate();
        }
	}

    /**
     * Set from the multipleModeSupport extra; without it toggleMultiSelect does nothing and no
     * gesture listeners are added.
     */
    private boolean multipleModeSupported = false;

    private ArrayList<String> selectedPaths = new ArrayList<String>();

    /**
     * Static, so shared by every FileExplorer instance and by FileItem; it is reset to 0 whenever
     * a directory loads or multi-select toggles.
     */
    private static int selectedCount = 0;

    /**
     * Also static; directoryLoader and toggleMultiSelect reset it.
     */
    private static boolean multiSelectMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

        String prevPath = intent.getStringExtra("TargetPath");
		// Defaults to 0 when the extra is absent, which leads to the cancel branch below.
		invokeType = intent.getIntExtra("InvokeType", 0);

        // 3：按后缀过滤
        if (invokeType == 3) {
            suffix = intent.getStringExtra("Suffix");
            if (suffix == null) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return ;
            }
        }

		if (invokeType != 0) {
			// 获取root的文件路径
			pathStack.clear();

            if (prevPath != null) {
                File prevFile = new File(prevPath);
				if (prevFile.exists() && prevFile.isDirectory()) {
                    // Only an existing directory is used as a start; anything else leaves
                    // pathStack empty, so it falls back to "/".
                    buildPathStack(prevPath);
				}
			}

            if (pathStack.size() == 0) {
                pathStack.add(new File("/"));
            }

            multipleModeSupported = intent.getBooleanExtra("multipleModeSupport", false);

            if (multipleModeSupported) {
                mListView.setLongClickable(true);

                // The two gesture ids are passed as given: one toggles multi-select, the other
                // confirms only while multi-select is on.
                mListView.addGestureListener(23, new OnTouchActionListener() {

                    @Override
                    public void onTouchActionPerformed(MotionEvent e, TouchAction action) {
                        toggleMultiSelect();
                    }

                });

                mListView.addGestureListener(4, new OnTouchActionListener() {

                    @Override
                    public void onTouchActionPerformed(MotionEvent e, TouchAction action) {
                        if (multiSelectMode) {
                            confirmSelection();
                        }
                    }

                });
            }

			// Example: TargetPath "/storage/x/Music" under root "/storage/x" gives pathStack ["/",
			// "/storage/x", "/storage/x/Music"], so mCurrentLevel starts at 2; with no target the
			// stack is ["/"] and it starts at 0.
			mCurrentLevel = pathStack.size() - 1;

			LevelInfo levelInfo = new LevelInfo(null, itemClickListener, rootLoader, rootLoader);

            if (invokeType == 2) {
                levelInfo.setStrings(getString(StringResourceIds.bookfilelist_w), getString(StringResourceIds.bookfilelist_w));
            } else if (invokeType == 1) {
                levelInfo.setStrings(getString(StringResourceIds.musicfilelist_w), getString(StringResourceIds.musicfilelist_w));
            } else if (invokeType == 4) {
                levelInfo.setStrings(getString(StringResourceIds.vcf_file_search_w), getString(StringResourceIds.vcf_file_search_w));
            }

            // Adds one level for every stack entry except the last, a rootLoader level first and
            // directory levels after it; the last level is entered by notifyNewLevelEnter below.
            // For the three-entry example this adds a root level and a directory level, then
            // enters a second directory level.
            for (int i = 0; i < pathStack.size() - 1; i++) {
				mLevelList.add(levelInfo);
				if (i == 0) {
					levelInfo = new LevelInfo(null, itemClickListener, directoryLoader, directoryLoader);
				}
			}
			
			notifyNewLevelEnter(this, levelInfo);
		} else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * 构建文件栈
	 */
	private void buildPathStack(String path) {
		// Walks up from path, inserting each directory at the front, until it meets a storage
		// root, then puts "/" in front of that root; it also stops at a null parent or "/mnt". It
		// returns without adding anything when path lists no matching entries, as the start
		// directory would show nothing.
		String roots[] = StorageUtils.getStoragePaths(this, false);

		File currentFile = new File(path);

		File[] files = currentFile.listFiles(new FileFilter2());
        if (files == null || files.length == 0 || roots == null
                || roots.length == 0 || !currentFile.isDirectory()) {
            return;
        }

        do {
			pathStack.add(0, currentFile);

			boolean found = false;

			for (String root : roots) {
				// Roots are compared as exact strings, so path must spell the root the same way
				// StorageUtils returns it.
				if (root.equals(currentFile.getAbsolutePath())) {
					pathStack.add(0, new File("/"));
					found = true;
					break;
				}
			}

			if (found) {
				break;
			}
			
			currentFile = currentFile.getParentFile();
		} while (currentFile != null
				&& (currentFile.getAbsolutePath() != null && !currentFile.getAbsolutePath().equals("/mnt")));
	}

    ItemsPreparer rootLoader = new ItemsPreparer() {
		@SuppressLint("NewApi")
		@Override
		public void doSomethingWithItemList() {
			mItemList.clear();
			String roots[] = StorageUtils.getStoragePaths(
					FileExplorer.this, false);
			
			// Counts only the roots that are shown, so the labels run 1, 2, ... without gaps when
			// a root is skipped.
			int controlCount = 1;
			for (int i = 0; i < roots.length; i++) {
				File curFile = new File(roots[i]);

                // 这里的代码是为了避开一些无法读取的分区

				if (curFile.exists() && curFile.getTotalSpace() > 0) {
					mItemList.add(new FileItem(curFile, getString(StringResourceIds.memory_card) + (controlCount++)));
				}
			}
		}
	};

	/**
	 * Counts key-down events for the center or enter key while it is held; the 10th turns the
	 * press into a long press.
	 */
	int keyPressCount = 0;

	boolean keyLongPressed = false;

    boolean selectionConfirmed = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: holding the key fires repeated key-downs; the first 9 go to super as normal
		// presses, and the 10th plays a sound and either switches into multi-select or, when
		// already in it, announces the count and arms selectionConfirmed. Later repeats go to
		// super because keyLongPressed is set.
		if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
			keyPressCount++;
			if (keyPressCount < 10 || keyLongPressed) { 
				return super.onKeyDown(keyCode, event);
			}
			
			keyLongPressed = true;

			SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_NAV_RIGHT);

            if (multiSelectMode) {
                int selectedCount = countSelected();

                if (selectedCount == 0) {
                    SpeakServiceManager.getInstance().speak(getString(StringResourceIds.you_have_not_select_1));
                } else {
                    SpeakServiceManager.getInstance().speak("[n2]" + getString(StringResourceIds.files_selected_count_w, selectedCount));
                    // Confirmation waits for the key release; onKeyUp then calls confirmSelection.
                    selectionConfirmed = true;
                }
            } else {
                toggleMultiSelect();
            }

			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
            // After a long press the release is consumed so it does not also act as a click.
            if (keyLongPressed) {
                if (selectionConfirmed) {
                    confirmSelection();
                }

                keyPressCount = 0;
                keyLongPressed = false;
                selectionConfirmed = false;

                return true;
            }
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
            toggleMultiSelect();
        }

		// Any other release also resets the long-press tracking.
		keyPressCount = 0;
		keyLongPressed = false;
        selectionConfirmed = false;

		return super.onKeyUp(keyCode, event);
	}

    /**
     * Rebuilds selectedPaths from the marked items as a side effect, so call it before reading
     * that list; the local count shadows the static field.
     */
    private int countSelected() {
        selectedPaths.clear();

        int selectedCount = 0;

        for (BaseItem baseItem : mItemList) {
            if (baseItem instanceof FileItem) {
                FileItem fileItem = (FileItem) baseItem;

                if (fileItem.selected) {
                    selectedPaths.add(fileItem.file.getAbsolutePath());
                    selectedCount++;
                }
            }
        }

        return selectedCount;
    }

    private void toggleMultiSelect() {
        if (!multipleModeSupported) {
            return;
        }

        // Files sort after directories, so checking the last item tells whether the directory
        // holds any plain file; with none, or an empty list, the mode stays as it is.
        int position = mItemList.size();

        if (position > 0 && mItemList.get(position - 1) instanceof FileItem) {
            FileItem fileItem = (FileItem)mItemList.get(position - 1);
            if (!fileItem.file.isFile()) {
                return;
            }

            multiSelectMode = !multiSelectMode;

            SpeakServiceManager.getInstance().speakAsync(getString(multiSelectMode ? StringResourceIds.switch_to_multi_sel : StringResourceIds.exit_multi_select_m));

            if (multiSelectMode) {
                // The CommandItem goes in at index 0 on entry and is removed from index 0 on exit,
                // so nothing else may be inserted ahead of it.
                mItemList.add(0, new CommandItem(StringResourceIds.select_all, getString(StringResourceIds.select_all)));
            } else {
                mItemList.remove(0);
            }

            for (BaseItem item : mItemList) {
                if (item instanceof FileItem) {
                    ((FileItem)item).selected = false;
                }
            }
            selectedCount = 0;

            mListAdapter.notifyDataSetChanged();
        }
    }

    private void confirmSelection() {
        // countSelected refreshes selectedPaths before it is serialised.
        int selectedCount = countSelected();

        if (selectedCount == 0) {
            SpeakServiceManager.getInstance().speak(getString(StringResourceIds.you_have_not_select_1));
        } else {
            Intent intent = new Intent();
            // The paths go out as one JSON array string, unlike the single FilePathName used for
            // one file.
            intent.putExtra("FilePathNames", JSON.toJSONString(selectedPaths));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void promptAtSituation(int situationType, int position, int fromWhere) {
        // Only music and book lists get the spoken count; it passes the size of the whole list and
        // the number of plain files.
        if (invokeType == 2 || invokeType == 1) {
            int dirCount = mItemList.size();
            int fileCount = 0;

            for (BaseItem baseItem : mItemList) {
                if (baseItem instanceof FileItem && ((FileItem) baseItem).file.isFile()) {
                    fileCount++;
                }
            }

            SpeakServiceManager.getInstance().speakNow(this, getString(StringResourceIds.directory_file_list, dirCount, fileCount));
        }
    }
}
