/*
 * Picks the camera preview size from the screen size and applies it, and reads or sets the flash
 * mode. initResolutions must run first: it fills previewResolution, which applyPreviewSize and
 * getPreviewResolution rely on, and applyPreviewSize may then overwrite that same Point with the
 * size the camera kept.
 */
package com.elvator.rmbread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

/**
 * A class which deals with reading, parsing, and setting the camera parameters which are used to
 * configure the camera hardware.
 */
final class CameraConfigManager {

  private final Context context;
  private Point screenResolution;
  private Point previewResolution;

  CameraConfigManager(Context context) {
    this.context = context;
  }

  Point getPreviewResolution() {
    return previewResolution;
  }

  void applyPreviewSize(Camera theCamera, boolean safeMode) {
    Camera.Parameters parameters = theCamera.getParameters();
    if (parameters == null) {
      return;
    }
    // Works on the shared Point itself, so anyone already holding getPreviewResolution's result
    // sees the correction below.
    Point thePreviewResolution = previewResolution;
    parameters.setPreviewSize(thePreviewResolution.x, thePreviewResolution.y);
    try {
      theCamera.setParameters(parameters);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reads back the size in effect, also after a rejected setParameters; for example, asking for
    // 1920x1080 when the camera keeps 1280x720 turns previewResolution into 1280x720.
    Camera.Parameters afterParameters = theCamera.getParameters();
    Camera.Size afterSize = afterParameters.getPreviewSize();
    if (afterSize != null && (thePreviewResolution.x != afterSize.width
        || thePreviewResolution.y != afterSize.height)) {
      thePreviewResolution.x = afterSize.width;
      thePreviewResolution.y = afterSize.height;
    }
  }

  boolean isTorchOn(Camera theCamera) {
    if (theCamera == null || theCamera.getParameters() == null) {
      return false;
    }
    String flashMode = theCamera.getParameters().getFlashMode();
    // Both the on and torch flash modes count as lit; a null mode gives false.
    return flashMode != null &&
        (Camera.Parameters.FLASH_MODE_ON.equals(flashMode) ||
            Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode));
  }

  @SuppressLint("NewApi")
  void initResolutions(Camera theCamera) {
    Camera.Parameters cameraParameters = theCamera.getParameters();
    Display screen = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point screenPoint = new Point();
    try {
      // Display.getSize is missing on older platforms and throws NoSuchMethodError there, so the
      // older width and height getters fill the point instead.
      screen.getSize(screenPoint);
    } catch (NoSuchMethodError e) {
      screenPoint.x = screen.getWidth();
      screenPoint.y = screen.getHeight();
    }
    screenResolution = screenPoint;
    previewResolution = CameraHelper.findBestPreviewSize(cameraParameters, screenResolution);
  }

  void setTorch(Camera theCamera, boolean newSetting) {
    Camera.Parameters parameters = theCamera.getParameters();
    CameraHelper.setFlashEnabled(parameters, newSetting);
    theCamera.setParameters(parameters);
  }

}
