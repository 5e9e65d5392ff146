// Stand-in for the media library's standard renderer: its defaults and flags.
package unnamed;

public final class StandardComponent implements Component {
    public final ComponentDefaults defaults;
    public final int flags;

    public StandardComponent(ComponentDefaults defaults, int flags) {
        this.defaults = defaults;
        this.flags = flags;
    }
}
