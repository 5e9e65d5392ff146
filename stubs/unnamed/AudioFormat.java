// Stands in for the media library's PCM audio format.
package unnamed;

public final class AudioFormat {
    /** No format yet: every value is -1. */
    public static final AudioFormat NOT_SET = new AudioFormat(-1, -1, -1);

    public final int sampleRate;
    public final int channelCount;
    /** 2 for 16-bit PCM, 4 for float PCM. */
    public final int encoding;

    public AudioFormat(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
    }
}
