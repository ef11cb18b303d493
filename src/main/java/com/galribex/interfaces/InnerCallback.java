/*
 * Events an adapter sends about one ration. Every call names the context, the asking manager, the
 * ration and the key, so one implementation can serve every manager. The adapter calls onRequest
 * before loading. It then calls onSuccesed followed by onImpression, onAdReady or onReturn,
 * depending on the manager kind, or it calls onFailed. Clicks, closes and video play events follow
 * from user actions.
 */
package com.galribex.interfaces;

import android.content.Context;
import android.view.ViewGroup;

import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.obj.Ration;

import java.util.List;

/**
 * What an adapter reports about the ration it handles.
 */
public interface InnerCallback {

    void onRequest(Context context, AdViewManager manager, Ration ration, String key);

    void onSuccesed(Context context, AdViewManager manager, Ration ration, String key);

    void onFailed(Context context, AdViewManager manager, Ration ration, String key);

    void onAdReady(Context context, AdViewManager manager, Ration ration, String key);

    void onImpression(Context context, AdViewManager manager, Ration ration, String key);

    void onClicked(Context context, AdViewManager manager, Ration ration, String key);

    void onClosed(Context context, AdViewManager manager, Ration ration, String key);

    void onRotated(Context context, AdViewManager manager, Ration ration, String key);

    /**
     * Used only for native managers; carries the text of each loaded ad.
     */
    void onReturn(Context context, AdViewManager manager, Ration ration, String key, List<NativeAdInfo> nativeAdList);

    void onStatusChange(Context context, AdViewManager manager, Ration ration, String key, int status);

    /**
     * ruleTime is in seconds; the ad leaves the container once it has passed.
     */
    void onAdSpreadNotifyCallback(Context context, AdViewManager manager, Ration ration, String key, ViewGroup viewGroup, int ruleTime, int delayTime);

    void onAdStartPlay(Context context, AdViewManager manager, Ration ration, String key);

    void onAdEndPlay(Context context, AdViewManager manager, Ration ration, String key, Boolean isComplete);
}
