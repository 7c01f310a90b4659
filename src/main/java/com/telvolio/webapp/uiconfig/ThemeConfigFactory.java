/*
 * Returns a new default ThemeConfig on each call and ignores the context.
 */
package com.telvolio.webapp.uiconfig;

import android.content.Context;

public class ThemeConfigFactory {

    public static ThemeConfig create(Context context) {
        return new ThemeConfig();
    }
}
