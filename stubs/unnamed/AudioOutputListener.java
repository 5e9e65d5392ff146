// Stand-in for the audio sink's listener.
package unnamed;

public interface AudioOutputListener {
    void onReleased();
}
