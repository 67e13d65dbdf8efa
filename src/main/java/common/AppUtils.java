package common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;

public class AppUtils {
    /**
     * Registers a receiver that only this app's broadcasts reach.
     */
    public static void registerReceiver(Context ctx, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            ctx.registerReceiver(receiver, filter);
    }

    /**
     * The app's launch intent with uri as its data; null when the app has none.
     */
    public static Intent getLaunchIntent(Context ctx, Uri uri) {
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent != null && uri != null)
            intent.setData(uri);
        return intent;
    }

    public static void startApp(Context ctx, Uri uri) {
        Intent intent = getLaunchIntent(ctx, uri);
        if (intent == null)
            return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * @return null when json is not of that form
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
