// Stand-in for a Kotlin suspend lambda: a SuspendFunction called with its continuation.
package unnamed;

public interface SuspendBlock extends SuspendFunction {
}
