/*
 * Static helpers for on-screen text items: ordering them, drawing one into a reusable cache,
 * splitting its text into lines and testing whether two items of the same type overlap. Collision
 * checks flow from isCollision through checkCrossing, which samples both items' points at one
 * time, into isCrossing, which compares x positions by type. No method keeps state; each works
 * only on what is passed in.
 */
package app.text;

import android.text.TextUtils;

import app.comments.scroll.core.model.CanvasRenderer;
import app.comments.scroll.core.model.CanvasView;
import app.comments.scroll.core.model.ViewItem;
import app.comments.scroll.core.model.cache.CacheSurface;
import app.comments.scroll.core.model.cache.DrawingCache;

public class TextItemUtils {
    /**
     * Counts four bytes per pixel, so a 100 by 50 cache needs 100 * 50 * 4 = 20000 bytes.
     */
    public static int byteCount(int width, int height) {
        return width * height * 4;
    }

    /**
     * Puts null items first, then orders by timestamp, type, text (null text first), layer and
     * index. Each step but the text one returns only -1, 0 or 1, while the text step returns the
     * raw String.compareTo difference.
     */
    public static final int compare(ViewItem textItem1, ViewItem textItem2) {
        if (textItem1 == textItem2)
            return 0;
        if (textItem1 == null)
            return -1;
        if (textItem2 == null)
            return 1;
        long t = textItem1.getTimestamp() - textItem2.getTimestamp();
        if (t > 0) return 1;
        if (t < 0) return -1;
        int d = textItem1.getType() - textItem2.getType();
        if (d > 0) return 1;
        if (d < 0) return -1;
        if (textItem1.text == null && textItem2.text != null)
            return -1;
        if (textItem2.text == null && textItem1.text != null)
            return 1;
        d = textItem1.text == null ? 0 : textItem1.text.toString().compareTo(textItem2.text.toString());
        if (d != 0) return d;
        d = textItem1.layer - textItem2.layer;
        if (d != 0) return d >= 0 ? 1 : -1;
        d = textItem1.index - textItem2.index;
        if (d != 0) return d >= 0 ? 1 : -1;
        return textItem1.hashCode() - textItem1.hashCode();
    }

    /**
     * Reuses the given cache or makes one, sizes it to the item's size rounded up (10.2 by 20.0
     * becomes 11 by 20) and draws the item at the surface origin. The view must also be a
     * CanvasRenderer or the cast throws. With no surface, the resized cache comes back undrawn.
     */
    public static DrawingCache drawToCache(ViewItem textItem, CanvasView view, DrawingCache cache) {
        if (cache == null)
            cache = new DrawingCache();
        cache.resize((int) Math.ceil(textItem.width),
                (int) Math.ceil(textItem.height),
                view.getCacheConfig(),
                false);
        CacheSurface cacheSurface = cache.get();
        if (cacheSurface != null) {
            ((CanvasRenderer) view).drawItem(textItem, cacheSurface.canvas, 0f, 0f, true);
            if (view.isHardwareAccelerated())
                cacheSurface.setBounds(view.getWidth(), view.getHeight(), view.getOffsetX(), view.getOffsetY());
        }
        return cache;
    }

    public static void setText(ViewItem textItem, CharSequence charSequence) {
        textItem.text = charSequence;
        if (!TextUtils.isEmpty(textItem.text)) {
            if (textItem.text.toString().contains("/n")) {//消息中的/n作为换行参数，拆分成多行
                // The two characters /n, not a newline, separate lines, and limit -1 keeps
                // trailing empties, so "a/n" gives ["a", ""]. A single piece leaves lines as it
                // was.
                String[] line = String.valueOf(textItem.text).split("/n", -1);
                if (line.length > 1) {
                    textItem.lines = line;
                }
            }
        }

    }

    private static boolean isCrossing(int type, int type2, float[] pointItem1, float[] pointItem2) {
        if (type != type2)
            return false;//不是同一方向，不可能碰撞
        // For type 1 the second item hits when its start x (index 0) is left of the first item's
        // end x (index 2). For type 6 it hits when its end x is right of the first item's start x.
        if (type == 1) {
            if (pointItem2[0] < pointItem1[2]) {//item的起点已经小于另外一个item的终点的x值，将产生碰撞
                return true;
            }
        } else if (type == 6 && pointItem2[2] > pointItem1[0]) {
            return true;
        }
        return false;
    }

    private static boolean checkCrossing(CanvasView canvas, ViewItem textItem1, ViewItem textItem2, long timeline1) {
        float[] pointItem1 = textItem1.getPoints(canvas, timeline1);
        float[] pointItem2 = textItem2.getPoints(canvas, timeline1);
        if (pointItem1 == null || pointItem2 == null)
            return false;
        return isCrossing(textItem1.getType(), textItem2.getType(), pointItem1, pointItem2);
    }

    public static boolean isCollision(CanvasView canvas, ViewItem textItem1, ViewItem textItem2, long collisionCheckSpeedLimit, long timeline1) {
        if (textItem1.getType() != textItem2.getType())
            return false;
        if (textItem1.isHidden())
            return false;
        // A second item starting no later than the first always counts as a collision. Otherwise
        // only non-fixed items whose starts are close are checked: starts of 1000 and 1200 with a
        // limit of 500 fall inside.
        long gap = textItem2.getStartTime() - textItem1.getStartTime();
        if (gap <= 0) {
            return true;
        }
        if (Math.abs(gap) < collisionCheckSpeedLimit
                && !textItem1.isFixed()
                && !textItem2.isFixed()) {
            int type = textItem1.getType();
            if (type == 5
                    || type == 4)
                return true;
            // 判断在timeline1时间点是否产生碰撞
            if (checkCrossing(canvas, textItem1, textItem2, timeline1))
                return true;
            // 判断在该item的起始时间加duration的时间点是否产生碰撞
            if (checkCrossing(canvas, textItem1, textItem2, textItem1.getStartTime() + textItem1.getDuration()))
                return true;
        }
        return false;
    }

    public static final boolean isSameText(ViewItem textItem1, ViewItem textItem2) {
        // An item compared with itself is not reported as duplicate text, and the reference test
        // makes two null texts match.
        if (textItem1 == textItem2)
            return false;
        if (textItem1.text == textItem2.text)
            return true;
        return textItem1.text != null && textItem1.text.equals(textItem2.text);
    }
}
