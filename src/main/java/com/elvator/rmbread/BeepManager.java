/*
 * Plays a short bundled beep through one lazily built MediaPlayer held in player. Every method
 * that touches player is synchronized on this object, and creation, rebuild after close and
 * rebuild after an error all go through ensurePlayer, so player is either null or a prepared
 * player.
 */
package com.elvator.rmbread;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.elvator.rmbread.kc.R;

import java.io.Closeable;
import java.io.IOException;

/**
 * Plays the beep sound.
 */
final class BeepManager implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,
        Closeable {

  private final Activity activity;
  private MediaPlayer player;

  BeepManager(Activity activity) {
    this.activity = activity;
    this.player = null;
    ensurePlayer();
  }

  /**
   * Returns a player prepared at 5% volume on the music stream, or null when the raw resource
   * can't be read; the half-built player is released first so its native resources are freed.
   */
  private MediaPlayer createPlayer(Context context) {
    MediaPlayer mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    try {
      AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
      try {
        mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
            file.getLength());
      } finally {
        file.close();
      }
      mediaPlayer.setVolume(0.05F, 0.05F);
      mediaPlayer.prepare();
      return mediaPlayer;
    } catch (IOException ioe) {
      mediaPlayer.release();
      return null;
    }
  }

  @Override
  public synchronized void close() {
    if (player != null) {
      player.release();
      player = null;
    }
  }

  synchronized void ensurePlayer() {
    if (player == null) {
      player = createPlayer(activity);
    }
  }

  synchronized void playBeep() {
    // Rebuilds the player if close or a failed creation left it null; if building fails again the
    // beep is skipped without error.
    ensurePlayer();
    if (player != null) {
      player.start();
    }
  }

  @Override
  public synchronized void onCompletion(MediaPlayer mp) {
  }

  @Override
  public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
    // 强制使用下一个媒体播放器
    mp.release();
    // Clearing player before ensurePlayer forces a fresh player; returning true tells MediaPlayer
    // the error is handled, so onCompletion is not called for it.
    player = null;
    ensurePlayer();
    return true;
  }

}
