/*
 * Bridges plugin calls to the push SDK's PushManager. Each public method takes JSON params, a
 * ServiceCallback that is passed to the SDK as its Context, and a PluginCallback that receives the
 * result. initApplication initialises the SDK and sets the flag that every method except
 * setListener checks first. Until that has run they return without calling back. The constructor
 * publishes the instance statically, so PushIntentService can forward incoming messages through
 * notifyListener to the callback saved by setListener. getClientid also reads the client id that
 * PushIntentService stores.
 */
package com.lt.plugin.gtpush;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.lt.plugin.IPluginApplicationInit;

import common.AppUtils;
import common.PluginCallback;
import common.PluginUtils;
import common.ServiceCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;

import badge.BadgeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个推 SDK
 */
public class GtPush implements IPluginApplicationInit {
    private static void logDebug(String log) {
        Log.d("PUSH_LOG", log);
    }

    /**
     * Static so that PushIntentService, which the SDK creates separately, can reach the most
     * recently constructed object; null until a GtPush is constructed.
     */
    static GtPush instance;
    /**
     * Stays null until setListener runs; notifyListener passes it on as it is.
     */
    private PluginCallback listener = null;
    void notifyListener(String msg) {
        // Called by PushIntentService with a JSON string holding messageId and payload.
        PluginUtils.sendEvent(0, msg, listener, true);
    }

    /**
     * Only set at the end of initApplication; before that, gated calls never invoke their
     * callback.
     */
    private boolean initialized = false;

    public GtPush() {
        instance = this;
    }

    @Override
    public void initApplication(Application application) {
        Log.d("YM-GT", "initialize gtPush");
        PushManager mgr = PushManager.getInstance();
        mgr.initialize(application.getApplicationContext());

        if (PluginUtils.isDebug()) { //debug
            // Only in debug builds, so SDK log lines go to logcat under the PUSH_LOG tag.
            mgr.setDebugLogger(application, GtPush::logDebug);
        }
        initialized = true;
    }

    /**
     * 开启SDK收发消息
     */
    public void turnOnPush(JSONObject params, ServiceCallback svc, PluginCallback cb) {
        if (!initialized)
            return;
        PushManager.getInstance().turnOnPush(svc);
    }

    /**
     * 关闭SDK收发消息
     */
    public void turnOffPush(JSONObject params, ServiceCallback svc, PluginCallback cb) {
        if (!initialized)
            return;
        PushManager.getInstance().turnOffPush(svc);
    }

    /**
     * 获得 clientid
     */
    public void getClientid(JSONObject params, ServiceCallback svc, PluginCallback cb) {
        if (!initialized)
            return;
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            // Kept inside the Runnable, so each getClientid call has its own retry counter.
            private int retryCount = 0;
            @Override
            public void run() {
                // The id delivered to PushIntentService is preferred; querying the SDK is the
                // fallback.
                String cid = PushIntentService.clientId;
                if(TextUtils.isEmpty(cid)) {
                    cid = PushManager.getInstance().getClientid(svc);
                }
                // When the id stays empty the check runs 11 times: the first run plus 10 retries
                // one second apart, so about 10 seconds. The 11th check sees retryCount 10 (10 >=
                // 10) and reports whatever the last lookup returned, which may still be empty.
                if(!TextUtils.isEmpty(cid) || (retryCount++)>=10) {
                    PluginUtils.callbackString(cid, cb);
                } else {
                    h.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * 查询推送是否开启
     */
    public void isPushTurnedOn(JSONObject params, ServiceCallback svc, PluginCallback cb) {
        if (!initialized)
            return;
        PluginUtils.callbackBoolean(PushManager.getInstance().isPushTurnedOn(svc), cb);
    }

    /**
     * 指定别名
     */
    public void bindAlias(JSONObject params, ServiceCallback svc, PluginCallback cb) {
        if (!initialized)
            return;
        // optString gives "" when "alias" is missing.
        String alias = params.optString("alias");
        PluginUtils.callbackBoolean(PushManager.getInstance().bindAlias(svc, alias), cb);
    }

    /**
     * 解绑别名
     */
    public void unBindAlias(JSONObject params, ServiceCallback svc, PluginCallback cb) {
        if (!initialized)
            return;
        String alias = params.optString("alias");
        // isSelf defaults to true when the key is absent.
        boolean isSelf = params.optBoolean("isSelf", true);
        PluginUtils.callbackBoolean(PushManager.getInstance().unBindAlias(svc, alias, isSelf), cb);
    }

    /**
     * 设置标签
     */
    public void setTag(JSONObject params, ServiceCallback svc, PluginCallback cb) {
        if (!initialized)
            return;
        boolean retVal = false;
        JSONArray tagsArray = params.optJSONArray("tags");
        // A missing or empty "tags" array reports false without calling the SDK.
        if(tagsArray!=null && tagsArray.length()>0) {
            ArrayList<Tag> tags = new ArrayList<>(tagsArray.length());
            for(int i=0; i<tagsArray.length(); i++) {
                String t = tagsArray.optString(i);
                Tag tag = new Tag();
                if(!TextUtils.isEmpty(t)) {
                    tag.setName(t);
                    tags.add(tag);
                }
            }
            // All entries must be non-empty. For example, ["a","","b"] yields 2 tags against a
            // length of 3, so nothing is sent and false is reported.
            if(tags.size()==tagsArray.length()) {
                Tag[] arr = new Tag[tags.size()];
                tags.toArray(arr);
                int code = PushManager.getInstance().setTag(svc, arr, "sn");
                // Only an SDK result code of 0 counts as success.
                retVal = code==0;
            }
        }
        PluginUtils.callbackBoolean(retVal, cb);
    }

    /**
     * 设置勿扰模式
     */
    public void setSilentTime(JSONObject params, ServiceCallback svc, PluginCallback cb) {
        if (!initialized)
            return;
        // Missing fields become 0.
        int beginHour = params.optInt("beginHour");
        int duration = params.optInt("duration");
        PushManager mgr = PushManager.getInstance();
        boolean ret = mgr.setSilentTime(svc, beginHour, duration);
        PluginUtils.callbackBoolean(ret, cb);
    }

    /**
     * 设置icon badge
     */
    public void setBadge(JSONObject params, ServiceCallback svc, PluginCallback cb) {
        if(!initialized)
            return;
        BadgeInfo badge = AppUtils.fromJson(params.toString(), BadgeInfo.class);
        // If the params cannot be parsed, the method returns without calling back.
        if(badge==null)
            return;
        if(badge.badge<0)
            badge.badge = 0;
        String methodName;
        // The manufacturer is compared exactly against lower-case names; any other value, "OPPO"
        // included, selects setHwBadgeNum.
        if("oppo".equals(Build.MANUFACTURER))
            methodName = "setOPPOBadgeNum";
        else
        if("vivo".equals(Build.MANUFACTURER))
            methodName = "setVivoAppBadgeNum";
        else
            methodName = "setHwBadgeNum";
        PushManager mgr = PushManager.getInstance();
        try {
            // Looked up by reflection with a (Context, int) signature; if the method is missing or
            // throws, the exception is only printed.
            Method m = mgr.getClass().getMethod(methodName, Context.class, int.class);
            m.invoke(mgr, svc, badge.badge);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports true whether or not the reflective call went through.
        PluginUtils.callbackBoolean(true,cb);
    }

    /**
     * 个推推送消息内容回调
     */
    public void setListener(JSONObject params, ServiceCallback svc, PluginCallback cb) {
        // Replaces any earlier listener, so only the latest callback receives push events.
        this.listener = cb;
    }
}
