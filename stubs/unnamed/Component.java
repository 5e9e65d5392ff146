// Stand-in for a media renderer.
package unnamed;

public interface Component {
}
