// Stand-in for the waveform plug-in's handler: the file it reads and its PCM processor.
package unnamed;

public final class AmplitudeProcessor {
    public String filePath;
    public final AudioDataProcessor dataProcessor = new AudioDataProcessor();
}
