/*
 * Plugin contract that customises a WebView through a WebViewContext.
 */
package com.lt.plugin;

import webview.WebViewContext;

import common.PluginMarker;

/**
 * WebView 自定义扩展
 */
public interface IPluginWebView extends PluginMarker {
    void initWebView(WebViewContext ctx);
}
