// Stand-in for the task library's continuation.
package unnamed;

public interface Decoder {
    Object awaitTaskResult(PendingTask task) throws Throwable;
}
