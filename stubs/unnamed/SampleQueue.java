// Stands in for the media library's sample store of the time stretcher.
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The stretcher's input, carried and output frames, interleaved. They are held as floats for
 * either encoding and converted at the byte edges, so one algorithm serves both.
 */
public final class SampleQueue {
    public final TimeStretcher owner;
    public final boolean floatSamples;
    public float[] input = new float[0];
    /** Speed-adjusted frames waiting for the resampler. */
    public float[] carry = new float[0];
    public float[] output = new float[0];

    public SampleQueue(TimeStretcher owner, boolean floatSamples) {
        this.owner = owner;
        this.floatSamples = floatSamples;
    }

    public int bytesPerSample() {
        return floatSamples ? 4 : 2;
    }

    /** Makes room for this many input frames after those queued. */
    public void ensureCapacity(int frames) {
        input = grow(input, owner.inputFrameCount + frames);
    }

    /** The array itself when it holds this many frames, else a copy at least twice as long. */
    public float[] grow(float[] a, int frames) {
        final int n = frames * owner.channelCount;
        return n <= a.length ? a : Arrays.copyOf(a, Math.max(n, 2 * a.length));
    }

    /** Appends the whole frames of the next bytes after the queued input, consuming the bytes. */
    public void write(int bytes, ByteBuffer in) {
        final int nc = owner.channelCount;
        final int n = bytes / (bytesPerSample() * nc) * nc;
        final int end = in.position() + bytes;
        for (int i = 0, at = owner.inputFrameCount * nc; i < n; i++) {
            input[at + i] = floatSamples ? in.getFloat() : in.getShort() / 32768f;
        }
        ((Buffer) in).position(end);
    }

    /** Zero-fills frames of input from a sample offset. */
    public void clearRange(int offset, int frames) {
        Arrays.fill(input, offset, offset + frames * owner.channelCount, 0f);
    }

    /** Puts the first output frames into the buffer. */
    public void read(int frames, ByteBuffer out) {
        for (int i = 0; i < frames * owner.channelCount; i++) {
            final float v = output[i];
            if (floatSamples) {
                out.putFloat(v);
            } else {
                out.putShort((short) Math.max(-32768, Math.min(32767, Math.round(v * 32768f))));
            }
        }
    }

    public float[] array() {
        return output;
    }

    /** Lets the stores go; the owner's counts are cleared by the caller. */
    public void flush() {
        input = carry = output = new float[0];
    }
}
