/*
 * Drives the scan loop on the thread that creates it. It starts the decoding thread and the
 * preview and asks for one frame at a time. Decode results either hand control back to the
 * activity or request the next frame.
 */
package com.elvator.rmbread;

import android.os.Handler;
import android.os.Message;

import com.elvator.rmbread.kc.R;

final class DecodeHandler extends Handler {
	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;
	private final CameraManager cameraManager;

	DecodeHandler(CaptureActivity activity, CameraManager cameraManager) {
		this.activity = activity;
		this.decodeThread = new DecodeThread(activity, null);
		this.decodeThread.start();
		// Starting in SUCCESS lets the restartPreviewAndDecode call below request the first frame.
		this.state = State.SUCCESS;
		this.cameraManager = cameraManager;
		cameraManager.startPreview();
		this.restartPreviewAndDecode();
	}

	public void handleMessage(Message message) {
		switch (message.what) {
			case R.id.restart_preview:
				this.restartPreviewAndDecode();
				return;
			case R.id.decode_succeeded:
				this.state = State.SUCCESS;
				this.activity.resumeScanning();
				return;
			case R.id.decode_failed:
				this.state = State.PREVIEW;
				this.cameraManager.requestPreviewFrame(this.decodeThread.getHandler(), R.id.decode);
			default:
		}
	}

	private void restartPreviewAndDecode() {
		// Only SUCCESS leads to a request, so a restart while a frame is pending or after
		// quitSynchronously does nothing.
		if (this.state == State.SUCCESS) {
			this.state = State.PREVIEW;
			this.cameraManager.requestPreviewFrame(this.decodeThread.getHandler(), R.id.decode);
		}
	}

	public void quitSynchronously() {
		this.state = State.DONE;
		this.cameraManager.stopPreview();
		Message.obtain(this.decodeThread.getHandler(), R.id.quit).sendToTarget();

		try {
			// Waits at most 500 ms for the decoding thread to leave its loop; results it posted
			// meanwhile are dropped below.
			this.decodeThread.join(500L);
		} catch (InterruptedException e) {
		}

		this.removeMessages(R.id.decode_succeeded);
		this.removeMessages(R.id.decode_failed);
	}

	private static enum State {
		PREVIEW,
		SUCCESS,
		DONE;
	}
}
