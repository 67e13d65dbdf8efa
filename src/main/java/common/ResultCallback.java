/*
 * Generic one-argument callback that delivers a single result value.
 */
package common;

public interface ResultCallback<T> {
    void callback(T result);
}
