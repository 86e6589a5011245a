/*
 * Runs on the main thread and drives the scan loop between the camera and the decode thread.
 * Construction starts the decode thread and preview and requests the first frame. requestDecode
 * acts only in SUCCESS and moves to PREVIEW, while decode_succeeded moves back to SUCCESS.
 * quitSynchronously moves to DONE, stops preview, tells the decode thread to quit, waits up to 500
 * ms and then drops pending result messages.
 */
package com.elvator.rmbread;

import android.os.Handler;
import android.os.Message;

import com.elvator.rmbplugin.R;

public final class CaptureHandler
			extends Handler
	{
		private final CaptureActivity activity;
		private final DecodeThread decodeThread;
		private State state;
		private final CameraManager cameraManager;

		CaptureHandler(CaptureActivity captureActivity, CameraManager cameraManager)
		{
			this.activity = captureActivity;
			this.decodeThread = new DecodeThread(captureActivity, null);
			this.decodeThread.start();
			// Starting in SUCCESS lets the constructor's requestDecode go through.
			this.state = State.SUCCESS;
			this.cameraManager = cameraManager;
			cameraManager.startPreview();
			requestDecode();
		}

		private void requestDecode() {
			if (this.state == State.SUCCESS){
				this.state = State.PREVIEW;

				// getHandler blocks until the decode thread has created its handler.
				this.cameraManager.requestPreviewFrame(
						this.decodeThread.getHandler(), R.id.decode);
			}
		}

		public void quitSynchronously() {
			this.state = State.DONE;
			this.cameraManager.stopPreview();
			Message.obtain(this.decodeThread.getHandler(), R.id.quit)
					.sendToTarget();
			try {
				this.decodeThread.join(500L);
			}catch (InterruptedException exception) {}
			
			removeMessages(R.id.decode_succeeded);
			removeMessages(R.id.decode_failed);
		}

		public void handleMessage(Message message) {
			switch (message.what){
				case R.id.restart_preview:
					requestDecode();

					break;
				case R.id.decode_succeeded:
					this.state = State.SUCCESS;

					this.activity.resumeScanning();

					break;
				case R.id.decode_failed:
					// A failed decode asks for another frame directly, without the SUCCESS check.
					this.state = State.PREVIEW;

					this.cameraManager.requestPreviewFrame(
							this.decodeThread.getHandler(), R.id.decode);
			}
		}

		private static enum State{
			PREVIEW,
			SUCCESS,
			DONE;
		}
	}
