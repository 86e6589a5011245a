/*
 * Stand-in for the scrolling-comment (danmaku) library's display type, which no registry serves:
 * only the members that app/text/TextItemUtils uses.
 */
package app.comments.scroll.core.model;

import android.graphics.Bitmap;

/**
 * The surface the comments are shown on.
 */
public interface CanvasView {
    Bitmap.Config getCacheConfig();

    boolean isHardwareAccelerated();

    int getWidth();

    int getHeight();

    float getOffsetX();

    float getOffsetY();
}
