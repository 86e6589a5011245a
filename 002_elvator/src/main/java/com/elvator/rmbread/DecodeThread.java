/*
 * Hosts a Looper thread whose DecodeHandler receives frame messages. run prepares the looper,
 * creates the handler, releases the latch and then loops until the handler quits it.
 */
package com.elvator.rmbread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread{
  private final CaptureActivity activity;
  private Handler handler;
  private final CountDownLatch handlerLatch;
  
  DecodeThread(CaptureActivity captureActivity, DecodeListener listener) {
    activity = captureActivity;
    handlerLatch = new CountDownLatch(1);
  }
  
  // Blocks until the decode handler has been created on this thread.
  Handler getHandler() {
	    try {
	      handlerLatch.await();
	    } catch (InterruptedException exception) {
	    }
	    return handler;
  }

  public void run() {
    Looper.prepare();
    handler = new DecodeHandler(activity);
    handlerLatch.countDown();
    Looper.loop();
  }
}
