/*
 * Starts the Chartboost SDK with an app id and signature read from the video-ad section of
 * AdConfig, then forwards activity lifecycle events to it. init does its work once; resume, pause
 * and destroy call the matching Chartboost lifecycle methods, but log and return when both keys
 * are empty.
 */
package com.drateno.advert.chartboost;

import android.app.Activity;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.drateno.advert.config.AdConfig;
import com.drateno.common.util.Logger;

public class ChartboostInitializer {

    private static ChartboostInitializer instance;

    public static ChartboostInitializer getInstance() {
        if (instance == null) {
            instance = new ChartboostInitializer();
        }
        return instance;
    }

    private ChartboostInitializer() {}

    private boolean initialized = false;
    public void init(Activity context) {
        if (initialized) {
            return;
        }

        // Stored in the shared ChartboostKeys fields, which resume, pause and destroy check;
        // getKey returns an empty string when the config lacks the entry.
        ChartboostKeys.appId = AdConfig.getKey(AdConfig.AdType.Platform_VideoAd, "Chartboost", "ad_chartboost_app_id");
        ChartboostKeys.appSignature = AdConfig.getKey(AdConfig.AdType.Platform_VideoAd, "Chartboost", "ad_chartboost_signature_id");
        // Stops only when both keys are empty, so a single missing key still reaches
        // startWithAppId. initialized stays false on this path, so a later init call reads the
        // config again.
        if (TextUtils.isEmpty(ChartboostKeys.appId) && TextUtils.isEmpty(ChartboostKeys.appSignature)) {
            Logger.error("Chartboost  appid  is null");
            return;
        }

        Chartboost.startWithAppId(context, ChartboostKeys.appId, ChartboostKeys.appSignature);

        Chartboost.setLoggingLevel(CBLogging.Level.ALL);

        // Replays create, start and resume on the given activity right after starting, before the
        // flag is set.
        Chartboost.onCreate(context);
        Chartboost.onStart(context);
        Chartboost.onResume(context);
        initialized = true;
    }

    public void resume(Activity context) {
        if (TextUtils.isEmpty(ChartboostKeys.appId) && TextUtils.isEmpty(ChartboostKeys.appSignature)) {
            Logger.error("Chartboost  appid  is null");
            return;
        }

        Chartboost.onStart(context);
        Chartboost.onResume(context);
    }

    public void pause(Activity context) {
        if (TextUtils.isEmpty(ChartboostKeys.appId) && TextUtils.isEmpty(ChartboostKeys.appSignature)) {
            Logger.error("Chartboost  appid  is null");
            return;
        }

        Chartboost.onPause(context);
        Chartboost.onStop(context);
    }

    public void destroy(Activity context) {
        if (TextUtils.isEmpty(ChartboostKeys.appId) && TextUtils.isEmpty(ChartboostKeys.appSignature)) {
            Logger.error("Chartboost  appid  is null");
            return;
        }

        Chartboost.onDestroy(context);
    }

}
