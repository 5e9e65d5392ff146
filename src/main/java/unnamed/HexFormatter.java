package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * The transform that joinToString applies to each byte of a digest: two lowercase hex digits.
 */
public final class HexFormatter implements Function1<Byte, CharSequence> {
    public final int kind;

    public HexFormatter(int kind) {
        this.kind = kind;
    }

    // Both kinds format a byte the same way.
    @Override
    public CharSequence invoke(Byte value) {
        return String.format("%02x", value & 0xff);
    }
}
