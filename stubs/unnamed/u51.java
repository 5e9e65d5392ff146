// Stand-in for the Kotlin runtime's text helpers: trim.
package unnamed;

public final class u51 {
    /** The text without its leading and trailing whitespace. */
    public static CharSequence l0(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) start++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        return text.subSequence(start, end);
    }
}
