/*
 * Chooses and starts a network adapter for one ration. The static handle method fills in the
 * adapter's manager, ration, key and context, then calls the subclass's handle, which reports each
 * step through the callback. Only ration type 998 and ADFILL_TYPE get an adapter, and both use the
 * same adapter class.
 */
package com.galribex.adapters;

import android.content.Context;

import com.galribex.ConfigReportManager;
import com.galribex.interfaces.InnerCallback;
import com.galribex.manager.AdViewManager;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.Ration;

/**
 * The base of the network adapters. An adapter loads one ration's ads for a manager and reports
 * each step through the InnerCallback.
 */
public abstract class AdViewAdapter {

    protected final InnerCallback callback = new AdViewManager.InnerManagerInterface();
    protected AdViewManager manager;
    protected Ration ration;
    protected String key;
    protected Context context;

    /**
     * Hands the ration to the adapter for its type and returns that adapter, for the manager to
     * keep. A type with no adapter here fails as a failed load does, and gives null.
     */
    public static AdViewAdapter handle(AdViewManager manager, Ration ration, String key) {
        // Any other type is reported as a failed load straight away, so the manager can go on to
        // its next ration.
        if (ration.type != 998 && ration.type != ConfigReportManager.ADFILL_TYPE) {
            AdViewUtil.logInfo("no adapter for ration type " + ration.type);
            new AdViewManager.InnerManagerInterface().onFailed(manager.getAdRationContext(key), manager, ration, key);
            return null;
        }
        AdViewAdapter adapter = new KuaiyouAdapter();
        adapter.manager = manager;
        adapter.ration = ration;
        adapter.key = key;
        // The context comes from the manager for this key, not from the caller. All fields are set
        // before handle runs, since the subclass reads them at once.
        adapter.context = manager.getAdRationContext(key);
        adapter.handle();
        return adapter;
    }

    protected abstract void handle();

    /**
     * Shows a loaded interstitial or video.
     */
    public abstract void showAd();
}
