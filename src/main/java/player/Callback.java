package player;

public class Callback {
    /**
     * Small icon of the player service's notification; the host may set its own.
     */
    public static int notificationIcon = android.R.drawable.ic_media_play;
}
