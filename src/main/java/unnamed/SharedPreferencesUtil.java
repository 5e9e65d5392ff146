/*
 * Deletes a named shared preferences file through the given context and returns whether the
 * deletion succeeded.
 */
package unnamed;

import android.content.Context;

public abstract class SharedPreferencesUtil {
    public static final boolean deleteSharedPreferences(Context context, String name) {
        return context.deleteSharedPreferences(name);
    }
}
