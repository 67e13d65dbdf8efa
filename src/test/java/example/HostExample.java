/*
 * Runs a script of plug-in calls and push events against GtPush inside Robolectric, read from the
 * file named by the calls property, and prints what follows each line. A line is either a GtPush
 * method name with JSON params, a message, arrived or clicked event with its payload, or tap,
 * which fires the newest notification's tap intent. After each line, settle plays the host's part.
 * It advances the main looper, starts the services and launch activity that Robolectric only
 * records, destroys services that stopped themselves, and prints new notifications, PUSH_LOG lines
 * and player state changes.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.igexin.sdk.GTIntentService;
import com.lt.plugin.gtpush.GtPush;
import com.lt.plugin.gtpush.PushIntentService;

import common.PluginCallback;
import common.PluginUtils;
import common.ServiceCallback;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The example host: does the host app's part for the push plug-in under Robolectric, with this
 * project's manifest, and plays the push server's part through the SDK stand-in's intent.
 * mvn test -Dtest=HostExample -Dcalls=examples/calls.txt [-Ddebug=true]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Live service controllers keyed by class name, so a repeated start reaches the same instance,
     * as on a device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Keys are the id plus object identity, so each posted Notification object is printed once
     * even when an id is reused.
     */
    private final Set<String> shown = new HashSet<>();
    /**
     * The latest notification printed for the first time; it is the one tap sends.
     */
    private Notification newest;
    private ShadowMediaPlayer player;
    private String playerState, playedPath;
    /**
     * logsShown counts the PUSH_LOG lines already printed; messages numbers message ids msg1, msg2
     * and so on; startId rises by one for each start command.
     */
    private int logsShown, messages, startId;

    /** Makes ServiceCallback the app's launch activity, as the host app's manifest does. */
    public static void registerLaunchActivity(Application app) {
        ComponentName activity = new ComponentName(app, ServiceCallback.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        // With MAIN and LAUNCHER on ServiceCallback, getLaunchIntentForPackage resolves to it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void run() throws Exception {
        // True only when the debug system property is "true", ignoring case.
        PluginUtils.setDebug(Boolean.getBoolean("debug"));
        registerLaunchActivity(app);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        ServiceCallback svc = Robolectric.buildActivity(ServiceCallback.class).create().get();
        GtPush push = new GtPush();
        push.initApplication(app);
        // Runs the client-id delivery that initialize requested, before the first script line.
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            // Splits at the first run of whitespace: "bindAlias {"alias":"a"}" gives the method
            // name and its JSON.
            String[] step = line.trim().split("\\s+", 2);
            String arg = step.length > 1 ? step[1] : "";
            switch (step[0]) {
                case "message":
                case "arrived":
                case "clicked":
                    // The command word doubles as the event name and matches GTIntentService's
                    // event values.
                    app.startService(new Intent(app, PushIntentService.class).putExtra(GTIntentService.EVENT, step[0])
                            .putExtra(GTIntentService.MESSAGE_ID, "msg" + ++messages).putExtra(GTIntentService.PAYLOAD, arg));
                    break;
                case "tap":
                    if (newest != null)
                        newest.contentIntent.send();
                    break;
                default:
                    // Any other first word is taken as a GtPush method name; missing params become
                    // {}.
                    PluginCallback cb = (code, data, keep) -> System.out.println("  callback " + step[0] + ": code " + code + ", " + data);
                    try {
                        GtPush.class.getMethod(step[0], JSONObject.class, ServiceCallback.class, PluginCallback.class)
                                .invoke(push, new JSONObject(arg.isEmpty() ? "{}" : arg), svc, cb);
                    } catch (NoSuchMethodException | org.json.JSONException e) {
                        // Only an unknown method or bad JSON is printed here; other failures,
                        // including one thrown inside the method, end the run.
                        System.out.println("  error: " + e.getMessage());
                    }
            }
            settle();
        }
    }

    /** Lets the main looper run 11 s at a time and starts what the app asked for, until nothing more comes. */
    private void settle() throws Exception {
        boolean more = true;
        // Repeats while a pass started or stopped something, since each of these may post more
        // work.
        while (more) {
            // Each pass advances 11 s, so delayed work such as the url open gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            more = false;
            Intent intent;
            // Robolectric records started services without running them, so each one is started
            // here.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                more = true;
                startService(intent);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                more = true;
                System.out.println("  activity started: " + intent.getComponent().getShortClassName() + " data " + intent.getData());
                // Only the launch activity is created, so its onCreate can send its broadcast;
                // other activities are just printed.
                if (ServiceCallback.class.getName().equals(intent.getComponent().getClassName()))
                    Robolectric.buildActivity(ServiceCallback.class, intent).create();
            }
            // Iterates over a copy because matching entries are removed inside the loop.
            for (String name : Set.copyOf(services.keySet())) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    more = true;
                    // Destroying runs onDestroy, and the next start of that class builds a new
                    // instance.
                    services.remove(name).destroy();
                    System.out.println("  service stopped: " + name);
                }
            }
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            Notification n = sbn.getNotification();
            // Prints each notification object once and remembers the last new one for tap.
            if (shown.add(sbn.getId() + "@" + System.identityHashCode(n))) {
                newest = n;
                System.out.println("  notification " + sbn.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PUSH_LOG");
        // Prints only the PUSH_LOG lines added since the previous settle.
        for (; logsShown < logs.size(); logsShown++)
            System.out.println("  PUSH_LOG " + logs.get(logsShown).msg);
        // Prints the player's state only when it has changed, along with the last played path.
        if (player != null && !player.getState().name().equals(playerState))
            System.out.println("  player " + (playerState = player.getState().name()) + ": " + playedPath);
    }

    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        String path = intent.getStringExtra("k_MediaPath");
        if (path != null) {
            playedPath = path;
            // Registers the path with the shadow player, 60000 ms long with no preparation delay,
            // before the service creates its MediaPlayer.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ServiceController<? extends Service> service = services.get(name);
        if (service == null)
            services.put(name, service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        System.out.println("  service started: " + name.substring(name.lastIndexOf('.') + 1) + " " + intent.getExtras());
        // Each start command gets a new, increasing start id, as on a device.
        service.withIntent(intent).startCommand(0, ++startId);
    }
}
