// Stand-in for the ZXing module (not served): fetches a long-pressed image and decodes its QR code.
package com.momo.zxing.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

public class LongClickImage {

    public static void setImageUrl(final Activity activity, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    InputStream in = new URL(url).openStream();
                    text = PhotoImage.decode(BitmapFactory.decodeStream(in));
                    in.close();
                } catch (Exception e) {
                    text = null;
                }
                final String result = text;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            Toast.makeText(activity, "未识别到二维码", Toast.LENGTH_SHORT).show();
                        } else {
                            PhotoImage.show(activity, result);
                        }
                    }
                });
            }
        }).start();
    }
}
