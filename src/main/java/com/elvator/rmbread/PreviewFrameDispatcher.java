/*
 * Hands a single camera preview frame to a Handler. setTarget arms it, and AutoFocusManager
 * registers it as a one-shot callback once focusing ends.
 */
package com.elvator.rmbread;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Forwards one camera preview frame, with the preview resolution, to the handler that was set.
 */
final class PreviewFrameDispatcher implements Camera.PreviewCallback {

  private final CameraConfigManager configManager;
  private Handler handler;
  private int messageType;

  PreviewFrameDispatcher(CameraConfigManager configManager) {
    this.configManager = configManager;
  }

  void setTarget(Handler handler, int messageType) {
    this.handler = handler;
    this.messageType = messageType;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Point cameraResolution = configManager.getPreviewResolution();
    Handler thePreviewHandler = handler;
    if (cameraResolution != null && thePreviewHandler != null) {
      // arg1 and arg2 carry width and height from CameraConfigManager and obj carries the frame
      // bytes; the frame is dropped if either the resolution or the handler is null.
      Message message = thePreviewHandler.obtainMessage(messageType, cameraResolution.x,
          cameraResolution.y, data);
      // 发送相机预览图像给目标 Handler 处理
      message.sendToTarget();
      // Disarms after one send, so later frames are dropped until setTarget is called again.
      handler = null;
    }
  }

}
