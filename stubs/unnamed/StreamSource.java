// Stand-in for a waveform source: its PCM samples (none: no stream) and the offset they start at.
package unnamed;

public final class StreamSource {
    private final short[] samples;
    private final int offsetMs;

    public StreamSource(short[] samples, int offsetMs) {
        this.samples = samples;
        this.offsetMs = offsetMs;
    }

    public PcmStream openStream() {
        return samples == null ? null : new PcmStream(samples);
    }

    public int getOffsetMs() {
        return offsetMs;
    }
}
