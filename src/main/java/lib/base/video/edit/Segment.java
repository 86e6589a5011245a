package lib.base.video.edit;

/**
 * A part of a video in milliseconds: start and end as marked on the video's own timeline,
 * playStart and playEnd the same points where the player plays them, past any part already
 * deleted.
 */
public class Segment {
    private final int start;
    private final int end;
    private final int playStart;
    private final int playEnd;

    /**
     * No check is made. An end before start gives a negative duration.
     */
    public Segment(int start, int end, int playStart, int playEnd) {
        this.start = start;
        this.end = end;
        this.playStart = playStart;
        this.playEnd = playEnd;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * Measured on the video's own timeline, not on play positions. Example: start 2000, end 5000
     * gives 3000.
     */
    public int getDuration() {
        return end - start;
    }

    public int getPlayStart() {
        return playStart;
    }

    public int getPlayEnd() {
        return playEnd;
    }
}
