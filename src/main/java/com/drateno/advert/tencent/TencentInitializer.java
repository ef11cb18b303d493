/*
 * Registers the Tencent ad activity and download service with the host activity through
 * ComponentRegistrar, once per process, via a lazily created singleton.
 */
package com.drateno.advert.tencent;

import android.app.Activity;

import com.drateno.common.util.ComponentRegistrar;

import java.util.Arrays;

public class TencentInitializer {

    private static TencentInitializer instance;

    public static TencentInitializer getInstance() {
        if (instance == null) {
            instance = new TencentInitializer();
        }
        return instance;
    }

    private TencentInitializer() {
    }

    /**
     * Set only after both registrations, so repeat init calls do nothing; no method clears it.
     */
    private boolean initialized = false;

    public void init(Activity context) {
        if (initialized) {
            return;
        }

        ComponentRegistrar.registerActivities(context, Arrays.asList(
                "com.qq.e.ads.ADActivity"
        ));

        ComponentRegistrar.registerServices(context, Arrays.asList(
                "com.qq.e.comm.DownloadService"
        ));

        initialized = true;
    }
}
