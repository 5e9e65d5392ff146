// Stand-in for the media library's constant bitrate seek map: times and byte positions follow from the bitrate.
package unnamed;

/**
 * Maps a time to a byte offset of timeUs * bitrate / 8000000. The offset is cut to a whole frame
 * when frameAligned, and to the last whole frame. For example, 128000 bit/s at 1000000 µs gives
 * byte 16000 past firstFramePosition.
 */
public final class FixedBitrateSeekMap implements SeekIndex {
    public final long firstFramePosition;
    public final int bitrate;
    public final int frameSize;
    public final boolean allowSeeksIfLengthUnknown;
    public final boolean frameAligned;
    // Bytes from the first frame to the end, -1 when the length is unknown.
    public final long dataSize;

    public FixedBitrateSeekMap(long inputLength, long firstFramePosition, int bitrate, int frameSize, boolean allowSeeksIfLengthUnknown, boolean frameAligned) {
        this.firstFramePosition = firstFramePosition;
        this.bitrate = bitrate;
        this.frameSize = frameSize;
        this.allowSeeksIfLengthUnknown = allowSeeksIfLengthUnknown;
        this.frameAligned = frameAligned;
        this.dataSize = inputLength == -1 ? -1 : Math.max(0, inputLength - firstFramePosition);
    }

    @Override
    public boolean isSeekable() {
        return this.dataSize != -1 || this.allowSeeksIfLengthUnknown;
    }

    @Override
    public boolean hasSeekPoints() {
        return isSeekable();
    }

    @Override
    public SeekPointPair getSeekPoints(long timeUs) {
        long offset = isSeekable() ? timeUs * this.bitrate / 8000000 : 0;
        if (this.frameAligned) {
            offset = offset / this.frameSize * this.frameSize;
        }
        if (this.dataSize != -1) {
            // The last point is the start of the last whole frame.
            offset = Math.max(0, Math.min(offset, this.dataSize - this.frameSize));
        }
        SeekPointPair.Point first = point(offset);
        long next = offset + this.frameSize;
        if (!isSeekable() || first.timeUs >= timeUs || (this.dataSize != -1 && next >= this.dataSize)) {
            return new SeekPointPair(first, first);
        }
        return new SeekPointPair(first, point(next));
    }

    private SeekPointPair.Point point(long offset) {
        return new SeekPointPair.Point(offset * 8000000 / this.bitrate, this.firstFramePosition + offset);
    }

    @Override
    public long getDurationUs() {
        return this.dataSize == -1 ? -9223372036854775807L : this.dataSize * 8000000 / this.bitrate;
    }
}
