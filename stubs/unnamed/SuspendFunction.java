// Stand-in for the Kotlin runtime's two-argument function type, as a suspend block sees it.
package unnamed;

public interface SuspendFunction {
    Object invoke(Object first, Object second);
}
