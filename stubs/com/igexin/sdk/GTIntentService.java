package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for the push SDK's service that hands events to the app. Each start command carries one
 * event, as the push server's stand-in (a test or the example host) or PushManager.initialize sends
 * it: EVENT names it, CLIENT_ID, MESSAGE_ID and PAYLOAD carry it. While push is turned off a
 * pass-through message is dropped.
 */
public abstract class GTIntentService extends Service {
    public static final String EVENT = "gt_event", CLIENT_ID = "gt_clientId", MESSAGE_ID = "gt_messageId", PAYLOAD = "gt_payload";
    public static final String EVENT_CLIENT_ID = "clientId", EVENT_MESSAGE = "message", EVENT_ARRIVED = "arrived", EVENT_CLICKED = "clicked";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null)
            return START_NOT_STICKY;
        String messageId = intent.getStringExtra(MESSAGE_ID);
        String payload = intent.getStringExtra(PAYLOAD);
        switch (String.valueOf(intent.getStringExtra(EVENT))) {
            case EVENT_CLIENT_ID:
                onReceiveClientId(this, intent.getStringExtra(CLIENT_ID));
                break;
            case EVENT_MESSAGE:
                if (PushManager.getInstance().isPushTurnedOn(this))
                    onReceiveMessageData(this, new GTTransmitMessage(messageId, payload == null ? null : payload.getBytes()));
                break;
            case EVENT_ARRIVED:
                onNotificationMessageArrived(this, new GTNotificationMessage(messageId, payload));
                break;
            case EVENT_CLICKED:
                onNotificationMessageClicked(this, new GTNotificationMessage(messageId, payload));
                break;
        }
        return START_NOT_STICKY;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    public abstract void onReceiveDeviceToken(Context context, String token);
}
