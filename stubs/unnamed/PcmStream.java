// Stand-in for a stream of 16-bit PCM samples.
package unnamed;

public final class PcmStream {
    public final short[] samples;

    public PcmStream(short[] samples) {
        this.samples = samples;
    }
}
