package VideoHandle;

/**
 * Stand-in for EpMedia's video (see EpEditor): a source file and, when clipped, the part of it to
 * keep, in seconds.
 */
public class EpVideo {
    private final String videoPath;
    private float clipStart;
    private float clipDuration = -1;

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public EpVideo clip(float start, float duration) {
        this.clipStart = start;
        this.clipDuration = duration;
        return this;
    }

    String getVideoPath() {
        return videoPath;
    }

    boolean isClipped() {
        return clipDuration >= 0;
    }

    float getClipStart() {
        return clipStart;
    }

    float getClipDuration() {
        return clipDuration;
    }
}
