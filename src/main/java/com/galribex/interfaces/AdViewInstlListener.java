/*
 * Interstitial callbacks for the app, from load through dismissal; each gets the key that was
 * requested.
 */
package com.galribex.interfaces;

/**
 * The app's interstitial events; each gets the app key.
 */
public interface AdViewInstlListener {

    void onAdRecieved(String key);

    void onAdReady(String key);

    void onAdDisplay(String key);

    void onAdClick(String key);

    void onAdDismiss(String key);

    void onAdFailed(String key);
}
