// Stand-in for the Kotlin runtime's byte formatter used by joinToString: two lowercase hex digits.
package unnamed;

public final class HexFormatter {
    public final int kind;

    public HexFormatter(int kind) {
        this.kind = kind;
    }

    // Both kinds format a byte the same way.
    public String format(byte value) {
        return String.format("%02x", value & 0xff);
    }
}
