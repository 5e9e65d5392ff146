// Stand-in for the Kotlin runtime's Intrinsics: null-safe equality.
package unnamed;

public final class ObjectUtils {
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
