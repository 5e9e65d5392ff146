// Stands in for the media library's error for an audio format a processor can't handle.
package unnamed;

public final class AudioProcessingException extends Exception {
    public AudioProcessingException(AudioFormat format) {
        super("Unhandled format: " + format.sampleRate + " Hz, " + format.channelCount
                + " channels, encoding " + format.encoding);
    }
}
