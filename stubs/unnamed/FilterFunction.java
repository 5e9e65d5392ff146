// Stand-in for a collection filter's predicate, kind picking the rule, and for the transport's
// scheduling callback.
package unnamed;

public final class FilterFunction {
    public final int kind;
    // The error that the scheduling callback was told of; null while none.
    public Exception scheduleError;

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

    public void onSchedule(Exception error) {
        scheduleError = error;
    }
}
