package player;

/**
 * The player's events, given to the service that owns it.
 */
public interface ServiceCallback {
    boolean onError(int what, int extra);

    void onPrepared();

    void onCompletion();
}
