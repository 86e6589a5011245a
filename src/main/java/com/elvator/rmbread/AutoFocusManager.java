package com.elvator.rmbread;

import android.content.Context;
import android.hardware.Camera;

/**
 * Manages auto-focus commands on the camera.
 */
final class AutoFocusManager implements Camera.AutoFocusCallback {

  private final PreviewFrameDispatcher previewCallback;
  private boolean focusing;
  private final Camera camera;
  private boolean previewPending;

  /**
   * Focusing starts as soon as the manager is built.
   */
  AutoFocusManager(Context context, Camera camera, PreviewFrameDispatcher previewCallback) {
    this.previewPending = false;
    this.camera = camera;
    this.previewCallback = previewCallback;
    startFocus();
  }

  public synchronized void retryFocus() {
    startFocus();
  }

  /**
   * Requests a one-shot preview frame once the current focus completes.
   */
  public void requestPreviewOnFocus() {
    // This only sets a flag. onAutoFocus installs the one-shot callback, so the frame comes after
    // the next focus completes.
    previewPending = true;
  }

  synchronized void startFocus() {
    // The guard keeps a second autoFocus call out while one is pending.
    if (!focusing) {
      try {
        camera.autoFocus(this);
        focusing = true;
      } catch (RuntimeException re) {
        // Couldn't start auto-focus: go on unfocused, so a waiting frame request is still served.
        onAutoFocus(false, camera);
      }
    }
  }

  synchronized void cancelFocus() {
    try {
      camera.cancelAutoFocus();
      focusing = false;
    } catch (RuntimeException re) {
      // Couldn't cancel auto-focus (again, no need to log)
    }
  }

  @Override
  public synchronized void onAutoFocus(boolean success, Camera theCamera) {
    // Cleared whatever the success value, so startFocus can issue the next request.
    focusing = false;
    if (previewPending) {
      //  设置一次性预览回调
      theCamera.setOneShotPreviewCallback(previewCallback);
      previewPending = false;
    }
  }

}
