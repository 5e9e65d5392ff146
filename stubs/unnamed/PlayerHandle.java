// Stand-in for the player as the analytics collector sees it.
package unnamed;

public interface PlayerHandle {
    int getCurrentPeriodIndex();
}
