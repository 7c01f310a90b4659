// Stand-in for support-v4's ContextCompat (r7 lacks it): hands on to the platform (API 23+).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    /**
     * A null permission is passed on unchecked, unlike support-v4, which throws
     * IllegalArgumentException.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
