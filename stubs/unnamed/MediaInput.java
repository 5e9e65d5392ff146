// Stand-in for the media library's extractor input: reads and peeks ahead over a byte source.
package unnamed;

import java.io.IOException;

public interface MediaInput {
    // Reads up to length bytes, peeked ones first; -1 at the end of the input.
    int read(byte[] target, int offset, int length) throws IOException;

    default void peek(byte[] target, int offset, int length) throws IOException {
        peekFully(target, offset, length, false);
    }

    // allowEnd: false, not an EOFException, when the input ends before the first byte.
    boolean peekFully(byte[] target, int offset, int length, boolean allowEnd) throws IOException;

    default void advancePeek(int length) throws IOException {
        advancePeekPosition(length, false);
    }

    boolean advancePeekPosition(int length, boolean allowEnd) throws IOException;

    void resetPeekPosition();

    long getPosition();

    // -1 when unknown.
    long getLength();
}
