package com.telvolio.webapp.utils;

import android.content.Context;
import android.os.SystemClock;

import com.telvolio.webapp.config.AppConfig;

import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

public class ConfigUtils {

    private static long lastClickTime;

    /**
     * 读取 assets 中自带的文本文件，没有时返回 null
     */
    public static String readText(Context context, String name) {
        try {
            // Assets are read whole as UTF-8. A missing asset throws IOException, which gives
            // null.
            BufferedSource in = Okio.buffer(Okio.source(context.getAssets().open(name)));
            String text = in.readUtf8();
            in.close();
            return text;
        } catch (IOException e) {
            LogUtils.error(name + ": " + e);
            return null;
        }
    }

    /**
     * 透明度 0~1 转为两位十六进制，如 "0.5" -> "80"
     */
    public static String convertAlpha(String alpha) {
        try {
            // Example: "0.5" gives 0.5 × 255 = 127.5, which rounds to 128, so "80". Only input
            // from 0 to 1 stays two digits. Unparsable or null input gives "FF".
            return String.format("%02X", Math.round(Float.parseFloat(alpha) * 255));
        } catch (Exception e) {
            return "FF";
        }
    }

    /**
     * 防止连续点击
     */
    public static boolean isBusy() {
        // uptimeMillis is monotonic, so changing the wall clock does not affect the 500 ms window.
        long now = SystemClock.uptimeMillis();
        // A rejected call does not move lastClickTime, so the window counts from the last accepted
        // call. Because the field starts at 0, calls in the first 500 ms of uptime are rejected.
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * webType 为 "1" 时使用 X5 内核，否则使用系统 WebView
     */
    public static boolean isSystemWebView(Context context) {
        // Any value other than exactly "1", null included, selects the system WebView.
        return !"1".equals(AppConfig.getInstance(context).webType);
    }

    /**
     * 分享图标：应用图标
     */
    public static String getShareIcon(Context context) {
        // The path is the icon's numeric resource id, not its name.
        return "android.resource://" + context.getPackageName() + "/" + context.getApplicationInfo().icon;
    }
}
