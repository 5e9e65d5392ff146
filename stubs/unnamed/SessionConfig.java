// Stand-in for a media session's configuration.
package unnamed;

public final class SessionConfig {
}
