// Stand-in for the media library's parsable byte array: a big-endian reader over a byte array.
package unnamed;

public final class ByteReader {
    public byte[] data;
    public int position;
    public int limit;

    public ByteReader(int size) {
        this.data = new byte[size];
        this.limit = size;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void skipBytes(int count) {
        position += count;
    }

    public int readUnsignedShort() {
        return readInt(2, 8);
    }

    public int readUnsignedInt24() {
        return readInt(3, 8);
    }

    // ID3 sizes keep 7 bits a byte, so that no size byte looks like a sync byte.
    public int readSynchsafeInt() {
        return readInt(4, 7);
    }

    private int readInt(int bytes, int bitsPerByte) {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value = (value << bitsPerByte) | (data[position++] & ((1 << bitsPerByte) - 1));
        }
        return value;
    }
}
