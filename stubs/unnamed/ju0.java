// Stand-in for the Kotlin runtime's Regex: a compiled regular expression.
package unnamed;

import java.util.regex.Pattern;

public final class ju0 {
    public final Pattern g;

    public ju0(String pattern) {
        this.g = Pattern.compile(pattern);
    }
}
