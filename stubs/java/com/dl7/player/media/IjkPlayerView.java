package com.dl7.player.media;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import lib.base.video.edit.Segment;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for the dl7 player's view (a view over ijkplayer's native FFmpeg player, which no
 * registry serves; the app uses a fork of it with edit marks). No video is decoded or shown: the
 * view keeps the player's state so that the player screen runs. The duration comes from the
 * file's metadata; a reload starts at the saved position (skip tip); while playing, the position
 * runs on the clock at the set speed, skips the deleted parts, and playback completes at the end.
 * Positions and durations are on the video's own timeline, deleted parts included;
 * getCurPosition(int) gives a position on the edited timeline, getPlayPos moves one past a
 * deleted part. The volume is kept as 0..100; the
 * brightness is the window's, given as 0..100. Only the members the app calls.
 */
public class IjkPlayerView extends FrameLayout {
    /** The info code the player screen waits for once a video is ready. */
    private static final int INFO_VIDEO_READY = 333;
    /** How far one step of a progress slide moves. */
    private static final int SLIDE_STEP_MS = 1000;

    /** The deleted parts, on the video's own timeline. */
    public List<Segment> delecteds = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout videoBox;
    private SeekBar playerSeek;
    private String[] sources = new String[0];
    private String videoPath;
    private int duration;
    /** The position when the clock was last set, and when that was. */
    private int position;
    private long anchorTime;
    private boolean playing;
    private boolean pausedByLifecycle;
    private float speed = 1;
    private int volume = 100;
    private long targetPosition = -1;
    private int skipTip = -1;
    private int slideStartPosition = -1;
    private int slideStartVolume = -1;
    private float slideStartBrightness = -1;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (completionListener != null) {
                // There is no player object behind the stand-in.
                completionListener.onCompletion(null);
            }
        }
    };

    public IjkPlayerView(Context context) {
        super(context);
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkPlayerView init() {
        videoBox = new FrameLayout(getContext());
        addView(videoBox, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Shows the progress only: disabled, it leaves every touch to the video box.
        playerSeek = new SeekBar(getContext());
        // This differs from the dl7 view, where dragging the seek bar seeks the video.
        playerSeek.setEnabled(false);
        addView(playerSeek, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return this;
    }

    public IjkPlayerView setTitle(String title) {
        // The title only becomes the view's content description in this stub; the dl7 view shows
        // it as text in its title bar.
        setContentDescription(title);
        return this;
    }

    /** The saved position the next reload starts from (none if not inside the video). */
    public IjkPlayerView setSkipTip(int skipTip) {
        this.skipTip = skipTip;
        return this;
    }

    /** The same video in up to five qualities, from lowest to highest. */
    public IjkPlayerView setVideoSource(String quality0, String quality1, String quality2, String quality3,
            String quality4) {
        sources = new String[]{quality0, quality1, quality2, quality3, quality4};
        return this;
    }

    /** Plays the source of that quality, or the first one given. */
    public void setMediaQuality(int quality) {
        String path = quality < sources.length ? sources[quality] : null;
        for (int i = 0; path == null && i < sources.length; i++) {
            path = sources[i];
        }
        videoPath = path;
        reload();
    }

    /** The next reload plays this video, without the edits of the last one. */
    public void switchVideoPath(String path) {
        videoPath = path;
        delecteds.clear();
    }

    /** Plays the video from its start, or from the saved position, and reports it ready. */
    public void reload() {
        duration = readDuration(videoPath);
        playerSeek.setMax(duration);
        position = skipTip > 0 && skipTip < duration ? skipTip : 0;
        skipTip = -1;
        targetPosition = -1;
        start();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onInfo(null, INFO_VIDEO_READY, 0);
                }
            }
        });
    }

    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (Exception e) {
            // Unreadable or remote: the duration is unknown and the position stays at 0.
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public FrameLayout getmFlVideoBox() {
        return videoBox;
    }

    public SeekBar getmPlayerSeek() {
        return playerSeek;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void start() {
        anchorTime = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
    }

    public void pause() {
        if (playing) {
            position = getCurPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    /** Plays from the start again once the end is reached. */
    public void _togglePlayStatus() {
        if (playing) {
            pause();
        } else {
            if (position >= duration) {
                position = 0;
            }
            start();
        }
    }

    public void seekTo(int msec) {
        position = getPlayPos(Math.max(0, Math.min(duration, msec)));
        anchorTime = SystemClock.uptimeMillis();
        playerSeek.setProgress(position);
        scheduleCompletion();
    }

    public void setSpeed(float speed) {
        position = getCurPosition();
        anchorTime = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleCompletion();
    }

    /** Sets the clock again after the deleted parts changed, and shows the position. */
    public void _setProgress() {
        position = getCurPosition();
        anchorTime = SystemClock.uptimeMillis();
        playerSeek.setProgress(position);
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing && duration > 0) {
            long left = getCurPosition(duration) - getCurPosition(position);
            handler.postDelayed(completion, Math.max(0, (long) (left / speed)));
        }
    }

    public int getCurPosition() {
        if (!playing) {
            return position;
        }
        long played = (long) ((SystemClock.uptimeMillis() - anchorTime) * speed);
        long source = getCurPosition(position) + played;
        // Back from the edited timeline to the video's own: past each deleted part before it.
        for (int[] part : deletedParts()) {
            if (part[0] <= source) {
                source += part[1] - part[0];
            }
        }
        return (int) Math.min(duration, source);
    }

    public int getCurPositionWithDelecteds() {
        return getCurPosition();
    }

    /** Where the position lies once the deleted parts are left out. */
    public int getCurPosition(int position) {
        int edited = position;
        for (int[] part : deletedParts()) {
            if (position > part[0]) {
                edited -= Math.min(position, part[1]) - part[0];
            }
        }
        return edited;
    }

    /** The position, or the end of the deleted part it lies in, where playback goes on. */
    public int getPlayPos(int position) {
        for (int[] part : deletedParts()) {
            if (position >= part[0] && position < part[1]) {
                return part[1];
            }
        }
        return position;
    }

    /** The deleted parts as [start, end], in order, overlapping ones joined. */
    private List<int[]> deletedParts() {
        List<int[]> parts = new ArrayList<>();
        for (Segment segment : delecteds) {
            parts.add(new int[]{Math.min(segment.getStart(), segment.getEnd()),
                    Math.max(segment.getStart(), segment.getEnd())});
        }
        Collections.sort(parts, new Comparator<int[]>() {
            @Override
            public int compare(int[] first, int[] second) {
                return first[0] - second[0];
            }
        });
        List<int[]> joined = new ArrayList<>();
        for (int[] part : parts) {
            int[] last = joined.isEmpty() ? null : joined.get(joined.size() - 1);
            if (last != null && part[0] <= last[1]) {
                last[1] = Math.max(last[1], part[1]);
            } else {
                joined.add(part);
            }
        }
        return joined;
    }

    public int getDuration() {
        return duration;
    }

    public int getDurationWithDelecteds() {
        return duration;
    }

    public boolean hasEditOps() {
        return !delecteds.isEmpty();
    }

    public String getCurTime() {
        return formatTime(getCurPosition());
    }

    public String getEndTime() {
        return formatTime(duration);
    }

    private static String formatTime(int msec) {
        int seconds = msec / 1000;
        int hours = seconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A slide of offset steps from where the slide began; _endGesture seeks there. */
    public void onProgressSlide(int offset) {
        if (slideStartPosition < 0) {
            slideStartPosition = getCurPosition();
        }
        targetPosition = Math.max(0, Math.min(duration, slideStartPosition + offset * SLIDE_STEP_MS));
    }

    public long getmTargetPosition() {
        return targetPosition;
    }

    /** The volume the slide began with, changed by delta. */
    public int onVolumeSilde(int delta) {
        if (slideStartVolume < 0) {
            slideStartVolume = volume;
        }
        volume = Math.max(0, Math.min(100, slideStartVolume + delta));
        return volume;
    }

    public void setPlayVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    /** The brightness the slide began with, changed by delta (1 is full). */
    public int _onBrightnessSlide(float delta) {
        if (slideStartBrightness < 0) {
            slideStartBrightness = getBrightness();
        }
        return applyBrightness(slideStartBrightness + delta);
    }

    public int setBrightness(float delta) {
        return applyBrightness(getBrightness() + delta);
    }

    public void _endGesture() {
        if (targetPosition >= 0) {
            seekTo((int) targetPosition);
        }
        targetPosition = -1;
        slideStartPosition = -1;
        slideStartVolume = -1;
        slideStartBrightness = -1;
    }

    /** The window's brightness, or the system's while the window follows it. */
    private float getBrightness() {
        Window window = hostWindow();
        float brightness = window == null ? -1 : window.getAttributes().screenBrightness;
        if (brightness < 0) {
            brightness = Settings.System.getInt(getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
        return brightness;
    }

    private int applyBrightness(float brightness) {
        brightness = Math.max(0.01f, Math.min(1, brightness));
        Window window = hostWindow();
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.screenBrightness = brightness;
            window.setAttributes(attrs);
        }
        return Math.round(brightness * 100);
    }

    private Window hostWindow() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? ((Activity) context).getWindow() : null;
    }

    /** The frame on screen: blank, as no video is decoded. */
    public Bitmap getScreenshot() {
        return Bitmap.createBitmap(Math.max(1, videoBox.getWidth()), Math.max(1, videoBox.getHeight()),
                Bitmap.Config.ARGB_8888);
    }

    /** Nothing of the stand-in depends on the orientation. */
    public void configurationChanged(Configuration configuration) {
    }

    public void onPause() {
        pausedByLifecycle = playing;
        pause();
    }

    public void onResume() {
        if (pausedByLifecycle) {
            pausedByLifecycle = false;
            start();
        }
    }

    public void onDestroy() {
        pause();
        handler.removeCallbacksAndMessages(null);
    }
}
