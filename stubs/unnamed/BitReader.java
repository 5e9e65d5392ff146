// Stand-in for the media library's parsable bit array: reads big-endian bit fields from a byte array.
package unnamed;

public final class BitReader {
    public final byte[] data;
    // In bits from the start of data.
    public int position;

    // Reads are not checked against the limit: callers stay within it.
    public BitReader(byte[] data, int limit) {
        this.data = data;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++, position++) {
            value = (value << 1) | ((data[position >> 3] >> (7 - (position & 7))) & 1);
        }
        return value;
    }
}
