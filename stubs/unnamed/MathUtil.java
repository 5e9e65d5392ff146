// Stands in for the media library's overflow-free scaling helper.
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MathUtil {
    /** value * multiplier / divisor, exact before the one rounding. */
    public static long scale(long value, long multiplier, long divisor, RoundingMode mode) {
        return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(multiplier))
                .divide(BigDecimal.valueOf(divisor), 0, mode).longValue();
    }
}
