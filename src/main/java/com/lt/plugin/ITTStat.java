/*
 * Plugin contract that initialises a statistics component from a Context.
 */
package com.lt.plugin;

import android.content.Context;

import common.PluginMarker;

/**
 * 字节跳动统计
 */
public interface ITTStat extends PluginMarker {
    void init(Context ctx);
}
