package com.telvolio.webapp.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "webapp";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
