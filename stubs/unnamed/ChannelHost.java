// Stand-in for the waveform plug-in's channel host: its binding holds the call handler.
package unnamed;

public final class ChannelHost {
    public final Binding binding;

    public ChannelHost(Object handler) {
        this.binding = new Binding(handler);
    }

    public static final class Binding {
        public final Object handler;

        Binding(Object handler) {
            this.handler = handler;
        }
    }
}
