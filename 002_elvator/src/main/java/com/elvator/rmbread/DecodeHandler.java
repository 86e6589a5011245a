/*
 * Runs on the decode thread and processes each preview frame sent with the decode message. When
 * the activity asks for it, the frame is saved natively with the selected menu index. Otherwise it
 * is recognised: its interest points are counted natively, and with at least 14 points the
 * parallel info tasks start; with fewer, scanning resumes at once. A quit message marks the
 * handler inactive and stops this thread's looper, and later messages are ignored.
 */
package com.elvator.rmbread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elvator.rmbplugin.R;

final class DecodeHandler extends Handler{
  private final CaptureActivity activity;
  private boolean active = true;
  
  DecodeHandler(CaptureActivity captureActivity) {
    activity = captureActivity;
  }
  
  private void decode(byte[] data, int width, int height) {
	  Log.e("Util_", "[decode]=========width:" + width + " height:" + height);
    
    if (activity.saveImageRequested){
      saveImage(data, width, height);
      activity.saveImageRequested = false;
    }
    else{
      processFrame(data, width, height);
    }
  }
  
  private void saveImage(byte[] data, int width, int height)
  {
    RMBReadService.JniSaveImgData(data, width, height, activity.selectedMenuIndex);
    
    activity.runOnUiThread(new Runnable()
    {
      public void run() {}
    });
    activity.scheduleResultCheck(0);
  }
  
  private void processFrame(byte[] data, int width, int height)
  {
    activity.playBeep();
    activity.lastDecodeStartTime = System.currentTimeMillis();
    
    RMBReadService.JniSetImgData(data, width, height);
    
    int pointCount = RMBReadService.JniGetIpoints(0, width, height, 5, 0.0001F);
    
    activity.lastDecodeEndTime = System.currentTimeMillis();
    
    RMBReadService.JniReleaseImgData();

    // Below 14 points the frame is dropped and a new scan cycle is queued.
    if (pointCount < 14) {
        activity.scheduleResultCheck(0);
    }
    else{
        // The start time is reset so it measures the info-task phase rather than point extraction.
        activity.lastDecodeStartTime = System.currentTimeMillis();
        activity.startInfoTasks(pointCount);
    }
  }
  
  public void handleMessage(Message msg) {
    if (!active) {
      return;
    }

    switch (msg.what){
      case R.id.decode:
          decode((byte[])msg.obj, msg.arg1, msg.arg2);
          break;
      case R.id.quit:
          active = false;
          Looper.myLooper().quit();
          break;
    }
  }
}
