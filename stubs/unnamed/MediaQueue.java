// Stand-in for the player's media period queue.
package unnamed;

public final class MediaQueue {
    private final PeriodList periods;

    public MediaQueue(PeriodList periods) {
        this.periods = periods;
    }

    public PeriodList getPeriods() {
        return periods;
    }
}
