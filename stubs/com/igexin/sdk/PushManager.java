package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the push SDK's PushManager (the SDK and its push server are not to be had here).
 * It keeps this device's push state in the process: the client id that initialize issues and hands
 * to the app's GTIntentService, on/off and the bound alias; tags, silent time and the badge count
 * are checked and logged.
 */
public class PushManager {
    /** Receives the SDK's own log line for each call once set. */
    public interface DebugLogger {
        void log(String line);
    }

    private static final PushManager instance = new PushManager();
    private DebugLogger logger;
    private String clientId;
    private boolean pushOn;
    private String alias;

    public static PushManager getInstance() {
        return instance;
    }

    private void log(String line) {
        if (logger != null)
            logger.log("[PushManager] " + line);
    }

    public void initialize(Context ctx) {
        if (clientId == null)
            clientId = UUID.randomUUID().toString().replace("-", "");
        pushOn = true;
        log("initialize, clientId " + clientId);
        try {
            ServiceInfo[] services = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo si : services) {
                Class<?> cls = Class.forName(si.name);
                if (GTIntentService.class.isAssignableFrom(cls)) {
                    ctx.startService(new Intent(ctx, cls).putExtra(GTIntentService.EVENT, GTIntentService.EVENT_CLIENT_ID)
                            .putExtra(GTIntentService.CLIENT_ID, clientId));
                }
            }
        } catch (Exception e) {
            log("no GTIntentService: " + e);
        }
    }

    public void setDebugLogger(Context ctx, DebugLogger logger) {
        this.logger = logger;
        log("setDebugLogger");
    }

    public void turnOnPush(Context ctx) {
        pushOn = true;
        log("turnOnPush");
    }

    public void turnOffPush(Context ctx) {
        pushOn = false;
        log("turnOffPush");
    }

    public boolean isPushTurnedOn(Context ctx) {
        log("isPushTurnedOn " + pushOn);
        return pushOn;
    }

    public String getClientid(Context ctx) {
        log("getClientid " + clientId);
        return clientId;
    }

    public boolean bindAlias(Context ctx, String alias) {
        log("bindAlias " + alias);
        if (TextUtils.isEmpty(alias))
            return false;
        this.alias = alias;
        return true;
    }

    public boolean unBindAlias(Context ctx, String alias, boolean isSelf) {
        log("unBindAlias " + alias + " isSelf " + isSelf);
        if (TextUtils.isEmpty(alias) || !alias.equals(this.alias))
            return false;
        this.alias = null;
        return true;
    }

    /**
     * @return 0 on success, 1 when a tag's name is blank
     */
    public int setTag(Context ctx, Tag[] tags, String sn) {
        log("setTag " + tags.length + " sn " + sn);
        for (Tag tag : tags) {
            if (tag.getName() == null || tag.getName().trim().isEmpty())
                return 1;
        }
        return 0;
    }

    public boolean setSilentTime(Context ctx, int beginHour, int duration) {
        log("setSilentTime " + beginHour + " " + duration);
        if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23)
            return false;
        return true;
    }

    public void setHwBadgeNum(Context ctx, int num) {
        log("setHwBadgeNum " + num);
    }

    public void setOPPOBadgeNum(Context ctx, int num) {
        log("setOPPOBadgeNum " + num);
    }

    public void setVivoAppBadgeNum(Context ctx, int num) {
        log("setVivoAppBadgeNum " + num);
    }
}
