/*
 * Runs a Looper on its own thread with a DecodeHandler2 attached; getHandler blocks on a one-shot
 * latch until run has created that handler.
 */
package com.elvator.rmbread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {
	private final CaptureActivity activity;
	private final CountDownLatch handlerReadyLatch;
	private Handler handler;

	DecodeThread(CaptureActivity activity, Placeholder placeholder) {
		this.activity = activity;
		this.handlerReadyLatch = new CountDownLatch(1);
	}

	Handler getHandler() {
		try {
			// An interrupted wait returns the field as it stands, which may still be null.
			this.handlerReadyLatch.await();
		} catch (InterruptedException e) {
		}

		return this.handler;
	}

	public void run() {
		Looper.prepare();
		this.handler = new DecodeHandler2(this.activity);
		this.handlerReadyLatch.countDown();
		Looper.loop();
	}
}
