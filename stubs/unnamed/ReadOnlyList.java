// Stand-in for an immutable list: a copy that can't be changed.
package unnamed;

import java.util.AbstractList;
import java.util.Collection;

public final class ReadOnlyList extends AbstractList<Object> {
    private final Object[] items;

    private ReadOnlyList(Object[] items) {
        this.items = items;
    }

    public static ReadOnlyList copyOf(Collection<?> values) {
        return new ReadOnlyList(values.toArray());
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
