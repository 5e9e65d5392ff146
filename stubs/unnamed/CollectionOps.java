// Stand-in for the collection helpers: the values that a filter keeps, in order.
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionOps {
    public static List<Object> filter(Collection<?> values, FilterFunction filter) {
        List<Object> kept = new ArrayList<>();
        for (Object value : values) {
            if (filter.test(value)) {
                kept.add(value);
            }
        }
        return kept;
    }
}
