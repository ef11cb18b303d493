/*
 * Thin wrapper over android.util.Log that puts every debug and error line under one TAG, so they
 * can be filtered together.
 */
package com.drateno.common.util;

import android.util.Log;

/**
 * Logs the ad settings and network start-up under one tag.
 */
public class Logger {

    public static final String TAG = "DratenoAdvert";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
