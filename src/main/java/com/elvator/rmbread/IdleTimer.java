/*
 * Finishes the activity after five idle minutes while the device runs on battery. startTask
 * restarts the countdown, so callers can reset it on user activity. startWatching registers a
 * battery listener that restarts the countdown when unplugged and cancels it when plugged in, and
 * stopWatching cancels and unregisters. The constructor starts a countdown at once, and release
 * cancels without unregistering.
 */
package com.elvator.rmbread;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;

final class IdleTimer {
  private final Activity activity;
  private final BroadcastReceiver batteryReceiver;
  private boolean registered;
  private AsyncTask<Object, Object, Object> task;

  IdleTimer(Activity activity) {
    this.activity = activity;
    batteryReceiver = new BatteryReceiver();
    registered = false;
    startTask();
  }

  private synchronized void cancelTask() {
    AsyncTask<Object, Object, Object> oldTask = task;
    if (oldTask != null) {
      // Interrupting the worker makes its sleep throw, so the task returns without finishing the
      // activity.
      oldTask.cancel(true);
      task = null;
    }
  }

  synchronized void startTask() {
    cancelTask();
    task = new DelayedFinishTask();
    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      task.execute();
    }
  }

  public synchronized void stopWatching() {
    cancelTask();
    // The registered flag keeps repeated calls from unregistering or registering the receiver
    // twice.
    if (registered) {
      activity.unregisterReceiver(batteryReceiver);
      registered = false;
    }
  }

  public synchronized void startWatching() {
    if (!registered) {
      activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      registered = true;
    }
    startTask();
  }

  void release() {
    cancelTask();
  }

  // Finishes the activity after five minutes unless cancelled first
  private final class DelayedFinishTask extends AsyncTask<Object, Object, Object> {
    @Override
    protected Object doInBackground(Object... objects) {
      try {
        Thread.sleep(300000L);
        activity.finish();
      } catch (InterruptedException ignored) {
      }
      return null;
    }
  }

  private final class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
        // A missing extra reads as -1 and counts as on battery, the same as an explicit zero.
        boolean onBattery = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
        if (onBattery) {
          startTask();
        } else {
          cancelTask();
        }
      }
    }
  }
}
