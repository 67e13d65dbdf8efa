/*
 * Receives push SDK events in an SDK-created intent service. The client id goes into a static
 * field that GtPush.getClientid polls. Each transmitted message is first forwarded to GtPush's
 * listener as JSON with messageId and payload. The payload is then parsed as JSON: a "sound" entry
 * starts AudioPlayerService, and the "notify" and "url" entries decide between posting a local
 * notification and launching the app with the url. Notification arrivals are forwarded to the
 * listener in the same shape, and a click on one launches the app.
 */
package com.lt.plugin.gtpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lt.audioplayer.AudioPlayerService;

import common.AppUtils;

import org.json.JSONObject;

public class PushIntentService extends GTIntentService {
    /**
     * Null until onReceiveClientId delivers an id; read by GtPush.getClientid.
     */
    static String clientId;
    /**
     * Incremented before each notify, so ids start at 1 within this instance; a new instance
     * starts again at 1 and replaces earlier notifications with the same id.
     */
    private int notificationId = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Only a present, non-empty "sound" starts playback; "message" becomes the audio
     * notification's text, or "" if it is missing.
     */
    private void playSound(JSONObject json) {
        if(json!=null && json.has("sound")) {
            String sound = json.optString("sound");
            if(TextUtils.isEmpty(sound))
                return;
            Log.d("YM", sound);
            Intent audioPlayIt = new Intent(this, AudioPlayerService.class);
            audioPlayIt.putExtra("k_MediaPath", sound);
            audioPlayIt.putExtra("k_Message", json.optString("message"));
            // Makes a tap on the audio service's notification carry the extras that stop that
            // service.
            audioPlayIt.putExtra("k_ClickToRemoveNotification", true); //播放通知消息提醒
            // From API 26 a background start must use startForegroundService; AudioPlayerService
            // calls startForeground on every start command to meet that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForegroundService(audioPlayIt);
            } else {
                this.startService(audioPlayIt);
            }
        }
    }

    /**
     * With no "notify" key, a non-empty "url" launches the app one second later and no
     * notification is posted. With "notify" false nothing happens, and with it true a notification
     * is built.
     */
    private void showPushNotification(final Context context, JSONObject payload) {
        if (!payload.has("notify")) {
            String url = payload.optString("url");
            if(!TextUtils.isEmpty(url)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.startApp(context, Uri.parse(url));
                    }
                }, 1000);
            }
            return;
        }
        if (!payload.optBoolean("notify",false)) {
            return;
        }
        NotificationManager ntfManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ntfManager == null)
            return;
        Intent intent = null;
        int iconRes = 0;
        String appName = payload.optString("title");
        String content = payload.optString("content");
        try {
            intent = AppUtils.getLaunchIntent(context, null);
            // Without a launch intent no notification is posted.
            if(intent==null)
                return;

            PackageManager pm = context.getPackageManager();
            String url = payload.optString("url");
            if(!TextUtils.isEmpty(url)) {
                // The url becomes the intent data, so tapping the notification opens the app with
                // it.
                intent.setData(Uri.parse(url));
            }
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            iconRes = pi.applicationInfo.icon;
            // An empty title falls back to the app label: the label resource if it has one,
            // otherwise the non-localized label.
            if(TextUtils.isEmpty(appName)) {
                int resId = pi.applicationInfo.labelRes;
                if(resId>0) {
                    appName = context.getResources().getString(resId);
                } else
                    appName = pi.applicationInfo.nonLocalizedLabel.toString();
            }
        } catch (Exception e) {
            // An exception here is only printed; building continues with whatever icon and title
            // were set before it.
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel that already exists is not duplicated, so this can run for every message.
            NotificationChannel notificationChannel = new NotificationChannel("com.ym.app", "notify.example", NotificationManager.IMPORTANCE_DEFAULT);
            ntfManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder ntfBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "com.ym.app")
                .setContentTitle(appName)
                .setContentText(content==null?"":content)
                .setSmallIcon(iconRes)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_IMMUTABLE));
        // The pre-increment gives each message its own id, so notifications stack instead of
        // replacing each other.
        ntfManager.notify(++notificationId,ntfBuilder.build());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        // 此方法用于返回第三方推送服务SDK的pid，如需对推送服务pid进行监控，请重写此方法，无此需求可忽略
    }

    // 处理透传消息
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        Log.d("intentSer", "[PushIntentService] 接收到推送下来的消息 messageId: " + gtTransmitMessage.getMessageId());
        String payload = "";
        try {
            JSONObject params = new JSONObject();
            params.put("messageId", gtTransmitMessage.getMessageId());
            if(gtTransmitMessage.getPayload()!=null)
                payload = new String(gtTransmitMessage.getPayload());
            params.put("payload", payload);
            // The listener gets the raw payload before it is parsed, even when the payload is not
            // JSON.
            if(GtPush.instance!=null) {
                GtPush.instance.notifyListener(params.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty payload produces neither sound nor notification.
        if(TextUtils.isEmpty(payload)) {
            return;
        }

        try {
            // A payload that is not JSON throws here, and both sound and notification are skipped.
            JSONObject json = new JSONObject(payload);
            playSound(json);
            showPushNotification(context, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 接收 cid
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.d("YM-GeTui", "ClientId:" + clientid);
        // Stored for GtPush.getClientid, which checks this value before asking the SDK.
        clientId = clientid;
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

    // 通知到达
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        if(GtPush.instance!=null) {
            try {
                JSONObject params = new JSONObject();
                params.put("messageId", gtNotificationMessage.getMessageId());
                // Uses the same messageId and payload shape as transmitted messages, with the
                // notification content as the payload.
                params.put("payload", gtNotificationMessage.getContent());
                GtPush.instance.notifyListener(params.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 通知点击
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        // A null Uri starts the app without any data.
        AppUtils.startApp(context, null);
    }

    @Override
    public void onReceiveDeviceToken(Context context, String deviceToken) {
        Log.d("YM-GeTui", "DeviceToken:" + deviceToken);
    }
}
