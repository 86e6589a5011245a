/*
 * Plays a short beep from a bundled raw resource through a MediaPlayer that is created lazily. The
 * player is built at low volume and prepared before first use. play recreates it if it is missing,
 * close releases it, and a playback error releases the broken player and builds a new one. Every
 * method that reads or replaces the player field is synchronized on the manager.
 */
package com.elvator.rmbread;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.elvator.rmbplugin.R;

import java.io.Closeable;
import java.io.IOException;

final class BeepManager
  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Closeable
{
  private final Activity activity;
  private MediaPlayer mediaPlayer;
  
  BeepManager(Activity activity) {
    this.activity = activity;
    this.mediaPlayer = null;
    ensurePlayer();
  }
  
  private MediaPlayer createPlayer(Context context) {
    MediaPlayer player = new MediaPlayer();
    player.setAudioStreamType(3);
    player.setOnCompletionListener(this);
    player.setOnErrorListener(this);

    try
    {
      AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.beep);

      try
      { 
        player.setDataSource(afd.getFileDescriptor(),
              							afd.getStartOffset(), afd.getLength());
      }
      finally
      {
        // Closed in finally so the descriptor is not left open when setDataSource throws.
        afd.close();
      }
      player.setVolume(0.05F, 0.05F);
      player.prepare();
      return player;
    }
    catch (IOException exception) {
      player.release();
    }
    
    // On an IOException the half-built player is released and null comes back, so play skips
    // playback and the next call tries to build the player again.
    return null;
  }
  
  synchronized void ensurePlayer()
  {
    if (mediaPlayer == null)
      mediaPlayer = createPlayer(activity);
  }
  
  synchronized void play() {
    ensurePlayer();
    if (mediaPlayer != null)
      mediaPlayer.start();
  }
  
  public synchronized void close() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }
  
  public synchronized void onCompletion(MediaPlayer player) {
  }
  
  public synchronized boolean onError(MediaPlayer player, int what, int extra) {
    player.release();
    mediaPlayer = null;
    ensurePlayer();
    return true;
  }
}
