/*
 * Keeps a process-wide debug flag that the host sets, and forwards results to a PluginCallback;
 * the string and boolean helpers report code 0 and do not keep the callback.
 */
package common;

public class PluginUtils {
    private static boolean debug = false;

    /**
     * Set by the host app at start.
     */
    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void callbackString(String data, PluginCallback cb) {
        sendEvent(0, data, cb, false);
    }

    public static void callbackBoolean(boolean data, PluginCallback cb) {
        sendEvent(0, data, cb, false);
    }

    public static void sendEvent(int code, Object data, PluginCallback cb, boolean keepCallback) {
        // With a null callback, every send does nothing.
        if (cb != null)
            cb.callback(code, data, keepCallback);
    }
}
