/*
 * Extracts AAC audio from an ADTS stream, optionally preceded by ID3 tags, and feeds it to a
 * stream reader that writes samples to the sink set up in init. sniff checks that the data begins
 * with a run of well-formed ADTS frames. read may first scan up to 1000 frame headers to estimate
 * an average frame size, then publishes a seek map once and passes each chunk of up to 2048 bytes
 * to the reader. seek resets the reader and stores the time to stamp on the next chunk. Flag 1
 * enables a constant-bitrate seek map, and flag 2 forces the scan even when the stream length is
 * unknown.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class AdtsExtractor implements MediaExtractor {
    public final ByteReader buffer;
    public final BitReader adtsScratch;
    /**
     * Stays -1 until a scan finds at least one frame; a value of 0 or less disables the
     * constant-bitrate seek map.
     */
    public int averageFrameSize;
    public boolean durationScanned;
    public boolean firstFrameHeaderSet;
    public boolean seekMapOutput;
    /**
     * Offset of the first byte after the leading ID3 tags, or -1 until skipId3Header first runs.
     */
    public long firstFramePosition;
    public final int flags;
    public final ByteReader id3Buffer;
    public long seekTimeUs;
    public ExtractorSink output;
    public final AdtsStreamReader reader;

    public AdtsExtractor(int flags) {
        // Flag 2 implies flag 1.
        this.flags = (flags & 2) != 0 ? flags | 1 : flags;
        this.reader = new AdtsStreamReader(true, null, 0, "audio/mp4a-latm");
        this.buffer = new ByteReader(2048);
        this.averageFrameSize = -1;
        this.firstFramePosition = -1L;
        // id3Buffer and adtsScratch share one 10-byte array, so bytes peeked into id3Buffer can
        // also be read bit by bit through adtsScratch.
        ByteReader scratch = new ByteReader(10);
        this.id3Buffer = scratch;
        this.adtsScratch = new BitReader(scratch.data, scratch.data.length);
    }

    /**
     * Returns the total size of the ID3 tags at the peek position: each tag is its 10-byte header
     * plus the synchsafe size in header bytes 6 to 9, so tags of sizes 100 and 50 give 110 + 60 =
     * 170.
     */
    public final int skipId3Header(MediaInput input) throws IOException {
        int offset = 0;
        while (true) {
            input.peek(this.id3Buffer.data, 0, 10);
            this.id3Buffer.setPosition(0);
            // 4801587 is the "ID3" tag.
            if (this.id3Buffer.readUnsignedInt24() != 4801587) {
                break;
            }
            this.id3Buffer.skipBytes(3);
            int tagSize = this.id3Buffer.readSynchsafeInt();
            offset += tagSize + 10;
            input.advancePeek(tagSize);
        }
        // The peek is rewound and then advanced past the tags, so callers peek from the first byte
        // after them.
        input.resetPeekPosition();
        input.advancePeek(offset);
        // Only the first call records the position, so later calls keep the original value.
        if (this.firstFramePosition == -1) {
            this.firstFramePosition = (long) offset;
        }
        return offset;
    }

    @Override
    public void seek(long position, long timeUs) {
        // Clearing this flag makes the next read stamp the reader with the new seek time.
        this.firstFrameHeaderSet = false;
        this.reader.reset();
        this.seekTimeUs = timeUs;
    }

    @Override
    public boolean sniff(MediaInput input) throws IOException {
        int startPosition = skipId3Header(input);
        int peekPosition = startPosition;
        int validFrames = 0;
        int totalSize = 0;
        BufferedMediaInput peekInput = (BufferedMediaInput) input;
        while (true) {
            peekInput.peekFully(this.id3Buffer.data, 0, 2, false);
            this.id3Buffer.setPosition(0);
            // ADTS sync word
            if ((this.id3Buffer.readUnsignedShort() & 65526) != 65520) {
                peekPosition++;
                // Resetting peekBufferPosition and advancing by the absolute peekPosition restarts
                // the peek at the next candidate byte.
                peekInput.peekBufferPosition = 0;
                peekInput.advancePeekPosition(peekPosition, false);
                totalSize = 0;
                validFrames = 0;
            } else {
                validFrames++;
                if (validFrames >= 4 && totalSize > 188) {
                    return true;
                }
                peekInput.peekFully(this.id3Buffer.data, 0, 4, false);
                // The peek put header bytes 2 to 5 at the start of the shared array, so bit 14
                // here is header bit 30, where the 13-bit frame length begins; that length counts
                // the whole frame, header included.
                this.adtsScratch.setPosition(14);
                int frameSize = this.adtsScratch.readBits(13);
                if (frameSize <= 6) {
                    peekPosition++;
                    peekInput.peekBufferPosition = 0;
                    peekInput.advancePeekPosition(peekPosition, false);
                    totalSize = 0;
                    validFrames = 0;
                } else {
                    // Six header bytes are already peeked, so a 200-byte frame advances 194 more
                    // bytes to reach the next sync word.
                    peekInput.advancePeekPosition(frameSize - 6, false);
                    totalSize += frameSize;
                }
            }
            // The search gives up once the candidate start is 8192 bytes past the tags.
            if (!(peekPosition - startPosition < 8192)) {
                return false;
            }
        }
    }

    @Override
    public int read(MediaInput input, SeekPosition seekPosition) throws IOException {
        boolean useConstantBitrate;
        this.output.getClass();
        long length = input.getLength();
        int activeFlags = this.flags;
        // The scan runs once, and only when flag 2 is set or when flag 1 is set and the stream
        // length is known.
        if (activeFlags != 0 && (((activeFlags & 2) != 0 || ((activeFlags & 1) != 0 && length != -1)) && !this.durationScanned)) {
            this.averageFrameSize = -1;
            input.resetPeekPosition();
            // ID3 tags are skipped only when reading from the start; at any other position the
            // peek begins where reading stands.
            if (input.getPosition() == 0) {
                skipId3Header(input);
            }
            long totalSize = 0;
            int frameCount = 0;
            try {
                int frameSize;
                do {
                    // A clean end of input stops the scan and keeps the frames counted so far.
                    if (!input.peekFully(this.id3Buffer.data, 0, 2, true)) {
                        break;
                    }
                    this.id3Buffer.setPosition(0);
                    // Losing sync discards the count, so no average frame size is set.
                    if ((this.id3Buffer.readUnsignedShort() & 65526) != 65520) {
                        frameCount = 0;
                        break;
                    }
                    if (!input.peekFully(this.id3Buffer.data, 0, 4, true)) {
                        break;
                    }
                    this.adtsScratch.setPosition(14);
                    frameSize = this.adtsScratch.readBits(13);
                    if (frameSize <= 6) {
                        // durationScanned is set before throwing so that the next read does not
                        // retry the scan.
                        this.durationScanned = true;
                        throw MediaParseException.malformed(null, "Malformed ADTS stream");
                    }
                    totalSize += (long) frameSize;
                    frameCount++;
                    // The scan stops after 1000 frames; for example 1000 frames totalling 371000
                    // bytes give an average of 371.
                    if (frameCount == 1000) {
                        break;
                    }
                } while (input.advancePeekPosition(frameSize - 6, true));
            } catch (EOFException e) {
            }
            // The peek is rewound so that the chunk read below starts at the current read
            // position.
            input.resetPeekPosition();
            if (frameCount > 0) {
                this.averageFrameSize = (int) (totalSize / ((long) frameCount));
            } else {
                this.averageFrameSize = -1;
            }
            this.durationScanned = true;
        }
        int read = input.read(this.buffer.data, 0, 2048);
        boolean endOfInput = read == -1;
        if (!this.seekMapOutput) {
            if ((this.flags & 1) == 0 || this.averageFrameSize <= 0) {
                useConstantBitrate = false;
            } else {
                useConstantBitrate = true;
            }
            // -9223372036854775807L marks an unknown sample duration.
            if (!useConstantBitrate || this.reader.sampleDurationUs != -9223372036854775807L || endOfInput) {
                // While a constant bitrate is wanted but the reader has no sample duration yet,
                // publishing waits; at end of input without a duration it falls back to an
                // unseekable map.
                if (useConstantBitrate && this.reader.sampleDurationUs != -9223372036854775807L) {
                    // Bitrate is bytes per frame times 8 over the frame duration: an average of
                    // 371 bytes and 21333 us per frame give 371 * 8000000 / 21333 = 139127 bits
                    // per second, computed in long to avoid overflow.
                    this.output.setSeekMap(new FixedBitrateSeekMap(length, this.firstFramePosition, (int) (((long) this.averageFrameSize) * 8000000 / this.reader.sampleDurationUs), this.averageFrameSize, (this.flags & 2) != 0, true));
                } else {
                    this.output.setSeekMap(new UnseekableMap(-9223372036854775807L));
                }
                this.seekMapOutput = true;
            }
        }
        if (endOfInput) {
            return -1;
        }
        this.buffer.setPosition(0);
        this.buffer.setLimit(read);
        if (!this.firstFrameHeaderSet) {
            // The first chunk after construction or a seek carries the stored seek time into the
            // reader.
            this.reader.timeUs = this.seekTimeUs;
            this.firstFrameHeaderSet = true;
        }
        this.reader.consume(this.buffer);
        return 0;
    }

    @Override
    public void init(ExtractorSink sink) {
        this.output = sink;
        // The reader's tracks are created before endTracks, so the sink knows every track before
        // any sample arrives.
        this.reader.createTracks(sink, new TrackIds(0, 1));
        sink.endTracks();
    }

    @Override
    public void release() {
    }
}
