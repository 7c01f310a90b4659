/*
 * Shares images through the Android send chooser, with both entry points ending in shareImage.
 * shareCutImage decodes a base64 string on the caller's thread, while shareItem downloads the
 * item's icon on a new thread and passes the bytes back to the UI thread. shareImage writes them
 * to a timestamped PNG in the public Pictures folder and sends its file URI.
 */
package com.telvolio.webapp.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.modes.ShareItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Request;

public class ShareHelper {

    /**
     * 分享页面截取的图片（base64）
     */
    public static void shareCutImage(String data, ViewGroup browser) {
        // Everything up to the first comma is dropped, so "data:image/png;base64,AAAA" decodes
        // only "AAAA"; with no comma indexOf gives -1 and the whole string is decoded.
        byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
        shareImage(browser.getContext(), bytes);
    }

    /**
     * 下载分享项的图片后分享
     */
    public static void shareItem(final Activity activity, final ShareItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking download runs off the main thread; any failure, including a
                    // null body, is only printed and nothing is shared.
                    final byte[] bytes = MainApplication.httpClient.newCall(new Request.Builder().url(item.icon).build())
                            .execute().body().bytes();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareImage(activity, bytes);
                        }
                    });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }).start();
    }

    private static void shareImage(Context context, byte[] bytes) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        try {
            // If creating or writing the file fails, the method returns before any chooser opens.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
