/*
 * Stand-in for the scrolling-comment (danmaku) library's cache surface, which no registry serves:
 * only the members that app/text/TextItemUtils uses.
 */
package app.comments.scroll.core.model.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A bitmap with its canvas, and the view bounds it was drawn for.
 */
public class CacheSurface {
    public Bitmap bitmap;
    public Canvas canvas;
    public int viewWidth;
    public int viewHeight;
    public float offsetX;
    public float offsetY;

    public void setBounds(int viewWidth, int viewHeight, float offsetX, float offsetY) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
