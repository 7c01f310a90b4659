package com.telvolio.webapp.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class JavaScriptUtils {

    /**
     * 生成回调：javascript:callback('a','b')，参数中的 \ ' 换行和 % 已转义
     */
    public static String geneciCallbackFunction(String callback, String... args) {
        // The callback name is inserted as given, without escaping. With no args the result is
        // "javascript:callback()".
        StringBuilder js = new StringBuilder("javascript:").append(callback).append("(");
        for (int i = 0; i < args.length; i++) {
            // Backslashes are doubled first, so the escapes added for quotes are not doubled
            // again. For example, a'b becomes 'a\'b', and 50% becomes '50%25', which survives URL
            // decoding of the javascript: URL. A null arg becomes 'null'.
            js.append(i == 0 ? "'" : ",'").append(String.valueOf(args[i]).replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25")).append("'");
        }
        return js.append(")").toString();
    }

    /**
     * 在主线程执行 JS（系统或 X5 WebView）
     */
    public static void postJsInWebView(Context context, final ViewGroup browser, final String js) {
        // Always posted to the main looper, even from the main thread, so the script runs later
        // rather than inline.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any other ViewGroup is ignored and gets no script.
                if (browser instanceof android.webkit.WebView) {
                    ((android.webkit.WebView) browser).loadUrl(js);
                } else if (browser instanceof com.tencent.smtt.sdk.WebView) {
                    ((com.tencent.smtt.sdk.WebView) browser).loadUrl(js);
                }
            }
        });
    }
}
