// Stand-in for the media library's track id generator: ids from a first id, by a fixed step.
package unnamed;

public final class TrackIds {
    public int nextId;
    public final int step;

    public TrackIds(int firstId, int step) {
        this.nextId = firstId;
        this.step = step;
    }

    public int next() {
        int id = this.nextId;
        this.nextId += this.step;
        return id;
    }
}
