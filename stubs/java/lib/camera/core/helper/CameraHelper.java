package lib.camera.core.helper;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the camera helper of a GL camera-preview library (which no registry serves). The
 * camera control is real, through android.hardware.Camera: it opens the camera on resume and
 * releases it on pause, focuses, switches between the cameras, turns the torch on and off and
 * zooms in tenths of the camera's range. The preview frames go to a texture that nothing draws:
 * the library's GL renderer, with its filters, is not rebuilt, and the stand-in's renderer only
 * clears the view. Only the members the magnifier calls.
 */
public class CameraHelper {
    private final GLSurfaceView glSurfaceView;
    private final SurfaceTexture previewTexture = new SurfaceTexture(0);
    private Camera camera;
    private int cameraId = 0;
    private boolean flashOn = false;

    public CameraHelper(Activity activity, GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                GLES20.glClearColor(0, 0, 0, 1);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void onResume() {
        glSurfaceView.onResume();
        openCamera();
    }

    public void onPause() {
        releaseCamera();
        glSurfaceView.onPause();
    }

    /** Back to the first camera with the torch off, the camera released. */
    public void onInitialize() {
        releaseCamera();
        cameraId = 0;
    }

    /** Opens the current camera and starts its preview; without a camera (or its permission) there is none. */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // autoFocus focuses once and holds there, which needs the auto mode.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
            }
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
        } catch (Exception e) {
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        flashOn = false;
    }

    public void autoFocus() {
        if (camera != null) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                // A fixed-focus camera refuses.
            }
        }
    }

    /** Opens the next camera in turn. */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return;
        }
        releaseCamera();
        cameraId = (cameraId + 1) % count;
        openCamera();
    }

    /** Turns the torch on or off, where the camera has one. */
    public void toggleFlash() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        flashOn = !flashOn;
        parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /** Zooms in or out by a tenth of the camera's range, within it. */
    public void adjustZoom(boolean zoomIn) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        int maxZoom = parameters.getMaxZoom();
        int step = Math.max(1, maxZoom / 10);
        int zoom = parameters.getZoom() + (zoomIn ? step : -step);
        parameters.setZoom(Math.max(0, Math.min(maxZoom, zoom)));
        camera.setParameters(parameters);
    }
}
