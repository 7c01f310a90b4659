package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.telvolio.webapp.utils.LogUtils;

import java.lang.reflect.Method;

public class SportStepCommponent {


    private ServiceConnection conn;
    private Object ISportStepInterface;
    private Context context;

    private static volatile SportStepCommponent singleSportStep;

    private SportStepCommponent() {
    }

    public static SportStepCommponent getStepInstance() {
        if (singleSportStep == null) {
            synchronized (SportStepCommponent.class) {
                if (singleSportStep == null) {
                    singleSportStep = new SportStepCommponent();
                }
            }
        }
        return singleSportStep;
    }

    public void openStep(final Activity context) {

        this.context = context;
        try {
            if (ISportStepInterface == null) {
                final Context context1 = context;
                Class stepclz = Class.forName("com.today.step.lib.TodayStepService");
                Intent intent = new Intent(context, stepclz);
                context.startService(intent);
                conn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        try {
                            initSportStepInterface(service);
                        } catch (Exception e) {
                            Toast.makeText(context1, "--------", Toast.LENGTH_SHORT).show();
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                };
                context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            }

        } catch (ClassNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void stopStep(final Activity context) {
        Intent closeIntent = new Intent();

        if (ISportStepInterface == null) {
            closeIntent.putExtra("flag", "2");
            closeIntent.setAction("com.telvolio.webapp.activity.MainActivity");
            context.sendBroadcast(closeIntent);
        } else {
            if (conn != null) {
                closeIntent.putExtra("flag", "2");
                closeIntent.setAction("com.telvolio.webapp.activity.MainActivity");
                context.sendBroadcast(closeIntent);
                // unbind a second later, after the broadcast has gone out
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            context.unbindService(conn);
                            ISportStepInterface = null;
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }).start();
            }
        }

    }


    public boolean isOpenStport() {
        return ISportStepInterface != null;
    }

    private void initSportStepInterface(IBinder service) throws Exception {

        Class stepIface = Class.forName("com.today.step.lib.ISportStepInterface");
        Class[] objs = stepIface.getDeclaredClasses();
        Class StepStub = null;
        for (Class clz : objs) {

            LogUtils.log(clz.getName());
            if (clz.getName().equals("com.today.step.lib.ISportStepInterface$Stub")) {
                StepStub = clz;

            }
        }

        if (StepStub != null) {
            Method mgetDefaultWalkView = StepStub.getMethod("asInterface", IBinder.class);
            ISportStepInterface = mgetDefaultWalkView.invoke(null, service);
        }
    }

    public int getCurrentTimeSportStep() throws Exception {
        int step = -1;
        if (ISportStepInterface != null) {
            Class stepClass = Class.forName("com.today.step.lib.ISportStepInterface");

            Method m = stepClass.getMethod("getCurrentTimeSportStep");
            Object arg1 = m.invoke(ISportStepInterface);
            step = (int) arg1;

        }

        return step;
    }
}
