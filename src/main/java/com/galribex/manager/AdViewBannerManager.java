/*
 * The process-wide banner manager. requestAd stores the app listener under the key and banner
 * suffix, then queues an InitRunnable on the scheduler. getAdViewLayout hands out that key's
 * layout. Rotation is timed on the same scheduler: rotateAd picks the next ration and posts its
 * handling to handler. When no ration is left, the rollovers are reset and a priority rotation is
 * scheduled after the config's cycle.
 */
package com.galribex.manager;

import android.content.Context;

import com.galribex.AdViewLayout;
import com.galribex.interfaces.AdViewBannerListener;
import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Ration;

import java.util.concurrent.TimeUnit;

/**
 * Banners: the ad goes into the key's AdViewLayout and is replaced after each refresh cycle.
 */
public class AdViewBannerManager extends AdViewRequestManager {

    private static AdViewBannerManager instance;

    public static synchronized AdViewBannerManager getInstance(Context context) {
        if (null == instance) {
            instance = new AdViewBannerManager(context);
        }
        return instance;
    }

    private AdViewBannerManager(Context context) {
        super(context, BANNER_SUFFIX, "banners");
    }

    public void requestAd(Context context, String key, AdViewBannerListener listener) {
        // The listener is stored before the init is queued, so events from that init can find it.
        setAdListener(key, BANNER_SUFFIX, listener);
        getScheduler().execute(new InitRunnable(context, this, key, BANNER_SUFFIX));
    }

    /**
     * The layout the key's banners show in, for the app to put on screen.
     */
    public AdViewLayout getAdViewLayout(Context context, String key) {
        return getView(context, this, key + BANNER_SUFFIX);
    }

    /**
     * With no ration left, the rollovers start again after the refresh cycle.
     */
    @Override
    protected void noRationLeft(String key) {
        AdRation adRation = getAdRation(key);
        resetRollover(adRation);
        rotateThreadedPri(key, adRation.getExtra().cycle);
    }

    @Override
    protected void rotateThreadedPri(String key, int time) {
        // time is in seconds: a cycle of 30 runs the next RotatePriAdRunnable 30 s later.
        getScheduler().schedule(new RotatePriAdRunnable(this, key), time, TimeUnit.SECONDS);
    }

    @Override
    protected void rotateThreadedDelayed(String key) {
        // A delayed rotation always waits the key's cycle, taken from its Extra.
        getScheduler().schedule(new RotateAdRunnable(this, key), getExtra(key).cycle, TimeUnit.SECONDS);
    }

    @Override
    protected void rotateAd(String key) {
        AdRation adRation = getAdRation(key);
        Ration ration = getRation(adRation);
        // With no ration to show, rotation falls back to rotatePriAd rather than leaving the
        // banner as it is.
        if (null == ration) {
            rotatePriAd(key);
            return;
        }
        adRation.setActiveRation(ration);
        // The chosen ration is marked active before the handling is posted, so HandleAdRunnable
        // acts on it.
        handler.post(new HandleAdRunnable(this, key));
    }
}
