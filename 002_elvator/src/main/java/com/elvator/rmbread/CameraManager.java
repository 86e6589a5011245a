/*
 * Owns the single Camera instance and its preview lifecycle: opening and configuring it on a
 * surface, starting and stopping preview, routing preview frames to a handler, and switching the
 * flash. openDriver must run before startPreview, and startPreview creates the AutoFocusManager
 * that requestPreviewFrame and setTorch rely on. stopPreview discards that manager and close
 * releases the camera. Frame requests go through the auto-focus manager, so a frame arrives only
 * after a focus pass completes. Most methods are synchronized on the manager; isTorchOn and
 * toggleTorch are not.
 */
package com.elvator.rmbread;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import lib.common.ui.Prompt;

import java.io.IOException;
import java.util.List;

public final class CameraManager {
	private final CameraConfigManager configManager;
	private Camera camera;
	private AutoFocusManager autoFocusManager;
	private final Context context;
	private final PreviewCallbackHandler previewCallbackHandler;
	private boolean previewing;
	/**
	 * Makes configManager read the camera's defaults only on the first successful openDriver.
	 */
	private boolean initialized;
	/**
	 * Chooses which of the two orientation values is applied: 0 uses the first, anything else the
	 * second.
	 */
	private int cameraSelect = 0;
	
	/**
	 * Holds the flash state as last set through this class; it is not read back from the camera.
	 */
	private boolean torchOn = false;
	
	public CameraManager(Context context)
	{
		this.context = context;
		configManager = new CameraConfigManager(context);
		previewCallbackHandler = new PreviewCallbackHandler(configManager);
	}
	
	public synchronized void close() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * Ignored unless the camera is open and previewing, in which case the handler gets no frame.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		if ((camera != null) && (previewing)) {
			previewCallbackHandler.setHandler(handler, message);
			
			// The flag is raised before focus is requested, so if a pass is already running,
			// onAutoFocus still sees it when that pass ends.
			autoFocusManager.requestPreviewFrame();
			autoFocusManager.requestFocus();
		}
	}
	
	public synchronized void openDriver(SurfaceHolder surfaceHolder)
			throws IOException {
		// Reuses an already open camera, so only a fresh open can fail with IOException.
		Camera localCamera = camera;
		if (localCamera == null) {
			localCamera = CameraOpener.open();
			if (localCamera == null) {
				throw new IOException();
			}
			camera = localCamera;
		}
		localCamera.setPreviewDisplay(surfaceHolder);
		int[] orientations = OrientationUtils.getOrientations();
		if (cameraSelect == 0) {
			camera.setDisplayOrientation(orientations[0]);
		} else {
			camera.setDisplayOrientation(orientations[1]);
		}
		
		if (!initialized) {
			initialized = true;
			configManager.initFromCamera(camera);
		}
		
		Camera.Parameters parameters = camera.getParameters();
		// The current parameters are saved before configuring, so a failed apply can be rolled
		// back and retried in safe mode.
		String flattened = parameters == null ? null : parameters
				.flatten();
		try {
			configManager.applyParameters(camera, false);
		} catch (RuntimeException exception) {
			// Restore the previous parameters and retry in safe mode.
			if (flattened != null) {
				parameters = camera.getParameters();
				parameters.unflatten(flattened);
				try {
					camera.setParameters(parameters);
					configManager.applyParameters(camera, true);
				}
				catch (RuntimeException retryException) {
				}
			}
		}
	}
	
	public synchronized void setTorch(boolean on)
	{
		// Acts only when the requested state differs from the current one, and cancels auto-focus
		// around the change before restarting it.
		if (on != configManager.getTorchState(camera) && camera != null) {
			if (autoFocusManager != null) {
				autoFocusManager.cancelAutoFocus();
			}
			configManager.setTorch(camera, on);
			torchOn = on;
			if (autoFocusManager != null) {
				autoFocusManager.startAutoFocus();
			}
		}
	}
	
	public synchronized boolean isOpen() {
		return camera != null;
	}
	
	public synchronized void startPreview() {
		Camera localCamera = camera;
		if ((localCamera != null) && (!previewing)) {
			localCamera.startPreview();
			previewing = true;
			// The new AutoFocusManager starts a focus pass as soon as it is built.
			autoFocusManager = new AutoFocusManager(context, camera,
					previewCallbackHandler);
		}
	}
	
	public synchronized void stopPreview() {
		if (autoFocusManager != null) {
			autoFocusManager.cancelAutoFocus();
			autoFocusManager = null;
		}
		if ((camera != null) && (previewing)) {
			camera.stopPreview();
			// Detaches the frame target while preview is stopped.
			previewCallbackHandler.setHandler(null, 0);
			previewing = false;
		}
	}
	
	public boolean isTorchOn() {
		return torchOn;
	}
	
	/**
	 * Flips the flash based on the current mode. off becomes torch, or on if torch is unsupported.
	 * torch or on becomes off when off is supported. Any other mode returns without a prompt.
	 */
	public void toggleTorch()
	{
		if ((camera == null) || (camera.getParameters() == null)
				|| (camera.getParameters().getSupportedFlashModes() == null)) {
			Prompt.show("不支持闪光灯，或闪光灯未准备好！");
			return;
		}
		
		String message;
		Camera.Parameters parameters = camera.getParameters();
		String flashMode = camera.getParameters().getFlashMode();
		List<String> supportedModes = camera.getParameters()
				.getSupportedFlashModes();
		if ("off".equals(flashMode)) {
			if (supportedModes.contains("torch")) {
				parameters.setFlashMode("torch");
			} else if (supportedModes.contains("on")) {
				parameters.setFlashMode("on");
			}
			try {
				camera.setParameters(parameters);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			torchOn = true;
			message = "闪光灯已开启";
		} else {

			if ((("torch".equals(flashMode)) || ("on".equals(flashMode)))
					&& (supportedModes.contains("off"))) {
				parameters.setFlashMode("off");
				try {
					camera.setParameters(parameters);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				torchOn = false;
				message = "闪光灯已关闭";
			} else {
				return;
			}
		}
		Prompt.show(message);

	}
}
