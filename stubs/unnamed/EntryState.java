// Stand-in for a state's entries.
package unnamed;

import java.util.List;

public final class EntryState {
    public final List<Object> entries;

    public EntryState(List<Object> entries) {
        this.entries = entries;
    }
}
