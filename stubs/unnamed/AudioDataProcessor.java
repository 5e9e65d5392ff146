// Stand-in for the waveform plug-in's PCM processor: turns the registered streams into peaks.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class AudioDataProcessor {
    public final OffsetDispatcher dispatcher = new OffsetDispatcher();
    public boolean hasPendingStreams;
    public final List<Integer> peaks = new ArrayList<>();

    // One peak a stream, in offset order, rebuilt only when a stream came in since the last refresh.
    public void refresh() {
        if (!hasPendingStreams) {
            return;
        }
        peaks.clear();
        for (PcmStream stream : dispatcher.registry.streams.values()) {
            int peak = 0;
            for (short sample : stream.samples) {
                peak = Math.max(peak, Math.abs(sample));
            }
            peaks.add(peak);
        }
        hasPendingStreams = false;
    }
}
