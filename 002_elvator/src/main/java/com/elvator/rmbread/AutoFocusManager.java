/*
 * Runs the camera's auto-focus and, when a focus pass ends, hands one pending preview-frame
 * request to the preview callback handler. Construction starts a focus pass at once.
 * requestPreviewFrame only raises a flag, and onAutoFocus clears the focusing state and installs
 * the callback if the flag is set. The autoFocusing flag stops a second autoFocus call from being
 * issued while one is still outstanding.
 */
package com.elvator.rmbread;

import android.content.Context;
import android.hardware.Camera;

final class AutoFocusManager
  implements Camera.AutoFocusCallback
{
  private boolean previewRequested = false;
  private boolean autoFocusing;
  private final Camera camera;
  private final PreviewCallbackHandler previewCallbackHandler;
  
  AutoFocusManager(Context context, Camera camera, PreviewCallbackHandler previewCallbackHandler)
  {
    this.camera = camera;
    this.previewCallbackHandler = previewCallbackHandler;
    startAutoFocus();
  }
  
  public synchronized void requestFocus() {
    startAutoFocus();
  }

  public void requestPreviewFrame() {
      previewRequested = true;
  }
  
  synchronized void startAutoFocus()
  {
    if (!autoFocusing) {
      try {
        camera.autoFocus(this);

        autoFocusing = true;
      } catch (RuntimeException exception) {
        // A failed autoFocus call goes on unfocused, so a waiting frame request is still served.
        onAutoFocus(false, camera);
      }
    }
  }

  synchronized void cancelAutoFocus() {
    try {
      camera.cancelAutoFocus();

      autoFocusing = false;
    } catch (RuntimeException exception) {
    }
  }

  public synchronized void onAutoFocus(boolean success, Camera focusedCamera)
  {
    autoFocusing = false;
    if (previewRequested) {
      // A one-shot callback delivers a single frame, so each request yields at most one frame.
      focusedCamera.setOneShotPreviewCallback(previewCallbackHandler);
      previewRequested = false;
    }
  }

}
