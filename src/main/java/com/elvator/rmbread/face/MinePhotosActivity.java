/*
 * Lists the JPEG photos and MP4 videos that the media store holds under the face photo directory,
 * filtered by a tab mode (all, photos, videos) that is kept in default shared preferences between
 * sessions. The top-level MultiSelectListFragment queries the media store inside a progress
 * dialog, merges the results into ResultItems sorted newest first, and caches them in items until
 * a mode switch sets items back to null. With the cursor gesture config off, input comes from
 * GestureHelper gestures and from KeyTapDetector taps; with it on, the three tabs get click
 * listeners instead. Both input paths end in moveSelection, moveTab, activateSelected and
 * triggerRightFling. At the top level, focus moves through one ring made of the tab row and the
 * list rows, tracked by highlightedTab and the list view's selected position. Per-item and
 * multi-select menus view, rename, share or delete files, and each delete updates photos, videos
 * and items before going back a level.
 */
package com.elvator.rmbread.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.CursorGestureConfig;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.SystemUtils;
import com.elvator.common.gesture.GestureHelper;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.OcrCommand;
import com.elvator.rmbread.ocr.OcrSettings;
import com.elvator.rmbread.ocr.ResultItem;
import com.elvator.rmbread.ocr.entity.PhotoInfo;
import com.elvator.rmbread.ocr.entity.VideoInfo;
import com.elvator.rmbread.ocr.fragment.MultiSelectListFragment;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.face.util.MediaFileUtil;
import com.elvator.rmbread.video.IjkPlayerActivity;
import com.elvator.rmbread.video.VideoUtils;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.IAsyncTask;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.support.ui.CommonListLevel;

