// Stand-in for the media library's position holder: where an extractor asks the caller to continue reading.
package unnamed;

public final class SeekPosition {
    public long position;
}
