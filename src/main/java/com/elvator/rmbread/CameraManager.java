/*
 * Owns the one Camera instance and its preview lifecycle. initCamera opens and configures the
 * device, and startPreview begins frames and creates a fresh AutoFocusManager. requestPreviewFrame
 * routes the next frame to a Handler through the shared PreviewFrameDispatcher, and stopPreview
 * and close undo these steps. Most methods are synchronized because camera, previewing and
 * previewer are read and replaced across them. switchCamera and the flash methods reconfigure the
 * device and announce the outcome by speech.
 */
package com.elvator.rmbread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import com.elvator.common.SpeakServiceManager;
import com.elvator.rmbread.kc.R;
import com.elvator.rmbread.ocr.enumrate.ModelCameraDuration;
import com.elvator.support.Fusion;

import java.io.IOException;
import java.util.List;

public final class CameraManager {
    private final Context context;
    private final CameraConfigManager configManager;
    private Camera camera;
    private AutoFocusManager previewer;
    private boolean previewing;
    private boolean parametersInitialized;
    private final PreviewFrameDispatcher cameraCallback;
    /**
     * 0 selects the first orientation entry and the back-camera announcement; switchCamera flips
     * it between 0 and 1.
     */
    private int cameraId = 0;
    private boolean flashOn = false;

    public CameraManager(Context context) {
        this.context = context;
        this.configManager = new CameraConfigManager(context);
        this.cameraCallback = new PreviewFrameDispatcher(this.configManager);
    }

    /**
     * The crop rectangle is always the whole frame, so zxing sees every pixel of the width by
     * height luminance plane, unmirrored.
     */
    public PlanarYUVLuminanceSource createLuminanceSource(byte[] data, int width, int height) {
        Rect rect = new Rect();
        rect.set(0, 0, width, height);
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    public synchronized void close() {
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
        }

    }

    public synchronized void requestPreviewFrame(Handler handler, int message) {
        // Does nothing before startPreview or after stopPreview, so a request made then is dropped
        // rather than queued.
        if (this.camera != null && this.previewing) {
            this.cameraCallback.setTarget(handler, message);
            this.previewer.requestPreviewOnFocus();
            this.previewer.retryFocus();
        }

    }

    public synchronized void initCamera(SurfaceHolder holder) throws IOException {
        Camera theCamera = this.camera;
        // An already open camera, such as the one switchCamera opens itself, is reused;
        // CameraOpener is only called when none is held.
        if (theCamera == null) {
            theCamera = CameraOpener.open();
            if (theCamera == null) {
                throw new IOException();
            }

            this.camera = theCamera;
        }

        theCamera.setPreviewDisplay(holder);
        int[] previewDuration = ModelCameraDuration.getPreviewDuration();
        // getPreviewDuration supplies one display orientation per camera: index 0 for cameraId 0,
        // index 1 otherwise.
        if (cameraId == 0) {
            camera.setDisplayOrientation(previewDuration[0]);
        } else {
            camera.setDisplayOrientation(previewDuration[1]);
        }

        // Resolutions are chosen once per opened camera; switchCamera clears the flag so the new
        // device gets its own.
        if (!this.parametersInitialized) {
            this.parametersInitialized = true;
            this.configManager.initResolutions(theCamera);
        }

        Camera.Parameters parameters = theCamera.getParameters();
        // The flattened copy is taken first so that a failed configuration can be rolled back and
        // retried with the second argument true. A second failure is swallowed, leaving the
        // restored parameters in place.
        String flattened = parameters == null ? null : parameters.flatten();

        try {
            this.configManager.applyPreviewSize(theCamera, false);
        } catch (RuntimeException e) {
            // 设置失败时恢复原参数再试一次
            if (flattened != null) {
                Camera.Parameters restored = theCamera.getParameters();
                restored.unflatten(flattened);

                try {
                    theCamera.setParameters(restored);
                    this.configManager.applyPreviewSize(theCamera, true);
                } catch (RuntimeException ignored) {
                }
            }
        }

    }

