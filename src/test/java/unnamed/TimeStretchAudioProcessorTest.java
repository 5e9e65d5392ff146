/*
 * Checks TimeStretchAudioProcessor on a synthetic 400 Hz tone. Each test sets one of speed, pitch
 * or outputEncoding. run then pushes the whole tone through configure, flush, queueInput and
 * queueEndOfStream, and drains output until isEnded. The result's length and zero-crossing
 * frequency are compared with small tolerances.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;

public class TimeStretchAudioProcessorTest {
    private static final int RATE = 8000;

    /** A 400 Hz mono tone at half scale, as 16-bit (encoding 2) or float (4) PCM. */
    private static ByteBuffer tone(int frames, int encoding) {
        // The encoding value doubles as bytes per mono sample, so 1000 frames of encoding 2 take
        // 2000 bytes.
        ByteBuffer b = ByteBuffer.allocateDirect(frames * encoding).order(ByteOrder.nativeOrder());
        for (int i = 0; i < frames; i++) {
            double v = 0.5 * Math.sin(2 * Math.PI * 400 * i / RATE);
            if (encoding == 2) b.putShort((short) Math.round(v * 32767)); else b.putFloat((float) v);
        }
        b.flip();
        return b;
    }

    /** Runs a tone through to the end; returns the output samples as floats. */
    private static float[] run(TimeStretchAudioProcessor p, int frames, int encoding) throws Exception {
        p.configure(new AudioFormat(RATE, 1, encoding));
        p.flush();
        p.queueInput(tone(frames, encoding));
        p.queueEndOfStream();
        float[] out = new float[0];
        while (!p.isEnded()) {
            ByteBuffer b = p.getOutput();
            int at = out.length;
            // Dividing the remaining bytes by the encoding gives the sample count, because the
            // format is mono.
            out = java.util.Arrays.copyOf(out, at + b.remaining() / encoding);
            // 16-bit samples are divided by 32768 so that both encodings land in the same float
            // range.
            for (int i = at; i < out.length; i++) out[i] = encoding == 2 ? b.getShort() / 32768f : b.getFloat();
        }
        return out;
    }

    /** Tone frequency in Hz at the given rate, from upward zero crossings. */
    private static double frequency(float[] s, int rate) {
        int n = 0;
        for (int i = 1; i < s.length; i++) if (s[i - 1] < 0 && s[i] >= 0) n++;
        // There is one upward crossing per cycle. At 8000 Hz a 400 Hz tone takes 20 samples a
        // cycle, so 1000 samples give about 50 crossings, and 50 * 8000 / 1000 = 400.
        return n * (double) rate / s.length;
    }

    @Test
    public void doubleSpeedHalvesLengthAndKeepsTone() throws Exception {
        TimeStretchAudioProcessor p = new TimeStretchAudioProcessor();
        p.speed = 2;
        float[] out = run(p, 1000, 2);
        // Doubling speed should leave about 500 of the 1000 input frames while the tone stays at
        // 400 Hz.
        assertEquals(500, out.length, 10);
        assertEquals(400, frequency(out, RATE), 25);
    }

    @Test
    public void pitchChangesToneAndKeepsLength() throws Exception {
        TimeStretchAudioProcessor p = new TimeStretchAudioProcessor();
        p.pitch = 1.5f;
        float[] out = run(p, 1000, 4);
        assertEquals(1000, out.length, 20);
        // A pitch of 1.5 moves 400 Hz to 600 Hz while the frame count stays near 1000.
        assertEquals(600, frequency(out, RATE), 25);
    }

    @Test
    public void newOutputRateResamples() throws Exception {
        TimeStretchAudioProcessor p = new TimeStretchAudioProcessor();
        // Doubling the output rate doubles the sample count; frequency is measured at the new
        // rate, so the tone still reads 400 Hz.
        p.outputEncoding = 2 * RATE;
        float[] out = run(p, 1000, 2);
        assertEquals(2000, out.length, 20);
        assertEquals(400, frequency(out, 2 * RATE), 25);
    }

    @Test
    public void configureAcceptsOnlyPcm16AndFloatAndIsActiveOnlyOnChange() throws Exception {
        TimeStretchAudioProcessor p = new TimeStretchAudioProcessor();
        try {
            p.configure(new AudioFormat(RATE, 1, 3));
            fail();
        } catch (AudioProcessingException expected) {
        }
        p.configure(new AudioFormat(RATE, 2, 4));
        // With no speed, pitch or rate change the processor reports inactive; setting pitch alone,
        // without configuring again, makes it active.
        assertFalse(p.isActive());
        p.pitch = 1.5f;
        assertTrue(p.isActive());
    }

    @Test
    public void playoutDurationScalesBySpeedThenByBytes() throws Exception {
        TimeStretchAudioProcessor p = new TimeStretchAudioProcessor();
        p.speed = 2;
        p.configure(new AudioFormat(RATE, 1, 2));
        p.flush();
        // Before any output exists, 1000 at speed 2 maps to 500.
        assertEquals(500, p.getPlayoutDuration(1000));
        p.queueInput(tone(4000, 2));
        p.getOutput();
        assertTrue(p.outputBytes >= 1024);
        // Bytes still queued in the stretcher are not counted as consumed (else about 465).
        assertEquals(500, p.getPlayoutDuration(1000), 20);
    }
}
