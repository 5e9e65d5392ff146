/*
 * Changes the speed, pitch and sample rate of PCM audio in encodings 2 or 4 by feeding frames
 * through a TimeStretcher. configure records a pending format, and flush makes it active: a
 * pending configure builds a new stretcher, otherwise the existing one is zeroed. After that,
 * queueInput pushes frames in, and getOutput hands back each processed batch once.
 * queueEndOfStream pads with silence so held samples come out, then trims the result to the length
 * the rate change implies. inputBytes and outputBytes feed getPlayoutDuration's mapping from
 * output frames to input time.
 */
package unnamed;

import java.math.RoundingMode;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TimeStretchAudioProcessor implements AudioProcessor {
    public float speed;
    public float pitch;
    public int outputEncoding;
    public AudioFormat inputFormat;
    public AudioFormat pendingOutputFormat;
    public boolean pendingConfigure;
    public AudioFormat activeInputFormat;
    public AudioFormat activeOutputFormat;
    public TimeStretcher stretcher;
    public boolean ended;
    public ByteBuffer outputBuffer;
    public ByteBuffer pendingOutput;
    public long inputBytes;
    public long outputBytes;

    public TimeStretchAudioProcessor() {
        reset();
    }

    @Override
    public final AudioFormat configure(AudioFormat input) throws AudioProcessingException {
        // Encodings other than 2 and 4 are rejected with an AudioProcessingException.
        if (input.encoding != 2 && input.encoding != 4) {
            throw new AudioProcessingException(input);
        }
        // An outputEncoding of -1 means keep the input's sampleRate.
        final int outEncoding = (outputEncoding == -1) ? input.sampleRate : outputEncoding;
        this.inputFormat = input;
        this.pendingOutputFormat = new AudioFormat(outEncoding, input.channelCount, input.encoding);
        this.pendingConfigure = true;
        return pendingOutputFormat;
    }

    @Override
    public final boolean isActive() {
        // A tolerance of 1e-4 treats near-unity values as unchanged: speed 1.00005 counts as 1,
        // speed 1.001 does not.
        final boolean speedChanged  = !(Math.abs(speed - 1.0f) < 1.0E-4f);
        final boolean pitchChanged  = !(Math.abs(pitch - 1.0f) < 1.0E-4f);
        final boolean encodingChanged = pendingOutputFormat.sampleRate != inputFormat.sampleRate;
        // A pending sampleRate of -1 disables the processor whatever speed and pitch are.
        return pendingOutputFormat.sampleRate != -1 && (speedChanged || pitchChanged || encodingChanged);
    }

    @Override
    public final void queueInput(ByteBuffer input) {
        if (!input.hasRemaining()) return;

        final TimeStretcher s = stretcher;
        final int           n = input.remaining();
        // Throws NullPointerException if no stretcher exists yet; flush must have run while
        // active.
        s.getClass();
        inputBytes += n;
        final int remaining = input.remaining();
        final int nc        = s.channelCount;
        final SampleQueue sq = s.samples;
        // Whole frames only: 4096 bytes at 2 bytes per sample and 2 channels give 1024 frames.
        final int frames = remaining / (sq.bytesPerSample() * nc);
        sq.ensureCapacity(frames);
        sq.write(remaining, input);
        s.inputFrameCount += frames;
        s.process();
    }

    @Override
    public final void queueEndOfStream() {
        final TimeStretcher s = stretcher;
        if (s != null) {
            // Captured before padding so the expected length reflects real input only.
            final int   curSrc       = s.inputFrameCount;
            final float rateForIdeal = s.speed;
            final float rateCore     = s.pitch;
            final double expectedRate = s.rate * rateCore;
            final long   trimStart    = s.trimFrameCount;
            final long   trimCarry    = s.carryFrameCount;
            final int    guard        = 2 * s.windowFrames;
            // Expected output is the source frames scaled by pitch/speed, plus trims, the
            // fractional offset and carried frames, divided by rate*pitch and rounded. With speed
            // 2, pitch 1, rate 1, 1000 input frames and no trims, that is 500 new frames plus
            // those already waiting.
            final int    expectedOut  = (int) ((double)(((double)(curSrc - trimStart) / (rateForIdeal / rateCore)) + trimStart + s.fractionalOffset + (double) trimCarry) / expectedRate + 0.5) + s.outputFrameCount;
            s.fractionalOffset = 0.0;
            final SampleQueue sq = s.samples;
            // Pads 2*windowFrames zeroed frames so the stretcher can flush its windows.
            final int needMore = guard + curSrc;
            sq.ensureCapacity(needMore);
            sq.clearRange(s.channelCount * curSrc, guard);
            s.inputFrameCount += guard;
            s.process();
            // Output produced by the padding beyond the expected length is cut off; the count
            // never goes below zero.
            if (s.outputFrameCount > expectedOut) {
                s.outputFrameCount = Math.max(expectedOut, 0);
            }
            // Clears the input-side counters so a later stream starts fresh.
            s.inputFrameCount = 0; s.trimFrameCount = 0; s.carryFrameCount = 0;
        }
        ended = true;
    }

    @Override
    public final ByteBuffer getOutput() {
        final TimeStretcher s = stretcher;
        if (s != null) {
            final SampleQueue sq = s.samples;
            final int nc = s.channelCount;
            Assertions.checkState(s.outputFrameCount >= 0);
            final int available = sq.bytesPerSample() * s.outputFrameCount * nc;
            if (available > 0) {
                // The buffer grows only when too small. Otherwise it is cleared and reused, so its
                // capacity always holds every available frame.
                if (outputBuffer.capacity() < available) {
                    outputBuffer = ByteBuffer.allocateDirect(available).order(ByteOrder.nativeOrder());
                } else {
                    ((Buffer) outputBuffer).clear();
                }

                final ByteBuffer out = outputBuffer;
                Assertions.checkState(s.outputFrameCount >= 0);
                final int capacity   = out.remaining() / (sq.bytesPerSample() * nc);
                // Because capacity is at least available, toCopy is normally all pending frames.
                final int toCopy     = Math.min(capacity, s.outputFrameCount);

                sq.read(toCopy, out);

                s.outputFrameCount -= toCopy;
                // Shifts any uncopied frames to the front of the sample array.
                System.arraycopy(sq.array(), toCopy * nc, sq.array(), 0, s.outputFrameCount * nc);
                ((java.nio.Buffer) outputBuffer).flip();
                outputBytes += available;
                pendingOutput = outputBuffer;
            }
        }
        // Each batch is returned once. Later calls with nothing new get EMPTY_BUFFER.
        final ByteBuffer result = pendingOutput;
        pendingOutput = AudioProcessor.EMPTY_BUFFER;
        return result;
    }

    @Override
    public final boolean isEnded() {
        // Ended needs both queueEndOfStream and a fully drained output.
        if (!ended) {
            return false;
        }
        final TimeStretcher s = stretcher;
        final boolean hasMore;
        if (s != null) {
            final int pending = s.outputFrameCount;
            Assertions.checkState(pending >= 0);
            final int remainderBytes = pending * s.channelCount * s.samples.bytesPerSample();
            hasMore = remainderBytes != 0;
        } else {
            hasMore = false;
        }
        return ended && !hasMore;
    }

    @Override
    public final long getPlayoutDuration(long outputFrames) {
        final TimeStretcher s = stretcher;
        // Below 1024 output bytes the byte ratio is unreliable, so the estimate divides by speed:
        // 441 frames at speed 1.5 give 294.
        if (outputBytes < 1024) {
            return (long)((double) outputFrames / (double) speed);
        }
        // Input bytes still held inside the stretcher are excluded, so only consumed input counts.
        // stretcher is non-null here because outputBytes grows only in getOutput while one exists.
        final long pendingBytes = inputBytes - s.inputFrameCount * s.channelCount * s.samples.bytesPerSample();
        // When rates differ, each side is weighted by the other's sample rate. Results round down.
        return (activeOutputFormat.sampleRate == activeInputFormat.sampleRate)
                ? MathUtil.scale(outputFrames, outputBytes, pendingBytes, RoundingMode.DOWN)
                : MathUtil.scale(outputFrames,
                        outputBytes * (long) activeInputFormat.sampleRate,
                        pendingBytes * (long) activeOutputFormat.sampleRate,
                        RoundingMode.DOWN);
    }

    @Override
    public final void flush() {
        // While inactive, the previous active formats and stretcher are kept untouched.
        if (isActive()) {
            activeInputFormat = inputFormat;
            activeOutputFormat = pendingOutputFormat;
            if (pendingConfigure) {
                stretcher = new TimeStretcher(
                        activeInputFormat.sampleRate, activeInputFormat.channelCount,
                        speed, pitch, activeOutputFormat.sampleRate,
                        activeInputFormat.encoding == 4);
            } else if (stretcher != null) {
                TimeStretcher s = stretcher;
                s.inputFrameCount = s.outputFrameCount = s.carryFrameCount = s.heldFrameCount = s.lastPeriod = s.trimFrameCount = s.lastDifference = 0;
                s.fractionalOffset  = 0.0;
                s.samples.flush();
            }
        }
        // Runs on every flush: pending output, byte counters and the ended flag are cleared even
        // when inactive.
        pendingOutput = AudioProcessor.EMPTY_BUFFER;
        outputBytes = inputBytes = 0L;
        ended = false;
    }

    @Override
    public final void reset() {
        speed = 1.0f;
        pitch = 1.0f;
        inputFormat = pendingOutputFormat = activeInputFormat =
        activeOutputFormat = AudioFormat.NOT_SET;
        outputBuffer  = AudioProcessor.EMPTY_BUFFER;
        pendingOutput = AudioProcessor.EMPTY_BUFFER;
        outputEncoding = -1;
        pendingConfigure = false;
        // With no stretcher, queueInput cannot run until a flush while active builds one.
        stretcher = null;
        outputBytes = inputBytes = 0L;
        ended = false;
    }
}
