// Stand-in for the media library's seek points: the point at or before a time, and the one after it.
package unnamed;

public final class SeekPointPair {
    public final Point first;
    // The same as first when no later point is known.
    public final Point second;

    public SeekPointPair(Point first, Point second) {
        this.first = first;
        this.second = second;
    }

    public static final class Point {
        public final long timeUs;
        public final long position;

        public Point(long timeUs, long position) {
            this.timeUs = timeUs;
            this.position = position;
        }
    }
}
