/*
 * Runs actions the web page asks for: clearing the browser cache, handling QR codes and sharing
 * text. share stores the item's callback name in the static callbackId before the chooser opens,
 * so code that handles the share result can read it later. clearCache accepts either the system
 * WebView or the X5 WebView and does nothing for any other view.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.ShareItem;

public class ActionUtils {

    /**
     * 分享结果回调的页面方法名
     */
    public static String callbackId;

    /**
     * 清除 WebView 缓存（系统或 X5）
     */
    public static void clearCache(Activity activity, ViewGroup browser, int type) {
        if (browser instanceof android.webkit.WebView) {
            ((android.webkit.WebView) browser).clearCache(true);
        } else if (browser instanceof com.tencent.smtt.sdk.WebView) {
            ((com.tencent.smtt.sdk.WebView) browser).clearCache(true);
        }
    }

    /**
     * 长按的图片中识别二维码，没有图片时打开扫码
     */
    public static void handleQrcode(Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {
            QRCodeComponent.image(activity, url);
        } else {
            QRCodeComponent.open(activity, AppConfig.getInstance(activity).qrCallbackType);
        }
    }

    /**
     * 系统分享
     */
    public static void share(Activity activity, ShareItem item, int type) {
        callbackId = item.callback;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
        // A null description or url is appended as the text "null".
        intent.putExtra(Intent.EXTRA_TEXT, item.description + " " + item.url);
        activity.startActivity(Intent.createChooser(intent, item.title));
    }
}
