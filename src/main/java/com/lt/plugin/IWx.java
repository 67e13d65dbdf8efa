/*
 * Plugin contract for a messaging SDK: it exposes the app id, checks whether the client is
 * installed, and offers login plus five share calls. Login and every share call report back
 * through a Callback<Integer, String>.
 */
package com.lt.plugin;

import android.content.Context;

import common.Callback;
import common.PluginMarker;

import wechat.WxAppMessage;
import wechat.WxMusicMessage;
import wechat.WxTextMessage;
import wechat.WxVideoMessage;
import wechat.WxWebMessage;

/**
 * 微信 SDK
 */
public interface IWx extends PluginMarker {
    String getAppId();

    /**
     * 是否已经安装微信客户端
     * @return true 已安装，false 未安装
     */
    boolean isInstalled(Context ctx);

    /**
     * 微信登录
     */
    void login(Context ctx, Callback<Integer, String> cb);
    /**
     * Each share call takes its message type from the wechat package, followed by the Context and
     * the callback.
     */
    void shareText(WxTextMessage txtInfo, Context ctx, Callback<Integer, String> cb);
    void shareVideo(WxVideoMessage videoInfo, Context ctx, Callback<Integer, String> cb);
    void shareApp(WxAppMessage appInfo, Context ctx, Callback<Integer, String> cb);
    void shareMusic(WxMusicMessage musicInfo, Context ctx, Callback<Integer, String> cb);
    void shareWebPage(WxWebMessage webInfo, Context ctx, Callback<Integer, String> cb);
}
