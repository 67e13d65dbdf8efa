package common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The host's activity through which plug-in calls arrive. Opened by the app's launch intent, it
 * hands the extras k_LaunchedBroadCast_Action/_Key/_Value on as a broadcast within the app.
 */
public class ServiceCallback extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendLaunchedBroadcast(getIntent());
    }

    private void sendLaunchedBroadcast(Intent intent) {
        String action = intent == null ? null : intent.getStringExtra("k_LaunchedBroadCast_Action");
        if (TextUtils.isEmpty(action))
            return;
        Intent broadcast = new Intent(action).setPackage(getPackageName());
        broadcast.putExtra(intent.getStringExtra("k_LaunchedBroadCast_Key"), intent.getStringExtra("k_LaunchedBroadCast_Value"));
        sendBroadcast(broadcast);
    }
}
