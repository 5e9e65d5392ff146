/*
 * Tests for AdtsExtractor that feed a synthetic byte stream through BufferedMediaInput and log
 * what reaches a sink acting as every track. stream builds the bytes, start calls init with a
 * fresh sink, and readAll calls read until it returns -1. The tests cover sniffing, sample
 * timestamps and their re-stamping after a seek, the constant-bitrate seek map with and without a
 * known stream length, and a frame length too short to be valid.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Test;

public final class AdtsExtractorTest {
    // Logs what the extractor hands over; both tracks log here.
    static final class Sink implements ExtractorSink, ExtractorSink.Track {
        final StringBuilder log = new StringBuilder();
        SeekIndex map;

        /**
         * Every track id gets this same object, so ID3 and audio output interleave in one log.
         */
        public Track track(int id, int type) {
            return this;
        }

        public void endTracks() {
        }

        public void setSeekMap(SeekIndex seekMap) {
            map = seekMap;
        }

        public void format(String mimeType, int sampleRate, int channelCount) {
            log.append(mimeType).append(' ').append(sampleRate).append('/').append(channelCount).append(' ');
        }

        public void sample(long timeUs, byte[] data, int offset, int size) {
            log.append(timeUs).append(':').append(size).append(':').append(data[offset]).append(' ');
        }
    }

    // A 20-byte ID3 tag, then four 100-byte frames (44100 Hz, stereo, no CRC) whose payloads are filled with their index.
    static byte[] stream(int frameLength) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An ID3 header whose size bytes give 10, so the tag spans 10 header plus 10 body bytes,
        // 20 in all.
        out.writeBytes(new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        for (int i = 0; i < 4; i++) {
            // The 13-bit frame length is split across three header bytes, bits 12-11, 10-3 and
            // 2-0. For 100 the bytes are 0x80, 12 and 0x9F, since 100 >> 3 is 12 and 100 & 7 is 4,
            // which shifted left by 5 gives 0x80. Seven header bytes plus 93 payload bytes make
            // 100.
            out.writeBytes(new byte[] {-1, (byte) 0xF1, 0x50, (byte) (0x80 | frameLength >> 11), (byte) (frameLength >> 3), (byte) (frameLength << 5 | 0x1F), (byte) 0xFC});
            byte[] payload = new byte[93];
            Arrays.fill(payload, (byte) i);
            out.writeBytes(payload);
        }
        return out.toByteArray();
    }

    static BufferedMediaInput input(byte[] bytes, long length) {
        return new BufferedMediaInput(new ByteArrayInputStream(bytes), length);
    }

    static Sink readAll(AdtsExtractor extractor, Sink sink, byte[] bytes, long length) throws IOException {
        BufferedMediaInput input = input(bytes, length);
        // Each call gets a new SeekPosition, and the loop stops at -1, the end of input.
        while (extractor.read(input, new SeekPosition()) != -1) {
        }
        return sink;
    }

    static Sink start(AdtsExtractor extractor) {
        Sink sink = new Sink();
        extractor.init(sink);
        return sink;
    }

    @Test
    public void sniffsFramesAfterAnId3TagOnly() throws IOException {
        assertTrue(new AdtsExtractor(0).sniff(input(stream(100), -1)));
        // 9000 zero bytes have neither an ID3 tag nor a frame sync, so sniffing fails.
        assertFalse(new AdtsExtractor(0).sniff(input(new byte[9000], -1)));
    }

    @Test
    public void readsEachFramePayloadAsATimedSampleAndRestampsAfterSeek() throws IOException {
        AdtsExtractor extractor = new AdtsExtractor(0);
        Sink sink = readAll(extractor, start(extractor), stream(100), -1);
        // The ID3 tag goes to its own track; each frame lasts 1024 / 44100 s.
        assertEquals("0:20:73 audio/mp4a-latm 44100/2 0:93:0 23219:93:1 46438:93:2 69657:93:3 ", sink.log.toString());
        sink.log.setLength(0);
        // Position 220 is 20 + 2 * 100, the start of frame 2, and samples are re-stamped from
        // 1000000 onward.
        extractor.seek(220, 1000000);
        readAll(extractor, sink, Arrays.copyOfRange(stream(100), 220, 420), -1);
        assertEquals("1000000:93:2 1023219:93:3 ", sink.log.toString());
    }

    @Test
    public void constantBitrateMapNeedsFlagAndLength() throws IOException {
        AdtsExtractor extractor = new AdtsExtractor(1);
        // A length of 420 is 20 + 4 * 100, so with flag 1 the map can compute a duration of four
        // frames.
        SeekIndex map = readAll(extractor, start(extractor), stream(100), 420).map;
        assertEquals(4 * 23219, map.getDurationUs(), 4);
        // 2.04 frames in: the frame at or before the time, after the 20-byte tag, and the next.
        SeekPointPair points = map.getSeekPoints(2 * 23219 + 1000);
        assertEquals(220, points.first.position);
        // Seek points fall on frame starts offset by the tag: frame 2 at 220, frame 3 at 320.
        assertEquals(320, points.second.position);
        extractor = new AdtsExtractor(1);
        map = readAll(extractor, start(extractor), stream(100), -1).map;
        assertFalse(map.isSeekable());
        // Without a length the map cannot seek, and the duration is Long.MIN_VALUE + 1.
        assertEquals(-9223372036854775807L, map.getDurationUs());
    }

    @Test(expected = MediaParseException.class)
    public void frameLengthOfSixIsMalformed() throws IOException {
        AdtsExtractor extractor = new AdtsExtractor(1);
        // A length of 6 is shorter than the 7-byte header itself.
        readAll(extractor, start(extractor), stream(6), 420);
    }
}
