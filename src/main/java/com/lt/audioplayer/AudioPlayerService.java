/*
 * Foreground service that plays a media path passed in its start intent and keeps a notification
 * up while it runs. The constructor gets a player from PlayerManager and registers the service as
 * its callback, and onBind returns that same player as the binder. The first onStartCommand
 * registers a receiver for "k_AudioPlayer_Action" that stops the service when its "k_act" extra is
 * "1". Every start command then plays "k_MediaPath" if one is given and calls startForeground.
 * onDestroy unregisters the receiver and destroys the player.
 */
package com.lt.audioplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import player.AudioPlayer;
import player.Callback;
import player.PlayerManager;
import player.ServiceCallback;

import common.AppUtils;

public class AudioPlayerService extends Service implements ServiceCallback {
    private BroadcastReceiver receiver;
    /**
     * Also returned by onBind as the binder, so bound clients and start commands drive one
     * instance; null after onDestroy.
     */
    private AudioPlayer audioPlayer;

    public AudioPlayerService() {
        audioPlayer = PlayerManager.getPlayer(this);
        audioPlayer.setCallback(this);
    }

    /**
     * Uses the fixed foreground id 1, so each call replaces the notification from the previous
     * start command instead of adding another.
     */
    private void showNotification(String message, boolean clickToRemoveNotification) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so this can
            // run on every call.
            NotificationChannel ntfChannel = new NotificationChannel("Notify", "Notify", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(ntfChannel);
        }

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if(intent!=null && clickToRemoveNotification) {
            // These extras name the receiver's action, key and value, so the launched app has what
            // it needs to send the broadcast that makes the receiver call stopSelf.
            intent.putExtra("k_LaunchedBroadCast_Action", "k_AudioPlayer_Action");
            intent.putExtra("k_LaunchedBroadCast_Key", "k_act");
            intent.putExtra("k_LaunchedBroadCast_Value","1");   //清除通知
        }
        NotificationCompat.Builder ntfBuilder = new NotificationCompat.Builder(this, "Notify")
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT)).setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setSmallIcon(Callback.notificationIcon);
        // With a null or empty message the notification carries no text.
        if(!TextUtils.isEmpty(message)) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            ntfBuilder.setStyle(bigTextStyle);
            ntfBuilder.setContentText(message);
        }
        Notification ntf = ntfBuilder.build();
        this.startForeground(1, ntf);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return audioPlayer;
    }

    @Override
    public void onDestroy() {
        // The receiver is only registered in onStartCommand, so a service that was only bound has
        // nothing to unregister.
        if(receiver!=null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if(audioPlayer!=null) {
            audioPlayer.destroy();
            audioPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps Service's default restart mode; after a sticky restart the intent can be null,
        // which the checks below allow for.
        int ret =  super.onStartCommand(intent, flags, startId);
        // The null check registers one receiver per service instance, however many start commands
        // arrive.
        if(receiver==null) {
            AppUtils.registerReceiver(this, receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent==null) return;
                    String act = intent.getStringExtra("k_act");
                    if ("1".equals(act)) {
                        // stopSelf leads to onDestroy, which unregisters this receiver and
                        // destroys the player.
                        AudioPlayerService.this.stopSelf();
                    }
                }
            }, "k_AudioPlayer_Action");
        }
        String message = null;
        boolean clickToRemoveNotification = false;
        if(intent!=null) {
            message = intent.getStringExtra("k_Message");
            String mediaPath = intent.getStringExtra("k_MediaPath");
            if(!TextUtils.isEmpty(mediaPath)) {
                // Click-to-remove is only honoured when there is something to play; otherwise it
                // stays false.
                clickToRemoveNotification = intent.getBooleanExtra("k_ClickToRemoveNotification", false);
                audioPlayer.play(mediaPath);
            }
        }
        // Runs on every start command, with or without media, so a start made through
        // startForegroundService always reaches startForeground.
        this.showNotification(message, clickToRemoveNotification);
        return ret;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public boolean onError(int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onCompletion() {

    }
}
