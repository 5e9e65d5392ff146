// Stand-in for the media library's extractor interface: pulls tracks, samples and a seek map from a MediaInput.
package unnamed;

import java.io.IOException;

public interface MediaExtractor {
    boolean sniff(MediaInput input) throws IOException;

    void init(ExtractorSink sink);

    // 0 to be called again, -1 at the end of the input.
    int read(MediaInput input, SeekPosition seekPosition) throws IOException;

    void seek(long position, long timeUs);

    void release();
}
