package com.telvolio.webapp.component.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ALPay {

    private static final int SDK_PAY_FLAG = 1;

    /**
     * context must be an Activity, because it is cast and passed to the PayTask constructor.
     */
    public void pay2(final Context context, final String orderInfo) {

        // pay returns only when the payment finishes, so it runs on its own thread rather than the
        // caller's.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    Class<?> payTaskClass = Class.forName("com.alipay.sdk.app.PayTask");

                    Constructor<?> constructor = payTaskClass.getDeclaredConstructor(Activity.class);
                    // 构造函数的参数
                    Object obj = constructor.newInstance((Activity) context);
                    Method m = payTaskClass.getMethod("pay", String.class, boolean.class);

                    String result = (String) m.invoke(obj, orderInfo, true);
                    PayResult payResult = new PayResult(result);
                    String resultStatus = payResult.getResultStatus();
                    Intent payIntent = new Intent();//新建Intent对象
                    payIntent.setAction("com.telvolio.webapp.activity.MainActivity.PAY");
                    // The result status is sent as "code" through LocalBroadcastManager, so only
                    // receivers in this app see it.
                    payIntent.putExtra("code", resultStatus);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(payIntent);

                } catch (ClassNotFoundException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (NoSuchMethodException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (IllegalAccessException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (InstantiationException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (InvocationTargetException e) {
                    ThrowableExtension.printStackTrace(e);
                }


            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
