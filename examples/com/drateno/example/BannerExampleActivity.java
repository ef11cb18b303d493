/*
 * Sets up ads for one activity and shows a single banner for the key "demo". It initializes the
 * components, builds the InitConfiguration, and takes the config server address from the launching
 * intent. It then registers the listener and queues the banner request. Finally it makes the key's
 * layout the whole content view. The listener only logs, under TAG, so a caller can read the
 * events back from the log. onDestroy releases the banner manager before the activity goes away.
 */
package com.drateno.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.drateno.advert.galribex.GalribexInitializer;
import com.galribex.ConfigReportManager;
import com.galribex.InitConfiguration;
import com.galribex.interfaces.AdViewBannerListener;
import com.galribex.manager.AdViewBannerManager;

/**
 * The app's part of showing a banner: start the components and the configuration, point the
 * config server setting at the server named by the intent, request a banner for one key, put its
 * layout on screen and log what the listener gets.
 */
public class BannerExampleActivity extends Activity {

    public static final String TAG = "BannerExample";
    public static final String EXTRA_CONFIG_SERVER = "config_server";
    public static final String KEY = "demo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GalribexInitializer.getInstance().init(this);
        InitConfiguration configuration = GalribexInitializer.getInstance().buildConfiguration(this);
        // serverUrl is read each time a queued load or report runs, so it must be set before the
        // first request is queued below.
        ConfigReportManager.serverUrl = getIntent().getStringExtra(EXTRA_CONFIG_SERVER);

        AdViewBannerManager bannerManager = AdViewBannerManager.getInstance(this);
        bannerManager.init(configuration, new String[]{KEY});
        bannerManager.requestAd(this, KEY, new AdViewBannerListener() {
            @Override
            public void onAdDisplay(String key) {
                Log.i(TAG, "onAdDisplay " + key);
            }

            @Override
            public void onAdClick(String key) {
                Log.i(TAG, "onAdClick " + key);
            }

            @Override
            public void onAdClose(String key) {
                Log.i(TAG, "onAdClose " + key);
            }

            @Override
            public void onAdFailed(String key) {
                Log.i(TAG, "onAdFailed " + key);
            }
        });
        // requestAd has only queued work at this point, so the layout for the same KEY goes on
        // screen empty and is filled later.
        setContentView(bannerManager.getAdViewLayout(this, KEY));
    }

    @Override
    protected void onDestroy() {
        // The manager is a process-wide instance, so it is destroyed here explicitly rather than
        // left to outlive the activity.
        AdViewBannerManager.getInstance(this).destroy();
        super.onDestroy();
    }
}
