// Stand-in for a client that two callers share: the messaging request client and the analytics queue tracker.
package unnamed;

import android.os.Bundle;

public final class CompositeClient {
    // The app of the request client; the tracker's scratch period.
    public final Object config;
    public ReadOnlyList list;
    public Metadata first;
    public Metadata latest;
    public Metadata selected;
    public TrackInfo timeline;

    public CompositeClient(Object config) {
        this.config = config;
    }

    // The server, played in process: a delete unregisters the sender. Without Play services no answer comes.
    public PendingTaskImpl sendRequest(String senderId, Bundle args, boolean available) {
        Bundle answer = null;
        if (available) {
            answer = new Bundle();
            if ("1".equals(args.getString("delete"))) {
                answer.putString("unregistered", senderId);
            } else {
                answer.putString("error", "INVALID_PARAMETERS");
            }
        }
        PendingTaskImpl task = new PendingTaskImpl();
        task.finish(answer, null);
        return task;
    }

    // The id in the queue (or the first one) of the period that the player is in.
    public static Metadata resolveSelected(PlayerHandle player, ReadOnlyList list, Metadata first, WindowScratch scratch) {
        ((PlayerHandleImpl) player).snapshot().getPeriod(player.getCurrentPeriodIndex(), scratch);
        for (Object id : list) {
            if (((Metadata) id).periodUid.equals(scratch.uid)) {
                return (Metadata) id;
            }
        }
        return first != null && first.periodUid.equals(scratch.uid) ? first : null;
    }

    public void update(TrackInfo timeline) {
        this.timeline = timeline;
    }
}
