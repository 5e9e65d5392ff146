/*
 * Adapts a suspend block to a ValueCollector: each emitted value goes to the block together with
 * the continuation. The suspended marker is passed through unchanged, and any other result becomes
 * Sentinel.INSTANCE.
 */
package unnamed;

public final class SuspendCallAdapter implements ValueCollector {
    public final SuspendFunction delegate;

    public SuspendCallAdapter(SuspendBlock block) {
        this.delegate = block;
    }

    @Override
    public final Object emit(Object value, SuspendContinuation continuation) {
        Object result = this.delegate.invoke(continuation, value);
        if (result == CoroutineState.COROUTINE_SUSPENDED) {
            return result;
        }
        return Sentinel.INSTANCE;
    }
}
