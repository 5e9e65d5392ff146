/*
 * Immutable value object holding ten public final fields: microsecond times, track descriptions,
 * channel count, bitrate, metadata and a byte size. Equality is value-based over every field, and
 * hashCode hashes the same fields so the two stay consistent.
 */
package unnamed;

import java.util.Objects;

public final class ConfigSnapshot {
    public final long startUs;
    public final TrackInfo trackInfo;
    public final int channelCount;
    public final Metadata metadata;
    public final long endUs;
    public final TrackInfo outputTrackInfo;
    public final int bitrate;
    public final Metadata drmMetadata;
    public final long durationUs;
    public final long sizeBytes;

    public ConfigSnapshot(long startUs, TrackInfo trackInfo, int channelCount, Metadata metadata, long endUs, TrackInfo outputTrackInfo, int bitrate, Metadata drmMetadata, long durationUs, long sizeBytes) {
        this.startUs = startUs;
        this.trackInfo = trackInfo;
        this.channelCount = channelCount;
        this.metadata = metadata;
        this.endUs = endUs;
        this.outputTrackInfo = outputTrackInfo;
        this.bitrate = bitrate;
        this.drmMetadata = drmMetadata;
        this.durationUs = durationUs;
        this.sizeBytes = sizeBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match rather than instanceof. Because the class is final, both
        // give the same answer.
        if (obj == null || ConfigSnapshot.class != obj.getClass()) {
            return false;
        }
        ConfigSnapshot other = (ConfigSnapshot) obj;
        // Cheap primitive comparisons come first so they can fail fast. trackInfo is dereferenced
        // directly, so equals expects a non-null trackInfo, while metadata, outputTrackInfo and
        // drmMetadata may be null on either side.
        return startUs == other.startUs
                && channelCount == other.channelCount
                && endUs == other.endUs
                && bitrate == other.bitrate
                && durationUs == other.durationUs
                && sizeBytes == other.sizeBytes
                && trackInfo.equals(other.trackInfo)
                && Objects.equals(metadata, other.metadata)
                && Objects.equals(outputTrackInfo, other.outputTrackInfo)
                && Objects.equals(drmMetadata, other.drmMetadata);
    }

    @Override
    public final int hashCode() {
        // Objects.hash boxes each primitive and tolerates null references, so it never throws on
        // the nullable fields.
        return Objects.hash(
            startUs, trackInfo, channelCount, metadata, endUs,
            outputTrackInfo, bitrate, drmMetadata, durationUs, sizeBytes
        );
    }
}
