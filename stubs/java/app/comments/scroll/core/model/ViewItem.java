/*
 * Stand-in for the scrolling-comment (danmaku) library's item type, which no registry serves:
 * only the members that app/text/TextItemUtils uses.
 */
package app.comments.scroll.core.model;

/**
 * One scrolling comment: its text and lines, size, layer and index, and its timing.
 */
public abstract class ViewItem {
    public CharSequence text;
    public String[] lines;
    public float width;
    public float height;
    public int layer;
    public int index;
    protected long timestamp;
    protected long startTime;
    protected long duration;
    protected boolean hidden;
    protected boolean fixed;

    /** The kind of movement (1 right to left, 4 bottom, 5 top, 6 left to right). */
    public abstract int getType();

    /** left, top, right and bottom of the item on the view at the given time, or null. */
    public abstract float[] getPoints(CanvasView view, long time);

    public long getTimestamp() {
        return timestamp;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isFixed() {
        return fixed;
    }
}
