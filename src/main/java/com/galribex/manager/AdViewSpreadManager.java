/*
 * Keeps a single manager for spread ads. requestAd registers the listener and records the
 * container under the suffixed key, then queues the shared init on the scheduler. Later steps
 * fetch the container back by that key. When every ration has failed, the listener gets a single
 * onAdFailed with the bare key.
 */
package com.galribex.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.galribex.interfaces.AdViewSpreadListener;

import java.util.HashMap;

/**
 * Spreads (splash ads): the ad goes into the app's container and leaves it after the config's ruleTime.
 */
public class AdViewSpreadManager extends AdViewRequestManager {

    /**
     * Created on the first getInstance call under the class lock; the contexts passed to later
     * calls are ignored.
     */
    private static AdViewSpreadManager instance;
    private final HashMap<String, ViewGroup> containers = new HashMap<String, ViewGroup>();

    public static synchronized AdViewSpreadManager getInstance(Context context) {
        if (null == instance) {
            instance = new AdViewSpreadManager(context);
        }
        return instance;
    }

    private AdViewSpreadManager(Context context) {
        super(context, SPREAD_SUFFIX, "spreads");
    }

    public void requestAd(Context context, String key, AdViewSpreadListener listener, ViewGroup container) {
        setAdListener(key, SPREAD_SUFFIX, listener);
        // Stored as, e.g., "s1_spread"; a second request for the same key replaces the earlier
        // container.
        containers.put(key + SPREAD_SUFFIX, container);
        getScheduler().execute(new InitRunnable(context, this, key, SPREAD_SUFFIX));
    }

    /**
     * The container given with the key's request; key carries the suffix.
     */
    public ViewGroup getContainer(String key) {
        return containers.get(key);
    }

    /**
     * With no ration left the listener gets onAdFailed.
     */
    @Override
    protected void noRationLeft(String key) {
        // removeSuffix turns "s2_spread" back into "s2", which is the form the listener receives:
        // the form test expects exactly one "onAdFailed s2".
        notifyInterface(this, key, SPREAD_SUFFIX, "onAdFailed", new String[]{removeSuffix(key)});
    }
}
