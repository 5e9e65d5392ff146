/*
 * Base for seek maps that wrap another SeekIndex and pass every query to it. Subclasses may
 * override getSeekPoints and getDurationUs, while isSeekable and hasSeekPoints are final and
 * always delegate.
 */
package unnamed;

public abstract class ForwardingSeekMap implements SeekIndex {
    public final SeekIndex delegate;

    public ForwardingSeekMap(SeekIndex delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean isSeekable() {
        return this.delegate.isSeekable();
    }

    @Override
    public final boolean hasSeekPoints() {
        return this.delegate.hasSeekPoints();
    }

    @Override
    public SeekPointPair getSeekPoints(long timeUs) {
        return this.delegate.getSeekPoints(timeUs);
    }

    @Override
    public long getDurationUs() {
        return this.delegate.getDurationUs();
    }
}