    public synchronized void setTorch(boolean b) {
        if(b != configManager.isTorchOn(camera) && this.camera != null) {
            // Autofocus is cancelled around the torch change and restarted afterwards; with no
            // preview running previewer is null and only the parameters change.
            if(previewer != null) {
                previewer.cancelFocus();
            }
            configManager.setTorch(camera, b);
            flashOn = b;
            if(previewer != null){
                previewer.startFocus();
            }
        }
    }

    @SuppressLint("NewApi")
    public synchronized void switchCamera(SurfaceHolder surfaceHolder) {
		if(Camera.getNumberOfCameras() == 1){
            SpeakServiceManager.getInstance().speak(context.getString(R.string.string_phone_no_front_camera));
			return;
		}

         stopPreview(); // 停止预览
        if (this.camera != null) {
            camera.release();
            camera = null;
        }

        parametersInitialized = false;
		try {
			if (cameraId == 0) {
				cameraId = 1;
			} else {
				cameraId = 0;
			}
			// Opening here leaves camera non-null, so initCamera skips CameraOpener and applies
			// the new id's orientation.
			camera = Camera.open(cameraId);
			initCamera(surfaceHolder);
			startPreview(); // 开始预览
            if (cameraId == 0) {
                Fusion.syncTTS(context.getString(R.string.string_back_camera));
            } else {
                Fusion.syncTTS(context.getString(R.string.string_front_camera));
            }
		} catch (Exception e) {
			e.printStackTrace();
			Fusion.syncForceTTS(context.getString(R.string.string_camera_open_fail));
		}
	}

    /**
     * Attaches the open camera's preview to the given surface again.
     */
    public synchronized void setPreviewDisplay(SurfaceHolder holder) {
        if (this.camera != null) {
            try {
                this.camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized boolean isOpen() {
        return this.camera != null;
    }

    public synchronized void startPreview() {
        Camera theCamera = this.camera;
        // A second call while previewing is ignored, so each preview run gets exactly one
        // AutoFocusManager.
        if (theCamera != null && !this.previewing) {
            theCamera.startPreview();
            this.previewing = true;
            this.previewer = new AutoFocusManager(this.context, this.camera, this.cameraCallback);
        }

    }

    public synchronized void stopPreview() {
        // Focus is cancelled first; setTarget(null, 0) then detaches the Handler that
        // requestPreviewFrame last set.
        if (this.previewer != null) {
            this.previewer.cancelFocus();
            this.previewer = null;
        }

        if (this.camera != null && this.previewing) {
            this.camera.stopPreview();
            this.cameraCallback.setTarget((Handler)null, 0);
            this.previewing = false;
        }

    }

    /**
     * Not synchronized; reports the last value set by setTorch or toggleFlash rather than reading
     * the camera.
     */
    public boolean isFlashOn() {
		return flashOn;
	}
    
    /**
     * 切换手电筒闪光
     */
    public void toggleFlash(){
        if(camera == null || camera.getParameters() == null || camera.getParameters().getSupportedFlashModes() == null){
            Fusion.syncForceTTS(context.getString(R.string.string_front_camera_not_support_flash));
        	return;
        }
        
        Camera.Parameters parameters = camera.getParameters();
        String flashMode = camera.getParameters().getFlashMode();
        List<String> supportedModes  = camera.getParameters().getSupportedFlashModes();
        // Only OFF, TORCH and ON lead to a change; any other current mode leaves the flash and
        // flashOn untouched.
        if(Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
        	// TORCH is preferred over ON; with neither supported the method returns without
        	// speaking.
        	if(supportedModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
        		 parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        	}else if(supportedModes.contains(Camera.Parameters.FLASH_MODE_ON)){
        		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        	}else {
        		return;
        	}

			// A setParameters failure is only logged, and flashOn is still set and announced.
			try {
				camera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			flashOn = true;
			Fusion.syncTTS(context.getString(R.string.string_camera_flash_open));
        }else if(Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)
        		|| Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
        		if(supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        		}else {
        			return;
        		}

                try {
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
				flashOn = false;
				Fusion.syncTTS(context.getString(R.string.string_camera_flash_close));
        }
	}
}
