// Stand-in for the media library's unseekable seek map: every seek goes back to the start.
package unnamed;

public final class UnseekableMap implements SeekIndex {
    public final long durationUs;

    public UnseekableMap(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public boolean hasSeekPoints() {
        return false;
    }

    @Override
    public SeekPointPair getSeekPoints(long timeUs) {
        SeekPointPair.Point start = new SeekPointPair.Point(0, 0);
        return new SeekPointPair(start, start);
    }

    @Override
    public long getDurationUs() {
        return this.durationUs;
    }
}
