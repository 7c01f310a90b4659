// Stand-in for the ZXing module (not served): decodes the QR code in an image with ZXing core, then opens
// the URL it holds or shows its text.
package com.momo.zxing.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

public class PhotoImage {

    public static void setImageUri(Activity activity, Uri uri) {
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            String text = decode(BitmapFactory.decodeStream(in));
            in.close();
            show(activity, text);
        } catch (Exception e) {
            Toast.makeText(activity, "未识别到二维码", Toast.LENGTH_SHORT).show();
        }
    }

    static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    static void show(Activity activity, String text) {
        if (text.startsWith("http://") || text.startsWith("https://")) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
        } else {
            new AlertDialog.Builder(activity).setMessage(text).setPositiveButton("确定", null).show();
        }
    }
}
