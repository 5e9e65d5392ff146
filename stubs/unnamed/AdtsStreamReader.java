// Stand-in for the media library's ADTS reader: splits AAC ADTS frames, and ID3 tags, into timed samples.
package unnamed;

public final class AdtsStreamReader {
    // By the header's 4-bit index.
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    public final boolean exposeId3;
    public final String mimeType;
    // Bytes not yet part of a whole frame or tag, as frames may span chunks.
    public final ByteReader pending = new ByteReader(4096);
    public ExtractorSink.Track audioTrack;
    public ExtractorSink.Track id3Track;
    // The time of the next frame.
    public long timeUs;
    public long sampleDurationUs = -9223372036854775807L;

    // Language and role flags are not kept: this stand-in's formats carry neither.
    public AdtsStreamReader(boolean exposeId3, String language, int roleFlags, String mimeType) {
        this.exposeId3 = exposeId3;
        this.mimeType = mimeType;
        this.pending.setLimit(0);
    }

    public void createTracks(ExtractorSink sink, TrackIds ids) {
        // Track types: 1 is audio, 5 is metadata.
        this.audioTrack = sink.track(ids.next(), 1);
        if (this.exposeId3) {
            this.id3Track = sink.track(ids.next(), 5);
        }
    }

    // Drops a partly received frame, as the next bytes come from elsewhere. The format is kept.
    public void reset() {
        this.pending.setPosition(0);
        this.pending.setLimit(0);
    }

    public void consume(ByteReader data) {
        ByteReader p = this.pending;
        int kept = p.limit - p.position;
        int size = data.limit - data.position;
        byte[] target = kept + size > p.data.length ? new byte[2 * (kept + size)] : p.data;
        System.arraycopy(p.data, p.position, target, 0, kept);
        System.arraycopy(data.data, data.position, target, kept, size);
        data.skipBytes(size);
        p.data = target;
        p.setPosition(0);
        p.setLimit(kept + size);
        int start;
        while ((start = p.position) + 7 <= p.limit) {
            int end;
            int headerSize = 0;
            // 4801587 is "ID3": a 10-byte header, then a body of a synchsafe size.
            boolean id3 = p.readUnsignedInt24() == 4801587;
            if (id3) {
                p.skipBytes(3);
                end = start + 10 > p.limit ? p.limit + 1 : start + 10 + p.readSynchsafeInt();
            } else {
                p.setPosition(start);
                int sync = p.readUnsignedShort() & 65526;
                BitReader bits = new BitReader(p.data, p.limit);
                bits.setPosition(start * 8 + 15);
                // Without the protection-absent bit, a 2-byte CRC follows the 7-byte header.
                headerSize = bits.readBits(1) == 1 ? 7 : 9;
                bits.readBits(2);
                int rateIndex = bits.readBits(4);
                bits.readBits(1);
                int channelConfig = bits.readBits(3);
                bits.readBits(4);
                end = start + bits.readBits(13);
                if (sync != 65520 || rateIndex >= SAMPLE_RATES.length || end - start < headerSize) {
                    // Not a frame: look for the next sync word.
                    p.setPosition(start + 1);
                    continue;
                }
                if (this.sampleDurationUs == -9223372036854775807L) {
                    // Each AAC frame holds 1024 samples per channel; configuration 7 is 7.1.
                    this.sampleDurationUs = 1024000000L / SAMPLE_RATES[rateIndex];
                    this.audioTrack.format(this.mimeType, SAMPLE_RATES[rateIndex], channelConfig == 7 ? 8 : channelConfig);
                }
            }
            if (end > p.limit) {
                break;
            }
            if (!id3) {
                this.audioTrack.sample(this.timeUs, p.data, start + headerSize, end - start - headerSize);
                this.timeUs += this.sampleDurationUs;
            } else if (this.id3Track != null) {
                this.id3Track.sample(this.timeUs, p.data, start, end - start);
            }
            p.setPosition(end);
        }
        p.setPosition(start);
    }
}
