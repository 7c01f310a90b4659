/*
 * Drives a share-and-login helper class that is reached only by name through reflection, so the
 * app still runs when that class is left out. The constructor creates one helper instance and
 * keeps it in tentent. The share and login methods each look up the class and method again, invoke
 * them on that instance, and do nothing when it is null. handleShareResult calls a static method
 * and needs no instance, so it can be used from any Activity's result handler. Every reflection
 * failure is printed and swallowed, so callers get no sign that a share or login was not started.
 */
package com.telvolio.webapp.component.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvolio.webapp.component.LoginListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TencentComponent {


    private String forword;
    private String callback;
    /**
     * Holds the helper instance built in init. It stays null if the class is absent or its
     * constructor fails, and each instance method checks it before use.
     */
    private Object tentent;

    public TencentComponent(Context context, String tencentId) {
        init(context, tencentId);
    }

    private void init(Context context, String tencentId) {
        try {

            Class<?> caClass = Class.forName("com.telvolio.webapp.component.qq.TencentShareWithLogin");
            // The helper must declare a constructor taking exactly (Context, String). Any other
            // signature throws NoSuchMethodException and leaves tentent null.
            Constructor declaredConstructor = caClass.getDeclaredConstructor(Context.class, String.class);
            // An exception thrown inside the helper's constructor reaches this code wrapped in
            // InvocationTargetException.
            tentent = declaredConstructor.newInstance(context, tencentId);
        } catch (ClassNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchMethodException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InstantiationException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvocationTargetException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void qqShare(Activity activity, String url, String title, String
            description, String image, int flag) {


        try {
            // Without this guard, invoke on a null receiver would throw NullPointerException for
            // an instance method, and none of these catch blocks handle that exception.
            if (tentent != null) {
                Class<?> caClass = Class.forName("com.telvolio.webapp.component.qq.TencentShareWithLogin");
                // getMethod matches only public methods with these exact parameter types.
                // int.class is the primitive type, so a helper method taking Integer would not be
                // found.
                Method method = caClass.getMethod("shareToQQ", Activity.class, String.class, String.class, String.class, String.class, int.class);
                // flag is boxed to Integer for invoke and unboxed back to int by reflection.
                method.invoke(tentent, activity, url, title, description, image, flag);


            }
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

    public void qqShareTOZone(Activity activity, String url, String title, String description, String image, int flag) {

        try {
            if (tentent != null) {
                Class<?> caClass = Class.forName("com.telvolio.webapp.component.qq.TencentShareWithLogin");
                Method method = caClass.getMethod("publishToQzone", Activity.class, String.class, String.class, String.class, String.class, int.class);
                method.invoke(tentent, activity, url, title, description, image, flag);

            }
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


    public void shareMusic(Activity activity, String tilte, String url, String authorUrl, String authorName) {


        try {
            if (tentent != null) {
                Class<?> caClass = Class.forName("com.telvolio.webapp.component.qq.TencentShareWithLogin");
                Method method = caClass.getMethod("shareMusic", Activity.class, String.class, String.class, String.class, String.class);
                // Arguments go in the order title, url, authorUrl, authorName and must match the
                // helper's parameter order. All four are Strings, so a swap would not be caught.
                method.invoke(tentent, activity, tilte, url, authorUrl, authorName);
            }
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

    /**
     * 分享结果回调
     */
    public static void handleShareResult(final Activity activity, int requestCode, int returnCode,
                                         Intent data) {

        try {


            Class<?> caClass = Class.forName("com.telvolio.webapp.component.qq.TencentShareWithLogin");
            Method method = caClass.getMethod("shareResultHandle", Activity.class, int.class, int.class, Intent.class);
            // A null receiver invokes shareResultHandle as a static method, which is why this
            // works before or without a TencentComponent instance.
            method.invoke(null, activity, requestCode, returnCode, data);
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

    public void qqLogin(Context context, String appid, String callback, LoginListener l) {
        try {
            if (tentent != null) {
                Class<?> caClass = Class.forName("com.telvolio.webapp.component.qq.TencentShareWithLogin");
                // LoginListener.class must be the exact declared parameter type. The listener is
                // passed through to the helper unchanged.
                Method method = caClass.getMethod("qqLogin", Context.class, String.class, String.class, LoginListener.class);
                method.invoke(tentent, context, appid, callback, l);
            }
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
