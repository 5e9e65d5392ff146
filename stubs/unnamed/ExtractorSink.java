// Stand-in for the media library's extractor output: receives the tracks, their samples and the seek map.
package unnamed;

public interface ExtractorSink {
    Track track(int id, int type);

    // No more tracks will be added.
    void endTracks();

    void setSeekMap(SeekIndex seekMap);

    interface Track {
        void format(String mimeType, int sampleRate, int channelCount);

        void sample(long timeUs, byte[] data, int offset, int size);
    }
}
