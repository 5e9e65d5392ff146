// Stand-in for the Kotlin runtime's COROUTINE_SUSPENDED marker.
package unnamed;

public final class CoroutineState {
    public static final Object COROUTINE_SUSPENDED = new Object();
}
