package com.galribex.manager;

import android.content.Context;

import com.galribex.InitConfiguration;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.interfaces.AdViewInstlListener;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Ration;

/**
 * Interstitials: loaded on request, shown in a dialog by showAd.
 */
public class AdViewInstlManager extends AdViewManager {

    private static AdViewInstlManager instance;

    public static synchronized AdViewInstlManager getInstance(Context context) {
        if (null == instance) {
            instance = new AdViewInstlManager(context);
        }
        return instance;
    }

    private AdViewInstlManager(Context context) {
        super(context);
    }

    public void init(InitConfiguration configuration, String[] keys) {
        init(configuration, keys, INSTL_SUFFIX);
    }

    public void requestAd(Context context, String key, AdViewInstlListener listener) {
        setAdListener(key, INSTL_SUFFIX, listener);
        getScheduler().execute(new InitRunnable(context, this, key, INSTL_SUFFIX));
    }

    /**
     * Shows the key's loaded ad; before it is ready this only logs.
     */
    public void showAd(String key) {
        AdViewAdapter adapter = getAdAdapter(key + INSTL_SUFFIX);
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
        AdViewUtil.logInfo("interstitials do not refresh");
    }

    @Override
    protected void rotateThreadedDelayed(String key) {
        AdViewUtil.logInfo("interstitials do not refresh");
    }

    @Override
    protected void rotateAd(String key) {
        AdViewUtil.logInfo("interstitials do not refresh");
    }
}
