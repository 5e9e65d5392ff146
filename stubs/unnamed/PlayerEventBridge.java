// Stand-in for the player's analytics listener: hands events to its collector.
package unnamed;

public final class PlayerEventBridge {
    public final EventCollector collector;

    public PlayerEventBridge(EventCollector collector) {
        this.collector = collector;
    }
}
