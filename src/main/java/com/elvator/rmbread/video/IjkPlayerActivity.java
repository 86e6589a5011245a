/*
 * Plays one video or a playlist in a full-screen activity that the user drives mainly by spoken
 * feedback, touch gestures, keys, media buttons and shaking, and lets them cut ranges out of the
 * file or export a single range. onCreate resolves the path from the intent and builds a playlist
 * of sibling videos when the activity is opened from a file URI. It also restores saved settings
 * and wires the player view, gestures, accelerometer, media session and optional caption OCR.
 * Input then flows into switchTrack, seekRelative, togglePlayPause and the two HistoryDialog
 * menus, which all act on the shared playerView and on the static playlist through playlistIndex.
 * Deleted ranges collect in playerView.delecteds, and exportCut or exportClip write files under
 * /dmrmb/video_cut on worker threads while a cancellable dialog controls saveCancelled. The
 * position is saved per path on pause, completion and destroy, and is read back as the skip tip.
 */
package com.elvator.rmbread.video;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import input.key.tap.KeyTapDetector;
import speech.remote.SpeakService;
import lib.base.video.edit.Segment;
import lib.ui.util.screen.ScreenOrientation;
import lib.permission.core.PermissionRequest;
import lib.permission.core.Permissions;

import com.elvator.common.gesture.GestureHelper;
import com.elvator.common.BaseItem;
import com.elvator.common.CommandItem;
import com.elvator.common.SpeakServiceManager;
import com.elvator.common.CommonUtils;
import com.elvator.editor.HistoryDialog;
import com.elvator.editor.HistoryDialog.HistoryAction;
import com.elvator.rmbread.DMRMBApplication;
import com.elvator.rmbread.face.util.FacePrefs;
import com.elvator.rmbread.face.util.MediaFileUtil;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.share.LoadingDialog;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;
import com.elvator.support.ui.CommonListFragment;
import com.dl7.player.media.IjkPlayerView;
import com.example.ocrdemo.ocr.OcrEngine;
import com.example.ocrdemo.ocr.OcrResultModel;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Receives accelerometer readings, player completion and info callbacks, and taps reported by its
 * own KeyTapDetector. All of them act on the player view and the state fields declared below.
 */
