// Stand-in for the Kotlin runtime's collection helpers: toSet.
package unnamed;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class of {
    /** The list as a set, in the list's order. */
    public static Set G0(List list) {
        return new LinkedHashSet(list);
    }
}
