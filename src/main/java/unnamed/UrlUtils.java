package unnamed;

import java.net.URI;

public final class UrlUtils {
    public UrlUtils(int kind, boolean flag) {
    }

    /**
     * True only for an absolute https address with a host. An address that does not parse gives
     * false rather than an exception.
     */
    public static boolean isValid(String address) {
        try {
            URI uri = new URI(address);
            return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }
}
