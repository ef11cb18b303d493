/*
 * Static helpers shared by the mediation code. Every log line goes out under one tag. The dispatch
 * mode and the banner adfill counters are mutable globals, which is why tests reset them after
 * each case. invokeMethod calls a static method by its class name.
 */
package com.galribex.util;

import android.content.Context;
import android.util.Log;

/**
 * Logging, the dispatch settings and small helpers of the mediation core.
 */
public class AdViewUtil {

    /**
     * Both logInfo and logDebug use this tag, so one log filter catches everything.
     */
    public static final String TAG = "Galribex";

    /** 0 picks a ration by weight; any other value takes the rollover order. */
    public static int dispatchMode = 0;
    /** The adfill and other requests counted for the banner, and the adfill share above which adfill goes last. */
    public static int adfill_count_banner = 0;
    public static int common_count_banner = 0;
    /**
     * Test worked example: 3 adfill of 4 counted requests (0.75) is above 0.5, so adfill goes
     * last; 1 of 2 (0.5) is not above it, so adfill goes first.
     */
    public static double adfill_precent_banner = 0.5;

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Calls a static method by reflection; a missing class or method, or the method's failure,
     * throws.
     */
    public static Object invokeMethod(String className, String method, Class<?>[] types, Object[] args) throws Exception {
        // The null receiver means only static methods can be reached this way. An exception thrown
        // inside the method arrives wrapped in InvocationTargetException.
        return Class.forName(className).getMethod(method, types).invoke(null, args);
    }

    public static int getDeviceWidth(Context context) {
        // The width is in physical pixels, not density-independent units.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
