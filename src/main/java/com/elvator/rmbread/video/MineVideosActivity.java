/*
 * Presents the device's videos as a spoken, navigable hierarchy of list pages, each pushed with
 * enter() as a CommonListFragment. The top page shows play history from PlayRecordDbHelper, with
 * commands leading to MediaStore folders, folder contents, search results, and per-video action
 * menus. Pages fill their lists lazily in background tasks and call refreshFragment once the data
 * arrives. Starting playback hands a file list and an index to IjkPlayerActivity and sets
 * playbackStarted. On return, onResume prunes vanished files from the stored playlist and
 * refreshes the current page, and the history page reloads from the database. A tap on the delete
 * key is routed to the current page's onRightFling, which opens the item menu.
 */
package com.elvator.rmbread.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;

import input.key.tap.KeyTapDetector;
import support.storage.util.StorageUtils;

import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.SpeakServiceManager;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.face.util.MediaFileUtil;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.rmbread.ocr.posttask.AsyncTaskDialog;
import com.elvator.rmbread.ocr.posttask.IAsyncTask;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 我的视频历史播放记录
 */
public class MineVideosActivity extends CommonListActivity implements KeyTapDetector.OnKeyTapListener {

    /**
     * Formats a file's last-modified time as a day-only date for the folder item descriptions.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Play-history store, created in onCreate and closed in onDestroy; it is read, edited and
     * cleared from several pages.
     */
    private PlayRecordDbHelper videoDb;
    /**
     * The list last handed to the player through playFolderVideos. onResume removes entries whose
     * file no longer exists, so the page showing this list drops them.
     */
    private List<VideoFolderItem> playlist;

    /**
     * Set whenever a playlist is started. onResume uses it to refresh after returning from the
     * player, and the history page uses it to reload its records; that page resets it when it
     * reloads.
     */
    private boolean playbackStarted = false;
    /**
     * Turns raw key down/up events from dispatchKeyEvent into tap callbacks on onKeyTap.
     */
    private KeyTapDetector keyHandler = new KeyTapDetector();
    /**
     * True until the first onResume has finished, so the welcome prompt is spoken only once per
     * activity instance.
     */
    private boolean firstResume = true;

    /**
     * Static table of usable storage root directories, filled by scanStorageRoots and shared by
     * all instances; only the first storageRootCount slots are valid. VideoFolderItem uses it to
     * shorten folder names.
     */
    private static File[] storageRoots = new File[16];
    private static int storageRootCount = 0;

    /**
     * Chinese-locale collator used to sort folder items by name in the order that locale expects.
     */
    private static final Comparator<Object> COLLATOR = Collator.getInstance(Locale.CHINA);

