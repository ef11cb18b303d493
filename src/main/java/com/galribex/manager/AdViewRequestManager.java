/*
 * Runs one ad request through a key's rations for the forms that do not refresh. Each subclass
 * fixes a suffix and a name for logs, and init passes that suffix on. handle gives the key's
 * active ration to AdViewAdapter.handle and keeps any adapter it returns for showAd. A failure
 * makes rotatePriAd take the next rollover ration and post a new handle to the handler. When the
 * rollovers run out, noRationLeft is the hook a subclass overrides to report the end of the
 * request.
 */
package com.galribex.manager;

import android.content.Context;

import com.galribex.InitConfiguration;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.AdRation;
import com.galribex.util.obj.Ration;

/**
 * The steps the five forms share: each request goes through the rations' adapters in turn. Only the
 * banner refreshes; the other forms' refresh steps just log.
 */
abstract class AdViewRequestManager extends AdViewManager {

    /**
     * Appended to the bare key to make the key that configs, adapters and containers are stored
     * under; with the video suffix, "v1" becomes "v1_video".
     */
    private final String formSuffix;
    /**
     * Used only in the refresh log lines below.
     */
    private final String formName;

    AdViewRequestManager(Context context, String formSuffix, String formName) {
        super(context);
        this.formSuffix = formSuffix;
        this.formName = formName;
    }

    public void init(InitConfiguration configuration, String[] keys) {
        init(configuration, keys, formSuffix);
    }

    /**
     * Shows the key's loaded ad; before it is ready this only logs.
     */
    protected void showAd(String key) {
        // Adapters are stored under the suffixed key, so a bare key such as "v1" is looked up as
        // "v1_video".
        AdViewAdapter adapter = getAdAdapter(key + formSuffix);
        if (null == adapter) {
            AdViewUtil.logInfo("no ad loaded for " + key);
            return;
        }
        adapter.showAd();
    }

    @Override
    protected void handle(String key) {
        // Uses the ration chosen before this call; if no adapter comes back, nothing is stored and
        // a later showAd only logs.
        AdViewAdapter adapter = AdViewAdapter.handle(this, getActiveRation(key), key);
        if (null != adapter) {
            storeAdapter(key, adapter);
        }
    }

    /**
     * The next rollover ration is tried; with none left the request ends (noRationLeft).
     */
    @Override
    protected void rotatePriAd(String key) {
        // The key is the suffixed key under which the config was stored.
        AdRation adRation = getAdRation(key);
        // The rollover iterator lives in the AdRation, so each failure uses up one more ration
        // instead of starting again from the top.
        Ration ration = getRollover(adRation.getRollovers());
        if (null == ration) {
            noRationLeft(key);
            return;
        }
        // This must happen before the post: the posted handle reads the ration back through
        // getActiveRation.
        adRation.setActiveRation(ration);
        handler.post(new HandleAdRunnable(this, key));
    }

    /**
     * Only logs: the listener was told at each failure.
     */
    protected void noRationLeft(String key) {
        AdViewUtil.logInfo("no ration left for " + key);
    }

    @Override
    protected void rotateThreadedPri(String key, int time) {
        AdViewUtil.logInfo(formName + " do not refresh");
    }

    @Override
    protected void rotateThreadedDelayed(String key) {
        AdViewUtil.logInfo(formName + " do not refresh");
    }

    @Override
    protected void rotateAd(String key) {
        AdViewUtil.logInfo(formName + " do not refresh");
    }
}
