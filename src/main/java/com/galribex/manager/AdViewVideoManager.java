/*
 * Keeps a single manager for video ads. requestAd registers the listener under the video suffix
 * and queues the shared init, and showAd plays the adapter stored for the key once it has loaded.
 */
package com.galribex.manager;

import android.content.Context;

import com.galribex.interfaces.AdViewVideoListener;

/**
 * Video ads: loaded on request, played by showAd.
 */
public class AdViewVideoManager extends AdViewRequestManager {

    private static AdViewVideoManager instance;

    /**
     * Created lazily under the class lock; only the first caller's context reaches the
     * constructor.
     */
    public static synchronized AdViewVideoManager getInstance(Context context) {
        if (null == instance) {
            instance = new AdViewVideoManager(context);
        }
        return instance;
    }

    private AdViewVideoManager(Context context) {
        super(context, VIDEO_SUFFIX, "videos");
    }

    public void requestAd(Context context, String key, AdViewVideoListener listener) {
        setAdListener(key, VIDEO_SUFFIX, listener);
        // The listener is registered before the init is queued, so it is already in place for any
        // event that init produces.
        getScheduler().execute(new InitRunnable(context, this, key, VIDEO_SUFFIX));
    }

    /**
     * Shows the key's loaded ad; before it is ready this only logs.
     */
    @Override
    public void showAd(String key) {
        // Only raises the access to public; the behaviour is the parent's.
        super.showAd(key);
    }
}
