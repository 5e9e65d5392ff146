// Stands in for the media library's time stretcher: period overlap-add for speed, interpolation for pitch and rate.
package unnamed;

import java.math.BigInteger;

/**
 * First changes the length by speed / pitch, dropping or repeating whole periods of the input
 * with a cross-fade so the tone stays; then reads those frames at rate * pitch, which scales
 * length and tone together and converts to the output rate.
 */
public final class TimeStretcher {
    public final int channelCount;
    public final float speed;
    public final float pitch;
    /** Input rate / output rate. */
    public final float rate;
    /** Longest period searched (50 Hz); a step needs two of these. */
    public final int windowFrames;
    public final int minPeriod;
    /** The resampler moves stepTicks per output frame, ticksPerFrame to a carried frame. */
    public final long stepTicks;
    public final long ticksPerFrame;
    public final SampleQueue samples;
    public int inputFrameCount;
    public int outputFrameCount;
    /** Input frames still to pass on unchanged. */
    public int trimFrameCount;
    /** Frames in samples.carry. */
    public int carryFrameCount;
    /** Frames the speed stage owes to its ideal length, input / (speed / pitch). */
    public double fractionalOffset;
    /** Resampler position past the first carried frame, in ticks. */
    public int heldFrameCount;
    public int lastPeriod;
    /** Mean difference at lastPeriod when it was found, in 16-bit steps. */
    public int lastDifference;

    public TimeStretcher(int inRate, int channels, float speed, float pitch, int outRate,
            boolean floatSamples) {
        channelCount = channels;
        this.speed = speed;
        this.pitch = pitch;
        rate = (float) inRate / outRate;
        windowFrames = inRate / 50;
        minPeriod = Math.max(1, inRate / 1000);
        final long step = Math.max(1, Math.round((double) inRate * pitch));
        final long g = BigInteger.valueOf(step).gcd(BigInteger.valueOf(outRate)).longValue();
        stepTicks = step / g;
        ticksPerFrame = outRate / g;
        samples = new SampleQueue(this, floatSamples);
    }

    /** Turns the queued input into output frames, keeping what is too short for a step. */
    public void process() {
        final float[] in = samples.input;
        final double t = speed / pitch;
        int pos = 0;
        while (true) {
            final int n = Math.min(trimFrameCount, inputFrameCount - pos);
            blend(in, pos, pos, n);
            pos += n;
            trimFrameCount -= n;
            final int avail = inputFrameCount - pos;
            if (trimFrameCount > 0 || avail == 0) {
                break;
            }
            if (Math.abs(t - 1) < 1e-4) {
                trimFrameCount = avail;
                continue;
            }
            if (avail < 2 * windowFrames) {
                break;
            }
            final int p = findPeriod(in, pos);
            final int m = (int) Math.max(1, Math.ceil(t > 1 ? t - 1 : 1 / t - 1));
            final int consumed;
            final int produced;
            if (t > 1) {
                // Fades over m periods: (m + 1) periods in, one out.
                if ((m + 1) * p > avail) {
                    break;
                }
                blend(in, pos, pos + m * p, p);
                consumed = (m + 1) * p;
                produced = p;
            } else {
                // One period out as it is, then m fades back to its start: one in, m + 1 out.
                blend(in, pos, pos, p);
                for (int k = 0; k < m; k++) {
                    blend(in, pos + p, pos, p);
                }
                consumed = p;
                produced = (m + 1) * p;
            }
            pos += consumed;
            // Enough unchanged frames to bring the length back to input / t.
            final double owed = fractionalOffset + consumed / t - produced;
            final int c = (int) Math.max(0, Math.round(owed / (1 - 1 / t)));
            fractionalOffset = owed + c / t - c;
            trimFrameCount = c;
        }
        System.arraycopy(in, pos * channelCount, in, 0, (inputFrameCount - pos) * channelCount);
        inputFrameCount -= pos;
        resample();
    }

    /** Appends n carried frames fading from those at a to those at b (a == b copies). */
    private void blend(float[] in, int a, int b, int n) {
        final int nc = channelCount;
        final float[] c = samples.carry = samples.grow(samples.carry, carryFrameCount + n);
        if (a == b) {
            System.arraycopy(in, a * nc, c, carryFrameCount * nc, n * nc);
        } else {
            for (int i = 0; i < n * nc; i++) {
                final float w = (float) (i / nc) / n;
                c[carryFrameCount * nc + i] = in[a * nc + i] * (1 - w) + in[b * nc + i] * w;
            }
        }
        carryFrameCount += n;
    }

    /** The lag that repeats the input best; the last one is kept while it matches as well. */
    private int findPeriod(float[] in, int pos) {
        if (lastPeriod > 0) {
            final int d = difference(in, pos, lastPeriod);
            if (d <= lastDifference + lastDifference / 4 + 1) {
                return lastPeriod;
            }
        }
        for (int p = minPeriod; p <= windowFrames; p++) {
            final int d = difference(in, pos, p);
            if (p == minPeriod || d < lastDifference) {
                lastDifference = d;
                lastPeriod = p;
            }
        }
        return lastPeriod;
    }

    private int difference(float[] in, int pos, int lag) {
        float sum = 0;
        for (int i = pos * channelCount, end = (pos + windowFrames) * channelCount; i < end; i++) {
            sum += Math.abs(in[i] - in[i + lag * channelCount]);
        }
        return (int) (sum * 32768f / windowFrames);
    }

    /** Interpolates output frames between carried frames, stepTicks apart. */
    private void resample() {
        final int nc = channelCount;
        final float[] c = samples.carry;
        long at = heldFrameCount;
        while (at / ticksPerFrame + 1 < carryFrameCount) {
            final int i = (int) (at / ticksPerFrame) * nc;
            final float f = (float) (at % ticksPerFrame) / ticksPerFrame;
            final float[] o = samples.output = samples.grow(samples.output, outputFrameCount + 1);
            for (int ch = 0; ch < nc; ch++) {
                o[outputFrameCount * nc + ch] = c[i + ch] + (c[i + nc + ch] - c[i + ch]) * f;
            }
            outputFrameCount++;
            at += stepTicks;
        }
        final int drop = (int) Math.min(at / ticksPerFrame, carryFrameCount);
        System.arraycopy(c, drop * nc, c, 0, (carryFrameCount - drop) * nc);
        carryFrameCount -= drop;
        heldFrameCount = (int) (at - drop * ticksPerFrame);
    }
}
