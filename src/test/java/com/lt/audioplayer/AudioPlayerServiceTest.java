/*
 * Robolectric tests of AudioPlayerService. Starting it with a media path plays that path in the
 * foreground under notification id 1, and bind hands back the AudioPlayer. A broadcast of act "1"
 * stops it, destroy releases the player, and tapping the notification stops it through the launch
 * activity. Each test starts the service with create and one start command, then idles the main
 * looper so posted work such as asynchronous preparation runs.
 */
package com.lt.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import common.ServiceCallback;

import example.HostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import player.AudioPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the latest MediaPlayer created, captured by the create listener; it stays null
     * when no player is made.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        // The notification's tap intent and the tap test rely on ServiceCallback resolving as the
        // app's launch activity.
        HostExample.registerLaunchActivity(app);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        // Gives the shadow player info for the path, 60000 ms long with no preparation delay, so
        // prepareAsync finishes on the next looper idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private ServiceController<AudioPlayerService> start(Intent intent) {
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private Intent playIntent() {
        return new Intent().putExtra("k_MediaPath", "/sdcard/a.mp3").putExtra("k_Message", "New order").putExtra("k_ClickToRemoveNotification", true);
    }

    private void broadcast(String act) {
        // Sent to this app's package only; idling the looper delivers it before the caller checks
        // state.
        app.sendBroadcast(new Intent("k_AudioPlayer_Action").setPackage(app.getPackageName()).putExtra("k_act", act));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startPlaysPathInForegroundAndBindReturnsPlayer() {
        AudioPlayerService service = start(playIntent()).get();
        // STARTED means preparation completed and the prepared listener called start.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification ntf = shadowOf(service).getLastForegroundNotification();
        assertEquals("New order", ntf.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(ntf.contentIntent).getSavedIntent();
        assertEquals("k_AudioPlayer_Action", tap.getStringExtra("k_LaunchedBroadCast_Action"));
        // Value "1" is the same act that stops the service in the broadcast test.
        assertEquals("1", tap.getStringExtra("k_LaunchedBroadCast_Value"));
        assertTrue(service.onBind(new Intent()) instanceof AudioPlayer);
    }

    @Test
    public void startWithoutPathShowsNotificationWithoutStopExtras() {
        AudioPlayerService service = start(new Intent().putExtra("k_ClickToRemoveNotification", true)).get();
        assertNull(player);
        Notification ntf = shadowOf(service).getLastForegroundNotification();
        // Without the action extra, ServiceCallback sends no broadcast when tapped.
        assertNull(shadowOf(ntf.contentIntent).getSavedIntent().getStringExtra("k_LaunchedBroadCast_Action"));
    }

    @Test
    public void stopBroadcastStopsServiceAndDestroyReleases() {
        ServiceController<AudioPlayerService> controller = start(playIntent());
        // Act "0" leaves the service running; only "1" stops it.
        broadcast("0");
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        broadcast("1");
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // END is the state after release, so destroy released the player.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        // No receiver is left for the action, which shows destroy unregistered it.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("k_AudioPlayer_Action")).isEmpty());
    }

    @Test
    public void tapOnNotificationStopsServiceThroughLaunchActivity() throws Exception {
        AudioPlayerService service = start(playIntent()).get();
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceCallback.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records the started activity, so it is built here with that intent so
        // that its onCreate sends the broadcast.
        Robolectric.buildActivity(ServiceCallback.class, opened).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
