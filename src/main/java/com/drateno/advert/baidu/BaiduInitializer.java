/*
 * Registers the Baidu ad activity and file provider with the host activity through
 * ComponentRegistrar, once per process, behind a lazily created singleton.
 */
package com.drateno.advert.baidu;

import android.app.Activity;

import com.drateno.common.util.ComponentRegistrar;

import java.util.Arrays;

public class BaiduInitializer {

    private static BaiduInitializer instance;

    public static BaiduInitializer getInstance() {
        if (instance == null) {
            instance = new BaiduInitializer();
        }
        return instance;
    }

    private BaiduInitializer() {
    }

    /**
     * Set only after both registrations return, so later init calls skip them; nothing in this
     * class resets it.
     */
    private boolean initialized = false;

    public void init(Activity context) {
        if (initialized) {
            return;
        }

        ComponentRegistrar.registerActivities(context, Arrays.asList(
                "com.baidu.mobads.AppActivity"
        ));

        ComponentRegistrar.registerProviders(context, Arrays.asList(
                "com.baidu.mobads.openad.FileProvider"
        ));

        initialized = true;
    }
}
