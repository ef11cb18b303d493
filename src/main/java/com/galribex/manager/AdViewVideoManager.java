package com.galribex.manager;

import android.content.Context;

import com.galribex.InitConfiguration;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.interfaces.AdViewVideoListener;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Ration;

/**
 * Video ads: loaded on request, played by showAd.
 */
public class AdViewVideoManager extends AdViewManager {

    private static AdViewVideoManager instance;

    public static synchronized AdViewVideoManager getInstance(Context context) {
        if (null == instance) {
            instance = new AdViewVideoManager(context);
        }
        return instance;
    }

    private AdViewVideoManager(Context context) {
        super(context);
    }

    public void init(InitConfiguration configuration, String[] keys) {
        init(configuration, keys, VIDEO_SUFFIX);
    }

    public void requestAd(Context context, String key, AdViewVideoListener listener) {
        setAdListener(key, VIDEO_SUFFIX, listener);
        getScheduler().execute(new InitRunnable(context, this, key, VIDEO_SUFFIX));
    }

    /**
     * Shows the key's loaded ad; before it is ready this only logs.
     */
    public void showAd(String key) {
        AdViewAdapter adapter = getAdAdapter(key + VIDEO_SUFFIX);
        if (null == adapter) {
            AdViewUtil.logInfo("no ad loaded for " + key);
            return;
        }
        adapter.showAd();
    }

    @Override
    protected void handle(String key) {
        AdViewAdapter adapter = AdViewAdapter.handle(this, getAcitveRation(key), key);
        if (null != adapter) {
            storeAdapter(key, adapter);
        }
    }

    /**
     * The next rollover ration is tried; with none left the request ends: the listener was told at each failure.
     */
    @Override
    protected void rotatePriAd(String key) {
        AdRation adRation = getAdRation(key);
        Ration ration = getRollover(adRation.getRollovers());
        if (null == ration) {
            AdViewUtil.logInfo("no ration left for " + key);
            return;
        }
        adRation.setActiveRation(ration);
        handler.post(new HandleAdRunnable(this, key));
    }

    @Override
    protected void rotateThreadedPri(String key, int time) {
        AdViewUtil.logInfo("videos do not refresh");
    }

    @Override
    protected void rotateThreadedDelayed(String key) {
        AdViewUtil.logInfo("videos do not refresh");
    }

    @Override
    protected void rotateAd(String key) {
        AdViewUtil.logInfo("videos do not refresh");
    }
}
