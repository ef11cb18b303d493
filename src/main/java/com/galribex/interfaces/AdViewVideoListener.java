/*
 * Video callbacks for the app. onAdPlayEnd also says whether playback completed, and each call
 * gets the requested key.
 */
package com.galribex.interfaces;

/**
 * The app's video ad events; each gets the app key.
 */
public interface AdViewVideoListener {

    void onAdRecieved(String key);

    void onAdReady(String key);

    void onAdPlayStart(String key);

    void onAdPlayEnd(String key, Boolean isComplete);

    void onAdClick(String key);

    void onAdClose(String key);

    void onAdFailed(String key);
}
