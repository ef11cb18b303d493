package com.kuaiyou.utils;

import android.content.Context;

/**
 * Stand-in for the ad network SDK's display helper.
 */
public class AdViewUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
