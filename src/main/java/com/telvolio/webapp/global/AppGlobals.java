/*
 * Keeps app-wide state in public static fields that any code reads or reassigns directly, with no
 * instance or locking. Each field starts at the value shown, or null/false when none is given, and
 * keeps its last assignment while the class is loaded.
 */
package com.telvolio.webapp.global;

import java.util.HashMap;
import java.util.Map;

public class AppGlobals {
    /**
     * 状态码
     */
    public static int lastStatus = -1;
    /**
     * 应用模式
     */
    public static int mode = 1;
    /**
     * 版本号
     */
    public static String versionCode = "1";
    /*图片裁剪*/
    public static String cutImageData;
    public static String pendingLocationCallback;
    public static Object pendingShareData;
    /*正在更新*/
    public static boolean isUpdating;

    /**
     * Empty-string defaults let callers compare or concatenate these without a null check.
     */
    public static String appId = "";
    public static String channel = "";
    public static String deviceId = "";
    public static String token = "";
    /*广告状态*/
    public static int adStatus = -1;

    public static String userName = "";
    public static String userAvatar = "";

    public static String orderId = "";

    public static String appCountUrl = "http://api.webapp.example/public/adv/index/appcount";
    public static String phone = "";
    public static String copyright = "";
    public static String shareTitle = "";
    /**
     * 是否第一次启动
     */
    public static boolean isFirstLaunch;
    public static boolean isDebug;
    public static boolean hasShownAd;
    /**
     * A plain HashMap, so concurrent writers must synchronize themselves.
     */
    public static Map<String, String> extras = new HashMap<>();
    /**
     * Starts as null, unlike versionCode.
     */
    public static String updateVersion;
}
