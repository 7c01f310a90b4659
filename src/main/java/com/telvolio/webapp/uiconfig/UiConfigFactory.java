/*
 * Parses the bundled "uiconfig" text with Gson; a null result, as from null or empty text, becomes
 * an empty UiConfig.
 */
package com.telvolio.webapp.uiconfig;

import android.content.Context;

import com.google.gson.Gson;
import com.telvolio.webapp.utils.ConfigUtils;

public class UiConfigFactory {

    /**
     * 读取应用自带的界面配置，没有时返回空的菜单
     */
    public static UiConfig create(Context context) {
        UiConfig config = new Gson().fromJson(ConfigUtils.readText(context, "uiconfig"), UiConfig.class);
        return config == null ? new UiConfig() : config;
    }
}
