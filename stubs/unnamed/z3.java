// Stand-in for the Kotlin runtime's array helpers: joinToString over bytes.
package unnamed;

public final class z3 {
    /** Joins each byte, formatted by formatter, with separator. mask only says which defaults apply. */
    public static String E0(byte[] bytes, CharSequence separator, HexFormatter formatter, int mask) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) out.append(separator);
            out.append(formatter.format(bytes[i]));
        }
        return out.toString();
    }
}
