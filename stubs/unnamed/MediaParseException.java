// Stand-in for the media library's parser exception: the input does not follow its format.
package unnamed;

import java.io.IOException;

public final class MediaParseException extends IOException {
    private MediaParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public static MediaParseException malformed(Throwable cause, String message) {
        return new MediaParseException(message, cause);
    }
}
