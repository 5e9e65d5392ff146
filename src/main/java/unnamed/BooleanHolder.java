/*
 * Mutable boolean box that StatusTask kind 2 unwraps as the reschedule flag.
 */
package unnamed;

public final class BooleanHolder {
    public boolean value;
}
