// Stand-in for the Kotlin coroutines FlowCollector.
package unnamed;

public interface ValueCollector {
    Object emit(Object value, SuspendContinuation continuation);
}
