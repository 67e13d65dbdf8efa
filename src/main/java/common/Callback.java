/*
 * Generic two-argument callback that hands a pair of values back.
 */
package common;

public interface Callback<A, B> {
    void callback(A a, B b);
}
