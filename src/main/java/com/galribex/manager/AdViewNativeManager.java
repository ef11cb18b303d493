package com.galribex.manager;

import android.content.Context;

import com.galribex.InitConfiguration;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.interfaces.AdViewNativeListener;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Ration;

/**
 * Native ads: the listener gets the requested number of ads' content to show itself.
 */
public class AdViewNativeManager extends AdViewManager {

    private static AdViewNativeManager instance;

    public static synchronized AdViewNativeManager getInstance(Context context) {
        if (null == instance) {
            instance = new AdViewNativeManager(context);
        }
        return instance;
    }

    private AdViewNativeManager(Context context) {
        super(context);
    }

    public void init(InitConfiguration configuration, String[] keys) {
        init(configuration, keys, NATIVE_SUFFIX);
    }

    public void requestAd(Context context, String key, AdViewNativeListener listener, int count) {
        setAdListener(key, NATIVE_SUFFIX, listener);
        getScheduler().execute(new InitRunnable(context, this, key, NATIVE_SUFFIX, count));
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
        AdViewUtil.logInfo("native ads do not refresh");
    }

    @Override
    protected void rotateThreadedDelayed(String key) {
        AdViewUtil.logInfo("native ads do not refresh");
    }

    @Override
    protected void rotateAd(String key) {
        AdViewUtil.logInfo("native ads do not refresh");
    }
}
