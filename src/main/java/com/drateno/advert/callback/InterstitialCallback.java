/*
 * Listener for an interstitial ad's outcomes: a successful show, a failed show with an
 * AdErrorCode, a click and its closing.
 */
package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

public interface InterstitialCallback {

    /**
     * 插屏广告展示成功
     */
    void onInterstitialShowSucceeded();

    /**
     * 插屏广告展示失败
     */
    void onInterstitialShowFailed(AdErrorCode err);

    /**
     * 插屏广告被点击
     */
    void onInterstitialClicked();

    /**
     * 插屏广告关闭
     */
    void onInterstitialClosed();
}
