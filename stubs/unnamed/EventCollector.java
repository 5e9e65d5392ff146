// Stand-in for the analytics collector: its queue tracker and the player it listens to.
package unnamed;

public final class EventCollector {
    public final CompositeClient queueTracker;
    public final PlayerHandle player;

    public EventCollector(CompositeClient queueTracker, PlayerHandle player) {
        this.queueTracker = queueTracker;
        this.player = player;
    }
}
