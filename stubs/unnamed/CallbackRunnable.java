// Stand-in for the audio sink's listener calls, posted to the listener's thread.
package unnamed;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final AudioOutputListener listener;

    public CallbackRunnable(int kind, AudioOutputListener listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                // A track was released.
                listener.onReleased();
                break;
            default:
                break;
        }
    }
}
