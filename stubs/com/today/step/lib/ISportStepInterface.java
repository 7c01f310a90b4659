// Stand-in for the TodayStep step-counter library (not served): the bound service's interface (in-process binder).
package com.today.step.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISportStepInterface extends IInterface {

    String DESCRIPTOR = "com.today.step.lib.ISportStepInterface";

    int getCurrentTimeSportStep();

    abstract class Stub extends Binder implements ISportStepInterface {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISportStepInterface asInterface(IBinder binder) {
            // A remote binder gives null here, whereas generated AIDL code returns a proxy.
            return binder == null ? null : (ISportStepInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
