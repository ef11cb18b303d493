/*
 * The process-wide interstitial manager. requestAd stores the listener for the key with the
 * interstitial suffix and queues an InitRunnable. showAd defers to the request manager it extends.
 */
package com.galribex.manager;

import android.content.Context;

import com.galribex.interfaces.AdViewInstlListener;

/**
 * Interstitials: loaded on request, shown in a dialog by showAd.
 */
public class AdViewInstlManager extends AdViewRequestManager {

    private static AdViewInstlManager instance;

    public static synchronized AdViewInstlManager getInstance(Context context) {
        if (null == instance) {
            instance = new AdViewInstlManager(context);
        }
        return instance;
    }

    private AdViewInstlManager(Context context) {
        super(context, INSTL_SUFFIX, "interstitials");
    }

    public void requestAd(Context context, String key, AdViewInstlListener listener) {
        // The listener comes first, so the queued init can reach it.
        setAdListener(key, INSTL_SUFFIX, listener);
        getScheduler().execute(new InitRunnable(context, this, key, INSTL_SUFFIX));
    }

    /**
     * Shows the key's loaded ad; before it is ready this only logs.
     */
    @Override
    public void showAd(String key) {
        super.showAd(key);
    }
}
