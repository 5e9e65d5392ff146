// Stand-in for the waveform plug-in's stream dispatcher: its registry of streams by offset.
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public final class OffsetDispatcher {
    public final Registry registry = new Registry();

    public static final class Registry {
        public final Map<Integer, PcmStream> streams = new TreeMap<>();
    }
}
