// Stand-in for the Kotlin runtime's EmptySet.
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class ft {
    public static final Set g = Collections.emptySet();
}
