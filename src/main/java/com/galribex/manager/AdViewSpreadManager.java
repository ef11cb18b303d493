package com.galribex.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.galribex.InitConfiguration;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.interfaces.AdViewSpreadListener;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Ration;

import java.util.HashMap;

/**
 * Spreads (splash ads): the ad goes into the app's container and leaves it after the config's ruleTime.
 */
public class AdViewSpreadManager extends AdViewManager {

    private static AdViewSpreadManager instance;
    private final HashMap<String, ViewGroup> containers = new HashMap<String, ViewGroup>();

    public static synchronized AdViewSpreadManager getInstance(Context context) {
        if (null == instance) {
            instance = new AdViewSpreadManager(context);
        }
        return instance;
    }

    private AdViewSpreadManager(Context context) {
        super(context);
    }

    public void init(InitConfiguration configuration, String[] keys) {
        init(configuration, keys, SPREAD_SUFFIX);
    }

    public void requestAd(Context context, String key, AdViewSpreadListener listener, ViewGroup container) {
        setAdListener(key, SPREAD_SUFFIX, listener);
        containers.put(key + SPREAD_SUFFIX, container);
        getScheduler().execute(new InitRunnable(context, this, key, SPREAD_SUFFIX));
    }

    /**
     * The container given with the key's request; key carries the suffix.
     */
    public ViewGroup getContainer(String key) {
        return containers.get(key);
    }

    @Override
    protected void handle(String key) {
        AdViewAdapter adapter = AdViewAdapter.handle(this, getAcitveRation(key), key);
        if (null != adapter) {
            storeAdapter(key, adapter);
        }
    }

    /**
     * The next rollover ration is tried; with none left the listener gets onAdFailed.
     */
    @Override
    protected void rotatePriAd(String key) {
        AdRation adRation = getAdRation(key);
        Ration ration = getRollover(adRation.getRollovers());
        if (null == ration) {
            notifyInterface(this, key, SPREAD_SUFFIX, "onAdFailed", new String[]{removeSuffix(key)});
            return;
        }
        adRation.setActiveRation(ration);
        handler.post(new HandleAdRunnable(this, key));
    }

    @Override
    protected void rotateThreadedPri(String key, int time) {
        AdViewUtil.logInfo("spreads do not refresh");
    }

    @Override
    protected void rotateThreadedDelayed(String key) {
        AdViewUtil.logInfo("spreads do not refresh");
    }

    @Override
    protected void rotateAd(String key) {
        AdViewUtil.logInfo("spreads do not refresh");
    }
}
