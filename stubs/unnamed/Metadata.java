// Stand-in for a media period id: equal when the period uids are.
package unnamed;

public final class Metadata {
    public final Object periodUid;

    public Metadata(Object periodUid) {
        this.periodUid = periodUid;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Metadata && periodUid.equals(((Metadata) obj).periodUid);
    }

    @Override
    public int hashCode() {
        return periodUid.hashCode();
    }
}
