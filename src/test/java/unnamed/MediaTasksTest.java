/*
 * Robolectric tests for three TaskRunnable kinds: kind 1 releases an AudioTrack on an executor and
 * tells a listener through the main handler, kind 8 feeds a media queue through PlayerEventBridge
 * into a CompositeClient tracker, and kind 9 registers a stream source with an
 * AmplitudeProcessor's host.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaTasksTest {
    @Test
    public void releaseTellsListenerAndLastShutsExecutorDown() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        AudioOutput.releaseExecutor = executor;
        // The count matches the two releases below. The one that brings it to zero shuts the
        // executor down and clears releaseExecutor, which is what lets awaitTermination return
        // true.
        AudioOutput.pendingReleaseCount = 2;
        int[] heard = new int[1];
        AudioOutputListener listener = () -> heard[0]++;
        Handler main = new Handler(Looper.getMainLooper());
        AudioTrack track = new AudioTrack.Builder().build();
        executor.execute(new TaskRunnable(track, main, listener, 1));
        executor.execute(new TaskRunnable(new AudioTrack.Builder().build(), main, listener, 1));
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        assertNull(AudioOutput.releaseExecutor);
        // The released track is no longer initialized.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        shadowOf(Looper.getMainLooper()).idle();
        // Listener calls are posted to the main looper, so both arrive only after it is drained.
        assertEquals(2, heard[0]);
    }

    @Test
    public void newQueueTracksPeriodsAndResolvesSelectedOnce() {
        Metadata a = new Metadata("a");
        Metadata b = new Metadata("b");
        PeriodList periods = new PeriodList();
        periods.addAll(Arrays.asList(a, b));
        TrackInfo timeline = new TrackInfo(Arrays.asList("a", "b"));
        CompositeClient tracker = new CompositeClient(new WindowScratch());
        // The player starts at period index 1, the second period, b.
        PlayerHandleImpl player = new PlayerHandleImpl(timeline, 1);
        PlayerEventBridge bridge = new PlayerEventBridge(new EventCollector(tracker, player));
        new TaskRunnable(bridge, new MediaQueue(periods), b, 8).run();
        // The tracker takes the queue's periods as its list and the player's timeline.
        assertEquals(periods, tracker.list);
        assertSame(timeline, tracker.timeline);
        assertSame(b, tracker.selected);
        // An empty queue keeps first and latest; a selected period is not resolved again.
        player.periodIndex = 0;
        new TaskRunnable(bridge, new MediaQueue(new PeriodList()), new Metadata("c"), 8).run();
        assertTrue(tracker.list.isEmpty());
        assertSame(a, tracker.first);
        assertSame(b, tracker.latest);
        assertSame(b, tracker.selected);
    }

    @Test
    public void waveformSourceRegistersItsStreamAtItsOffset() {
        AmplitudeProcessor processor = new AmplitudeProcessor();
        ChannelHost host = new ChannelHost(processor);
        // Two sources go to the same host: one with samples {3, -9} at offset 250, and one with
        // null samples at 50.
        new TaskRunnable(host, "a.pcm", new StreamSource(new short[] {3, -9}, 250), 9).run();
        new TaskRunnable(host, "b.pcm", new StreamSource(null, 50), 9).run();
        assertEquals("b.pcm", processor.filePath);
        // The path follows the last call, but only the stream at offset 250 is registered, and its
        // peak is 9, the larger magnitude of 3 and -9.
        assertEquals("[250]", processor.dataProcessor.dispatcher.registry.streams.keySet().toString());
        assertEquals(Arrays.asList(9), processor.dataProcessor.peaks);
    }
}
