// Stand-in for the media library's renderer factory.
package unnamed;

public interface ComponentFactory {
    Component[] createComponents();
}
