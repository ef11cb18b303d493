/*
 * Registers the Galribex SDK's activities and download service once, behind a lazily created
 * singleton. It also builds one shared InitConfiguration that updates every time and keeps the
 * default banner close setting. The flag and the configuration both live on the singleton, so
 * repeat calls reuse them.
 */
package com.drateno.advert.galribex;

import android.app.Activity;

import com.galribex.InitConfiguration;
import com.drateno.common.util.ComponentRegistrar;

import java.util.Arrays;

public class GalribexInitializer {

    private static GalribexInitializer instance;

    public static GalribexInitializer getInstance() {
        if (instance == null) {
            instance = new GalribexInitializer();
        }
        return instance;
    }

    private boolean initialized = false;
    public void init(Activity activity) {
        if (initialized) {
            return;
        }

        ComponentRegistrar.registerActivities(activity, Arrays.asList(
                "com.galribex.AdviewWebView",
                "com.galribex.AdActivity",
                "com.kuaiyou.video.vast.activity.VASTAdActivity"
        ));

        ComponentRegistrar.registerServices(activity, Arrays.asList(
                "com.galribex.DownloadService"
        ));

        initialized = true;
    }

    private GalribexInitializer() {}

    private InitConfiguration configuration = null;
    /**
     * Only the first caller's activity reaches the builder; every later call returns that same
     * object whatever activity it passes.
     */
    public InitConfiguration buildConfiguration(Activity activity) {
        if (configuration == null) {
            configuration = new InitConfiguration.Builder(activity)
                    .setUpdateMode(InitConfiguration.UpdateMode.EVERYTIME)
                    .setBannerCloseble(InitConfiguration.BannerSwitcher.DEFAULT)
                    .build();
        }
        return configuration;
    }

}
