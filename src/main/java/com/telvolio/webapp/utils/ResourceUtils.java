/*
 * Looks up a drawable id by name in this app's package; getIdentifier also gives 0 when no
 * drawable has that name.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;

public class ResourceUtils {

    /**
     * 按名字查找 drawable，没有时返回 0
     */
    public static int getResourceId(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
