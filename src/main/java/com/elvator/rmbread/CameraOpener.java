package com.elvator.rmbread;

import android.hardware.Camera;

/**
 * Opens the camera that CameraManager drives: the first back-facing one, else camera 0.
 */
final class CameraOpener {

  private CameraOpener() {
  }

  /**
   * Returns null when the device has no camera.
   */
  static Camera open() {
    int count = Camera.getNumberOfCameras();
    if (count == 0) {
      return null;
    }
    // One CameraInfo is reused; getCameraInfo overwrites its fields for each index.
    Camera.CameraInfo info = new Camera.CameraInfo();
    int index = 0;
    while (index < count) {
      Camera.getCameraInfo(index, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        break;
      }
      index++;
    }
    // When no camera faces back, the loop ends with index equal to count, so camera 0 is opened
    // instead.
    return Camera.open(index < count ? index : 0);
  }
}
