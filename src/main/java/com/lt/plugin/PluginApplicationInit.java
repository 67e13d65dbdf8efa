/*
 * Base class with empty defaults for initApplication and an additional initWithContext hook, so
 * subclasses override only the steps they use.
 */
package com.lt.plugin;

import android.app.Application;
import android.content.Context;

public abstract class PluginApplicationInit implements IPluginApplicationInit {
    @Override
    public void initApplication(Application application) {
    }
    public void initWithContext(Application application, Context ctx) {
    }
}
