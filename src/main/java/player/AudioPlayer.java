/*
 * A Binder that plays a file path with a fresh MediaPlayer on each play call, and passes prepared,
 * completion and error events on to the ServiceCallback set beforehand.
 */
package player;

import android.media.MediaPlayer;
import android.os.Binder;

/**
 * Plays one path at a time with MediaPlayer; its events go to the callback.
 */
public class AudioPlayer extends Binder {
    private ServiceCallback callback;
    private MediaPlayer mediaPlayer;

    /**
     * Must come before play, since every listener and the error path call through this field.
     */
    public void setCallback(ServiceCallback callback) {
        this.callback = callback;
    }

    public void play(String path) {
        // Releases any earlier player first, so at most one plays at a time.
        destroy();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            // Playback starts before onPrepared fires, so the callback sees it under way.
            callback.onPrepared();
        });
        mediaPlayer.setOnCompletionListener(mp -> callback.onCompletion());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> callback.onError(what, extra));
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad path or data source reports an unknown error with extra 0 instead of throwing.
            callback.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void destroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
