/*
 * Plugin contract that receives the Application for application-level setup.
 */
package com.lt.plugin;

import android.app.Application;

import common.PluginMarker;

public interface IPluginApplicationInit extends PluginMarker {
    public void initApplication(Application application);
}