public class IjkPlayerActivity extends AppCompatActivity implements SensorEventListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, KeyTapDetector.OnKeyTapListener {
    /**
     * Static, so the bound stub can be reached without an instance. It is set when the bind made
     * in onCreate connects and reset to null on disconnect.
     */
    public static SpeakService speakService;
    /**
     * Shared by every instance of the activity. createIntent clears it, startPlaylist sets it, and
     * onCreate replaces it with the sibling videos of a file URI. switchTrack and the delete
     * command index it through playlistIndex.
     */
    private static List<File> playlist;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Time of the previous processed reading. onSensorChanged divides each axis change by the
     * milliseconds since this time to get a rate.
     */
    private long lastSensorTime;
    /**
     * Holds the ActivityInfo orientation chosen by toggleOrientation and saved as
     * play_orientation. onInfo reapplies it, and the play menu label depends on whether it is
     * portrait.
     */
    private int orientationMode;
    /**
     * Stops a segment preview started by playSegment. togglePlayPause and the jump menu cancel it,
     * so an old timer can't pause playback that the user resumed later.
     */
    private CountDownTimer segmentTimer;
    private AudioManager audioManager;
    private ComponentName mediaButtonComponent;
    private MediaSession mediaSession;
    /**
     * Kept so that onActivityResult can complete a permission request that went through the
     * all-files settings screen.
     */
    private CommonListFragment.RefreshRequestHandler refreshHandler;
    private IjkPlayerView playerView;
    private FrameLayout videoBox;
    private File currentFile;
    private String videoTitle;
    /**
     * Pixels per seek step and per volume or brightness step. Both are set in setupGestures from
     * the screen width.
     */
    private int horizontalStep;
    private int verticalStep;
    /**
     * Origin of the current drag, captured on its first move event. Offsets are measured from this
     * point and not from the previous event, so each step count is absolute for the whole drag.
     */
    private float touchStartX;
    private float touchStartY;
    private GestureHelper gestureDetector;
    /**
     * When true, playback completion doesn't advance, track switching is refused, taps seek in 500
     * ms steps and the menu gesture opens the edit menu.
     */
    private boolean editMode;
    private SharedPreferences prefs;
    /**
     * Single thread that runs the caption OCR loop; startLiveCaption and onDestroy shut it down.
     */
    private ScheduledExecutorService ocrExecutor;
    /**
     * On connect the stub is published statically, handed to SpeakServiceManager, and the playing
     * flag is saved as true; onDestroy saves it as false.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IjkPlayerActivity.speakService = SpeakService.Stub.asInterface(binder);
            SpeakServiceManager.getInstance().connectService(IjkPlayerActivity.speakService,
                    IjkPlayerActivity.this, IjkPlayerActivity.this.serviceConnection);
            SpeakServiceManager.getInstance().saveBooleanSettingAsync("DMKankanVideoPlaying", true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The manager is told about the loss by passing the now-null stub.
            IjkPlayerActivity.speakService = null;
            SpeakServiceManager.getInstance().connectService(IjkPlayerActivity.speakService,
                    IjkPlayerActivity.this, IjkPlayerActivity.this.serviceConnection);
        }
    };
    /**
     * Overwritten in onCreate by the intent extra or the resolved URI. After that it is the
     * history key, the path that cutting reads, and the file removed by the delete command.
     */
    private String videoPath = "http://flv2.bn.netease.com/videolib3/1611/28/nNTov5571/SD/nNTov5571-mobile.mp4";
    /**
     * Set only when a URI doesn't lead to a readable file. The player then plays this path, while
     * videoPath keeps the URI string as the history key.
     */
    private String resolvedPath = null;
    /**
     * True for URIs that aren't readable local files. Progress isn't saved for them, and the edit,
     * delete and share entries are hidden.
     */
    private boolean isRemote = false;
    /**
     * True while no drag is in progress. Drag listeners use it to capture the start point, and
     * progressRunnable uses it to choose between the live position and the drag target.
     */
    private boolean touchStarting = true;
    /**
     * clipStart -1 means no start mark is set. A mark turns into a Segment together with clipEnd
     * when a delete, preview or export command runs in the edit menu.
     */
    public int clipStart = -1, clipEnd;
    /**
     * Position of the current file in the static playlist, or -1 when there is none. It is read
     * from the playlistPos extra or found by path in onCreate.
     */
    private int playlistIndex = -1;
    private int[] repeatModeLabels = new int[]{
            R.string.string__repeat_mode_1,
            R.string.string__repeat_mode_2,
            R.string.string__repeat_mode_3
    };
    /**
     * Index into repeatModeLabels, saved as repeat_mode. switchTrack uses it only when the
     * playlist advances by itself.
     */
    private int repeatMode = 0;
    private PlayRecordDbHelper historyStore;
    /**
     * Saved as live_caption. When true, startLiveCaption runs the OCR loop.
     */
    private boolean liveCaption = false;
    /**
     * Horizontal centre of the video frame in pixels, taken from the first OCR screenshot. Until
     * then it stays -1.
     */
    private int screenCenterX = -1;
    /**
     * Index into shakeLabels, saved as shake_fun. The default 4 makes a shake only speak a
     * message.
     */
    private int shakeAction = 4;
    private int[] shakeLabels = new int[]{
            R.string.string_shake_fun_1,
            R.string.string_shake_fun_2,
            R.string.string_shake_fun_3,
            R.string.string_shake_fun_4,
            R.string.string_shake_fun_5
    };
    /**
     * Previous accelerometer values, used to compute change rates between readings.
     */
    private float lastAccX = 0.0F;
    private float lastAccY = 0.0F;
    private float lastAccZ = 0.0F;
    /**
     * Time of the last reading processed by onSensorChanged, strong or not. Readings that come
     * less than 70 ms after it are ignored.
     */
    private long lastShakeTime = 0L;
    /**
     * Consecutive strong readings. shakeTriggered makes a long shake fire only once until a weak
     * reading resets both fields.
     */
    private int shakeCount = 0;
    private boolean shakeTriggered = false;
    /**
     * Volume from the current vertical drag, applied and saved when the gesture ends. -1 means the
     * drag hasn't changed the volume.
     */
    private int pendingVolume = -1;
    /**
     * Last step count announced for the current drag, with -1 meaning none yet. Each drag compares
     * against these fields so that it reacts only when the step changes. The gesture-end listener
     * resets both.
     */
    private int seekDelta = -1;
    private int volumeDelta = -1;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            }

        }
    };
    /**
     * Speaks the position after seeking stops. Callers remove it and post it again 250 ms later,
     * so a burst of seeks is announced once, 250 ms after the last one.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int position;
            // During a drag the view's target position is read, because the real position hasn't
            // moved yet.
            if (IjkPlayerActivity.this.touchStarting) {
                position = IjkPlayerActivity.this.playerView.getCurPosition();
            } else {
                position = (int) IjkPlayerActivity.this.playerView.getmTargetPosition();
            }

            if (IjkPlayerActivity.this.editMode) {
                // In edit mode the position goes through the view's getCurPosition mapping and is
                // spoken with formatTime instead of CommonUtils.
                int editPosition = IjkPlayerActivity.this.playerView.getCurPosition(position);
                SpeakServiceManager.getInstance().speak("[n2]" + IjkPlayerActivity.this.formatTime(editPosition));
            } else {
                SpeakServiceManager.getInstance().speak("[n2]" + CommonUtils.formatDurationMs(IjkPlayerActivity.this, position));
            }

        }
    };
    private KeyTapDetector keyDispatcher = new KeyTapDetector();
    private boolean wasPlaying = false;
    private boolean keyRepeatReady = true;
    private boolean saveCancelled = false;

    /**
     * Parses "m", "m:s", "h:m:s" or a plain "mmss"/"hhmmss" digit string into milliseconds; -1 if invalid.
     */
    private int parseTimeString(String text) {
        // Splitting on every non-digit can leave empty strings, for example ":5" gives "" and "5".
        // The empty strings are dropped, so "1:30" gives the numbers 1 and 30.
        String[] parts = text.split("\\D");
        ArrayList numbers = new ArrayList();
        for (int i = 0; i < parts.length; ++i) {
            String part = parts[i];
            if (!TextUtils.isEmpty(part)) {
                numbers.add(part);
            }
        }

        // A bare 4- or 6-digit string is read as mmss or hhmmss. Other digit-only strings fall
        // through as minutes, so "12345" means 12345 minutes.
        if (numbers.size() == 1 && TextUtils.isDigitsOnly(text)) {
            Matcher matcher;
            // "0130" matches with group 1 null and becomes 01 and 30, which is 90,000 ms. "013005"
            // becomes 01, 30 and 05, which is 5,405,000 ms.
            if ((matcher = Pattern.compile("^(\\d{2})?(\\d{2})(\\d{2})$").matcher(text)).matches()) {
                numbers.clear();
                String hours;
                if (!TextUtils.isEmpty(hours = matcher.group(1))) {
                    numbers.add(hours);
                }

                numbers.add(matcher.group(2));
                numbers.add(matcher.group(3));
            }
        }

        int millis = -1;
        // Zero numbers, as for an empty string, or four and more numbers, as for "1:2:3:4", leave
        // the result at -1. Callers treat -1 as invalid.
        switch (numbers.size()) {
            case 1:
                // One number counts as minutes: "90" gives 5,400,000 ms.
                millis = Integer.valueOf((String) numbers.get(0)) * 60000;
                break;
            case 2:
                millis = (Integer.valueOf((String) numbers.get(0)) * 60
                        + Integer.valueOf((String) numbers.get(1))) * 1000;
                break;
            case 3:
                // "1:2:3" gives ((1·60+2)·60+3)·1000 = 3,723,000 ms.
                millis = ((Integer.valueOf((String) numbers.get(0)) * 60
                        + Integer.valueOf((String) numbers.get(1))) * 60
                        + Integer.valueOf((String) numbers.get(2))) * 1000;
        }

        return millis;
    }

    /**
     * Hours appear only when they are above zero, while minutes and seconds are always written.
     * Leftover milliseconds are dropped. For example, 3,725,000 ms gives 1 hour, 2 minutes and 5
     * seconds, each followed by its unit string.
     */
    private String formatTime(int time) {
        int hour = time / 3600000;
        String hourStr = hour > 0 ? hour + getString(R.string.string_ijk_player_tip_1) : "";
        // Milliseconds left after the whole hours, split next into minutes and seconds.
        int minuteMillis = time - 3600000 * hour;
        int minute = minuteMillis / 60000;
        String result = (minute < 10 && hour > 0 ? "" : "")
                + hourStr + minute + getString(R.string.string_ijk_player_tip_2);
        int remainingSecond = (minuteMillis - minute * 60000) / 1000;
        return result + remainingSecond + getString(R.string.string_ijk_player_tip_3);
    }

    /**
     * Both launchers go through createIntent, which clears the static playlist, so the started
     * video plays alone and switching tracks is refused.
     */
    public static void startVideo(Context context, String path, String title) {
        context.startActivity(createIntent(context, path, title, false));
    }

    public static void startVideoWithEdit(Context context, String path, String title, boolean edit) {
        context.startActivity(createIntent(context, path, title, edit));
    }

    /**
     * The list is kept in a static field rather than the intent, so it is shared with the started
     * activity and any later instance; the intent carries only the started file's path.
     */
    public static void startPlaylist(Context context, List<File> files, int position) {
        // Only the starting path travels in the intent. The started activity looks the file up
        // again by playlistPos in this list.
        IjkPlayerActivity.playlist = files;
        Intent intent = new Intent(context, IjkPlayerActivity.class);
        intent.putExtra("playlistPos", position);
        intent.putExtra("videoPath", files.get(position).getAbsolutePath());
        context.startActivity(intent);
    }

    /**
     * Asks for an output name and passes the raw input, without an added extension, to handler.
     * Callers append the extension themselves. When the name collides with an existing file in the
     * cut folder, the user confirms the overwrite or is asked again.
     */
    private void promptCutName(InputDialog.IInputHandler handler) {
        // Takes everything from the last dot on, so "/a/b.mp4" gives ".mp4", with the dot
        // included.
        String extension = this.videoPath.substring(this.videoPath.lastIndexOf("."));
        InputDialog.openInput(this, getString(R.string.string_ijk_player_tip_40),
                null, null, 1, new Validator() {
                    @Override
                    public String getLimitString() {
                        return IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_41);
                    }

                    @Override
                    public int getMaxLength() {
                        return -1;
                    }

                    @Override
                    public boolean isMultiLine() {
                        return false;
                    }

                    @Override
                    public String isValid(String content) {
                        // Only an empty name is rejected; the limit text is the same message.
                        if (Fusion.isEmpty(content)) {
                            return IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_41);
                        } else {
                            return null;
                        }
                    }
                }, (inputResult) -> {
                    // The extension is added here only to test for a collision in the output
                    // folder.
                    String fileName = !inputResult.endsWith(extension) ? inputResult + extension : inputResult;
                    File cutDir = new File(Environment.getExternalStorageDirectory(), "/dmrmb/video_cut");
                    if (new File(cutDir, fileName).exists()) {
                        // The target file already exists: ask before overwriting it
                        IjkPlayerConfirmDialog dialog = new IjkPlayerConfirmDialog(this, this,
                                getString(R.string.string_ijk_player_tip_42) + inputResult
                                        + getString(R.string.string_ijk_player_tip_43));
                        dialog.setOnResultListener((dialogResult) -> {
                            if (dialogResult) {
                                handler.onInput(inputResult);
                            } else {
                                // Declining reopens the same prompt with the same handler, so the
                                // user can keep trying names until one is accepted.
                                this.promptCutName(handler);
                            }
                        });
                        dialog.show();
                    } else {
                        handler.onInput(inputResult);
                    }
                });
    }

    /**
     * Calls handler once storage access is available. If access is already granted, it is called
     * at once with null. If the user declines the explanation dialog, it is never called.
     * Otherwise the call comes later from onActivityResult or from the runtime-permission
     * callback.
     */
    private void requestStoragePermission(CommonListFragment.RefreshRequestHandler handler) {
        this.refreshHandler = handler;
        // From API 30 the all-files access setting is needed and is granted on a settings screen.
        // Its result arrives in onActivityResult with request code 3.
        if (Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                ConfirmDialog.open(this, getString(R.string.string_ijk_player_tip_93), (result) -> {
                    if (result) {
                        Intent manageAccess = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                        manageAccess.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(manageAccess, 3);
                    }

                });
                return;
            }
        } else if (!Fusion.isEmpty(Permissions.findDenied(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}))) {
            // Below API 30, the read and write permissions are requested at run time. Request code
            // 110 goes to the permission helper, and IjkPlayerRefreshCallback receives the outcome
            // together with handler.
            ConfirmDialog.open(this, getString(R.string.string_ijk_player_tip_94),
                    getString(R.string.string_to_open), (result) -> {
                        if (result) {
                            PermissionRequest request = Permissions.with(this);
                            request.permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            request.request(110, new IjkPlayerRefreshCallback(this, handler));
                        }
                    });
            return;
        }

        // Reached only when access is already granted.
        handler.onRefreshRequest(null);
    }

    /**
     * Writes one kept range as a new file through EpEditor, with a progress dialog shown while it
     * runs. Callbacks can come from a non-UI thread, so speech and dismissal are moved to the UI
     * thread.
     */
    private void exportClip(String fileName, Segment segment) {
        LoadingDialog loadingDialog = this.showProgressDialog();
        // The folder is created on demand; mkdirs failing isn't checked before the export starts.
        File videoCutDir = new File(Environment.getExternalStorageDirectory(), "/dmrmb/video_cut");
        if (!videoCutDir.isDirectory()) {
            videoCutDir.mkdirs();
        }
        File outputFile = new File(videoCutDir, fileName);
        EpVideo clipVideo = new EpVideo(this.videoPath);
        // Start and duration are passed in seconds.
        clipVideo.clip(segment.getStart() / 1000F, segment.getDuration() / 1000F);
        EpEditor.exec(clipVideo, new EpEditor.OutputOption(outputFile.getAbsolutePath()),
                new OnEditorListener() {
                    @Override
                    public void onFailure() {
                        // After the user cancels, a failure is not reported, and this callback
                        // doesn't dismiss the dialog.
                        if (!IjkPlayerActivity.this.saveCancelled) {
                            IjkPlayerActivity.this.runOnUiThread(() -> {
                                Fusion.syncTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_39));
                                loadingDialog.dismiss();
                            });
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onSuccess() {
                        // Success is announced even if the user cancelled, and the output is added
                        // to the media store through a scan.
                        IjkPlayerActivity.this.runOnUiThread(() -> {
                            Fusion.syncTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_38));
                            loadingDialog.dismiss();
                            MediaFileUtil.scanFile(IjkPlayerActivity.this, outputFile.getAbsolutePath());
                        });
                    }
                });
    }

    /**
     * Moves through the static playlist and returns true when a video was reloaded. With notify
     * true (gestures, keys, media buttons), navigation stops at both ends and refusals are spoken.
     * With notify false (playback completion), the repeat mode decides. Edit mode always refuses.
     */
    private boolean switchTrack(boolean notify, boolean next) {
        // Switching is blocked while editing, so the edited file stays loaded.
        if (this.editMode) {
            return false;
        } else if (playlist == null) {
            // Without a list, only user-driven calls speak the refusal for their direction.
            if (notify) {
                Fusion.syncTTS(next ? getString(R.string.string_ijk_player_tip_7) :
                        getString(R.string.string_ijk_player_tip_8));
            }

            return false;
        } else {
            // User-driven calls always use mode 1. Modes 0 and 2 come only from repeatMode, that
            // is, from completion.
            int mode = notify ? 1 : this.repeatMode;
            switch (mode) {
                // Mode 0 always moves forward and stops after the last file. With 3 files at index
                // 2, it speaks the end message and returns false.
                case 0:
                    if (this.playlistIndex >= playlist.size() - 1) {
                        Fusion.syncTTS(getString(R.string.string_ijk_player_tip_9));
                        return false;
                    }

                    ++this.playlistIndex;
                    break;
                case 1:
                    // A one-file list can't switch in mode 1. The message depends on whether the
                    // call was user-driven and on the direction.
                    if (playlist.size() == 1) {
                        Fusion.syncTTS(notify ? next ?
                                getString(R.string.string_ijk_player_tip_7) :
                                getString(R.string.string_ijk_player_tip_8) :
                                getString(R.string.string_ijk_player_tip_9));
                        return false;
                    }

                    if (next) {
                        // Past the end, a user request is undone and refused, while automatic
                        // advance wraps. With 3 files at index 2, next gives 3, which wraps to 0
                        // on completion but is restored to 2 for a user request.
                        ++this.playlistIndex;
                        if (this.playlistIndex >= playlist.size()) {
                            if (notify) {
                                Fusion.syncTTS(getString(R.string.string_ijk_player_tip_7));
                                --this.playlistIndex;
                                return false;
                            }

                            this.playlistIndex = 0;
                        }
                    } else {
                        --this.playlistIndex;
                        if (this.playlistIndex < 0) {
                            if (notify) {
                                Fusion.syncTTS(getString(R.string.string_ijk_player_tip_8));
                                ++this.playlistIndex;
                                return false;
                            }

                            // Automatic backwards movement wraps to the last index.
                            this.playlistIndex = playlist.size() - 1;
                        }
                    }
            }

            // Mode 2 skips this block, so the same file reloads from the stored position, which
            // repeats the current video.
            if (mode == 0 || mode == 1) {
                this.currentFile = playlist.get(this.playlistIndex);
                this.videoPath = this.currentFile.getAbsolutePath();
                this.playerView.switchVideoPath(this.videoPath);
                Fusion.syncTTS((next ? getString(R.string.string_ijk_player_tip_10) : getString(R.string.string_ijk_player_tip_11)) + this.currentFile.getName());
            }

            // The new path's stored duration becomes the skip tip before the reload.
            int skipTip = this.historyStore.queryDuration(this.videoPath);
            this.playerView.setSkipTip(skipTip);
            this.playerView.reload();
            return true;
        }
    }

    /**
     * Clears the static playlist, so any activity started with this intent plays a single file.
     * The edit flag travels as video_edit.
     */
    public static Intent createIntent(Context context, String path, String title, boolean edit) {
        playlist = null;
        Intent intent = new Intent(context, IjkPlayerActivity.class);
        intent.putExtra("videoPath", path);
        intent.putExtra("videoTitle", title);
        intent.putExtra("video_edit", edit);
        return intent;
    }

    /**
     * Registers all player gestures on the video box. Drag listeners share touchStarting,
     * touchStartX/Y, volumeDelta, seekDelta and pendingVolume, and the gesture-end listener resets
     * that shared state.
     */
    private void setupGestures() {
        // Drag steps are fractions of the screen width: one seek step per 1/30, one
        // volume or brightness step per 1/10.
        this.horizontalStep = SpeakServiceManager.getInstance().getScreenWidth() / 30;
        this.verticalStep = SpeakServiceManager.getInstance().getScreenWidth() / 10;
        gestureDetector = new GestureHelper(this, videoBox);
        gestureDetector.setEnabled(false);
        gestureDetector.setInterceptEnabled(true);
        // This listener opens the edit menu in edit mode and the play menu otherwise.
        gestureDetector.addGestureListener(23, (event, gesture) -> {
            if (IjkPlayerActivity.this.editMode) {
                IjkPlayerActivity.this.showEditMenu();
            } else {
                IjkPlayerActivity.this.showPlayMenu();
            }

        });
        // Vertical drag changes the volume, horizontal drag moves the progress
        gestureDetector.addGestureListener(25, (event, gesture) -> {
            // The first event of a drag only records the origin and doesn't act.
            if (IjkPlayerActivity.this.touchStarting) {
                IjkPlayerActivity.this.touchStarting = false;
                IjkPlayerActivity.this.touchStartX = event.getX();
                IjkPlayerActivity.this.touchStartY = event.getY();
                return;
            }
            int dx = (int) (event.getX() - IjkPlayerActivity.this.touchStartX);
            int dy = (int) (event.getY() - IjkPlayerActivity.this.touchStartY);
            // The larger axis of the total offset decides whether the drag changes volume or
            // position.
            if (Math.abs(dx) < Math.abs(dy)) {
                // With a 1080 px wide screen the step is 108 px, so a downward drag of 250 px
                // gives step 2. That calls onVolumeSilde(-20), and the value returned is spoken.
                int step = dy / IjkPlayerActivity.this.verticalStep;
                if (step != IjkPlayerActivity.this.volumeDelta) {
                    IjkPlayerActivity.this.volumeDelta = step;
                    // The returned volume is only kept here. It is applied and saved when the
                    // gesture ends.
                    IjkPlayerActivity.this.pendingVolume = IjkPlayerActivity.this.playerView.onVolumeSilde(-step * 10);
                    Fusion.syncTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_14) + IjkPlayerActivity.this.pendingVolume);
                }
            } else {
                // With a 1080 px screen the seek step is 36 px, so dragging 100 px right passes
                // step 2 to slideProgress.
                int step = dx / IjkPlayerActivity.this.horizontalStep;
                if (step != IjkPlayerActivity.this.seekDelta) {
                    IjkPlayerActivity.this.seekDelta = step;
                    IjkPlayerActivity.this.slideProgress(step);
                }
            }

        });
        // Ends a drag by resetting the first-event flag and step memory, and by telling the view
        // the gesture ended. Any volume chosen during the drag is applied and written to
        // preferences.
        gestureDetector.addGestureListener(27, (event, gesture) -> {
            IjkPlayerActivity.this.touchStarting = true;
            IjkPlayerActivity.this.playerView._endGesture();
            if (IjkPlayerActivity.this.pendingVolume != -1) {
                IjkPlayerActivity.this.playerView.setPlayVolume(IjkPlayerActivity.this.pendingVolume);
                IjkPlayerActivity.this.prefs.edit().putInt("video_play_volume", IjkPlayerActivity.this.pendingVolume).commit();
                IjkPlayerActivity.this.pendingVolume = -1;
            }

            IjkPlayerActivity.this.volumeDelta = -1;
            IjkPlayerActivity.this.seekDelta = -1;
        });
        // These two listeners nudge the position by 1 s back and forward.
        gestureDetector.addGestureListener(-9, (event, gesture) ->
                IjkPlayerActivity.this.seekRelative(-1000));
        gestureDetector.addGestureListener(-8, (event, gesture) ->
                IjkPlayerActivity.this.seekRelative(1000));
        // Speaks the elapsed time and the time remaining until the end.
        gestureDetector.addGestureListener(-12, (event, gesture) -> {
            int position = IjkPlayerActivity.this.playerView.getCurPosition();
            int duration = IjkPlayerActivity.this.playerView.getDuration();
            SpeakServiceManager.getInstance().speak(
                    getString(R.string.string_ijk_player_tip_15)
                            + CommonUtils.formatDurationMs(this, position)
                            + getString(R.string.string_ijk_player_tip_16)
                            + CommonUtils.formatDurationMs(this, duration - position));
        });
        // Vertical drag changes the brightness, horizontal drag moves the progress in larger steps
        gestureDetector.addGestureListener(26, (event, gesture) -> {
            if (IjkPlayerActivity.this.touchStarting) {
                IjkPlayerActivity.this.touchStarting = false;
                IjkPlayerActivity.this.touchStartX = event.getX();
                IjkPlayerActivity.this.touchStartY = event.getY();
                return;
            }
            int dx = (int) (event.getX() - IjkPlayerActivity.this.touchStartX);
            int dy = (int) (event.getY() - IjkPlayerActivity.this.touchStartY);
            if (Math.abs(dx) < Math.abs(dy)) {
                int step = dy / IjkPlayerActivity.this.verticalStep;
                // The extra condition keeps step 0 from being announced while nothing has changed
                // yet. The value is -step/10, so step 2 passes -0.2 to the view and the brightness
                // it returns is spoken.
                if (step != IjkPlayerActivity.this.volumeDelta && (IjkPlayerActivity.this.volumeDelta != -1 || step != 0)) {
                    IjkPlayerActivity.this.volumeDelta = step;
                    int brightness = IjkPlayerActivity.this.playerView._onBrightnessSlide(-step / 10.0F);
                    Fusion.syncTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_17) + brightness);
                }
            } else {
                int step = dx / IjkPlayerActivity.this.horizontalStep;
                // The same zero-step guard applies. Each step is then multiplied by five, so a 100
                // px drag with 36 px steps slides by 10.
                if (step != IjkPlayerActivity.this.seekDelta && (IjkPlayerActivity.this.seekDelta != -1 || step != 0)) {
                    IjkPlayerActivity.this.seekDelta = step;
                    IjkPlayerActivity.this.slideProgress(step * 5);
                }
            }
        });
        // The remaining listeners map to back, saving edits, previous or next track, and
        // play/pause.
        gestureDetector.addGestureListener(3, (event, gesture) ->
                IjkPlayerActivity.this.onBackPressed());
        gestureDetector.addGestureListener(4, (event, gesture) ->
                IjkPlayerActivity.this.saveEdits());
        gestureDetector.addGestureListener(1, (event, gesture) ->
                IjkPlayerActivity.this.switchTrack(true, false));
        gestureDetector.addGestureListener(2, (event, gesture) ->
                IjkPlayerActivity.this.switchTrack(true, true));
        gestureDetector.addGestureListener(20, (event, gesture) ->
                IjkPlayerActivity.this.togglePlayPause());
    }

    /**
     * Moves the progress by offset through the view and announces the position 250 ms after the
     * last slide.
     */
    private void slideProgress(int offset) {
        this.playerView.onProgressSlide(offset);
        this.handler.removeCallbacks(this.progressRunnable);
        this.handler.postDelayed(this.progressRunnable, 250L);
    }

    /**
     * Writes the video without the deleted segments: the kept parts are cut one by one and then merged.
     */
    private void exportCut(String fileName) {
        // Runs on its own thread and waits for each asynchronous EpEditor job in turn, using a
        // lock and condition that the job callbacks signal. A single kept range is exported
        // directly. Several ranges are first cut into temporary files and then merged into the
        // named output. Cancellation through saveCancelled is noticed only when a callback
        // signals, and it deletes the output.
        LoadingDialog dialog = this.showProgressDialog();
        new Thread() {
            private ReentrantLock lock = new ReentrantLock();
            private Condition condition;
            private File cutFile;

            {
                this.condition = this.lock.newCondition();
                this.cutFile = null;
            }

            // Signals while holding the lock. The waiter tests the progress slot under the same
            // lock before awaiting, so a job finishing between the test and await still wakes it.
            private void signalWaiter() {
                this.lock.lock();
                try {
                    this.condition.signal();
                } finally {
                    this.lock.unlock();
                }
            }

            @Override
            public void run() {
                File videoCutDir = new File(Environment.getExternalStorageDirectory(), "/dmrmb/video_cut");
                if (!videoCutDir.isDirectory()) {
                    videoCutDir.mkdirs();
                }

                this.cutFile = new File(videoCutDir, fileName);
                List<EpVideo> sourceVideos = new ArrayList<>();
                List<Segment> sortedSegments = new ArrayList<>();
                // A sorted copy is used, so the view's list keeps its own order.
                sortedSegments.addAll(IjkPlayerActivity.this.playerView.delecteds);
                Collections.sort(sortedSegments, new Comparator<Segment>() {
                    @Override
                    public int compare(Segment first, Segment second) {
                        return first.getStart() - second.getStart();
                    }
                });
                // Walks the sorted deletions and keeps the gaps between them. With a 60,000 ms
                // video and deletions at 10,000–20,000 and 30,000–35,000, the kept parts are
                // 0–10,000, 20,000–30,000 and 35,000–60,000.
                int clipStart = 0;
                for (int i = 0; i < sortedSegments.size(); i++) {
                    Segment segment = sortedSegments.get(i);

                    // Gaps of 200 ms or less are dropped, so a deletion starting at 100 ms leaves
                    // no leading part. An overlapping deletion gives a negative gap, which is also
                    // skipped.
                    if (segment.getStart() - clipStart > 200) {
                        EpVideo epVideo = new EpVideo(IjkPlayerActivity.this.videoPath);
                        // EpVideo.clip takes seconds here; a gap of 0–10 900 ms is cut as 0 s
                        // for 10.9 s.
                        epVideo.clip(clipStart / 1000F, (segment.getStart() - clipStart) / 1000F);
                        sourceVideos.add(epVideo);
                    }

                    // The next kept part begins where this deletion ends.
                    clipStart = segment.getEnd();
                }

                // Tail after the last deletion, measured against getDurationWithDelecteds. It is
                // kept only if it is longer than 200 ms.
                int remainDuration = IjkPlayerActivity.this.playerView.getDurationWithDelecteds() - clipStart;
                if (remainDuration > 200) {
                    EpVideo epVideo = new EpVideo(IjkPlayerActivity.this.videoPath);
                    epVideo.clip(clipStart / 1000F, remainDuration / 1000F);
                    sourceVideos.add(epVideo);
                }
                // One progress slot per part. The value 100 means done, -1 means failed, and
                // anything else means still running.
                float[] sourceProgress = new float[sourceVideos.size()];
                int partsDone;
                if (sourceVideos.size() != 1) {
                    File tempFileDir = new File(MediaFileUtil.getVideoTempDir());
                    tempFileDir.mkdirs();
                    // partsDone works as a flag: it is set to 0 as soon as any part fails or the
                    // user cancels, and the merge is then skipped.
                    partsDone = 1;
                    List<EpEditor.OutputOption> partOutputs = new ArrayList<>();

                    for (int i = 0; i < sourceVideos.size(); ++i) {
                        EpVideo epVideo = sourceVideos.get(i);
                        // Temporary parts are named by index plus the source extension, such as
                        // 0.mp4 and 1.mp4, in the shared temp folder.
                        File partFile = new File(tempFileDir, i +
                                VideoUtils.getFileExtension(IjkPlayerActivity.this.videoPath));
                        EpEditor.OutputOption partOutput = new EpEditor.OutputOption(partFile.getAbsolutePath());
                        partOutputs.add(partOutput);
                        int finalIndex = i;
                        EpEditor.exec(epVideo, partOutput, new OnEditorListener() {
                            @Override
                            public void onFailure() {
                                sourceProgress[finalIndex] = -1.0F;
                                signalWaiter();
                            }

                            @Override
                            public void onProgress(float progress) {
                                sourceProgress[finalIndex] = progress;
                                if (IjkPlayerActivity.this.saveCancelled) {
                                    signalWaiter();
                                }
                            }

                            @Override
                            public void onSuccess() {
                                sourceProgress[finalIndex] = 100.0F;
                                signalWaiter();
                            }
                        });
                        // Waits only if the job hasn't already finished or failed and the user
                        // hasn't cancelled. An interrupt is logged and the loop goes on to check
                        // the slot.
                        this.lock.lock();

                        try {
                            if (sourceProgress[i] != 100.0F && sourceProgress[i] != -1.0F) {
                                if (!IjkPlayerActivity.this.saveCancelled) {
                                    this.condition.await();
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            this.lock.unlock();
                        }

                        // Any part that didn't reach 100, or a cancel, stops the loop before the
                        // next part starts.
                        if (sourceProgress[i] != 100.0F || IjkPlayerActivity.this.saveCancelled) {
                            partsDone = 0;
                            break;
                        }
                    }

                    // Stays 0 when the merge is skipped, which later counts as failure.
                    float mergeProgress[] = new float[1];
                    if (partsDone != 0) {
                        List<EpVideo> partVideos = new ArrayList<>();
                        for (EpEditor.OutputOption outputOption : partOutputs) {
                            partVideos.add(new EpVideo(outputOption.getOutPath()));
                        }
                        // The merge writes straight to the named output file.
                        EpEditor.OutputOption mergeOutput = new EpEditor.OutputOption(this.cutFile.getAbsolutePath());

                        try {
                            // Metadata keys 18, 19 and 24 are the library's video width, height
                            // and rotation. Any exception, such as a missing value, leaves the
                            // output size unset.
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(IjkPlayerActivity.this.videoPath);
                            String width = mediaMetadataRetriever.extractMetadata(18);
                            String height = mediaMetadataRetriever.extractMetadata(19);
                            // Rotation 90 or 270 gives an odd quotient (1 or 3), so width and
                            // height swap. Rotation 0 or 180 keeps them.
                            int rotation = Integer.valueOf(mediaMetadataRetriever.extractMetadata(24));
                            // A rotated video swaps width and height
                            if (rotation / 90 % 2 == 1) {
                                mergeOutput.setWidth(Integer.valueOf(height));
                                mergeOutput.setHeight(Integer.valueOf(width));
                            } else {
                                mergeOutput.setWidth(Integer.valueOf(width));
                                mergeOutput.setHeight(Integer.valueOf(height));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Merges the part files in list order, which is the sorted time order, and
                        // waits for the result the same way as for each part.
                        EpEditor.merge(partVideos, mergeOutput, new OnEditorListener() {
                            @Override
                            public void onFailure() {
                                mergeProgress[0] = -1.0F;
                                signalWaiter();
                            }

                            @Override
                            public void onProgress(float progress) {
                                mergeProgress[0] = progress;
                                if (IjkPlayerActivity.this.saveCancelled) {
                                    signalWaiter();
                                }
                            }

                            @Override
                            public void onSuccess() {
                                mergeProgress[0] = 100.0F;
                                signalWaiter();
                            }
                        });
                        this.lock.lock();

                        try {
                            if (mergeProgress[0] != 100.0F && mergeProgress[0] != -1.0F) {
                                if (!IjkPlayerActivity.this.saveCancelled) {
                                    this.condition.await();
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            this.lock.unlock();
                        }
                    }

                    // 删除生成的文件
                    for (EpEditor.OutputOption option : partOutputs) {
                        (new File(option.getOutPath())).delete();
                    }

                    // After the temporary parts are deleted, the result is reported only if the
                    // user didn't cancel. A finished merge is scanned into the media store;
                    // anything else is spoken as a failure.
                    if (!IjkPlayerActivity.this.saveCancelled) {
                        if (mergeProgress[0] == 100.0F) {
                            MediaFileUtil.scanFile(IjkPlayerActivity.this, this.cutFile.getAbsolutePath());
                            Fusion.syncTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_91));
                        } else {
                            Fusion.syncTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_92));
                        }
                    } else {
                        // On cancel no message is spoken and the partly written output is removed.
                        this.cutFile.delete();
                    }

                    // Dismissal goes to the UI thread; the dialog may already be gone after a
                    // cancel.
                    IjkPlayerActivity.this.runOnUiThread(() -> {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    });
                } else {
                    // One kept part needs no merge and is exported straight to the output.
                    EpEditor.exec(sourceVideos.get(0), new EpEditor.OutputOption(this.cutFile.getAbsolutePath()),
                            new OnEditorListener() {
                                @Override
                                public void onFailure() {
                                    sourceProgress[0] = -1.0F;
                                    signalWaiter();
                                }

                                @Override
                                public void onProgress(float progress) {
                                    sourceProgress[0] = progress;
                                    if (IjkPlayerActivity.this.saveCancelled) {
                                        signalWaiter();
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    sourceProgress[0] = 100.0F;
                                    signalWaiter();
                                }
                            });
                    this.lock.lock();

                    try {
                        if (sourceProgress[0] != 100.0F && sourceProgress[0] != -1.0F) {
                            if (!IjkPlayerActivity.this.saveCancelled) {
                                this.condition.await();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        this.lock.unlock();
                    }

                    // Reporting follows the same rules as the merge path but uses its own success
                    // and failure messages.
                    if (!IjkPlayerActivity.this.saveCancelled) {
                        if (sourceProgress[0] == 100.0F) {
                            MediaFileUtil.scanFile(IjkPlayerActivity.this, this.cutFile.getAbsolutePath());
                            Fusion.syncTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_89));
                        } else {
                            Fusion.syncTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_90));
                        }
                    } else {
                        this.cutFile.delete();
                    }

                    IjkPlayerActivity.this.runOnUiThread(() -> {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    });
                }

            }
        }.start();
    }

    private boolean switchTrackQuietly(boolean next) {
        return this.switchTrack(false, next);
    }

    /**
     * Only in edit mode and only if the view has edit operations. The export is posted 300 ms
     * later on the handler instead of starting inside the name callback.
     */
    private void saveEdits() {
        if (this.editMode) {
            if (!this.playerView.hasEditOps()) {
                Fusion.syncTTS(this.getString(R.string.string_ijk_player_tip_87));
            } else {
                String extension = VideoUtils.getFileExtension(this.videoPath);
                this.promptCutName((cutName) -> {
                    this.handler.postDelayed(() -> {
                        this.exportCut(!cutName.endsWith(extension) ? cutName + extension : cutName);
                    }, 300L);
                });
            }
        }
    }

    /**
     * Clamps the target to 0..duration before mapping it through getPlayPos. For example, at 500
     * ms an offset of -1000 seeks to getPlayPos(0). The announcement is rescheduled as in
     * slideProgress.
     */
    private void seekRelative(int offset) {
        int curPosition = this.playerView.getCurPosition();
        int duration = this.playerView.getDuration();
        int newPosition = curPosition + offset;
        if (newPosition < 0) {
            newPosition = 0;
        } else if (newPosition > duration) {
            newPosition = duration;
        }

        newPosition = this.playerView.getPlayPos(newPosition);
        this.playerView.seekTo(newPosition);
        this.handler.removeCallbacks(this.progressRunnable);
        this.handler.postDelayed(this.progressRunnable, 250L);
    }

    /**
     * Remote sources aren't stored. The saved value comes from getCurPositionWithDelecteds and is
     * keyed by videoPath.
     */
    private void saveProgress() {
        if (!this.isRemote) {
            this.historyStore.saveRecord(this.videoPath, this.playerView.getCurPositionWithDelecteds());
        }
    }

    /**
     * Resets saveCancelled before each export, so a previous cancel doesn't affect the new one.
     * Cancelling the dialog asks for confirmation: "no" shows the dialog again, "yes" sets the
     * flag that the export callbacks check.
     */
    private LoadingDialog showProgressDialog() {
        this.saveCancelled = false;
        LoadingDialog dialog = new LoadingDialog(this, null,
                getString(R.string.string_save)) {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ConfirmDialog.open(IjkPlayerActivity.this,
                        IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_36),
                        (result) -> {
                            if (!result) {
                                this.show();
                            } else {
                                IjkPlayerActivity.this.saveCancelled = true;
                            }

                        });
            }
        };
        dialog.show();
        Fusion.syncTTS(this.getString(R.string.string_ijk_player_tip_37));
        return dialog;
    }

    /**
     * Pauses playback and freezes the position at the moment the menu opens, so every command uses
     * that position even if the user seeks afterwards.
     */
    private void showEditMenu() {
        if (this.playerView.isPlaying()) {
            this.playerView.pause();
        }

        final int position = this.playerView.getCurPosition();
        // A second mark within 200 ms of the first is refused, because it would make an almost
        // empty range. For example, a mark at 12,000 and a position at 12,150 are refused.
        if (this.clipStart != -1 && Math.abs(position - this.clipStart) < 200) {
            Fusion.syncTTS(this.getString(R.string.string_ijk_player_tip_21));
        } else {
            HistoryDialog.open(this, this.getString(R.string.string_ijk_player_tip_22),
                    new HistoryAction() {
                        @Override
                        public String getTitle() {
                            return IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_34);
                        }

                        @Override
                        public void onCommandTap(HistoryDialog dialog, CommandItem command) {
                            int current;
                            int start;
                            Segment segment;
                            // Each command id matches an item that fillItems added for the current
                            // mark state.
                            switch (command.cmdStrId) {
                                case 0:
                                    // Sets the start mark. The menu then offers the range commands
                                    // 3 to 6.
                                    IjkPlayerActivity.this.clipStart = position;
                                    Fusion.syncForceTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_31));
                                    break;
                                case 1:
                                case 2:
                                case 4:
                                    // Command 1 deletes from 0 to the current position and command
                                    // 2 from the position to the end. Command 4 deletes between
                                    // the mark and the position, ordered so that a mark at 40,000
                                    // and a position at 25,000 give 25,000–40,000.
                                    if (command.cmdStrId == 1) {
                                        IjkPlayerActivity.this.clipEnd = position;
                                        IjkPlayerActivity.this.clipStart = 0;
                                    } else if (command.cmdStrId == 2) {
                                        IjkPlayerActivity.this.clipStart = position;
                                        IjkPlayerActivity.this.clipEnd =
                                                IjkPlayerActivity.this.playerView.getDuration();
                                    } else {
                                        current = position;
                                        start = IjkPlayerActivity.this.clipStart;
                                        if (current < start) {
                                            IjkPlayerActivity.this.clipEnd = start;
                                            IjkPlayerActivity.this.clipStart = current;
                                        } else {
                                            IjkPlayerActivity.this.clipEnd = current;
                                        }
                                    }

                                    // A segment carries both the raw bounds and their getPlayPos
                                    // mappings.
                                    segment = new Segment(IjkPlayerActivity.this.clipStart,
                                            IjkPlayerActivity.this.clipEnd,
                                            IjkPlayerActivity.this.playerView.getPlayPos(IjkPlayerActivity.this.clipStart),
                                            IjkPlayerActivity.this.playerView.getPlayPos(IjkPlayerActivity.this.clipEnd));
                                    IjkPlayerActivity.this.playerView.delecteds.add(segment);
                                    // Adding the segment clears the mark, and _setProgress redraws
                                    // the progress with the new deletion.
                                    IjkPlayerActivity.this.clipStart = -1;
                                    IjkPlayerActivity.this.clipEnd = -1;
                                    IjkPlayerActivity.this.playerView._setProgress();
                                    Fusion.syncTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_32));
                                    break;
                                case 3:
                                    // Previews the range without changing any deletion. The mark
                                    // stays set and clipEnd keeps the computed end.
                                    current = position;
                                    start = IjkPlayerActivity.this.clipStart;
                                    if (current < start) {
                                        IjkPlayerActivity.this.clipEnd = start;
                                        IjkPlayerActivity.this.clipStart = current;
                                    } else {
                                        IjkPlayerActivity.this.clipEnd = current;
                                    }

                                    segment = new Segment(IjkPlayerActivity.this.clipStart,
                                            IjkPlayerActivity.this.clipEnd,
                                            IjkPlayerActivity.this.playerView.getPlayPos(IjkPlayerActivity.this.clipStart),
                                            IjkPlayerActivity.this.playerView.getPlayPos(IjkPlayerActivity.this.clipEnd));
                                    IjkPlayerActivity.this.playSegment(segment);
                                    break;
                                case 5:
                                    current = position;
                                    start = IjkPlayerActivity.this.clipStart;
                                    if (current < start) {
                                        IjkPlayerActivity.this.clipEnd = start;
                                        IjkPlayerActivity.this.clipStart = current;
                                    } else {
                                        IjkPlayerActivity.this.clipEnd = current;
                                    }

                                    // Fixed before the name prompt, so later changes to the marks
                                    // don't change what gets exported.
                                    final Segment clipSegment = new Segment(IjkPlayerActivity.this.clipStart,
                                            IjkPlayerActivity.this.clipEnd,
                                            IjkPlayerActivity.this.playerView.getPlayPos(IjkPlayerActivity.this.clipStart),
                                            IjkPlayerActivity.this.playerView.getPlayPos(IjkPlayerActivity.this.clipEnd));
                                    String extension = IjkPlayerActivity.this.videoPath
                                            .substring(IjkPlayerActivity.this.videoPath.lastIndexOf("."));
                                    IjkPlayerActivity.this.promptCutName((cutName) -> {
                                        // The menu closes only after a name is chosen. The early
                                        // return skips the dismiss at the end of the method.
                                        dialog.dismiss();
                                        String clipName = !cutName.endsWith(extension) ? cutName + extension : cutName;

                                        IjkPlayerActivity.this.handler.postDelayed(() -> {
                                            IjkPlayerActivity.this.exportClip(clipName, clipSegment);
                                        }, 200L);
                                    });
                                    return;
                                case 6:
                                    // Drops the mark without creating a segment.
                                    IjkPlayerActivity.this.clipStart = -1;
                                    IjkPlayerActivity.this.clipEnd = -1;
                                    Fusion.syncTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_33));
                                    break;
                                case 7:
                                    IjkPlayerActivity.this.saveEdits();
                            }

                            dialog.dismiss();
                        }

                        @Override
                        public void fillItems(List<BaseItem> items) {
                            // With a mark set, range commands 3–6 are listed. Otherwise the mark,
                            // delete-to-start and delete-to-end commands 0–2 are listed. Save (7)
                            // appears only when edits exist.
                            if (IjkPlayerActivity.this.clipStart != -1) {
                                items.add(new CommandItem(3,
                                        IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_23)));
                                items.add(new CommandItem(4,
                                        IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_24)));
                                items.add(new CommandItem(5,
                                        IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_25)));
                                items.add(new CommandItem(6,
                                        IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_26)));
                            } else {
                                items.add(new CommandItem(0,
                                        IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_27)));
                                items.add(new CommandItem(1,
                                        IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_28)));
                                items.add(new CommandItem(2,
                                        IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_29)));
                            }

                            if (IjkPlayerActivity.this.playerView.hasEditOps()) {
                                items.add(new CommandItem(7,
                                        IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_30)));
                            }

                        }
                    }, null);
        }
    }

    /**
     * Builds the top-level play menu. The ids added in fillItems are what onCommandTap dispatches
     * on. Cases that return early keep the dialog open because they navigate to a submenu or open
     * another dialog. The other cases fall through to the final dismiss.
     */
    private void showPlayMenu() {
        HistoryDialog.open(this, this.getString(R.string.string_ijk_player_tip_49),
                new HistoryAction() {
                    @Override
                    public String getTitle() {
                        return IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_82);
                    }

                    @Override
                    public void onCommandTap(HistoryDialog dialog, CommandItem command) {
                        switch (command.cmdStrId) {
                            case 0:
                                dialog.navigateTo(new HistoryAction() {
                                    @Override
                                    public String getTitle() {
                                        return IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_62);
                                    }

                                    @Override
                                    public void onCommandTap(HistoryDialog subDialog, CommandItem item) {
                                        // Item ids are PlaySpeed ordinals, so the tapped id picks
                                        // the enum constant directly.
                                        PlaySpeed speed = PlaySpeed.values()[item.cmdStrId];
                                        IjkPlayerActivity.this.playerView.setSpeed(speed.getSpeed());
                                        subDialog.dismiss();
                                    }

                                    @Override
                                    public void fillItems(List<BaseItem> items) {
                                        PlaySpeed[] speeds = PlaySpeed.values();

                                        for (int i = 0; i < speeds.length; ++i) {
                                            items.add(new CommandItem(i,
                                                    IjkPlayerActivity.this.getString(speeds[i].getStringResId())));
                                        }

                                    }
                                });
                                return;
                            case 1:
                                String curTime = IjkPlayerActivity.this.playerView.getCurTime();
                                // The input is filled with the current time, and the prompt
                                // includes the end time.
                                InputDialog.openInput(IjkPlayerActivity.this,
                                        IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_63)
                                                + IjkPlayerActivity.this.playerView.getEndTime(),
                                        null, curTime, 33, true, new Validator() {
                                            @Override
                                            public String getLimitString() {
                                                return IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_64);
                                            }

                                            @Override
                                            public int getMaxLength() {
                                                return -1;
                                            }

                                            @Override
                                            public boolean isMultiLine() {
                                                return false;
                                            }

                                            @Override
                                            public String isValid(String content) {
                                                if (Fusion.isEmpty(content)) {
                                                    return IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_64);
                                                } else {
                                                    // Accepts only parsable times before the end. With a
                                                    // 600,000 ms video, "1030" parses to 630,000 and is
                                                    // rejected.
                                                    int target = IjkPlayerActivity.this.parseTimeString(content);
                                                    if (target == -1) {
                                                        return IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_65);
                                                    } else {
                                                        return target < IjkPlayerActivity.this.playerView.getDuration() ? null :
                                                                IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_66);
                                                    }
                                                }
                                            }
                                        }, (input) -> {
                                            // The value is parsed again here, since the
                                            // validator's result isn't kept.
                                            int target = IjkPlayerActivity.this.parseTimeString(input);
                                            IjkPlayerActivity.this.playerView.seekTo(target);
                                            Fusion.syncForceTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_67));
                                            dialog.dismiss();
                                        });
                                return;
                            case 2:
                                dialog.navigateTo(new HistoryAction() {
                                    @Override
                                    public String getTitle() {
                                        return IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_73);
                                    }

                                    @Override
                                    public void onCommandTap(HistoryDialog subDialog, CommandItem item) {
                                        int jumpSeconds;
                                        // Id -1 is the entry that edits the interval. Any other id
                                        // is an absolute jump target in seconds.
                                        if ((jumpSeconds = item.cmdStrId) == -1) {
                                            InputDialog.openInput(IjkPlayerActivity.this,
                                                    IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_70),
                                                    null, String.valueOf(IjkPlayerActivity.this.prefs.getInt(
                                                            "ijkplayer_jump_interval", 15)), 3,
                                                    InputDialog.DefaultValidator, (input) -> {
                                                        // The new interval is saved and the list is rebuilt
                                                        // through refresh.
                                                        IjkPlayerActivity.this.prefs.edit().putInt(
                                                                "ijkplayer_jump_interval", Integer.valueOf(input)).commit();
                                                        Fusion.syncForceTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_71));
                                                        subDialog.refresh();
                                                    });
                                        } else {
                                            // Jumps to the absolute second, starts playback if it
                                            // was paused, and cancels any segment preview timer.
                                            IjkPlayerActivity.this.playerView.seekTo(jumpSeconds * 1000);
                                            Fusion.syncForceTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_72));
                                            if (!IjkPlayerActivity.this.playerView.isPlaying()) {
                                                IjkPlayerActivity.this.playerView._togglePlayStatus();
                                            }

                                            IjkPlayerActivity.this.cancelSegmentTimer();
                                            subDialog.dismiss();
                                        }

                                    }

                                    @Override
                                    public void fillItems(List<BaseItem> items) {
                                        int jumpInterval = IjkPlayerActivity.this.prefs.getInt("ijkplayer_jump_interval", 15);
                                        items.add(new CommandItem(-1, IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_68),
                                                jumpInterval + IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_69)));
                                        // Lists every multiple of the interval before the end. A
                                        // 70 s video with interval 15 lists 15, 30, 45 and 60. An
                                        // interval of 0 or below lists nothing.
                                        int durationSeconds = IjkPlayerActivity.this.playerView.getDuration() / 1000;

                                        for (int seconds = jumpInterval; jumpInterval > 0 && durationSeconds > seconds; seconds += jumpInterval) {
                                            String label = IjkPlayerActivity.this.formatTime(seconds * 1000);
                                            items.add(new CommandItem(seconds, label));
                                        }

                                    }
                                });
                                return;
                            case 3:
                                // Edit mode is switched on only after storage access is available,
                                // since edits write files.
                                IjkPlayerActivity.this.requestStoragePermission(
                                        (data) -> {
                                            IjkPlayerActivity.this.editMode = true;
                                            Fusion.syncForceTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_74));
                                        });
                                break;
                            case 4:
                                // Shares the file at videoPath.
                                File file = new File(IjkPlayerActivity.this.videoPath);
                                VideoUtils.shareFile(IjkPlayerActivity.this, file);
                                break;
                            case 5:
                                dialog.navigateTo(new HistoryAction() {
                                    @Override
                                    public String getTitle() {
                                        return IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_76);
                                    }

                                    @Override
                                    public void onCommandTap(HistoryDialog subDialog, CommandItem item) {
                                        // The tapped id is saved as the repeat mode, an index into
                                        // repeatModeLabels.
                                        IjkPlayerActivity.this.repeatMode = item.cmdStrId;
                                        IjkPlayerActivity.this.prefs.edit().putInt("repeat_mode", IjkPlayerActivity.this.repeatMode).commit();
                                        Fusion.syncForceTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_75));
                                        subDialog.dismiss();
                                    }

                                    @Override
                                    public void fillItems(List<BaseItem> items) {
                                        for (int repeatMode = 0; repeatMode < IjkPlayerActivity.this.repeatModeLabels.length; ++repeatMode) {
                                            items.add(new CommandItem(repeatMode, IjkPlayerActivity.this.getString(IjkPlayerActivity.this.repeatModeLabels[repeatMode])));
                                        }

                                    }
                                });
                                return;
                            case 6:
                                ConfirmDialog.open(IjkPlayerActivity.this, IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_77),
                                        (result) -> {
                                            if (result) {
                                                // After confirmation the file and its history row
                                                // are removed, and the path is rescanned so the
                                                // media store drops it.
                                                File deletedFile = new File(IjkPlayerActivity.this.videoPath);
                                                deletedFile.delete();
                                                MediaFileUtil.scanFile(IjkPlayerActivity.this, deletedFile.getAbsolutePath());
                                                Fusion.syncForceTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_78));
                                                IjkPlayerActivity.this.historyStore.deleteRecord(IjkPlayerActivity.this.videoPath);
                                                dialog.dismiss();
                                                // With other entries left, the file that moves into
                                                // the deleted slot plays next, wrapping to 0 at the
                                                // end. Deleting index 2 of [a, b, c] leaves [a, b]
                                                // and plays a. A single file or no list closes the
                                                // activity.
                                                if (IjkPlayerActivity.playlist != null && IjkPlayerActivity.playlist.size() > 1) {
                                                    IjkPlayerActivity.playlist.remove(IjkPlayerActivity.this.playlistIndex);
                                                    if (IjkPlayerActivity.this.playlistIndex >= IjkPlayerActivity.playlist.size()) {
                                                        IjkPlayerActivity.this.playlistIndex = 0;
                                                    }

                                                    IjkPlayerActivity.this.currentFile = IjkPlayerActivity.playlist.get(IjkPlayerActivity.this.playlistIndex);
                                                    IjkPlayerActivity.this.videoPath = IjkPlayerActivity.this.currentFile.getAbsolutePath();
                                                    IjkPlayerActivity.this.playerView.switchVideoPath(IjkPlayerActivity.this.videoPath);
                                                    Fusion.syncTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_79)
                                                            + IjkPlayerActivity.this.currentFile.getName());
                                                    int skipTip = IjkPlayerActivity.this.historyStore.queryDuration(IjkPlayerActivity.this.videoPath);
                                                    IjkPlayerActivity.this.playerView.setSkipTip(skipTip);
                                                    IjkPlayerActivity.this.playerView.reload();
                                                } else {
                                                    IjkPlayerActivity.this.finish();
                                                }
                                            }

                                        });
                                return;
                            case 7:
                                IjkPlayerActivity.this.togglePlayPause();
                                break;
                            case 8:
                                dialog.navigateTo(new HistoryAction() {
                                    @Override
                                    public String getTitle() {
                                        return IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_81);
                                    }

                                    @Override
                                    public void onCommandTap(HistoryDialog subDialog, CommandItem item) {
                                        IjkPlayerActivity.this.shakeAction = item.cmdStrId;
                                        IjkPlayerActivity.this.prefs.edit().putInt("shake_fun", IjkPlayerActivity.this.shakeAction).commit();
                                        Fusion.syncForceTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_80));
                                        subDialog.dismiss();
                                    }

                                    @Override
                                    public void fillItems(List<BaseItem> items) {
                                        for (int shakeFunIndex = 0; shakeFunIndex < IjkPlayerActivity.this.shakeLabels.length; ++shakeFunIndex) {
                                            // Shake action 1 is left out of this list.
                                            if (shakeFunIndex != 1) {
                                                items.add(new CommandItem(shakeFunIndex, IjkPlayerActivity.this.getString(IjkPlayerActivity.this.shakeLabels[shakeFunIndex])));
                                            }
                                        }

                                    }
                                });
                                return;
                            case 9:
                                IjkPlayerActivity.this.toggleOrientation();
                                break;
                            case 10:
                                IjkPlayerActivity.this.toggleLiveCaption();
                                break;
                            default:
                                break;
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void fillItems(List<BaseItem> items) {
                        // The first entry shows the play or pause label for the current state.
                        // Edit and delete-related entries are hidden for remote sources. Repeat
                        // mode and shake action show their current values as second text.
                        String playTips;
                        if (IjkPlayerActivity.this.playerView.isPlaying()) {
                            playTips = IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_50);
                        } else {
                            playTips = IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_51);
                        }

                        items.add(new CommandItem(7, playTips));
                        String playSpeedStr = IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_52);
                        items.add(new CommandItem(0, playSpeedStr));
                        String seekTimeStr = IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_53);
                        items.add(new CommandItem(1, seekTimeStr));
                        String jumpTipStr = IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_54);
                        items.add(new CommandItem(2, jumpTipStr));
                        if (!IjkPlayerActivity.this.isRemote) {
                            String markFlagStr = IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_55);
                            items.add(new CommandItem(3, markFlagStr));
                            String markFinishStr = IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_56);
                            items.add(new CommandItem(4, markFinishStr));
                        }

                        String repeatMode = IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_57);
                        String repeatModeName = IjkPlayerActivity.this.getString(IjkPlayerActivity.this.repeatModeLabels[IjkPlayerActivity.this.repeatMode]);
                        items.add(new CommandItem(5, repeatMode, repeatModeName));
                        String shakeFunction = IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_58);
                        String shakeFunctionName = IjkPlayerActivity.this.getString(IjkPlayerActivity.this.shakeLabels[IjkPlayerActivity.this.shakeAction]);
                        items.add(new CommandItem(8, shakeFunction, shakeFunctionName));
                        String imageDirectionStr;
                        if (IjkPlayerActivity.this.orientationMode == 1) {
                            imageDirectionStr = IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_59);
                        } else {
                            imageDirectionStr = IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_60);
                        }

                        items.add(new CommandItem(9, imageDirectionStr));
                        if (!IjkPlayerActivity.this.isRemote) {
                            String shareStr = IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_61);
                            items.add(new CommandItem(6, shareStr));
                        }

                    }
                }, null);
    }

    /**
     * Periodically recognizes text in the bottom fifth of the video frame and reads out stable captions.
     */
    private void startLiveCaption() {
        // Always stops any running loop first, so toggling off ends it and toggling on starts a
        // fresh one with new state.
        if (this.ocrExecutor != null && !this.ocrExecutor.isShutdown()) {
            this.ocrExecutor.shutdown();
        }

        if (!this.liveCaption) {
            return;
        }
        final OcrEngine ocrEngine = OcrEngine.getInstance();
        // The OCR engine is the shared instance, initialised from a bundled model folder and label
        // file.
        ocrEngine.init(this, "models/ocr_v2_for_cpu", "labels/ppocr_keys_v1.txt");

        // The first pass runs 2 s after start. Each pass reschedules itself 1 ms later, so passes
        // run back to back on this one thread until shutdown.
        this.ocrExecutor = Executors.newSingleThreadScheduledExecutor();
        ocrExecutor.schedule(new Runnable() {
            // Per-loop state: consecutive confident frames, the baseline results to compare
            // against, and the time of the last compared frame.
            private int stableCount = 0;
            private StringSimilarity similarity = new StringSimilarity();
            private ArrayList<OcrResultModel> lastResults;
            private long lastTime;

            // Joins the text of blocks with confidence above 0.7 that contain at least one
            // character in the CJK range U+4E00 to U+9FA5.
            private String extractChinese(ArrayList<OcrResultModel> results) {
                StringBuilder str = new StringBuilder();

                for (OcrResultModel result : results) {
                    if (result.getConfidence() > 0.7f) {
                        String text = result.getText();
                        if (isChinese(text)) {
                            str.append(text);
                        }
                    }
                }

                return str.toString();
            }

            public boolean isChinese(String str) {
                String regEx = "[\u4e00-\u9fa5]";
                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(str);
                if (matcher.find()) {
                    return true;
                }
                return false;
            }

            @Override
            public void run() {
                // Frames are read only while the video plays. When paused, the loop keeps polling
                // without OCR.
                if (IjkPlayerActivity.this.playerView.isPlaying()) {
                    Bitmap screenshot = IjkPlayerActivity.this.playerView.getScreenshot();
                    // Crops the bottom fifth. A 1920×1080 frame gives a strip starting at y 864
                    // and 216 px high.
                    Bitmap captionArea = Bitmap.createBitmap(screenshot, 0, screenshot.getHeight() * 4 / 5, screenshot.getWidth(), screenshot.getHeight() / 5);
                    screenshot.recycle();
                    if (IjkPlayerActivity.this.screenCenterX == -1) {
                        IjkPlayerActivity.this.screenCenterX = screenshot.getWidth() / 2;
                    }

                    ocrEngine.setInputImage(captionArea);
                    if (ocrEngine.runModel()) {
                        ArrayList<OcrResultModel> results = ocrEngine.getResults();
                        if (!results.isEmpty()) {
                            // A frame counts only if every block has confidence of at least 0.7;
                            // otherwise it is ignored and the count doesn't change.
                            int i = 1;
                            for (OcrResultModel result : results) {
                                if (result.getConfidence() < 0.7f) {
                                    i = 0;
                                }
                            }

                            if (i != 0) {
                                ++this.stableCount;
                                // The first confident frame only becomes the baseline.
                                if (this.lastResults == null) {
                                    this.lastResults = results;
                                } else {
                                    // Compares the first block of the baseline and of this frame.
                                    // The offset is the distance of a block's top-edge midpoint
                                    // from the frame centre, capped at screenCenterX.
                                    float textSimilarity = 1.0F;
                                    int lastOffset = IjkPlayerActivity.this.screenCenterX;
                                    int currentOffset = IjkPlayerActivity.this.screenCenterX;
                                    if (this.lastResults.size() > 0) {
                                        OcrResultModel lastFirst;
                                        lastFirst = (OcrResultModel) this.lastResults.get(0);
                                        OcrResultModel currentFirst = results.get(0);
                                        textSimilarity = Math.min(similarity.similarity(lastFirst.getText(), currentFirst.getText()), 1.0F);
                                        lastOffset = Math.min(lastOffset, Math.abs(IjkPlayerActivity.this.screenCenterX - (((Point) lastFirst.getPoints().get(1)).x + ((Point) lastFirst.getPoints().get(0)).x) / 2));
                                        currentOffset = Math.min(currentOffset, Math.abs(IjkPlayerActivity.this.screenCenterX - (((Point) currentFirst.getPoints().get(1)).x + ((Point) currentFirst.getPoints().get(0)).x) / 2));
                                    }

                                    // A similarity below 0.1 means the caption changed. If the new
                                    // text has been seen fewer than two times in a row, it is
                                    // spoken at once. The count then restarts and the new results
                                    // become the baseline.
                                    if ((double) textSimilarity < 0.1D) {
                                        if (this.stableCount < 2) {
                                            String text = this.extractChinese(results);
                                            DMRMBApplication.getInstance().speakImmediately(text);
                                        }

                                        this.stableCount = 0;
                                        this.lastResults = results;
                                    }

                                    // A first block closer to the centre replaces the baseline.
                                    if (currentOffset < lastOffset) {
                                        this.lastResults = results;
                                    }

                                    // The second confident frame in a row is spoken. If a later
                                    // frame arrives more than 500 ms after the previous compared
                                    // one, the count restarts with this frame as the baseline.
                                    if (this.stableCount == 2) {
                                        String text = this.extractChinese(results);
                                        DMRMBApplication.getInstance().speakImmediately(text);
                                    } else if (this.stableCount > 2 && SystemClock.elapsedRealtime() - this.lastTime > 500L) {
                                        this.stableCount = 0;
                                        this.lastResults = results;
                                    }

                                    this.lastTime = SystemClock.elapsedRealtime();
                                }
                            }
                        }
                    }
                    // Only the crop is recycled here, because the full screenshot was recycled
                    // right after cropping.
                    captionArea.recycle();
                }

                IjkPlayerActivity.this.ocrExecutor.schedule(this, 1L, TimeUnit.MILLISECONDS);
            }
        }, 2L, TimeUnit.SECONDS);
    }

    /**
     * Uses the game-rate delivery, which onSensorChanged thins to at most one reading every 70 ms.
     */
    private void registerSensor() {
        this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    private void cancelSegmentTimer() {
        if (this.segmentTimer != null) {
            this.segmentTimer.cancel();
        }

    }

    /**
     * Flips between landscape and portrait based on the current orientation. Any other orientation
     * counts as not landscape and switches to landscape. The choice is saved so that onCreate and
     * onInfo can restore it.
     */
    private void toggleOrientation() {
        int oldOrientation = ScreenOrientation.getOrientation(this);
        if (oldOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Fusion.syncTTS(getString(R.string.string_ijk_player_tip_83));
            orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Fusion.syncTTS(getString(R.string.string_ijk_player_tip_84));
            orientationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        this.prefs.edit().putInt("play_orientation", orientationMode).commit();
    }

    /**
     * Saves the new state and restarts the OCR loop, which stops when the flag is off.
     */
    private void toggleLiveCaption() {
        this.liveCaption = !this.liveCaption;
        this.prefs.edit().putBoolean("live_caption", this.liveCaption).commit();
        Fusion.syncTTS(liveCaption ? getString(R.string.string_ijk_player_tip_85) :
                getString(R.string.string_ijk_player_tip_86));
        this.startLiveCaption();
    }

    /**
     * When playing, the pause position is spoken before the toggle. Every toggle also cancels a
     * segment preview, so its timer can't pause later playback.
     */
    private void togglePlayPause() {
        if (this.playerView.isPlaying()) {
            Fusion.syncForceTTS(this.getString(R.string.string_ijk_player_tip_20)
                    + this.formatTime(this.playerView.getCurPosition()));
        }

        this.playerView._togglePlayStatus();
        this.cancelSegmentTimer();
    }

    /**
     * Seeks to the raw start and plays for the span of the mapped play positions. Play positions
     * 12,000 and 18,500 give a 6,500 ms timer, after which playback pauses and a message is
     * spoken. The timer checks every 100 ms, but ticks do nothing.
     */
    public void playSegment(Segment segment) {
        int start = segment.getPlayStart();
        int end = segment.getPlayEnd();
        this.playerView.seekTo(segment.getStart());
        this.cancelSegmentTimer();
        if (!this.playerView.isPlaying()) {
            this.playerView._togglePlayStatus();
        }

        this.segmentTimer = new CountDownTimer(end - start, 100L) {
            @Override
            public void onFinish() {
                if (IjkPlayerActivity.this.playerView.isPlaying()) {
                    IjkPlayerActivity.this.playerView._togglePlayStatus();
                }

                Fusion.syncTTS(IjkPlayerActivity.this.getString(R.string.string_ijk_player_tip_35));
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        this.segmentTimer.start();
    }

    /**
     * Feeds every down and up event to the tap detector before normal dispatch, so onKeyTap sees
     * taps while onKeyDown, onKeyUp and onKeyLongPress still run.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            this.keyDispatcher.onKeyDown(keyCode, event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            this.keyDispatcher.onKeyUp(keyCode, event);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Request code 3 is used only by the all-files settings screen on API 30 and later. The stored
     * handler runs only if access was granted there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 && Environment.isExternalStorageManager()) {
            this.refreshHandler.onRefreshRequest(null);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Outside edit mode, completion saves the position and advances according to the repeat mode.
     * In edit mode it only speaks a message, so the edited file stays loaded.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (!this.editMode) {
            this.saveProgress();
            this.switchTrackQuietly(true);
        } else {
            Fusion.syncTTS(this.getString(R.string.string_ijk_player_tip_12));
        }

    }

    /**
     * The view is told about the new configuration first. A switch to landscape is announced.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.playerView.configurationChanged(configuration);
        if (Build.VERSION.SDK_INT >= 14 && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Fusion.syncForceTTS(this.getString(R.string.string_ijk_player_tip_13));
        }

    }

    /**
     * Order matters here. The screen size goes to SpeakServiceManager before setupGestures reads
     * it. The path and the playlist are settled before the history lookup and setVideoSource.
     * Preferences are loaded before the view, gestures and caption loop use them.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Gesture step sizes later come from this width.
        SpeakServiceManager.getInstance().setScreenSize(metrics.widthPixels, metrics.heightPixels);
        Intent serviceIntent;
        (serviceIntent = new Intent()).setAction("com.elvator.phoneapp.SpeakServiceForApp");
        serviceIntent.setPackage("com.elvator.phoneapp");
        this.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.setContentView(R.layout.activity_ijk_player);
        this.playerView = (IjkPlayerView) this.findViewById(R.id.player_view);
        this.prefs = FacePrefs.getPrefs(this);
        this.videoPath = this.getIntent().getStringExtra("videoPath");
        this.videoTitle = this.getIntent().getStringExtra("videoTitle");
        this.editMode = this.getIntent().getBooleanExtra("video_edit", false);
        // playlistPos is present only for startPlaylist launches; other launches keep -1.
        this.playlistIndex = this.getIntent().getIntExtra("playlistPos", -1);
        // A playlist launch reads its file from the static list; without the list, as after the
        // process was restarted, the path it also carries plays alone.
        if (this.playlistIndex != -1 && playlist != null) {
            this.currentFile = playlist.get(this.playlistIndex);
            this.videoPath = this.currentFile.getAbsolutePath();
        }

        // Saved settings with their defaults: repeat mode 0, captions off, shake action 4 and
        // portrait orientation.
        this.repeatMode = this.prefs.getInt("repeat_mode", 0);
        this.liveCaption = this.prefs.getBoolean("live_caption", false);
        this.shakeAction = this.prefs.getInt("shake_fun", 4);
        this.orientationMode = this.prefs.getInt("play_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Uri uri = null;

        // No path extra means the activity was opened with a data URI, which is turned into a file
        // path where possible.
        if (TextUtils.isEmpty(this.videoPath)) {
            uri = this.getIntent().getData();
            if (uri != null) {
                String path = uri.getPath();
                // For the media provider, the _data column gives a file path, used only if that
                // file exists. Otherwise the URI path is kept.
                if (TextUtils.equals(uri.getAuthority(), "media")) {
                    Cursor cursor;
                    if ((cursor = this.getContentResolver().query(uri,
                            new String[]{"_data"}, null, null, null)) != null) {
                        if (cursor.moveToNext()) {
                            String dataPath = cursor.getString(0);
                            File dataFile;
                            if ((dataFile = new File(dataPath)).exists()) {
                                path = dataFile.getAbsolutePath();
                            }
                        }

                        cursor.close();
                    }
                } else if (path.startsWith("/external")) {
                    // For a path starting with /external, the first segment is dropped, and the
                    // rest is tried first as an absolute path and then under external storage.
                    int idx = path.indexOf("/", 1);
                    File file = new File(path.substring(idx));
                    if (file.exists()) {
                        path = file.getAbsolutePath();
                    } else {
                        File file2 = new File(Environment.getExternalStorageDirectory(),
                                path.substring("/external".length()));
                        if (file2.exists()) {
                            path = file2.getAbsolutePath();
                        }
                    }
                }

                // Strip leading path parts until an existing file is found
                File videoFile;
                for (videoFile = new File(path); !videoFile.exists(); videoFile = new File(path)) {
                    // For example, /root/storage/emulated/0/a.mp4 is tried as
                    // /storage/emulated/0/a.mp4 and so on. The loop stops at the first existing
                    // file or when no slash is left after the first character.
                    int slashIndex = path.indexOf("/", 1);
                    if (slashIndex == -1) {
                        break;
                    }
                    path = path.substring(slashIndex);
                }

                // Any list from a previous launch is dropped; a new one is built only from this
                // file's folder.
                this.playlist = null;
                this.currentFile = videoFile;
                // A readable file gets a playlist of every video in its folder, in the order
                // listFiles returns. playlistIndex points to the matching path and stays as it was
                // if no entry matches.
                if (this.currentFile.isFile() && this.currentFile.canRead()) {
                    this.videoPath = videoFile.getAbsolutePath();
                    File[] siblings;
                    if ((siblings = videoFile.getParentFile().listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File file, String name) {
                            return FileExplorer.FileEntry.isVideo(name);
                        }
                    })) != null && siblings.length > 0) {
                        this.playlist = new ArrayList<>();

                        for (int i = 0; i < siblings.length; ++i) {
                            this.playlist.add(siblings[i]);
                            if (TextUtils.equals(siblings[i].getAbsolutePath(), this.videoPath)) {
                                this.playlistIndex = i;
                            }
                        }
                    }
                } else {
                    // Anything else is treated as remote: the player gets the resolved path, and
                    // the URI string becomes the key for history and the menu logic.
                    this.resolvedPath = VideoUtils.resolveUriPath(this, uri);
                    this.isRemote = true;
                    this.videoPath = uri.toString();
                }
            }
        } else {
            this.currentFile = new File(this.videoPath);
        }

        // The stored duration for this path becomes the skip tip passed to the view.
        this.historyStore = new PlayRecordDbHelper(this);
        int skipTip = this.historyStore.queryDuration(this.videoPath);
        // The resolved path is played when there is one; otherwise videoPath is played.
        String source = this.resolvedPath == null ? this.videoPath : this.resolvedPath;

        this.playerView.init().setTitle(this.videoTitle).setSkipTip(skipTip).setVideoSource(null, source, source, null, null).setMediaQuality(2);
        // The last saved volume is applied, defaulting to 100; taps and drags save new values.
        int volume = this.prefs.getInt("video_play_volume", 100);
        this.playerView.setPlayVolume(volume);
        this.videoBox = this.playerView.getmFlVideoBox();
        this.setupGestures();
        Fusion.syncTTS("[p500]");
        this.registerSensor();
        this.startLiveCaption();
        this.playerView.setOnCompletionListener(this);
        this.playerView.setOnInfoListener(this);
        this.audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        this.mediaButtonComponent = new ComponentName(this, IjkPlayerActivity.MediaButtonReceiver.class);
        // From API 21 a MediaSession receives media buttons and forwards them to a local receiver
        // instance. Older releases register the receiver component with AudioManager.
        if (Build.VERSION.SDK_INT >= 21) {
            final IjkPlayerActivity.MediaButtonReceiver mediaButtonReceiver = new IjkPlayerActivity.MediaButtonReceiver();
            this.mediaSession = new MediaSession(this, "IjkPlayerActivity");
            this.mediaSession.setFlags(3);
            this.mediaSession.setActive(true);
            this.mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent intent) {
                    mediaButtonReceiver.onReceive(IjkPlayerActivity.this, intent);
                    return super.onMediaButtonEvent(intent);
                }
            });
        } else {
            this.audioManager.registerMediaButtonEventReceiver(this.mediaButtonComponent);
        }

        // The receiver reaches this activity through a static field, which onDestroy clears.
        MediaButtonReceiver.activity = this;
        this.keyDispatcher.setOnKeyTapListener(this);
    }

    /**
     * Releases sensor, media button, session, OCR and service bindings. saveProgress must run
     * before historyStore.close, because it writes through the store.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpeakServiceManager.getInstance().saveBooleanSettingAsync("DMKankanVideoPlaying", false);
        if (this.ocrExecutor != null && !this.ocrExecutor.isShutdown()) {
            this.ocrExecutor.shutdown();
        }

        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }

        if (this.audioManager != null) {
            this.audioManager.unregisterMediaButtonEventReceiver(this.mediaButtonComponent);
        }

        if (this.mediaSession != null) {
            this.mediaSession.release();
        }

        MediaButtonReceiver.activity = null;
        this.saveProgress();
        this.historyStore.close();
        this.playerView.onDestroy();
        this.unbindService(this.serviceConnection);
    }

    /**
     * For info code 333 the saved orientation is reapplied if the screen differs. Returning false
     * leaves the event to other handling.
     */
    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        if (what == 333) {
            int orientation = ScreenOrientation.getOrientation(this);
            if (orientation != this.orientationMode) {
                this.setRequestedOrientation(this.orientationMode);
            }
        }

        return false;
    }

    /**
     * Back keeps its default handling; every other key is consumed here. Left or right held longer
     * than a second seeks by the seek bar's key increment on each repeat. The first repeat pauses
     * playback and remembers whether it was playing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Holding left/right for more than a second seeks continuously while paused
                if (event.getEventTime() - event.getDownTime() > 1000L) {
                    if (this.keyRepeatReady) {
                        this.keyRepeatReady = false;
                        this.wasPlaying = this.playerView.isPlaying();
                        if (this.wasPlaying) {
                            this.playerView.pause();
                        }
                    }

                    // The pending announcement is removed on each repeat; onKeyUp schedules it
                    // once the key is released.
                    int increment = this.playerView.getmPlayerSeek().getKeyProgressIncrement();
                    this.seekRelative(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -increment : increment);
                    this.handler.removeCallbacks(this.progressRunnable);
                }

                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * A long press on the centre key opens the edit menu in edit mode and the play menu otherwise.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (this.editMode) {
                this.showEditMenu();
            } else {
                this.showPlayMenu();
            }
        }

        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Handles taps from the detector. Digits set the volume, star and pound change brightness, up
     * and down switch tracks, left and right seek, and centre toggles playback. Only the volume
     * and brightness cases fall through to the spoken message.
     */
    @Override
    public boolean onKeyTap(int keyCode) {
        String message;
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // Keys 1 to 9 give 10 to 90, and key 0 gives 100. For example, key 7 sets and
                // saves volume 70.
                int volume = keyCode == KeyEvent.KEYCODE_0 ? 100 : (keyCode - KeyEvent.KEYCODE_0) * 10;
                this.playerView.setPlayVolume(volume);
                this.prefs.edit().putInt("video_play_volume", volume).commit();
                message = this.getString(R.string.string_ijk_player_tip_18) + volume;
                break;
            // Star darkens and pound brightens by 0.1; the new value returned by the view is
            // spoken.
            case KeyEvent.KEYCODE_STAR:
                message = this.getString(R.string.string_ijk_player_tip_19)
                        + this.playerView.setBrightness(-0.1F);
                break;
            case KeyEvent.KEYCODE_POUND:
                message = this.getString(R.string.string_ijk_player_tip_19)
                        + this.playerView.setBrightness(0.1F);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                this.switchTrack(true, false);
                return false;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                this.switchTrack(true, true);
                return false;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // A tap seeks 500 ms in edit mode for fine marking and 5 s otherwise.
                int step = this.editMode ? 500 : 5000;
                this.seekRelative(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -step : step);
                return false;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                this.togglePlayPause();
                return false;
            default:
                return false;
        }

        Fusion.syncTTS(message);
        return false;
    }

    /**
     * Clears keyRepeatReady, so the next long hold pauses again. After a hold longer than a
     * second, the position is announced 250 ms later and playback resumes if the hold paused it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        this.keyRepeatReady = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (event.getEventTime() - event.getDownTime() > 1000L) {
                    this.handler.postDelayed(this.progressRunnable, 250L);
                    if (this.wasPlaying) {
                        this.togglePlayPause();
                    }
                }

                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * The position is saved on every pause, so leaving the screen keeps the resume point.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.playerView.onPause();
        this.saveProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.playerView.onResume();
    }

    /**
     * Detects shakes from accelerometer change rates and runs the action chosen in shakeAction.
     * Readings closer than 70 ms apart are skipped.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long elapsed = now - this.lastShakeTime;
        if (elapsed < 70L) {
            return;
        }

        this.lastShakeTime = now;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Each axis rate is its change divided by the milliseconds since the previous processed
        // reading.
        float speedX = (x - this.lastAccX) / (float) (System.currentTimeMillis() - this.lastSensorTime);
        float speedY = (y - this.lastAccY) / (float) (System.currentTimeMillis() - this.lastSensorTime);
        float speedZ = (z - this.lastAccZ) / (float) (System.currentTimeMillis() - this.lastSensorTime);
        this.lastAccX = x;
        this.lastAccY = y;
        this.lastAccZ = z;
        this.lastSensorTime = System.currentTimeMillis();
        // Seven strong readings in a row count as one shake
        if (Math.sqrt(speedX * speedX + speedY * speedY + speedZ * speedZ) / elapsed * 10000.0D >= 10.0D) {
            // The test is magnitude / elapsed · 10000 ≥ 10. Over 100 ms, a combined change of 10
            // passes (10/100/100·10000 = 10) and a change of 5 does not. Seven passing readings in
            // a row trigger the action once.
            ++this.shakeCount;
            if (this.shakeCount >= 7 && !this.shakeTriggered) {
                this.shakeTriggered = true;
                // Action 0 speaks the state and toggles playback, 1 toggles captions, 2 flips
                // orientation and 3 goes to the next track. Action 4 only speaks a message.
                switch (this.shakeAction) {
                    case 0:
                        Fusion.syncTTS(this.playerView.isPlaying() ?
                                this.getString(R.string.string_ijk_player_tip_4) :
                                this.getString(R.string.string_ijk_player_tip_5));
                        this.togglePlayPause();
                        break;
                    case 1:
                        this.toggleLiveCaption();
                        break;
                    case 2:
                        this.toggleOrientation();
                        break;
                    case 3:
                        this.switchTrack(true, true);
                        break;
                    case 4:
                        Fusion.syncTTS(this.getString(R.string.string_ijk_player_tip_6));
                }
            }
        } else {
            // A weak reading ends the shake and lets the next one trigger again.
            this.shakeTriggered = false;
            this.shakeCount = 0;
        }

    }

    /**
     * Turns media button key events into player actions on the activity stored in the static
     * field. Events are dropped when no activity is set.
     */
    public static class MediaButtonReceiver extends BroadcastReceiver {
        static IjkPlayerActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                if (activity != null) {
                    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event != null) {
                        int keyCode = event.getKeyCode();
                        // Only key releases act, so each press triggers once.
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            return;
                        }

                        switch (keyCode) {
                            // Pause toggles only while playing; when playing it falls through to
                            // the shared toggle. Play toggles only while paused.
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                if (!activity.playerView.isPlaying()) {
                                    return;
                                }
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                activity.togglePlayPause();
                                return;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                if (activity.playerView.isPlaying()) {
                                    return;
                                }

                                activity.togglePlayPause();
                                break;
                            // Next and previous use user-driven switching, which stops at the list
                            // ends.
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                activity.switchTrack(true, true);
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                activity.switchTrack(true, false);
                        }

                    }
                }
            }
        }
    }
}
