// Stand-in for the media library's renderer defaults.
package unnamed;

public final class ComponentDefaults {
    public static final ComponentDefaults DEFAULT = new ComponentDefaults();
}