    /**
     * Rebuilds storageRoots from the paths StorageUtils reports and returns how many roots were
     * kept. A path is kept only if it is a directory, reports a nonzero total size, and can be
     * listed, so unmounted or unreadable volumes are skipped.
     */
    @SuppressLint("NewApi")
    public static int scanStorageRoots(Context context) {
        // Resets the count first, so repeated scans overwrite the table instead of appending to
        // it.
        storageRootCount = 0;

        String[] roots = StorageUtils.getStoragePaths(context, false);
        if (roots != null) {
            for (String rootPath : roots) {
                File file = new File(rootPath);

                if (file.isDirectory() && file.getTotalSpace() > 0 && file.listFiles() != null) {
                    storageRoots[storageRootCount++] = file;
                }
            }
        }
        return storageRootCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage roots must be known before any folder item is built, because directory names are
        // shortened against them.
        scanStorageRoots(this);
        videoDb = new PlayRecordDbHelper(this);
        keyHandler.setOnKeyTapListener(this);
        // The root page is the play-history list. Its first three rows are the search, list-all
        // and by-folder commands, and the history entries follow them.
        enter(new CommonListFragment(this) {
            // Null until the first fill. Later fills reuse the list unless playback has started
            // since the last load.
            List<VideoFileItem> videos = null;

            // If the file behind a history entry is gone, deletes its record, drops it from the
            // list, refreshes and speaks a notice. Returns true in that case, so callers skip
            // playing the file or opening its menu.
            private boolean removeIfMissing(VideoFileItem videoHistory) {
                if (!videoHistory.file.exists()) {
                    videoDb.deleteRecord(videoHistory.file.getAbsolutePath());
                    videos.remove(videoHistory);
                    refreshFragment();
                    Fusion.syncTTS(getString(R.string.string_mine_video_tips_5));
                    return true;
                }
                return false;
            }

            @Override
            public void fillListView(List<BaseItem> data) {
                data.add(new CommandItem(2, getString(R.string.string_mine_video_tips_1))); // 搜索
                data.add(new CommandItem(0, getString(R.string.string_mine_video_tips_2)));
                data.add(new CommandItem(1, getString(R.string.string_mine_video_tips_3))); // 分文件夹显示

                // On the first fill, the empty list is shown at once and the task below adds the
                // records later. Its refreshFragment calls this method again, and because videos
                // is then non-null and playbackStarted is false, no second load starts.
                if (videos == null || playbackStarted) {
                    videos = new ArrayList<VideoFileItem>();
                    // 重置标记
                    playbackStarted = false;

                    // 获取所有视频记录
                    final List<VideoFileItem> loaded = new ArrayList<VideoFileItem>();
                    // VideoFileItem is built off the UI thread because its constructor probes each
                    // existing file for its duration.
                    AsyncTask<Void, Integer, Integer> task = new AsyncTask<Void, Integer, Integer>() {

                        @Override
                        protected Integer doInBackground(Void... params) {
                            // Column 1 holds the file path and column 2 the saved playback
                            // position; the cursor is closed once all rows are read.
                            Cursor c = videoDb.queryRecords();
                            try {
                                while (c.moveToNext()) {
                                    String path = c.getString(1);
                                    long position = c.getLong(2);

                                    File file = new File(path);
                                    VideoFileItem history = new VideoFileItem(file, position);
                                    // Items are collected in a separate list here and moved into
                                    // the shown list on the UI thread in onPostExecute.
                                    loaded.add(history);
                                }
                            } finally {
                                c.close();
                            }
                            return null;
                        }

                        protected void onPostExecute(Integer result) {
                            videos.addAll(loaded);
                            refreshFragment();
                        };
                    };
                    // On API 11 and later, the pool executor runs the load in parallel with other
                    // AsyncTasks instead of in the serial default queue.
                    if (Build.VERSION.SDK_INT >= 11) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }

                // Until the task finishes, videos may still be empty, so only the three commands
                // are shown.
                data.addAll(videos);
            }

            @Override
            public void onDataItemClicked(BaseItem item) {
                VideoFileItem f = (VideoFileItem) item;
                if (!removeIfMissing(f)) {
                    playVideo(videos, f);
                }
            }

            // The command ids set in fillListView map to these cases: 0 lists every MediaStore
            // video, 1 browses by folder, and 2 asks for a keyword and then searches.
            public void onCmdItemClicked(CommandItem item) {
                switch (item.cmdStrId) {
                    case 0:
                        searchVideos(null);
                        break;
                    case 1:
                        // 分文件夹显示
                        showMediaStoreFolders();
                        break;
                    case 2:
                        // 搜索
                        InputDialog.openInput(mActivity,
                                getString(R.string.string_mine_video_tips_4),
                                null, null, 1, InputDialog.DefaultValidator, inputResult -> searchVideos(inputResult));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRightFling() {
                int p1 = mActivity.mListView.getSelectedPosition();
                // Positions 0 to 2 are the command rows, so only positions above 2 are history
                // entries. Subtracting 3 maps a row to its index in videos; for example, row 4
                // becomes videos.get(1).
                if (p1 > 2) {
                    p1 -= 3;
                    VideoFileItem v = videos.get(p1);

                    if (!removeIfMissing(v)) {
                        showVideoMenu(videos, v);
                    }
                }
            }

            @Override
            public String getPromptText() {
                return getString(R.string.string_mine_video_tips_6);
            }
        });
    }

    /**
     * One play-history row: the file plus a spoken description of how far it was watched and how
     * long it runs.
     */
    private class VideoFileItem extends BaseItem {
        private File file;
        private String name;
        private String description;

        /**
         * Position is the saved playback offset from the database, in the same unit as
         * VideoUtils.getVideoDuration, since the two are divided to get a percentage.
         */
        VideoFileItem(File file, long position) {
            this.file = file;
            this.name = file.getName();

            // A missing file gets a fixed description and is not probed.
            if (!file.exists()) {
                this.description = getString(R.string.string_mine_video_3);
            } else {
                long duration = VideoUtils.getVideoDuration(file.getAbsolutePath());
                // Progress in percent. For example, position 30000 of duration 120000 gives 25.0,
                // so rp is 25 and the third branch appends "25% ，".
                double prog = 100.0 * position / duration;
                long rp = Math.round(prog);
                StringBuffer sb = new StringBuffer();
                // Below 1 percent and exactly 100 percent each use their own phrase instead of a
                // number. The comparison is on the unrounded value, so 99.6 still shows as 100%
                // through rp.
                if (prog < 1) {
                    sb.append(getString(R.string.string_mine_video_tips_53));
                } else if (prog == 100) {
                    sb.append(getString(R.string.string_mine_video_tips_54));
                } else {
                    sb.append(getString(R.string.string_mine_video_tips_55));
                    sb.append(rp).append("% ，");
                }
                sb.append(getString(R.string.string_mine_video_tips_56)).append(VideoUtils.formatDuration((int) duration));
                this.description = sb.toString();
            }
        }

        /**
         * Called only after the file itself has been renamed on disk. This updates the media
         * records and rewrites the history record's path, so the saved position stays attached to
         * the renamed file.
         */
        public void rename(File newFile) {
            MediaFileUtil.renameVideo(DMRMBApplication.getInstance(), file, newFile);
            videoDb.updateUri(file.getAbsolutePath(), newFile.getAbsolutePath());
            name = newFile.getName();
            file = newFile;
        }

        protected String getDescription() {
            return description;
        }

        protected String getItem() {
            return name;
        }

        /**
         * Spoken text is the name followed by the description, separated by a full-width comma.
         */
        @Override
        protected String getSpeakString() {
            if (description == null) {
                return getItem();
            }
            return getItem() + "，" + description;
        }
    }

    /**
     * One row for either a video file or a folder. Files get a description of duration, date and
     * size; folders only get a shortened display name and a null description, so only the name is
     * spoken.
     */
    class VideoFolderItem extends BaseItem {
        private File file;
        private String name;
        private String description;

        /**
         * Probes the file itself for its duration, so this constructor may be slow and is called
         * from background tasks.
         */
        VideoFolderItem(File file) {
            this.file = file;
            this.name = file.getName();
            if (file.isFile()) {
                long mtime = file.lastModified();
                long duration = VideoUtils.getVideoDuration(file.getAbsolutePath());
                long size = file.length();
                StringBuffer sb = new StringBuffer();
                // A zero or negative duration leaves out the duration part, but the comma and date
                // are always added.
                if (duration > 0) {
                    sb.append(getString(R.string.string_mine_video_tips_49)).append(VideoUtils.formatDuration((int) duration));
                }
                sb.append("，");
                sb.append(dateFormat.format(new Date(mtime)));
                if (size > 0) {
                    sb.append("，");
                    sb.append(getString(R.string.string_mine_video_tips_50)).append(OcrSettings.formatSize(size));
                }
                this.description = sb.toString();
            } else {
                // Folder names are shortened in two steps. A leading "/mnt" is cut, for example
                // "/mnt/sdcard/Movies" becomes "/sdcard/Movies". Then, if the path starts with a
                // known storage root, the text after the root and its slash is used instead.
                String p = file.getAbsolutePath();
                if (p.startsWith("/mnt/")) {
                    this.name = p.substring(4);
                }

                for (int i = 0; i < storageRootCount; i++) {
                    File f = storageRoots[i];
                    if (f == null) continue;

                    if (p.startsWith(f.getAbsolutePath())) {
                        String root = f.getAbsolutePath();
                        // For root "/storage/emulated/0", the path
                        // "/storage/emulated/0/DCIM/Camera" is named "DCIM/Camera", and the root
                        // itself gets a fixed string resource. The first matching root in table
                        // order wins.
                        this.name = p.equals(root) ? getString(R.string.string_mine_video_tips_51) : p.substring(root.length() + 1);
                        break;
                    }
                }
            }
        }

        /**
         * Used by search results, where MediaStore already supplies duration and size. The file is
         * probed only when the stored duration is zero or negative. A directory passed here keeps
         * a null description.
         */
        VideoFolderItem(File file, long duration, long size) {
            this.file = file;
            this.name = file.getName();
            if (file.isFile()) {
                long mtime = file.lastModified();
                StringBuffer sb = new StringBuffer();

                if (duration <= 0) {
                    duration = VideoUtils.getVideoDuration(file.getAbsolutePath());
                }
                // Unlike the other constructor, the duration part is always included here.
                sb.append(getString(R.string.string_mine_video_tips_49)).append(VideoUtils.formatDuration((int) duration));
                sb.append("，");
                sb.append(dateFormat.format(new Date(mtime)));

                if (size > 0) {
                    sb.append("，");
                    sb.append(getString(R.string.string_mine_video_tips_50)).append(OcrSettings.formatSize(size));
                }
                this.description = sb.toString();
            }
        }

        /**
         * Unlike the history item, this does not touch the play-history database, so a record
         * stored under the old path keeps that path.
         */
        public void rename(File newFile) {
            MediaFileUtil.renameVideo(DMRMBApplication.getInstance(), file, newFile);
            name = newFile.getName();
            file = newFile;
        }

        protected String getDescription() {
            return description;
        }

        protected String getItem() {
            return name;
        }

        /**
         * Orders items by display name through the Chinese collator; Collections.sort in
         * openFolder relies on this.
         */
        @Override
        public int compareTo(Object another) {
            VideoFolderItem t = (VideoFolderItem) another;
            return COLLATOR.compare(getItem(), t.getItem());
        }

        @Override
        protected String getSpeakString() {
            if (description == null) {
                return getItem();
            }
            return getItem() + "，" + description;
        }
    }

    /**
     * Pushes a search page. A null or empty keyword means no name filter, so every video known to
     * MediaStore is listed.
     */
    private void searchVideos(String keyword) {
        boolean hasKeyword = !TextUtils.isEmpty(keyword);
        VideoSearchFragment fragment = new VideoSearchFragment(this, this, hasKeyword, keyword);
        enter(fragment);
    }

    /**
     * The player gets every history file in list order and starts at the chosen one. Setting
     * playbackStarted makes the history page reload its records, and thus the new positions, when
     * the user comes back.
     */
    private void playVideo(List<VideoFileItem> videos, VideoFileItem v) {
        List<File> files = new ArrayList<File>();
        File p = v.file;
        for (VideoFileItem f : videos) {
            files.add(f.file);
        }
        playbackStarted = true;
        // indexOf compares File objects by path, so this finds the chosen entry's file in the
        // list.
        IjkPlayerActivity.startPlaylist(this, files, files.indexOf(p));
    }

    /**
     * Besides starting playback, stores the list as playlist so onResume can drop entries whose
     * files were deleted while the player was open.
     */
    void playFolderVideos(List<VideoFolderItem> videos, VideoFolderItem v) {
        int index = videos.indexOf(v);
        List<File> files = new ArrayList<File>();
        for (VideoFolderItem f : videos) {
            files.add(f.file);
        }
        playbackStarted = true;
        this.playlist = videos;
        IjkPlayerActivity.startPlaylist(MineVideosActivity.this, files, index);
    }

    /**
     * Lists every directory that holds at least one MediaStore video. The single command row opens
     * the FileExplorer picker instead.
     */
    private void showMediaStoreFolders() {
        enter(new CommonListFragment(this) {
            private List<VideoFolderItem> folders;

            @Override
            public void fillListView(List<BaseItem> data) {
                data.add(new CommandItem(0, getString(R.string.string_mine_video_tips_33)));

                if (folders == null) {
                    folders = new ArrayList<VideoFolderItem>();

                    // The dialog runs doInBackground off the UI thread. onSuccess refreshes this
                    // page so the filled list appears. onFail leaves the page and speaks a notice.
                    AsyncTaskDialog.open(mActivity, null, getString(R.string.string_mine_video_tips_32), new IAsyncTask() {
                        @Override
                        public boolean onSuccess() {
                            refreshFragment();
                            return true;
                        }

                        @Override
                        public boolean onFail(int errcode) {
                            mActivity.back();
                            Fusion.syncForceTTS(getString(R.string.string_mine_video_tips_34));
                            return true;
                        }

                        @Override
                        public void onCanceled() {
                        }

                        @Override
                        public Integer doInBackground(AsyncTaskDialog asyncTaskDialog) {
                            ContentResolver cr = getContentResolver();
                            Cursor c = cr.query(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{
                                            MediaStore.Video.Media.DATA
                                    },
                                    null,
                                    null,
                                    MediaStore.Video.Media.DATE_MODIFIED + " desc");

                            if (c != null) {
                                List<String> dirs = new ArrayList<String>();
                                while (c.moveToNext()) {
                                    String p = c.getString(0);
                                    // The parent directory is everything before the last '/', for
                                    // example "/sdcard/Movies/a.mp4" gives "/sdcard/Movies".
                                    String dir = p.substring(0, p.lastIndexOf('/'));

                                    // The dirs list of raw paths ensures that each folder is added
                                    // once, however many videos it holds.
                                    if (!dirs.contains(dir)) {
                                        dirs.add(dir);
                                        File file = new File(dir);
                                        VideoFolderItem folder = new VideoFolderItem(file);
                                        folders.add(folder);
                                    }
                                }

                                c.close();
                            }

                            // Returns 200 when at least one folder was found and -1 when there are
                            // none.
                            if (!folders.isEmpty()) {
                                return 200;
                            }
                            return -1;
                        }
                    });
                }

                // On the first call, folders is still empty while the dialog task runs; onSuccess
                // refreshes the page after the task has filled it.
                data.addAll(folders);
            }

            @Override
            public void onDataItemClicked(BaseItem item) {
                VideoFolderItem v = (VideoFolderItem) item;
                openFolder(v.file);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent action) {
                // Request code 2 matches the FileExplorer launch below.
                if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                    // 文件选择成功
                    final String fPath = action.getStringExtra("FilePathName");
                    File f = new File(fPath);
                    IjkPlayerActivity.startVideo(mActivity, fPath, f.getName());
                }
            }

            @Override
            public void onCmdItemClicked(CommandItem cmd) {
                // The result comes back to the onActivityResult override above with request code
                // 2; the file picked there is played directly.
                Intent filei = new Intent(getApplication(), FileExplorer.class);
                MineVideosActivity.this.startActivityForResult(filei, 2);
            }

            @Override
            public String getPromptText() {
                return getString(R.string.string_mine_video_tips_30);
            }
        });
    }

    /**
     * Lists the video files directly inside one folder, sorted by name, with no command rows.
     */
    private void openFolder(final File folder) {
        enter(new CommonListFragment(this) {

            private List<VideoFolderItem> videos;

            @Override
            public String getPromptText() {
                return getString(R.string.string_mine_video_tips_37);
            }

            @Override
            public void onDataItemClicked(BaseItem item) {
                VideoFolderItem v = (VideoFolderItem) item;
                playFolderVideos(videos, v);
            }

            @Override
            public void onRightFling() {
                // This page has no command rows, so the selected position indexes videos directly.
                // A value of -1 means nothing is selected, and a notice is spoken instead.
                int p = mActivity.mListView.getSelectedPosition();
                if (p == -1) {
                    Fusion.syncTTS(getString(R.string.string_mine_video_tips_36));
                } else {
                    VideoFolderItem f = videos.get(p);
                    showFolderMenu(videos, f);
                }
            }

            @Override
            public void fillListView(List<BaseItem> data) {
                if (videos == null) {
                    videos = new ArrayList<VideoFolderItem>();
                    AsyncTaskDialog.open(mActivity, null, getString(R.string.string_mine_video_tips_31), new IAsyncTask() {
                        @Override
                        public boolean onSuccess() {
                            refreshFragment();
                            return true;
                        }

                        @Override
                        public boolean onFail(int errcode) {
                            mActivity.back();
                            Fusion.syncForceTTS(getString(R.string.string_mine_video_tips_35));
                            return true;
                        }

                        @Override
                        public void onCanceled() {
                        }

                        @Override
                        public Integer doInBackground(AsyncTaskDialog asyncTaskDialog) {
                            // Non-recursive: only files directly in this folder are listed, and
                            // FileExplorer.FileEntry.isVideo decides from the name alone.
                            // listFiles returns null if the folder cannot be read, and that case
                            // is treated the same as an empty folder.
                            File[] files = folder.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return FileExplorer.FileEntry.isVideo(filename);
                                }
                            });

                            if (files != null) {
                                for (int i = 0; i < files.length; i++) {
                                    VideoFolderItem item = new VideoFolderItem(files[i]);
                                    videos.add(item);
                                }
                            }

                            Collections.sort(videos);

                            if (videos.isEmpty()) {
                                return -1;
                            }
                            return 200;
                        }
                    });
                }

                data.addAll(videos);
            }
        });
    }

    /**
     * Action menu for a folder or search item, with commands 0 to 5: play, edit, rename, open
     * directory, share and delete.
     */
    void showFolderMenu(final List<VideoFolderItem> videos, final VideoFolderItem v) {
        enter(new CommonListFragment(this) {
            @Override
            public void fillListView(List<BaseItem> data) {
                data.add(new CommandItem(0, getString(R.string.string_mine_video_tips_16)));
                data.add(new CommandItem(1, getString(R.string.string_mine_video_tips_17)));
                data.add(new CommandItem(2, getString(R.string.string_mine_video_tips_18), v.getItem()));
                data.add(new CommandItem(3, getString(R.string.string_mine_video_tips_19), v.file.getAbsolutePath()));
                data.add(new CommandItem(4, getString(R.string.string_mine_video_tips_20)));
                data.add(new CommandItem(5, getString(R.string.string_mine_video_tips_21)));
            }

            @Override
            public String getPromptText() {
                return getString(R.string.string_mine_video_tips_29);
            }

            @Override
            public void onCmdItemClicked(CommandItem item) {
                final File file = v.file;
                switch (item.cmdStrId) {
                    case 0:
                        playFolderVideos(videos, v);
                        break;
                    case 1:
                        IjkPlayerActivity.startVideoWithEdit(mActivity, file.getAbsolutePath(), v.getItem(), true);
                        break;
                    case 2:
                        InputDialog.openInput(mActivity,
                                getString(R.string.string_mine_video_tips_23),
                                null, VideoUtils.getFileNameWithoutExtension(file), 1, InputDialog.DefaultValidator, inputResult -> {
                                    // The new file stays in the same directory, and the original
                                    // extension from VideoUtils is appended to whatever name is
                                    // typed. An existing target is reported without renaming
                                    // anything.
                                    File newFile = new File(file.getParent(), inputResult + VideoUtils.getFileExtension(file));
                                    int resid;
                                    if (newFile.exists()) {
                                        resid = R.string.string_mine_video_tips_24;
                                    } else if (file.renameTo(newFile)) {
                                        v.rename(newFile);
                                        refreshFragment();
                                        resid = R.string.string_mine_video_tips_25;
                                    } else {
                                        resid = R.string.string_mine_video_tips_26;
                                    }
                                    Fusion.syncTTS(getString(resid));
                                });
                        break;
                    case 3:
                        MediaFileUtil.openDirectory(mActivity, v.file.getAbsolutePath());
                        break;
                    case 4:
                        VideoUtils.shareFile(mActivity, file);
                        break;
                    case 5:
                        ConfirmDialog.open(mActivity, getString(R.string.string_mine_video_tips_27),
                                result -> {
                                    if (result) {
                                        // After deletion, the media scanner is run on the old path
                                        // so MediaStore drops the entry, and any history record
                                        // for that path is removed too.
                                        file.delete();
                                        MediaFileUtil.scanFile(mActivity, file.getAbsolutePath());
                                        // 更新数据库
                                        videoDb.deleteRecord(file.getAbsolutePath());
                                        videos.remove(v);
                                        // When the list has become empty, the extra back() also
                                        // closes the empty list page beneath the menu, so two
                                        // pages are popped.
                                        if (videos.isEmpty()) {
                                            mActivity.back();
                                        }
                                        mActivity.back();
                                        Fusion.syncForceTTS(getString(R.string.string_mine_video_tips_28));
                                    }
                                });
                        break;
                }
            }
        });
    }

    /**
     * Action menu for a history entry, with the same first six commands as the folder menu plus 6
     * and 7. Here 5 removes only the history record, 6 also deletes the file, and 7 clears all
     * history.
     */
    private void showVideoMenu(final List<VideoFileItem> videos, final VideoFileItem v) {
        enter(new CommonListFragment(this) {
            @Override
            public void fillListView(List<BaseItem> data) {
                data.add(new CommandItem(0, getString(R.string.string_mine_video_tips_16)));
                data.add(new CommandItem(1, getString(R.string.string_mine_video_tips_17)));
                data.add(new CommandItem(2, getString(R.string.string_mine_video_tips_18), v.getItem()));
                data.add(new CommandItem(3, getString(R.string.string_mine_video_tips_19), v.file.getAbsolutePath()));
                data.add(new CommandItem(4, getString(R.string.string_mine_video_tips_20)));
                data.add(new CommandItem(5, getString(R.string.string_mine_video_tips_21)));
                data.add(new CommandItem(6, getString(R.string.string_mine_video_tips_38)));
                data.add(new CommandItem(7, getString(R.string.string_mine_video_tips_39)));
            }

            @Override
            public void onCmdItemClicked(CommandItem item) {
                final File file = v.file;
                switch (item.cmdStrId) {
                    case 0:
                        playVideo(videos, v);
                        break;
                    case 1:
                        IjkPlayerActivity.startVideoWithEdit(mActivity, file.getAbsolutePath(), v.getItem(), true);
                        break;
                    case 2:
                        InputDialog.openInput(mActivity,
                                getString(R.string.string_mine_video_tips_40),
                                null, VideoUtils.getFileNameWithoutExtension(file), 1, InputDialog.DefaultValidator, inputResult -> {
                                    File newFile = new File(file.getParent(), inputResult + VideoUtils.getFileExtension(file));
                                    int resid;
                                    if (newFile.exists()) {
                                        resid = R.string.string_mine_video_tips_41;
                                    } else if (file.renameTo(newFile)) {
                                        // VideoFileItem.rename also moves the history record to
                                        // the new path, so the saved position survives.
                                        v.rename(newFile);
                                        refreshFragment();
                                        resid = R.string.string_mine_video_tips_42;
                                    } else {
                                        resid = R.string.string_mine_video_tips_43;
                                    }
                                    Fusion.syncTTS(getString(resid));
                                });
                        break;
                    case 3:
                        MediaFileUtil.openDirectory(mActivity, v.file.getAbsolutePath());
                        break;
                    case 4:
                        VideoUtils.shareFile(mActivity, file);
                        break;
                    case 5:
                    case 6:
                        // Command 6 also deletes the file from disk, while 5 only forgets it. Both
                        // remove the record and the list entry, and they differ only in the
                        // confirmation prompt and this step.
                        final boolean deleteFile = item.cmdStrId == 6;
                        ConfirmDialog.open(mActivity, getString(deleteFile ? R.string.string_mine_video_tips_44 : R.string.string_mine_video_tips_45),
                                result -> {
                                    if (result) {
                                        if (deleteFile) {
                                            file.delete();
                                            MediaFileUtil.scanFile(mActivity, file.getAbsolutePath());
                                        }

                                        // 更新数据库
                                        videoDb.deleteRecord(file.getAbsolutePath());

                                        // This list is the history page's own list, so the entry
                                        // is already gone when that page is shown again.
                                        videos.remove(v);

                                        mActivity.back();
                                        Fusion.syncForceTTS(getString(R.string.string_delete_success));
                                    }
                                });
                        break;
                    case 7:
                        ConfirmDialog.open(mActivity, getString(R.string.string_mine_video_tips_46), result -> {
                            if (result) {
                                // This wipes every record in the database and empties the shared
                                // list, so the history page then shows only its three commands.
                                videoDb.clearRecords();
                                videos.clear();
                                mActivity.back();
                                Fusion.syncForceTTS(getString(R.string.string_mine_video_tips_47));
                            }
                        });
                        break;
                }
            }

            @Override
            public String getPromptText() {
                return getString(R.string.string_mine_video_tips_48);
            }
        });
    }

    /**
     * Runs the current page's onRightFling, if there is a current level and page, just as a right
     * fling gesture would.
     */
    private void triggerRightFling() {
        CommonListLevel level = getCurrentLevel();
        if (level != null) {
            CommonListFragment fragment = level.getCurrentPage();
            if (fragment != null) {
                fragment.onRightFling();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            keyHandler.onKeyDown(keyCode, event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            keyHandler.onKeyUp(keyCode, event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyTap(int keyCode) {
        // Only a delete-key tap is handled; it opens the selected item's menu. Returning false
        // leaves the tap unconsumed.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            triggerRightFling();
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Set before super.onResume() so it is in place when the base resume runs: false on the
        // first resume and true on every later one.
        ifPlayEnterStringOnResume = !firstResume;

        // 从播放页返回后，移除已不存在的文件并刷新当前页面
        if (playbackStarted) {
            CommonListLevel level = getCurrentLevel();
            if (level != null) {
                if (playlist != null) {
                    for (Iterator<VideoFolderItem> iter = playlist.iterator(); iter.hasNext(); ) {
                        VideoFolderItem folder = iter.next();
                        if (!folder.file.isFile()) {
                            iter.remove();
                        }
                    }
                }
                level.getCurrentPage().refreshFragment();
            }
        }

        super.onResume();

        // The second prompt is spoken only after the first has finished, and only if spoken
        // prompts are enabled in FacePrefs.
        if (firstResume) {
            SpeakServiceManager.getInstance().speakThen(getString(R.string.string_mine_video_tips_7), () -> {
                if (FacePrefs.isSpeakPrompt(MineVideosActivity.this)) {
                    Fusion.syncTTS(getString(R.string.string_mine_video_tips_8));
                }
            });
            firstResume = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the history database, which was opened in onCreate.
        videoDb.close();
        super.onDestroy();
    }

}
