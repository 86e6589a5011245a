/*
 * Stand-in for the scrolling-comment (danmaku) library's drawing cache, which no registry serves:
 * only the members that app/text/TextItemUtils uses.
 */
package app.comments.scroll.core.model.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Holds one cache surface and sizes its bitmap to the item.
 */
public class DrawingCache {
    private final CacheSurface surface = new CacheSurface();

    /** Makes a cleared bitmap of the size, reusing the old one when it is big enough and not checked. */
    public void resize(int width, int height, Bitmap.Config config, boolean checkSize) {
        Bitmap bitmap = surface.bitmap;
        if (bitmap == null || (checkSize ? bitmap.getWidth() != width || bitmap.getHeight() != height
                : bitmap.getWidth() < width || bitmap.getHeight() < height)) {
            bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), config);
            surface.bitmap = bitmap;
            surface.canvas = new Canvas(bitmap);
        } else {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    public CacheSurface get() {
        return surface;
    }
}
