package player;

import android.content.Context;

public class PlayerManager {
    /**
     * Called from the service's constructor, before it has a base context: ctx is not used.
     */
    public static AudioPlayer getPlayer(Context ctx) {
        return new AudioPlayer();
    }
}
