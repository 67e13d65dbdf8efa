package common;

/**
 * Marks a class as a plug-in that the host app loads.
 */
public interface PluginMarker {
}
