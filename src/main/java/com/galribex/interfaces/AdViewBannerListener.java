/*
 * Banner callbacks for the app; each gets the key that was passed to requestAd.
 */
package com.galribex.interfaces;

/**
 * The app's banner events; each gets the app key.
 */
public interface AdViewBannerListener {

    void onAdDisplay(String key);

    void onAdClick(String key);

    void onAdClose(String key);

    void onAdFailed(String key);
}
