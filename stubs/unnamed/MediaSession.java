// Stand-in for the media session that the adapter builds.
package unnamed;

public interface MediaSession {
}
