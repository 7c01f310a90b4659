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

/**
 * Holds a single reflective binding to the step service. The service classes are looked up by
 * name, so this class compiles without them.
 */
public class SportStepCommponent {


    private ServiceConnection conn;
    private Object sportStepInterface;
    private Context context;

    /**
     * Volatile so the double-checked creation below never hands out a partly built instance.
     */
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
            // Does nothing once the interface has been obtained.
            if (sportStepInterface == null) {
                Class stepclz = Class.forName("com.today.step.lib.TodayStepService");
                Intent intent = new Intent(context, stepclz);
                // The service is started as well as bound, so it keeps running after
                // unbindService.
                context.startService(intent);
                conn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        try {
                            initSportStepInterface(service);
                        } catch (Exception e) {
                            Toast.makeText(context, "--------", Toast.LENGTH_SHORT).show();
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

        // With nothing bound, only the stop broadcast is sent.
        if (sportStepInterface == null) {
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
                            // Unbinding waits a second so the stop broadcast goes out first. The
                            // interface is cleared only after the unbind, so isOpenStport stays
                            // true during that second.
                            Thread.sleep(1000);
                            context.unbindService(conn);
                            sportStepInterface = null;
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }).start();
            }
        }

    }


    public boolean isOpenStport() {
        return sportStepInterface != null;
    }

    /**
     * Finds the Stub nested class by name. If it is absent, the interface stays null and no error
     * is raised.
     */
    private void initSportStepInterface(IBinder service) throws Exception {

        Class stepIface = Class.forName("com.today.step.lib.ISportStepInterface");
        Class[] nestedClasses = stepIface.getDeclaredClasses();
        Class stepStub = null;
        for (Class clz : nestedClasses) {

            LogUtils.log(clz.getName());
            if (clz.getName().equals("com.today.step.lib.ISportStepInterface$Stub")) {
                stepStub = clz;

            }
        }

        if (stepStub != null) {
            Method asInterface = stepStub.getMethod("asInterface", IBinder.class);
            // asInterface is static, hence the null receiver.
            sportStepInterface = asInterface.invoke(null, service);
        }
    }

    public int getCurrentTimeSportStep() throws Exception {
        // -1 means no service interface is held.
        int step = -1;
        if (sportStepInterface != null) {
            Class stepClass = Class.forName("com.today.step.lib.ISportStepInterface");

            Method m = stepClass.getMethod("getCurrentTimeSportStep");
            step = (int) m.invoke(sportStepInterface);

        }

        return step;
    }
}
