// Stand-in for a provider of a state.
package unnamed;

public final class StateProvider {
    private final EntryState state;

    public StateProvider(EntryState state) {
        this.state = state;
    }

    public EntryState getState() {
        return state;
    }
}
