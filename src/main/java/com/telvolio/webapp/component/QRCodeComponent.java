/*
 * Reaches an optional QR-code module only by class name through reflection, so this code compiles
 * and runs whether or not that module is packaged. Each method either starts the scanner screen or
 * hands an image to a static helper. When the class or method cannot be found, the error is
 * printed and the call does nothing.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class QRCodeComponent {

    /**
     * 打开相机
     *
     * @param callback 扫描成功后回调 JS方法名
     */
    public static void open(Activity context, String callback) {
        try {
            // Checking the class first turns a missing scanner into a caught
            // ClassNotFoundException rather than an ActivityNotFoundException from
            // startActivityForResult.
            Class.forName("com.momo.zxing.activity.CaptureActivity");
            Intent intent = new Intent();
            intent.setClassName(context, "com.momo.zxing.activity.CaptureActivity");
            intent.putExtra("callback", callback);
            // The result arrives in this Activity's onActivityResult under request code 1000, so
            // that handler must check for the same code.
            context.startActivityForResult(intent, 1000);
        } catch (ClassNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 长按图片，如果图片中包含二维码可识别
     */
    public static void image(final Activity context, final String imgUrl) {

        try {
            Class<?> caClass = Class.forName("com.momo.zxing.utils.LongClickImage");
            Method method = caClass.getMethod("setImageUrl", Activity.class, String.class);
            // A null receiver invokes a static method. Exceptions thrown inside it arrive wrapped
            // in InvocationTargetException and are only printed.
            method.invoke(null, context, imgUrl);

        } catch (ClassNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchMethodException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvocationTargetException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public static void image(Activity context, Uri uri) {

        try {
            Class<?> caClass = Class.forName("com.momo.zxing.utils.PhotoImage");
            Method method = caClass.getMethod("setImageUri", Activity.class, Uri.class);
            method.invoke(null, context, uri);
        } catch (ClassNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchMethodException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvocationTargetException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
