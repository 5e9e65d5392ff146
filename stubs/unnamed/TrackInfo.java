// Stand-in for a media timeline: its periods' uids in order; equal when they are.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class TrackInfo {
    public final List<Object> periodUids;

    public TrackInfo(List<?> periodUids) {
        this.periodUids = new ArrayList<Object>(periodUids);
    }

    // Fills the scratch with the period at index; past the end there is none.
    public void getPeriod(int index, WindowScratch scratch) {
        scratch.uid = index < periodUids.size() ? periodUids.get(index) : null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TrackInfo && periodUids.equals(((TrackInfo) obj).periodUids);
    }

    @Override
    public int hashCode() {
        return periodUids.hashCode();
    }
}
