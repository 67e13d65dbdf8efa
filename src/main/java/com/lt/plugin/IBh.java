/*
 * Plugin with application-time setup that also reports whether it is enabled.
 */
package com.lt.plugin;

import common.ServiceCallback;

public interface IBh extends IPluginApplicationInit {
    boolean isEnabled(ServiceCallback svc);
}
