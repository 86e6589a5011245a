/*
 * Forwards one camera preview frame to a handler set by setPreviewHandler, with the preview width
 * and height as message arguments and the frame bytes as its object.
 */
package com.elvator.rmbread;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

final class PreviewCallbackHandler implements Camera.PreviewCallback {

  private final CameraConfigManager provider;
  private Handler handler;
  private int messageWhat;

  PreviewCallbackHandler(CameraConfigManager provider) {
    this.provider = provider;
  }

  void setPreviewHandler(Handler handler, int messageWhat) {
    this.handler = handler;
    this.messageWhat = messageWhat;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Point point = provider.getPreviewResolution();
    Handler handler = this.handler;
    if (point != null && handler != null) {
      Message message =
              handler.obtainMessage(this.messageWhat, point.x, point.y, data);
      message.sendToTarget();
      // Clearing the handler makes delivery one-shot; later frames are dropped until
      // setPreviewHandler is called again.
      this.handler = null;
    }
  }
}
