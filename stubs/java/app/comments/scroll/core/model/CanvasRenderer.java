/*
 * Stand-in for the scrolling-comment (danmaku) library's renderer type, which no registry serves:
 * only the members that app/text/TextItemUtils uses.
 */
package app.comments.scroll.core.model;

import android.graphics.Canvas;

/**
 * Draws a comment on a canvas.
 */
public interface CanvasRenderer {
    void drawItem(ViewItem item, Canvas canvas, float left, float top, boolean fromCache);
}
