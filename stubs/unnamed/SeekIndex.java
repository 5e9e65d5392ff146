// Stand-in for the media library's seek map: where in the input a time starts.
package unnamed;

public interface SeekIndex {
    boolean isSeekable();

    // Whether getSeekPoints gives positions past the start.
    boolean hasSeekPoints();

    SeekPointPair getSeekPoints(long timeUs);

    // -9223372036854775807 when unknown.
    long getDurationUs();
}
