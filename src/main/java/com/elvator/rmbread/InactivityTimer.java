/*
 * Closes the activity once five minutes pass without the countdown being restarted, unless the
 * device is charging. Each startTask call cancels any running countdown and begins a new one, so
 * calling it acts as a reset. The battery receiver, registered by start and removed by stop,
 * cancels the countdown while the device is plugged in and restarts it on battery.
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

/**
 * Finishes an activity after a period of inactivity if the device is on battery power.
 *
 */
final class InactivityTimer {

  private final Activity activity;
  private final BroadcastReceiver receiver;
  private boolean registered;
  private AsyncTask<Object,Object,Object> timerTask;

  InactivityTimer(Activity activity) {
    this.activity = activity;
    receiver = new BatteryReceiver();
    registered = false;
    startTask();
  }

  private synchronized void cancelTask() {
    if (timerTask != null) {
      // cancel(true) interrupts the sleeping thread, so doInBackground takes the
      // InterruptedException path and never calls finish.
      timerTask.cancel(true);
      timerTask = null;
    }
  }

  synchronized void startTask() {
    cancelTask();
    timerTask = new CountdownTask();
    // From API 11 plain execute runs tasks one at a time, so the thread pool keeps this
    // five-minute sleep from holding up other AsyncTasks.
    if(Build.VERSION.SDK_INT >= 11) {// 如果系统大于等于API 11
      timerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      timerTask.execute();
    }
  }

  public synchronized void stop() {
    cancelTask();
    if (registered) {
      activity.unregisterReceiver(receiver);
      registered = false;
    }
  }

  public synchronized void start() {
    if (!registered) {
      activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      registered = true;
    }
    startTask();
  }

  void pause() {
    cancelTask();
  }

  private final class CountdownTask extends AsyncTask<Object,Object,Object> {

    @Override
    protected Object doInBackground(Object... objects) {
      try {
        Thread.sleep(5 * 60 * 1000L);
        activity.finish();
      } catch (InterruptedException ie) {
        // continue without killing
      }
      return null;
    }

  }

  private final class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      boolean plugged = Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction());

      if (plugged) {
        int batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // EXTRA_PLUGGED is 0 on battery and the -1 default means it is absent; both count as
        // unplugged and restart the countdown, while any positive charger value cancels it.
        plugged = batteryPlugged <= 0;
        if (plugged) {
          startTask();
        } else {
          cancelTask();
        }
      }
    }

  }

}
