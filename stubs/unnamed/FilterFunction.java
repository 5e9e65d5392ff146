// Stand-in for a collection filter's predicate; kind picks the rule.
package unnamed;

public final class FilterFunction {
    public final int kind;

    public FilterFunction(int kind) {
        this.kind = kind;
    }

    public boolean test(Object value) {
        switch (kind) {
            case 17:
                // Keeps the entries that are set.
                return value != null;
            default:
                return true;
        }
    }
}
