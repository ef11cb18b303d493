/*
 * The process-wide native ad manager. requestAd stores the listener under the native suffix and
 * queues an InitRunnable that carries how many ads to fetch.
 */
package com.galribex.manager;

import android.content.Context;

import com.galribex.interfaces.AdViewNativeListener;

/**
 * Native ads: the listener gets the requested number of ads' content to show itself.
 */
public class AdViewNativeManager extends AdViewRequestManager {

    private static AdViewNativeManager instance;

    public static synchronized AdViewNativeManager getInstance(Context context) {
        if (null == instance) {
            instance = new AdViewNativeManager(context);
        }
        return instance;
    }

    private AdViewNativeManager(Context context) {
        super(context, NATIVE_SUFFIX, "native ads");
    }

    public void requestAd(Context context, String key, AdViewNativeListener listener, int count) {
        setAdListener(key, NATIVE_SUFFIX, listener);
        // The count travels with the init, and the adapter later reads it per key through
        // getAdCount when it loads.
        getScheduler().execute(new InitRunnable(context, this, key, NATIVE_SUFFIX, count));
    }
}
