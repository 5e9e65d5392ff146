// Stand-in for the player: its current timeline and the index of the period it plays.
package unnamed;

public final class PlayerHandleImpl implements PlayerHandle {
    public TrackInfo timeline;
    public int periodIndex;

    public PlayerHandleImpl(TrackInfo timeline, int periodIndex) {
        this.timeline = timeline;
        this.periodIndex = periodIndex;
    }

    @Override
    public int getCurrentPeriodIndex() {
        return periodIndex;
    }

    public TrackInfo snapshot() {
        return timeline;
    }
}
