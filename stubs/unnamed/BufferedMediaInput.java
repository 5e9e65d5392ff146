// Stand-in for the media library's default extractor input: a MediaInput over an InputStream.
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads go through a peek buffer that holds the bytes peeked ahead of the read position. A read
 * takes those bytes first and shifts the rest down. Only an empty buffer lets a read reach the
 * stream. A peek past the buffer's end grows it to at least double its size.
 */
public final class BufferedMediaInput implements MediaInput {
    public final InputStream source;
    public final long length;
    public long position;
    // Bytes peeked but not yet read, from position on.
    public byte[] peekBuffer = new byte[4096];
    public int peekBufferLength;
    // The peek position, counted from position.
    public int peekBufferPosition;

    public BufferedMediaInput(InputStream source, long length) {
        this.source = source;
        this.length = length;
    }

    @Override
    public int read(byte[] target, int offset, int length) throws IOException {
        int count = Math.min(length, peekBufferLength);
        if (count > 0) {
            System.arraycopy(peekBuffer, 0, target, offset, count);
            System.arraycopy(peekBuffer, count, peekBuffer, 0, peekBufferLength - count);
            peekBufferLength -= count;
        } else if ((count = source.read(target, offset, length)) == -1) {
            return -1;
        }
        position += count;
        peekBufferPosition = Math.max(0, peekBufferPosition - count);
        return count;
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEnd) throws IOException {
        int start = peekBufferPosition;
        if (!advancePeekPosition(length, allowEnd)) {
            return false;
        }
        System.arraycopy(peekBuffer, start, target, offset, length);
        return true;
    }

    @Override
    public boolean advancePeekPosition(int length, boolean allowEnd) throws IOException {
        int end = peekBufferPosition + length;
        if (end > peekBuffer.length) {
            peekBuffer = Arrays.copyOf(peekBuffer, Math.max(end, 2 * peekBuffer.length));
        }
        while (peekBufferLength < end) {
            int count = source.read(peekBuffer, peekBufferLength, end - peekBufferLength);
            if (count == -1) {
                if (allowEnd && peekBufferLength == peekBufferPosition) {
                    return false;
                }
                throw new EOFException();
            }
            peekBufferLength += count;
        }
        peekBufferPosition = end;
        return true;
    }

    @Override
    public void resetPeekPosition() {
        peekBufferPosition = 0;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getLength() {
        return length;
    }
}
