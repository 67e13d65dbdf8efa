/*
 * Plain holder for a single int badge count, with no behaviour.
 */
package badge;

public class BadgeInfo {
    public int badge;
}
