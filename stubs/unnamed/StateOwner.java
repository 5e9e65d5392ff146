// Stand-in for a state holder that only the thread that made it may read.
package unnamed;

public final class StateOwner {
    public final EntryState state;
    private final Thread owner = Thread.currentThread();

    public StateOwner(EntryState state) {
        this.state = state;
    }

    public void verifyAccess() {
        if (Thread.currentThread() != owner) {
            throw new IllegalStateException("State read off its owner's thread");
        }
    }
}
