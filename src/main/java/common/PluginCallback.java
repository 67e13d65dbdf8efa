package common;

/**
 * The host's way back to the calling page.
 */
public interface PluginCallback {
    /**
     * @param code 0 for success
     * @param keepCallback true when the callback stays for further calls (events)
     */
    void callback(int code, Object data, boolean keepCallback);
}
