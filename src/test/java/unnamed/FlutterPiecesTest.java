/*
 * Robolectric tests of small pieces: FlutterAssetKeys over an AssetLookup, the display inversion
 * check reading a secure setting, SuspendCallAdapter, MainThreadExecutor, SharedPreferencesUtil
 * deletion, the cached views, equality and toString of MultimapView, ConfigSnapshot equality, and
 * ForwardingSeekMap delegation.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import android.provider.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class FlutterPiecesTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void assetKeysAndDisplayInversion() {
        io.flutter.plugins.videoplayer.FlutterAssetKeys keys = new io.flutter.plugins.videoplayer.FlutterAssetKeys(new AssetLookup());
        String sep = File.separator;
        // AssetLookup puts flutter_assets in front of the key, and the package form inserts
        // packages/pkg before the asset name.
        assertEquals("flutter_assets" + sep + "v.mp4", keys.get("v.mp4"));
        assertEquals("flutter_assets" + sep + "packages" + sep + "pkg" + sep + "v.mp4", keys.get("v.mp4", "pkg"));

        DisplayInversionCheck check = new DisplayInversionCheck(new io.flutter.view.AccessibilityBridge(app.getContentResolver()));
        // While the setting is absent the check is off; it then follows the stored 1 or 0.
        assertFalse(check.isEnabled());
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_display_inversion_enabled", 1);
        assertTrue(check.isEnabled());
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_display_inversion_enabled", 0);
        assertFalse(check.isEnabled());
    }

    @Test
    public void suspendCallAdapterAndMainThreadExecutor() {
        Object[] seen = new Object[2];
        SuspendContinuation continuation = new SuspendContinuation() { };
        SuspendBlock block = (first, second) -> {
            seen[0] = first;
            seen[1] = second;
            return second;
        };
        // emit calls the block with the continuation first and the value second. The block returns
        // "value", which is not the suspension marker, so emit returns Sentinel.INSTANCE instead.
        assertSame(Sentinel.INSTANCE, new SuspendCallAdapter(block).emit("value", continuation));
        assertArrayEquals(new Object[] {continuation, "value"}, seen);
        // A block result equal to COROUTINE_SUSPENDED is passed through as is.
        assertSame(CoroutineState.COROUTINE_SUSPENDED, new SuspendCallAdapter(block).emit(CoroutineState.COROUTINE_SUSPENDED, continuation));
        assertNotNull(MainThreadExecutor.INSTANCE.executor);
    }

    @Test
    public void deleteSharedPreferences() {
        assertTrue(app.getSharedPreferences("kept", 0).edit().putInt("n", 1).commit());
        // Preferences named "kept" are stored in shared_prefs/kept.xml under the data directory.
        File file = new File(app.getDataDir(), "shared_prefs/kept.xml");
        assertTrue(file.isFile());
        // Deleting removes that file and reports true.
        assertTrue(SharedPreferencesUtil.deleteSharedPreferences(app, "kept"));
        assertFalse(file.exists());
        // A folder that holds a file cannot be deleted.
        assertTrue(new File(app.getDataDir(), "shared_prefs/stuck.xml/inside").mkdirs());
        // The path cannot be removed, so deletion reports false.
        assertFalse(SharedPreferencesUtil.deleteSharedPreferences(app, "stuck"));
    }

    /**
     * Counts each time a view is built, so the tests can tell whether MultimapView caches its
     * views.
     */
    static final class Views extends MultimapView {
        final Map<String, List<Integer>> map = new HashMap<>();
        int created;

        @Override
        public Map createAsMap() {
            created++;
            return map;
        }

        @Override
        public Set createKeySet() {
            created++;
            return map.keySet();
        }
    }

    @Test
    public void multimapViewsAndSnapshots() {
        Views first = new Views();
        first.map.put("a", List.of(1, 2));
        assertSame(first.asMap(), first.asMap());
        assertSame(first.keySet(), first.keySet());
        // Each view is built once and then reused, so four calls give only two creations.
        assertEquals(2, first.created);
        // containsValue searches inside each key's list, so 2 is found within [1, 2].
        assertTrue(first.containsValue(2));
        assertFalse(first.containsValue(3));
        Views second = new Views();
        second.map.put("a", List.of(1, 2));
        // Equality and hashCode follow the map contents rather than identity.
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertEquals("{a=[1, 2]}", first.toString());
        second.map.put("b", List.of());
        // Even an empty list under a new key makes the maps differ, and the cached view sees the
        // change because it is the same map.
        assertNotEquals(first, second);

        TrackInfo track = new TrackInfo(List.of("p"));
        ConfigSnapshot one = new ConfigSnapshot(1, track, 2, new Metadata("p"), 3, null, 4, null, 5, 6);
        ConfigSnapshot same = new ConfigSnapshot(1, new TrackInfo(List.of("p")), 2, new Metadata("p"), 3, null, 4, null, 5, 6);
        // Snapshots built from equal but distinct TrackInfo objects still compare equal and hash
        // alike.
        assertEquals(one, same);
        assertEquals(one.hashCode(), same.hashCode());
        assertNotEquals(one, new ConfigSnapshot(1, track, 2, new Metadata("p"), 3, null, 4, null, 5, 7));
        // A change in the last number or in the Metadata id makes the snapshots differ.
        assertNotEquals(one, new ConfigSnapshot(1, track, 2, new Metadata("q"), 3, null, 4, null, 5, 6));
    }

    @Test
    public void forwardingSeekMapAsksItsDelegate() {
        SeekPointPair pair = new SeekPointPair(new SeekPointPair.Point(0, 0), new SeekPointPair.Point(1, 1));
        SeekIndex delegate = new SeekIndex() {
            public boolean isSeekable() { return true; }
            public boolean hasSeekPoints() { return true; }
            // Answers only time 9, so the same pair coming back proves the call was forwarded with
            // its argument.
            public SeekPointPair getSeekPoints(long timeUs) { return timeUs == 9 ? pair : null; }
            public long getDurationUs() { return 42; }
        };
        ForwardingSeekMap map = new ForwardingSeekMap(delegate) { };
        assertTrue(map.isSeekable() && map.hasSeekPoints());
        assertSame(pair, map.getSeekPoints(9));
        assertEquals(42, map.getDurationUs());
    }
}
