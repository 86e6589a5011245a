package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's player interface (a native FFmpeg player, which no registry serves):
 * only the two listeners the player screen implements. See com.dl7.player.media.IjkPlayerView.
 */
public interface IMediaPlayer {

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer player);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer player, int what, int extra);
    }
}
