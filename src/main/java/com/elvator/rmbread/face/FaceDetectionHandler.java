/*
 * Relays camera face-detection callbacks to an Android Handler, so the detected faces are handled
 * on that Handler's thread rather than the camera callback thread. Each non-null face array is
 * posted as one message with what 0 and the array as obj.
 */
package com.elvator.rmbread.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.elvator.common.CommonUtils;

@SuppressLint("NewApi")
public class FaceDetectionHandler implements Camera.FaceDetectionListener {

	private Handler handler;

	public FaceDetectionHandler(Context context, Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
		// A null array is dropped, but an empty array is still posted and logged with length 0.
		if (faces != null) {
			// obtainMessage targets this handler, which lets sendToTarget below deliver it without
			// naming the handler again.
			Message message = handler.obtainMessage();
			message.what = 0;
			message.obj = faces;
			CommonUtils.logDebug("DMRC",
					"Enter into this onFaceDetection is:" + faces.length);
			message.sendToTarget();
		}
	}

}
