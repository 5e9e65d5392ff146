// Stand-in for the Kotlin runtime's Unit: the "done, no value" object.
package unnamed;

public final class Sentinel {
    public static final Sentinel INSTANCE = new Sentinel();
}
