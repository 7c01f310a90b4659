/*
 * Forwards share, login, payment and mini-program calls to a class loaded by name at run time, so
 * callers need no compile-time link to it. The constructor builds one target instance. Each
 * instance method then looks up a public method by name and exact parameter types and invokes it
 * on that target. Login state crosses a static boundary: login stores the forward and callback
 * values in static fields, and the static handleLogin later hands them to the target's static
 * handleLogin, so login must run first for those values to be set. Each caught reflection failure
 * is printed and swallowed, so the caller only sees a normal return.
 */
package com.telvolio.webapp.component.wx;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvolio.webapp.component.LoginListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WechatComponent {
    /**
     * Stays null if construction by reflection failed; every method except the two pay overloads
     * checks it and does nothing when it is null.
     */
    private Object wxObject;

    /**
     * Static, so shared by every instance; written by login and read by handleLogin, and null
     * until a login call has reached its guarded block.
     */
    private static String forword,callback;

    /**
     * Construction never throws for reflection failures; check behaviour through the later calls,
     * which silently do nothing if the target could not be built.
     */
    public WechatComponent(Context context, String wxAppId, String wxAppSecret) {
        initWX(context, wxAppId, wxAppSecret);
    }

    private void initWX(Context context, String wxAppId, String wxAppSecret) {
        try {
            // Called only from the constructor, where the field is still null, so this branch runs
            // once per instance.
            if(wxObject == null){
                Class _class = Class.forName("com.telvolio.webapp.component.wx.Wechat");
                // The target must declare a constructor taking exactly (Context, String, String);
                // getDeclaredConstructor also finds non-public ones, but newInstance then raises
                // IllegalAccessException, caught below.
                Constructor _constructor = _class.getDeclaredConstructor(Context.class, String.class, String.class);
                wxObject = _constructor.newInstance(context, wxAppId, wxAppSecret);
            }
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

    /**
     * Builds a fresh instance and a fresh target object on every call; only the static fields are
     * shared between them.
     */
    public static WechatComponent factory(Context context, String wxAppId, String wxAppSecret){
        return new WechatComponent(context, wxAppId, wxAppSecret);
    }

    public void shareWX(final String title, final String content, String location,
                        String imageUrl, final int type) {
        try {
            if (wxObject != null) {
                Class _class = Class.forName("com.telvolio.webapp.component.wx.Wechat");
                // getMethod finds public methods only, and the last parameter must be the
                // primitive int; invoke boxes type and the target unboxes it.
                Method _method = _class.getMethod("shareWX", String.class, String.class, String.class, String.class, int.class);
                _method.invoke(wxObject, title, content, location, imageUrl, type);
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
     * The argument order differs from shareWX: requestUrl comes before location, and both are
     * passed through in that order.
     */
    public void shareWXTimeline(String title, String text,
                                String requestUrl, String location, int type) {
        try {
            if (wxObject != null) {
                Class _class = Class.forName("com.telvolio.webapp.component.wx.Wechat");
                Method _method = _class.getMethod("shareWXTimeline", String.class, String.class, String.class, String.class, int.class);
                _method.invoke(wxObject, title, text, requestUrl, location, type);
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
    public void login(String forceUrl, String callBack){
        try {
            if (wxObject != null) {
                // Written through an instance reference but stored statically, so a second login
                // before handleLogin replaces the first pair of values.
                this.forword = forceUrl;
                this.callback = callBack;
                Class _class = Class.forName("com.telvolio.webapp.component.wx.Wechat");
                Method _method = _class.getMethod("login");
                _method.invoke(wxObject);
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
     * Invoking with a null target only works because the looked-up handleLogin is static; if login
     * never ran, forword and callback are passed as null.
     */
    public static void handleLogin(String appId, LoginListener listener){
        try {
            Class _class = Class.forName("com.telvolio.webapp.component.wx.Wechat");
            Method _method = _class.getMethod("handleLogin",String.class, String.class, String.class, LoginListener.class);
            _method.invoke(null, appId, forword, callback, listener);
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
     * Unlike the share methods, there is no wxObject guard, so the call reaches invoke even if
     * construction failed.
     */
    public void pay(String orderInfo){
        try {
            Class _class = Class.forName("com.telvolio.webapp.component.wx.Wechat");
            Method _method = _class.getMethod("pay", String.class);
            // An exception thrown inside the target's pay arrives wrapped in
            // InvocationTargetException and is printed by the handler below.
            _method.invoke(wxObject, orderInfo);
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
     * Public and static, so any code can read the value last stored by openXCX; it is null before
     * the first successful openXCX.
     */
    public static String xcxCallback;
    /**
     * The forword parameter shadows the static field of the same name; only the parameter is
     * passed on, and the static field is left unchanged.
     */
    public void pay(String appId, String partnerId, String prePayId, String packageValues, String nonceStr,
                    String timeStamp, String sign, String forword) {
        try {
            Class _class = Class.forName("com.telvolio.webapp.component.wx.Wechat");
            // Resolves the eight-String overload, which is distinct from the single-String pay
            // lookup above.
            Method _method = _class.getMethod("pay",String.class,String.class,String.class,String.class,String.class,String.class,String.class,String.class);
            _method.invoke(wxObject, appId, partnerId, prePayId, packageValues, nonceStr, timeStamp, sign, forword);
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

    public void openXCX(String xcxId,String url,int funcModel,String callback){
        try {
            if (wxObject != null) {
                Class _class = Class.forName("com.telvolio.webapp.component.wx.Wechat");
                // Only three parameters are looked up; the callback is never passed to the target
                // and is kept locally instead.
                Method _method = _class.getMethod("openXCX", String.class, String.class, int.class);
                _method.invoke(wxObject, xcxId, url, funcModel);
                // Assigned after invoke, so a failed call leaves the previous callback in place.
                xcxCallback = callback;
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
     * Six String arguments are passed through unchanged in this order; a null wxObject makes the
     * whole call a no-op.
     */
    public void shareMusic(String imagePath, String musicUrl, String shareVia, String location, String content, String title){
        try {
            if (wxObject != null) {
                Class _class = Class.forName("com.telvolio.webapp.component.wx.Wechat");
                Method _method = _class.getMethod("shareMusic", String.class, String.class, String.class, String.class, String.class, String.class);
                _method.invoke(wxObject,imagePath, musicUrl, shareVia, location, content, title);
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
     * Same pattern as shareMusic but with five arguments and no shareVia; argument order must
     * match the looked-up signature exactly.
     */
    public void shareVideo(String imagePath, String videoUrl, String location, String content, String title){
        try {
            if (wxObject != null) {
                Class _class = Class.forName("com.telvolio.webapp.component.wx.Wechat");
                Method _method = _class.getMethod("shareVideo", String.class, String.class, String.class, String.class, String.class);
                _method.invoke(wxObject,imagePath, videoUrl, location, content, title);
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
