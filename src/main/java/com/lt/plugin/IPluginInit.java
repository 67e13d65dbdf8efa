/*
 * Plugin contract that is initialised with an Android Context.
 */
package com.lt.plugin;

import android.content.Context;

import common.PluginMarker;

public interface IPluginInit extends PluginMarker {
    public void init(Context context);
}