import input.key.tap.KeyTapDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MinePhotosActivity extends CommonListActivity implements KeyTapDetector.OnKeyTapListener {
    private MinePhotosLayout contentLayout;
    private LinearLayout tabLayout;
    private CommonListFragment listFragment;
    /**
     * Cached rows of the top list, shared with the item menus. Null means the next fillListView
     * starts a fresh media store load; a non-null list is copied into the list as it stands.
     */
    private List<ResultItem> items = null;
    /**
     * Set only by gesture 27 and cleared by selectItem, highlightTab and the deeper-level branch
     * of moveSelection. While set, selectItem and highlightTab carry on even when their target
     * already has focus.
     */
    private boolean skipNextSound;
    private TextView[] tabViews;
    private Handler mHandler = new Handler();
    /**
     * Filter mode and index into tabViews: 0 loads photos and videos, 1 loads only photos, 2 loads
     * only videos. It is restored in onCreate and saved in onPause.
     */
    private int currentMode = 0;
    /**
     * Index of the tab that holds focus, or -1 when focus is in the list. It can differ from
     * currentMode until activateSelected turns the highlighted tab into the mode.
     */
    private int highlightedTab = -1;
    private GestureHelper gestureListener;
    /**
     * photos and videos are reassigned only when their kind is loaded, so in a single-kind mode
     * the other list keeps whatever the previous load left in it. Both are used as the browse
     * order for the photo viewer and the video playlist.
     */
    private List<VideoInfo> videos;
    private List<PhotoInfo> photos;
    /**
     * Last video handed to the player; onResume checks whether its file is still there.
     */
    private VideoInfo pendingVideo;
    private SharedPreferences prefs;
    private KeyTapDetector keyHandler = new KeyTapDetector();

    /**
     * Registers the gesture handlers only when the cursor gesture config is off, because in that
     * mode the tabs use click listeners and keys are not routed to keyHandler. Each numbered
     * gesture code is mapped to one of the activity's navigation actions.
     */
    private void setupGestures(Context context) {
        if (CursorGestureConfig.isEnabled()) {
            return;
        }
        this.gestureListener = new GestureHelper(context, this.contentLayout) {
            @Override
            protected void onGesture(int keyCode, MotionEvent event) {
                // Gesture 1 that the config does not claim for backward cursor movement, or
                // gesture 2 that it does not claim for forward movement, goes to
                // handleUnmappedGesture. Every other gesture goes through the default dispatch to
                // the listeners added below.
                if ((keyCode == 1 && !CursorGestureConfig.getInstance().isCursorBackwardGesture(keyCode)) || (keyCode == 2 && !CursorGestureConfig.getInstance().isCursorForwardGesture(keyCode))) {
                    handleUnmappedGesture(context, keyCode);
                } else {
                    super.onGesture(keyCode, event);
                }
            }
        };
        this.gestureListener.configure(true, 1200);
        this.gestureListener.addGestureListener(23, (event, gesture) -> {
            triggerPageAction();
        });
        this.gestureListener.addGestureListener(22, (event, gesture) -> {
            handleTouch(event);
        });
        // Gesture 25 reacts only to ACTION_MOVE events, so the focus follows the finger while it
        // drags across tabs and rows.
        this.gestureListener.addGestureListener(25, (event, gesture) -> {
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                return;
            }
            handleTouch(event);
        });
        // Gesture 20 passes true as the force flag: touching the tab or row that already has focus
        // makes the select call return false, and handleTouchWithFocus then activates it.
        this.gestureListener.addGestureListener(20, (event, gesture) -> {
            handleTouchWithFocus(event, true);
        });
        this.gestureListener.addGestureListener(21, (event, gesture) -> {
            activateSelected();
        });
        this.gestureListener.addGestureListener(3, (event, gesture) -> {
            onBackPressed();
        });
        this.gestureListener.addGestureListener(4, (event, gesture) -> {
            triggerRightFling();
        });
        this.gestureListener.addGestureListener(1, (event, gesture) -> {
            moveSelection(false);
        });
        this.gestureListener.addGestureListener(2, (event, gesture) -> {
            moveSelection(true);
        });
        // Gestures -10 and -11 both jump the list to the index carried in the gesture's value.
        this.gestureListener.addGestureListener(-10, (event, gesture) -> {
            this.mListView.goToIndex(gesture.getValue());
        });
        this.gestureListener.addGestureListener(-11, (event, gesture) -> {
            this.mListView.goToIndex(gesture.getValue());
        });
        this.gestureListener.addGestureListener(26, (event, gesture) -> {
            // A range jump is applied when the config is in mode 0, or in any other mode when the
            // start is below the end. The float bounds are cut down to ints.
            if (CursorGestureConfig.getInstance().getCurrentMode() == 0 || gesture.getStart() < gesture.getEnd()) {
                this.mListView.goToRange((int) gesture.getStart(), (int) gesture.getEnd());
            }
        });
        this.gestureListener.addGestureListener(-8, (event, gesture) -> {
            moveTab(false);
        });
        this.gestureListener.addGestureListener(-9, (event, gesture) -> {
            moveTab(true);
        });
        // Gesture 27 performs no navigation itself; it only lets the next select or highlight call
        // act on a target that already has focus.
        this.gestureListener.addGestureListener(27, (event, gesture) -> {
            skipNextSound = true;
        });
    }

    /**
     * Gesture 1 or 2 that the cursor config does not use for moving the cursor: it goes back when
     * the config makes it the back gesture.
     */
    private void handleUnmappedGesture(Context context, int keyCode) {
        // Goes back only when the config names this code as a back gesture and the context is an
        // Activity; otherwise the gesture is dropped.
        if (CursorGestureConfig.getInstance().isBackGesture(keyCode) && context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }

    /**
     * Builds the playlist from all of videos in their current order and starts at the position of
     * target. For example, with videos [a, b, c] and target b, the playlist is the files of a, b
     * and c and the start index is 1. A target that is not in the list gives indexOf -1, which is
     * passed on unchanged.
     */
    public static void playVideoList(Context context, List<VideoInfo> videos, VideoInfo target) {
        int index = videos.indexOf(target);
        List<File> fileList = new ArrayList<>();
        for (VideoInfo info : videos) {
            fileList.add(new File(info.getUrl()));
        }
        IjkPlayerActivity.startPlaylist(context, fileList, index);
    }

    /**
     * Pushes a menu page for one photo. Its rows come from fillListView, and clicks are switched
     * on each command's string resource id. The item and photo are captured, so each action edits
     * the same shared objects the top list displays.
     */
    private void showPhotoMenu(ResultItem item) {
        final PhotoInfo photo = (PhotoInfo) item.getPayload();
        enter(new CommonListFragment(this) {
            @Override
            public void onCmdItemClicked(CommandItem cmd) {
                File file = new File(photo.getUrl());
                switch (cmd.cmdStrId) {
                    case R.string.check_photo:
                        // Opens the viewer at this photo's position in photos, so the user can
                        // browse the whole loaded set from here.
                        PhotoViewDialog.open2(mActivity, photos.indexOf(photo), photos, new PhotoViewDialog.OnPhotoActionListener() {
                            boolean deleted = false;

                            // Removes the deleted photo from photos and drops the first row whose
                            // payload is that same object, compared by reference, so the top list
                            // stays in step with the viewer.
                            @Override
                            public void onPhotoDeleted(PhotoInfo photo) {
                                // Records that at least one deletion happened; onClosed reads the
                                // flag when the viewer closes.
                                deleted = true;
                                photos.remove(photo);
                                Iterator<ResultItem> iterator = items.iterator();
                                while (iterator.hasNext()) {
                                    ResultItem resultItem = iterator.next();
                                    if (resultItem.getPayload() == photo) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onClosed() {
                                // After a deletion the menu may describe a photo that is gone, so
                                // back() returns to the list, which redraws from items; with
                                // nothing deleted the page stays and postOnCreate runs.
                                if (deleted) {
                                    mActivity.back();
                                } else {
                                    postOnCreate();
                                }
                            }
                        });
                        break;
                    case R.string.delete_photo:
                        // Runs only after the user confirms. The file is deleted and rescanned so
                        // the media store drops it, then the photo and its row are removed from
                        // the caches, the result is spoken, and back() returns to the refreshed
                        // list.
                        ConfirmDialog.open(mActivity, getString(R.string.string_main_photos_delete_tips_1), success -> {
                            if (success) {
                                file.delete();
                                MediaFileUtil.scanFile(mActivity, file.getAbsolutePath());
                                photos.remove(photo);
                                items.remove(item);
                                Fusion.syncForceTTS(getString(R.string.string_main_photos_delete_success));
                                mActivity.back();
                            }
                        });
                        break;
                    case R.string.photo_info_title:
                        // The input starts with the current file name without its extension. The
                        // new file goes in the same folder and keeps the old extension, so only
                        // the base name can change.
                        InputDialog.openInput(mActivity, getString(R.string.string_main_photos_input_name), null, VideoUtils.getFileNameWithoutExtension(photo.getUrl()), 1, InputDialog.DefaultValidator, value -> {
                            File newFile = new File(file.getParent(), value + VideoUtils.getFileExtension(file));
                            int resId;
                            // An existing target is refused before renameTo is tried, so a rename
                            // never replaces another file. Each of the three outcomes speaks its
                            // own message.
                            if (newFile.exists()) {
                                resId = R.string.string_main_photos_rename_fail;
                            } else if (file.renameTo(newFile)) {
                                photo.rename(newFile);
                                if (item != null) {
                                    item.setItem(photo.getTitle());
                                }
                                // file still holds the old path at this point, so the media store
                                // record is updated with the renamed photo's details, keyed by the
                                // path it had before.
                                MediaFileUtil.updatePhotoRecord(mActivity, photo, file.getAbsolutePath());
                                refreshFragment();
                                resId = R.string.string_main_photos_rename_success;
                            } else {
                                resId = R.string.string_main_photos_rename_fail_1;
                            }

                            Fusion.syncTTS(getString(resId));
                        });
                        break;
                    case R.string.photo_info_url:
                        MediaFileUtil.openDirectory(mActivity, photo.getUrl());
                        break;
                    case R.string.share_photo:
                        VideoUtils.shareFile(mActivity, file);
                        break;
                    default:
                        break;
                }
            }

            // Most rows show a photo field as a value next to its label. Only check, title, path,
            // share and delete have cases in onCmdItemClicked; clicking the dimension, size,
            // quality, date or address row falls to the default case and does nothing.
            @Override
            public void fillListView(List<BaseItem> items) {
                items.add(new CommandItem(R.string.check_photo, mActivity.getString(R.string.check_photo)));
                items.add(new OcrCommand(R.string.photo_info_title, mActivity.getString(R.string.photo_info_title), photo.getTitle()));
                items.add(new OcrCommand(R.string.photo_info_dimension, mActivity.getString(R.string.photo_info_dimension), photo.getResolving_power()));
                items.add(new OcrCommand(R.string.photo_info_size, mActivity.getString(R.string.photo_info_size), OcrSettings.formatSize(photo.getSize())));
                items.add(new OcrCommand(R.string.photo_info_quality, mActivity.getString(R.string.photo_info_quality), photo.getQuality()));
                items.add(new OcrCommand(R.string.photo_info_cdate, mActivity.getString(R.string.photo_info_cdate), OcrSettings.dateFormat.format(photo.getCdate())));
                items.add(new OcrCommand(R.string.photo_info_address, mActivity.getString(R.string.photo_info_address), photo.getAddress()));
                items.add(new OcrCommand(R.string.photo_info_url, mActivity.getString(R.string.photo_info_url), photo.getUrl()));
                items.add(new CommandItem(R.string.share_photo, mActivity.getString(R.string.share_photo)));
                items.add(new CommandItem(R.string.delete_photo, mActivity.getString(R.string.delete_photo)));
            }

            @Override
            public String getPromptText() {
                return getString(R.string.string_main_photos_menu_1);
            }
        });

    }


    /**
     * Stores the video before launching so onResume can tell whether the player left its file
     * behind.
     */
    private void playVideo(List<VideoInfo> videos, VideoInfo video) {
        pendingVideo = video;
        playVideoList(this, videos, video);
    }

    //上下移动
    private void moveSelection(boolean next) {
        // At the top level, tabs and rows form one ring. With 3 tabs and 5 rows: next from tab 2
        // goes to row 0, next from row 4 goes to tab 0, previous from row 0 goes to tab 2, and
        // previous from tab 0 goes to row 4. An empty list cycles only through the tabs. Deeper
        // levels have no tabs, so selection just wraps inside the list.
        int position = mListView.getSelectedPosition();
        int count = getListItems().size();
        if (mCurrentLevel == 1) {
            if (highlightedTab != -1) {
                if (next) {
                    if (highlightedTab < tabViews.length - 1) {
                        highlightTab(highlightedTab + 1, false);
                    } else {
                        if (count != 0) {
                            selectItem(0, false);
                        } else {
                            highlightTab(0, false);
                        }
                    }
                } else {
                    if (highlightedTab > 0) {
                        highlightTab(highlightedTab - 1, false);
                    } else {
                        if (count != 0) {
                            selectItem(count - 1, false);
                        } else {
                            highlightTab(tabViews.length - 1, false);
                        }
                    }
                }
            } else {
                if (count != 0) {
                    if (next) {
                        if (count - 1 > position) {
                            selectItem(position + 1, false);
                        } else {
                            highlightTab(0, false);
                        }
                    } else {
                        if (position > 0) {
                            selectItem(position - 1, false);
                        } else {
                            highlightTab(tabViews.length - 1, false);
                        }
                    }
                } else {
                    if (next) {
                        highlightTab(0, false);
                    } else {
                        highlightTab(tabViews.length - 1, false);
                    }
                }
            }
        } else {
            // In a menu page there is nothing to move to when the list is empty.
            if (count == 0)
                return;
            // The step wraps at both ends. With 5 rows, 4 + 1 = 5 becomes 0 and 0 - 1 = -1 becomes
            // 4. With no selection (-1), next gives 0 and previous gives -2, which becomes 4.
            position = position + (next ? 1 : -1);
            if (position < 0) {
                position = count - 1;
            } else if (position >= count) {
                position = 0;
            }
            // The deeper-level path does not go through selectItem, so the flag is cleared here so
            // that a stale value cannot affect a later top-level move.
            skipNextSound = false;
            mListView.selectPositionIfIdle(position);
        }
    }

    /**
     * Returns true only when the selection was actually applied. A forced call on the row that is
     * already selected returns false so the caller can activate that row instead. An unforced call
     * on the same row is ignored unless skipNextSound is set.
     */
    private boolean selectItem(int position, boolean forceRefresh) {
        int oldPosition = mListView.getSelectedPosition();
        if (forceRefresh && oldPosition == position) {
            return false;
        }
        if (oldPosition == position && !skipNextSound) {
            return false;
        }
        skipNextSound = false;

        mListView.selectPositionIfIdle(position);
        // Selecting a real row moves focus out of the tab row: highlightedTab becomes -1 and every
        // tab gets the normal background of the active list theme.
        if (position != -1) {
            highlightedTab = -1;
            for (int i = 0; i < tabViews.length; i++) {
                TextView child = tabViews[i];
                if (ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
                    child.setBackgroundColor(getResources().getColor(com.elvator.support.R.color.common_list_item_bg_normal));
                } else if (ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
                    child.setBackgroundColor(getResources().getColor(com.elvator.support.R.color.common_list_item_bg_normal_2));
                }
            }
        }
        return true;
    }

    /**
     * Touch tracking without the force flag, used for plain touches and drags: a touch on the
     * focused target changes nothing.
     */
    private boolean handleTouch(MotionEvent event) {
        return handleTouchWithFocus(event, false);
    }

    /**
     * Hit-tests the touch point against each view's on-screen bounds, checking the tabs first (top
     * level only) and then the visible list rows. A row's position is its child index plus the
     * first visible position; for example, with first visible position 10, a touch on the third
     * child selects position 12. Returns whether the focus changed.
     */
    private boolean handleTouchWithFocus(MotionEvent event, boolean forceu) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Rect rect = new Rect();
        int[] location = new int[2];
        if (mCurrentLevel == 1) {
            for (int i = 0; i < tabViews.length; i++) {
                TextView child = tabViews[i];
                child.getLocationOnScreen(location);
                rect.left = location[0];
                rect.top = location[1];
                rect.right = location[0] + child.getWidth();
                rect.bottom = location[1] + child.getHeight();
                if (rect.contains(x, y)) {
                    boolean changed = highlightTab(i, forceu);
                    if (!changed && forceu) {
                        activateSelected();
                    }
                    return changed;
                }
            }
        }
        for (int i = 0; i < this.mListView.getChildCount(); i++) {
            View child = this.mListView.getChildAt(i);
            child.getLocationOnScreen(location);
            rect.left = location[0];
            rect.top = location[1];
            rect.right = location[0] + child.getWidth();
            rect.bottom = location[1] + child.getHeight();
            if (rect.contains(x, y)) {
                boolean changed = selectItem(i + this.mListView.getFirstVisiblePosition(), forceu);
                if (!changed && forceu) {
                    activateSelected();
                }
                return changed;
            }
        }
        return false;
    }

    /**
     * Pushes a menu page for one video. Clicks are switched on the small ids given in
     * fillListView: 4 plays, 7 opens the editing player, 0 renames, 3 opens the folder, 5 shares
     * and 6 deletes. The size, time and address rows (ids 1, 2 and 8) have no case.
     */
    private void showVideoMenu(ResultItem item) {
        final VideoInfo video = (VideoInfo) item.getPayload();
        enter(new CommonListFragment(this) {
            @Override
            public void onCmdItemClicked(CommandItem cmd) {
                File file = new File(video.getUrl());
                switch (cmd.cmdStrId) {
                    // Plays from the shared videos list, so the player gets the whole loaded set
                    // as a playlist, starting at this video.
                    case 4: {
                        playVideo(videos, video);
                        break;
                    }
                    case 7: {
                        IjkPlayerActivity.startVideoWithEdit(mActivity, video.getUrl(), video.getTitle(), true);
                        break;
                    }
                    case 3: {
                        MediaFileUtil.openDirectory(mActivity, video.getUrl());
                        break;
                    }
                    case 5: {
                        VideoUtils.shareFile(mActivity, file);
                        break;
                    }
                    case 0: {
                        InputDialog.openInput(mActivity, getString(R.string.string_main_photos_input_video), null, VideoUtils.getFileNameWithoutExtension(video.getUrl()), 1, InputDialog.DefaultValidator, value -> {
                            // Same rename rules as for photos: same folder, same extension, and no
                            // overwrite of an existing name. Only the messages differ.
                            File newFile = new File(file.getParent(), value + VideoUtils.getFileExtension(file));
                            int resId;
                            if (newFile.exists()) {
                                resId = R.string.string_main_photos_rename_fail_2;
                            } else if (file.renameTo(newFile)) {
                                video.rename(newFile);
                                item.setItem(video.getTitle());
                                MediaFileUtil.updateVideoRecord(mActivity, video, file.getAbsolutePath());
                                refreshFragment();
                                resId = R.string.string_main_photos_rename_success_2;
                            } else {
                                resId = R.string.string_main_photos_rename_fail_3;
                            }
                            Fusion.syncTTS(getString(resId));
                        });
                        break;
                    }
                    case 6: {
                        ConfirmDialog.open(mActivity, getString(R.string.string_main_photos_delete_tips_video), success -> {
                            if (success) {
                                // Confirmed delete: removes the file, rescans its path, drops the
                                // video and its row from the caches, speaks the result and goes
                                // back to the list.
                                file.delete();
                                MediaFileUtil.scanFile(mActivity, file.getAbsolutePath());
                                videos.remove(video);
                                items.remove(item);
                                Fusion.syncForceTTS(getString(R.string.string_main_photos_delete_success));
                                mActivity.back();
                            }
                        });
                        break;
                    }
                }
            }

            @Override
            public void fillListView(List<BaseItem> items) {
                items.add(new CommandItem(4, getString(R.string.string_main_photos_play)));
                items.add(new CommandItem(7, getString(R.string.string_main_photos_cut)));
                items.add(new CommandItem(0, getString(R.string.string_main_photos_name), item.getItem()));
                items.add(new CommandItem(1, getString(R.string.string_main_photos_size), OcrSettings.formatSize(video.getSize())));
                items.add(new CommandItem(2, getString(R.string.string_main_photos_time), OcrSettings.dateFormat.format(video.getCdate())));
                items.add(new CommandItem(8, getString(R.string.string_main_photos_address), video.getAddress()));
                items.add(new CommandItem(3, getString(R.string.string_main_photos_path), video.getUrl()));
                items.add(new CommandItem(5, getString(R.string.string_main_photos_share__2)));
                items.add(new CommandItem(6, getString(R.string.string_main_photos_delete_2)));
            }

            @Override
            public String getPromptText() {
                return getString(R.string.string_main_photos_video_op_menu);
            }

        });
    }

    /**
     * Works only at the top level and steps from currentMode, not from highlightedTab. It does not
     * wrap: with three tabs, next from mode 2 computes 3 and returns, and previous from mode 0
     * computes -1 and returns.
     */
    private void moveTab(boolean next) {
        if (mCurrentLevel != 1)
            return;
        int tabIndex = 0;
        if (next) {
            tabIndex = currentMode + 1;
            if (tabIndex >= tabViews.length) {
                return;
            }
        } else {
            tabIndex = currentMode - 1;
            if (tabIndex < 0) {
                return;
            }
        }
        selectTab(tabIndex);
    }

    /**
     * Applies the same guards as selectItem but for the tab row. On success it clears the list
     * selection, plays a tick and a line-switch effect, speaks the tab's text plus a checked or
     * not-checked suffix depending on whether the tab is the current mode, and paints only that
     * tab with the selected background of the active theme.
     */
    private boolean highlightTab(int position, boolean forceRefresh) {
        if (forceRefresh && highlightedTab == position) {
            return false;
        }
        if (highlightedTab == position && !skipNextSound) {
            return false;
        }
        highlightedTab = position;
        skipNextSound = false;
        this.mListView.setSelectedPosition(-1);
        CommonUtils.playTickEffect(this);
        SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_LINE_SWITCH);
        Fusion.syncTTS(tabViews[position].getText().toString() +
                getString(currentMode == position ?
                        R.string.string_main_photos_checked_1 : R.string.string_main_photos_not_check));
        for (int i = 0; i < tabViews.length; i++) {
            TextView child = tabViews[i];
            if (ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
                if (i == position) {
                    child.setBackgroundColor(getResources().getColor(com.elvator.support.R.color.common_list_item_bg_selected));
                } else {
                    child.setBackgroundColor(getResources().getColor(com.elvator.support.R.color.common_list_item_bg_normal));
                }
            } else if (ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
                if (i == position) {
                    child.setBackgroundColor(getResources().getColor(com.elvator.support.R.color.common_list_item_bg_selected_2));
                } else {
                    child.setBackgroundColor(getResources().getColor(com.elvator.support.R.color.common_list_item_bg_normal_2));
                }
            }
        }
        return true;
    }

    /**
     * Setting items to null before refreshListView makes fillListView start a fresh load for the
     * new mode. The tabs' selected state then follows the mode, and the mode title is spoken.
     * Sound effects play only when the switch is animated.
     */
    private void switchMode(int mode, boolean animation) {
        if (animation) {
            CommonUtils.playTickEffect(this);
            SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_PAGE_SWITCH);
        }
        currentMode = mode;
        items = null;
        listFragment.refreshListView();
        for (int i = 0; i < tabViews.length; i++) {
            TextView child = tabViews[i];
            child.setSelected(mode == i);
        }
        Fusion.syncForceTTS(this.getCurrentTitle());
    }

    /**
     * Creates the top-level page and enters it. Its fillListView both triggers loading and
     * displays the cache, and its click and fling handlers decide between the single-item and
     * multi-select flows.
     */
    private void loadItems() {
        listFragment = new MultiSelectListFragment(this) {
            @Override
            public void onDataItemClicked(BaseItem item) {
                if (multiMode) {
                    // In multi mode a click only flips the row's selected mark and speaks the new
                    // state; no file action happens.
                    boolean isSelect = item.isSelected();
                    item.setSelected(!isSelect);
                    // Unselecting a row writes selectAllItem back into row 0 before the model is
                    // refreshed.
                    if (isSelect) {
                        getListModel().set(0, selectAllItem);
                    }
                    Fusion.syncTTS(getString(isSelect ?
                            R.string.string_main_photos_cancel_checked : R.string.string_main_photos_checked));
                    refreshModel();
                } else {
                    // Outside multi mode a photo opens the viewer over all loaded photos, and a
                    // video starts the playlist of all loaded videos.
                    if (item instanceof ResultItem) {
                        ResultItem ri = (ResultItem) item;
                        if (ri.getPayload() instanceof PhotoInfo) {
                            PhotoInfo photo = (PhotoInfo) ri.getPayload();
                            PhotoViewDialog.open2(mActivity, photos.indexOf(photo), photos, new PhotoViewDialog.OnPhotoActionListener() {
                                @Override
                                public void onPhotoDeleted(PhotoInfo photo) {
                                    photos.remove(photo);
                                    Iterator<ResultItem> iterator = items.iterator();
                                    while (iterator.hasNext()) {
                                        ResultItem resultItem = iterator.next();
                                        if (resultItem.getPayload() == photo) {
                                            iterator.remove();
                                            break;
                                        }
                                    }
                                }

                                @Override
                                public void onClosed() {
                                    // Redraws from the cache, which onPhotoDeleted may have
                                    // shrunk, and repeats the mode title; postOnCreate runs only
                                    // when the cursor gesture config is off.
                                    refreshFragment();
                                    Fusion.syncForceTTS(getCurrentTitle());
                                    if(!CursorGestureConfig.isEnabled()) {
                                        postOnCreate();
                                    }
                                }
                            });
                        } else if (ri.getPayload() instanceof VideoInfo) {
                            VideoInfo video = (VideoInfo) ri.getPayload();
                            playVideo(videos, video);
                        }
                    }
                }
            }

            // In multi mode it gathers the checked rows and offers actions on them; otherwise it
            // opens the menu for the single selected row, or says that nothing is selected.
            @Override
            public void onRightFling() {
                if (multiMode) {
                    List<BaseItem> items = getListModel();
                    final List<ResultItem> selectedRis = new ArrayList<>();
                    // The loop starts at 1 because row 0 holds selectAllItem rather than a file.
                    // Only checked ResultItems are collected.
                    for (int i = 1; i < items.size(); i++) {
                        BaseItem baseItem = items.get(i);
                        if (baseItem.isSelected()) {
                            if (baseItem instanceof ResultItem) {
                                selectedRis.add((ResultItem) baseItem);
                            }
                        }
                    }
                    // The action page lists delete (id 1) and share (id 0). Each click splits the
                    // checked rows into their files and into photo and video payloads.
                    if (selectedRis.size() > 0) {
                        mActivity.enter(new CommonListFragment(mActivity) {
                            @Override
                            public void onCmdItemClicked(CommandItem cmd) {
                                List<File> selectedFiles = new ArrayList<>();
                                final List<PhotoInfo> selectedPhotos = new ArrayList<>();
                                final List<VideoInfo> selectedVideos = new ArrayList<>();
                                for (ResultItem selectedRi : selectedRis) {
                                    if (selectedRi.getPayload() instanceof PhotoInfo) {
                                        PhotoInfo photo = (PhotoInfo) selectedRi.getPayload();
                                        selectedFiles.add(new File(photo.getUrl()));
                                        selectedPhotos.add(photo);
                                    } else if (selectedRi.getPayload() instanceof VideoInfo) {
                                        VideoInfo video = (VideoInfo) selectedRi.getPayload();
                                        selectedFiles.add(new File(video.getUrl()));
                                        selectedVideos.add(video);
                                    }
                                }
                                switch (cmd.cmdStrId) {
                                    case 0: {
                                        // More than one file is shared as one ACTION_SEND_MULTIPLE
                                        // chooser with FileProvider URIs and a read grant. A
                                        // single file goes through VideoUtils.shareFile.
                                        if (selectedFiles.size() > 1) {
                                            ArrayList<Uri> imageUris = new ArrayList<>();
                                            for (File file : selectedFiles) {
                                                // The authority is the package name plus
                                                // ".fileprovider", so it has to match the provider
                                                // the app declares.
                                                imageUris.add(FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file));
                                            }
                                            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                            intent.setType("*/*");
                                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            mActivity.startActivity(Intent.createChooser(intent, getString(R.string.string_main_photos_share_1)));
                                        } else {
                                            VideoUtils.shareFile(mActivity, selectedFiles.get(0));
                                        }
                                        break;
                                    }
                                    case 1: {
                                        ConfirmDialog.open(mActivity, getString(R.string.string_main_photos_delete_tips), success -> {
                                            if (success) {
                                                // After confirmation, every file is deleted and its
                                                // path rescanned before the caches are trimmed, so
                                                // the media store and the lists drop the same
                                                // entries.
                                                for (File file : selectedFiles) {
                                                    file.delete();
                                                    MediaFileUtil.scanFile(mActivity, file.getAbsolutePath());
                                                }
                                                // removeAll compares with equals, while the per-item
                                                // removal in onPhotoDeleted compares by reference.
                                                if (!selectedPhotos.isEmpty()) {
                                                    photos.removeAll(selectedPhotos);
                                                }
                                                if (!selectedVideos.isEmpty()) {
                                                    videos.removeAll(selectedVideos);
                                                }
                                                // Names the activity's items explicitly, because
                                                // items inside this fragment means its own parameter
                                                // or field.
                                                MinePhotosActivity.this.items.removeAll(selectedRis);
                                                Fusion.syncForceTTS(getString(R.string.string_main_photos_delete_success));
                                                mActivity.back();
                                            }
                                        });
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void fillListView(List<BaseItem> items) {
                                items.add(new CommandItem(1, getString(R.string.string_main_photos_delete)));
                                items.add(new CommandItem(0, getString(R.string.string_main_photos_share)));
                            }

                            @Override
                            public String getPromptText() {
                                return getString(R.string.string_main_photos_multiple_check);
                            }

                        });
                    } else {
                        Fusion.syncTTS(getString(R.string.string_main_photos_not_select));
                    }
                } else {
                    // The list view's position is used directly as an index into items. This holds
                    // because fillListView adds items to the list in the same order without
                    // filtering.
                    int position = mActivity.mListView.getSelectedPosition();
                    if (position != -1) {
                        ResultItem res = items.get(position);
                        if (res.getPayload() instanceof PhotoInfo) {
                            showPhotoMenu(res);
                        } else if (res.getPayload() instanceof VideoInfo) {
                            showVideoMenu(res);
                        }
                    } else {
                        Fusion.syncTTS(getString(R.string.string_main_photos_select_one));
                    }
                }
            }

            // Called both when the page is first shown and after every refresh. With no cache it
            // starts a load and leaves the list empty; the load's onSuccess calls refreshFragment,
            // which runs this method again, and the cache is then copied in.
            @Override
            public void fillListView(List<BaseItem> list) {
                // Tabs are hidden when a menu page is entered, so coming back here shows them
                // again and repeats the mode title.
                if (tabLayout.getVisibility() == View.GONE) {
                    Fusion.syncForceTTS(MinePhotosActivity.this.getCurrentTitle());
                    tabLayout.setVisibility(View.VISIBLE);
                }

                // Every redraw leaves multi-select mode, so checked marks do not carry over to a
                // reloaded list.
                multiMode = false;
                // items is assigned before the background task starts, so the task fills the same
                // list that later redraws copy.
                if (items == null) {
                    items = new ArrayList<ResultItem>();
                    AsyncTaskDialog.open(mActivity, null, getString(R.string.string_main_photos_get_photo), new IAsyncTask() {
                        @Override
                        public Integer doInBackground(AsyncTaskDialog dialog) {
                            // Both queries keep only files whose path contains the face photo
                            // directory, through a LIKE pattern wrapped in %.
                            String rootDir = MediaFileUtil.getFacePhotoDir();
                            // Photos are loaded in mode 0 and mode 1, videos in mode 0 and mode 2,
                            // so mode 0 is the only one that loads both kinds.
                            if (MinePhotosActivity.this.currentMode != 2) {
                                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                // JPEG images only, with the most recently added first; a null
                                // cursor just leaves photos and its rows out.
                                Cursor cursor = mActivity.getContentResolver().query(uri, null, "mime_type=? and _data like ?", new String[]{"image/jpeg", "%" + rootDir + "%"},
                                        MediaStore.Images.Media.DATE_ADDED + " desc");
                                if (cursor != null) {
                                    photos = new ArrayList<>();
                                    while (cursor.moveToNext()) {
                                        PhotoInfo photo = MediaFileUtil.readPhotoInfo(cursor);
                                        if (photo != null) {
                                            // When the photo record's own path is gone but the
                                            // media store path still exists, the record is moved
                                            // to that path; when neither exists the row is
                                            // skipped.
                                            if (!photo.isExists()) {
                                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                                File file = new File(path);
                                                if (file.exists()) {
                                                    photo.rename(file);
                                                } else {
                                                    continue;
                                                }
                                            }
                                            photos.add(photo);
                                            items.add(new ResultItem(photo.getTitle(), photo.getDescription(), photo));
                                        }
                                    }
                                    cursor.close();
                                }
                            }
                            // Videos have the same filters and order, but MP4 only.
                            if (MinePhotosActivity.this.currentMode != 1) {
                                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                Cursor cursor = mActivity.getContentResolver().query(uri, null, "mime_type=? and _data like ?", new String[]{"video/mp4", "%" + rootDir + "%"},
                                        MediaStore.Video.Media.DATE_ADDED + " desc");
                                if (cursor != null) {
                                    videos = new ArrayList<>();
                                    while (cursor.moveToNext()) {
                                        // A video's details are read from JSON stored in the media
                                        // store's description column; rows with an empty
                                        // description are skipped.
                                        String description = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DESCRIPTION));
                                        if (!Fusion.isEmpty(description)) {
                                            // A row whose JSON parses to null is dropped; after
                                            // that, the same path fallback as for photos applies.
                                            VideoInfo video = JSON.parseObject(description, VideoInfo.class);
                                            if (video != null) {
                                                if (!video.isExists()) {
                                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                                                    File file = new File(path);
                                                    if (file.exists()) {
                                                        video.rename(file);
                                                    } else {
                                                        continue;
                                                    }
                                                }
                                                videos.add(video);
                                                items.add(new ResultItem(video.getTitle(), video.getDescription(), video));
                                            }
                                        }
                                    }
                                    cursor.close();
                                }
                            }
                            // newest first
                            Collections.sort(items, new Comparator<ResultItem>() {
                                @Override
                                public int compare(ResultItem o1, ResultItem o2) {
                                    // Merges photos and videos by creation time, newest first. For
                                    // example, t1 = 100 and t2 = 200 give Long.compare(200, 100) >
                                    // 0, so o2 is placed first. A row whose payload is neither
                                    // kind keeps -1 and sorts last.
                                    long t1 = -1, t2 = -1;
                                    Object p1 = o1.getPayload();
                                    if (p1 instanceof VideoInfo) {
                                        t1 = ((VideoInfo) p1).getCdate().getTime();
                                    } else if (p1 instanceof PhotoInfo) {
                                        t1 = ((PhotoInfo) p1).getCdate().getTime();
                                    }

                                    Object p2 = o2.getPayload();
                                    if (p2 instanceof VideoInfo) {
                                        t2 = ((VideoInfo) p2).getCdate().getTime();
                                    } else if (p2 instanceof PhotoInfo) {
                                        t2 = ((PhotoInfo) p2).getCdate().getTime();
                                    }
                                    return Long.compare(t2, t1);
                                }
                            });
                            // The task's code is handed back to the dialog, which then calls
                            // onSuccess or onFail.
                            return 200;
                        }

                        @Override
                        public boolean onSuccess() {
                            refreshFragment();
                            return true;
                        }

                        @Override
                        public boolean onFail(int i) {
                            return false;
                        }

                        @Override
                        public void onCanceled() {

                        }
                    });

                } else {
                    // With a cache present, the page shows it as it stands, including any removals
                    // made by the menus.
                    list.addAll(items);
                }
            }

            @Override
            public String getPromptText() {
                return "";
            }
        };
        enter(listFragment);
    }

    /**
     * An animated switch to the mode already shown is ignored; a non-animated call always reloads.
     */
    private void showTab(int position, boolean animation) {
        if (currentMode == position && animation) {
            return;
        }
        switchMode(position, animation);
    }

    /**
     * 获取当前模式标题
     */
    private String getCurrentTitle() {
        return getModeTitle();
    }

    /**
     * Mode 0 gives the all title and mode 2 the video title; mode 1 and any other value give the
     * photo title.
     */
    private String getModeTitle() {
        int resId;
        if (currentMode == 0) {
            resId = R.string.string_main_photos_all;
        } else if (currentMode == 2) {
            resId = R.string.string_main_photos_video_menu;
        } else {
            resId = R.string.string_main_photos_photo_menu;
        }
        return getString(resId);
    }

    /**
     * Sends the fling to the page on screen, so it opens either the top list's menus or a menu
     * page's own fling handling.
     */
    private void triggerRightFling() {
        CommonListLevel currentLevel = getCurrentLevel();
        if (currentLevel != null && currentLevel.getCurrentPage() != null) {
            CommonListFragment lf = currentLevel.getCurrentPage();
            lf.onRightFling();
        }
    }

    /**
     * The click effect plays even when nothing happens. A selected row goes to the current page as
     * a command or as a data click. With no row selected, a highlighted tab other than the current
     * mode becomes the mode.
     */
    private void activateSelected() {
        SystemUtils.playEffect(SystemUtils.SoundEffect.EFFECT_TYPE_TB_VIEW_CLICKED);
        BaseItem selectedItem = mListView.getSelectedListItem();
        if (selectedItem != null) {
            CommonListLevel currentLevel = getCurrentLevel();
            if (currentLevel != null && currentLevel.getCurrentPage() != null) {
                CommonListFragment lf = currentLevel.getCurrentPage();
                if (selectedItem instanceof CommandItem) {
                    lf.onCmdItemClicked((CommandItem) selectedItem);
                } else {
                    lf.onDataItemClicked(selectedItem);
                }
            }
        } else {
            if (highlightedTab != -1 && currentMode != highlightedTab) {
                selectTab(highlightedTab);
            }
        }
    }

    private void triggerPageAction() {
        CommonListLevel currentLevel = getCurrentLevel();
        // Only the top list is a MultiSelectListFragment, so multi mode can be toggled only there.
        if (currentLevel != null && currentLevel.getCurrentPage() instanceof MultiSelectListFragment) {
            MultiSelectListFragment lf = (MultiSelectListFragment) currentLevel.getCurrentPage();
            lf.toggleMultiMode();
        }
    }

    private void selectTab(int tabIndex) {
        showTab(tabIndex, true);
    }

    /**
     * Back keeps the default handling. Other keys are fed to keyHandler as raw down and up events
     * only when the cursor gesture config is off, and their taps arrive in onKeyTap.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        if (!CursorGestureConfig.isEnabled()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyHandler.onKeyDown(keyCode, event);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                keyHandler.onKeyUp(keyCode, event);
            }
        }
        // super is skipped for every key except back, so the views and the default key handling do
        // not see these events.
        return false;
    }

    /**
     * Any page other than the top list hides the tab row. The top list's fillListView shows it
     * again.
     */
    @Override
    public void enter(CommonListFragment fragment) {
        super.enter(fragment);
        if (fragment != listFragment) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout depends on the cursor gesture config and is set before super.onCreate.
        setmListLayout(CursorGestureConfig.isEnabled() ? R.layout.mine_normal_photos : R.layout.mine_photos);
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        contentLayout = (MinePhotosLayout) findViewById(R.id.content_layout);
        setupGestures(this);
        tabLayout = findViewById(R.id.tab_layout);
        TextView tabAll = findViewById(R.id.tab_all);
        TextView tabPhotos = findViewById(R.id.tab_photos);
        TextView tabVideos = findViewById(R.id.tab_videos);
        // The array order matches the mode values 0, 1 and 2, so a tab's index is its mode.
        tabViews = new TextView[]{tabAll, tabPhotos, tabVideos};
        // Click listeners are added only when the cursor gesture config is on, because in that
        // case no gesture handler was set up.
        if (CursorGestureConfig.isEnabled()) {
            tabAll.setOnClickListener(v -> selectTab(0));
            tabPhotos.setOnClickListener(v -> selectTab(1));
            tabVideos.setOnClickListener(v -> selectTab(2));
        }
        int listTheme = ListTouchFormActivity.getListTheme(this);
        int bgColor = com.elvator.support.R.color.common_list_bg;
        int textSelector = R.color.tv_text_color_selector;
        if (listTheme == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
            bgColor = com.elvator.support.R.color.common_list_bg_2;
            textSelector = R.color.tv_text_color_selector1;
        }
        tabLayout.setBackgroundResource(bgColor);
        ColorStateList colorStateList = getResources().getColorStateList(textSelector);
        tabAll.setTextColor(colorStateList);
        tabPhotos.setTextColor(colorStateList);
        tabVideos.setTextColor(colorStateList);
        keyHandler.setOnKeyTapListener(this);
        // The saved mode is read before loadItems so that the first load already uses the saved
        // mode.
        currentMode = prefs.getInt("mine_photos_mode", 0);
        loadItems();
        for (int i = 0; i < tabViews.length; i++) {
            TextView child = tabViews[i];
            child.setSelected(currentMode == i);
        }
        // Cleared here and set back to true at the end of onResume.
        ifPlayEnterStringOnResume = false;
        // Speaks the menu name first, then the usage tips, but only if the face settings allow
        // spoken prompts.
        SpeakServiceManager.getInstance().speakThen(this.getString(R.string.string_main_photos_menu), new Runnable() {
            @Override
            public void run() {
                if (FacePrefs.isSpeakPrompt(MinePhotosActivity.this)) {
                    Fusion.syncTTS(MinePhotosActivity.this.getString(R.string.string_main_photos_menu_tips));
                }
            }
        });
    }

    /**
     * A long press of center or enter toggles multi mode, the same as gesture 23.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            triggerPageAction();
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Maps taps to the same actions as the gestures: enter and center activate, left and right
     * change the mode, up and down move the focus, and delete opens the item menu. Other keys are
     * ignored.
     */
    @Override
    public boolean onKeyTap(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                activateSelected();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveTab(false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveTab(true);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveSelection(true);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                moveSelection(false);
                break;
            case KeyEvent.KEYCODE_DEL:
                triggerRightFling();
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // commit writes the mode before returning, so the next onCreate reads the mode that was
        // last in use.
        prefs.edit().putInt("mine_photos_mode", currentMode).commit();
    }

    @Override
    protected void onResume() {
        // Runs after a video played through playVideo. If its file is gone and it was still in
        // videos, its row is removed and the screen is updated; if the file is still there and the
        // top list is showing, the title is spoken again.
        if (pendingVideo != null) {
            // The && only calls videos.remove when the file is missing, and the row is dropped
            // only if the video was still in the list. The row is found by reference, as in the
            // photo viewer callbacks.
            if (!pendingVideo.isExists() && videos.remove(pendingVideo)) {
                Iterator<ResultItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    ResultItem resultItem = iterator.next();
                    if (resultItem.getPayload() == pendingVideo) {
                        iterator.remove();
                        break;
                    }
                }
                // A menu page may be describing the removed video, so back() leaves it; at the top
                // level the current page is redrawn from the trimmed cache.
                if (mCurrentLevel > 1) {
                    back();
                } else {
                    getCurrentLevel().getCurrentPage().refreshFragment();
                }
            } else if (mCurrentLevel == 1) {
                Fusion.syncForceTTS(getCurrentTitle());
            }
        }
        super.onResume();
        // Set to true only after super.onResume, so that the resume running during creation finds
        // the flag false.
        ifPlayEnterStringOnResume = true;
    }

}
