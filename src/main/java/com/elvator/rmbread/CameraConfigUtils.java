/*
 * Provides static helpers for camera parameters: choosing a preview size and picking a supported
 * flash mode to write into a Parameters object.
 */
package com.elvator.rmbread;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CameraConfigUtils
{
  /**
   * Sorts the supported sizes largest first and returns the first whose area is at most 153600
   * pixels. For example, from 1280x720, 640x480 and 320x240 it returns 320x240, since 640x480 is
   * 307200. Without a size list it falls back to the current preview size, and it throws if that
   * is missing too.
   */
  public static Point getBestPreviewSize(Camera.Parameters parameters, Point screenResolution)
  {
    List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
    if (supportedSizes == null) {
      Camera.Size previewSize = parameters.getPreviewSize();
      if (previewSize == null)
        throw new IllegalStateException("Parameters contained no preview size!");
      return new Point(previewSize.width, previewSize.height);
    }

    List<Camera.Size> list = new ArrayList(supportedSizes);

    // Largest area first.
    Collections.sort(list, new Comparator<Camera.Size>() {
      public int compare(Camera.Size first, Camera.Size second) {
        int sz1 = first.height * first.width;

        int sz2 = second.height * second.width;
        if (sz2 < sz1)
          return -1;
        if (sz2 > sz1)
          return 1;
        return 0;
      }
    });
    StringBuilder builder = new StringBuilder();
    for (Camera.Size s : list) {
      builder.append(s.width);
      builder.append('x');
      builder.append(s.height);
      builder.append(':');
      builder.append((float)s.width / s.height);
      builder.append(' ');
    }
    for (int i = 0; i < list.size(); i++) {
      Camera.Size size = (Camera.Size)list.get(i);
      int j = size.width;
      int k = size.height;

      if (j * k <= 153600)
        return new Point(j, k);
    }
    // Reached when every size exceeds the limit, so the largest one is used.
    if (!list.isEmpty()) {
      Camera.Size largest = (Camera.Size)list.get(0);
      return new Point(largest.width, largest.height);
    }

    Camera.Size previewSize = parameters.getPreviewSize();
    if (previewSize == null) {
      throw new IllegalStateException("Parameters contained no preview size!");
    }
    return new Point(previewSize.width, previewSize.height);
  }
  
  /**
   * Tries the desired values in order and returns the first the camera supports, or null when none
   * is supported or the list is null.
   */
  private static String findSupportedValue(String name, Collection<String> supportedValues, String ... desiredValues) {
    if (supportedValues != null)
      for (String str : desiredValues)
        if (supportedValues.contains(str))
          return str;

    return null;
  }
  
  /**
   * When turning on, torch is preferred over on, and nothing changes if no mode fits or the mode
   * is already set. Only the parameters object is changed; the caller must apply it to the camera.
   */
  public static void setTorch(Camera.Parameters parameters, boolean on) {
    List<String> list = parameters.getSupportedFlashModes();
    String str;
    if (on) {
      str = findSupportedValue("flash mode", list, new String[] { "torch", "on" });
    }
    else {
      str = findSupportedValue("flash mode", list, new String[] { "off" });
    }
    
    if ((str != null) && (!str.equals(parameters.getFlashMode()))) {
      parameters.setFlashMode(str);
    }
  }
}
