/*
 * Helpers that choose camera preview size and flash settings from a Camera.Parameters object.
 * findBestPreviewSize only reads the parameters and returns a Point, so the caller has to apply
 * it. setFlashEnabled writes the chosen mode back into the same parameters, using
 * findFirstSupported to pick the first preferred value the device reports.
 */
package com.elvator.rmbread;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A class which deals with reading, parsing, and setting the camera parameters which are used to
 * configure the camera hardware.
 */
public final class CameraHelper {

  /**
   * Picks the largest supported preview size of at most 320x480 pixels.
   */
  public static Point findBestPreviewSize(Camera.Parameters parameters, Point screenSize) {
    // A null list means the device reports no choices, so the current preview size is returned as
    // is. If that is also null, an IllegalStateException is thrown.
    List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
    if (rawSupportedSizes == null) {
      Camera.Size defaultSize = parameters.getPreviewSize();
      if (defaultSize == null) {
        throw new IllegalStateException("Parameters contained no preview size!");
      }
      return new Point(defaultSize.width, defaultSize.height);
    }

    // Sort by size, descending
    List<Camera.Size> supportedPreviewSizes = new ArrayList<>(rawSupportedSizes);
    Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
      @Override
      public int compare(Camera.Size a, Camera.Size b) {
        // Ordering compares pixel area (width times height), not either side alone. Two sizes with
        // equal area, such as 640x480 and 480x640, compare as equal.
        int aPixels = a.height * a.width;
        int bPixels = b.height * b.width;
        if (bPixels < aPixels) {
          return -1;
        }
        if (bPixels > aPixels) {
          return 1;
        }
        return 0;
      }
    });

    StringBuilder previewSizesString = new StringBuilder();
    for (Camera.Size size : supportedPreviewSizes) {
      previewSizesString.append(size.width).append('x').append(size.height).append(':')
              .append((float) size.width / (float) size.height).append(' ');
    }

    Point bestSize = null;
    // The list is sorted largest first, so the first size whose area is at most 153600 (320*480)
    // is the largest that fits. For example, from 1920x1080, 640x480 and 480x320, the first two
    // are too big (2073600 and 307200) and 480x320 (exactly 153600) is chosen. A 640x240 size
    // would also pass, because only the area is checked.
    for (int i = 0; i < supportedPreviewSizes.size(); i++) {
      Camera.Size supportedPreviewSize = supportedPreviewSizes.get(i);
      int realWidth = supportedPreviewSize.width;
      int realHeight = supportedPreviewSize.height;
      if (realWidth * realHeight <= 320 * 480) {
        bestSize = new Point(realWidth, realHeight);
        break;
      }
    }

    // If every size is larger than the limit, the largest supported size is used. An empty list
    // falls back to the current preview size, or throws if that is null.
    if (bestSize == null) {
      if (!supportedPreviewSizes.isEmpty()) {
        Camera.Size defaultSize = supportedPreviewSizes.get(0);
        bestSize = new Point(defaultSize.width, defaultSize.height);
      } else {
        Camera.Size defaultSize = parameters.getPreviewSize();
        if (defaultSize == null) {
          throw new IllegalStateException("Parameters contained no preview size!");
        }
        bestSize = new Point(defaultSize.width, defaultSize.height);
      }
    }

    return bestSize;
  }

  /**
   * Preference order comes from desiredValues, not from supportedValues. A null supported
   * collection, or no match, gives null.
   */
  private static String findFirstSupported(String whatsSupported, Collection<String> supportedValues, String... desiredValues) {
    if (supportedValues != null) {
      for (String desiredValue : desiredValues) {
        if (supportedValues.contains(desiredValue)) {
          return desiredValue;
        }
      }
    }
    return null;
  }

  public static void setFlashEnabled(Camera.Parameters parameters, boolean enable) {

      List<String> supportedFlashModes = parameters.getSupportedFlashModes();
      String flashMode;
      if (enable) {
        // Torch is preferred over plain on-mode. Off is the only choice when disabling.
        flashMode = findFirstSupported("flash mode", supportedFlashModes,
                Camera.Parameters.FLASH_MODE_TORCH,
                Camera.Parameters.FLASH_MODE_ON);
      } else {
        flashMode = findFirstSupported("flash mode", supportedFlashModes, Camera.Parameters.FLASH_MODE_OFF);
      }
      // When nothing matched, or the mode is already set, the parameters are left untouched.
      if (flashMode != null) {
        if (!flashMode.equals(parameters.getFlashMode())) {
          parameters.setFlashMode(flashMode);
        }
      }
  }
}
