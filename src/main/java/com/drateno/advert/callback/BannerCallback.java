/*
 * Listener a banner ad reports to when it is shown, fails to show with an AdErrorCode, is clicked
 * or is closed.
 */
package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

public interface BannerCallback {

    /**
     * 横幅广告展示成功
     */
    void onBannerShow();

    /**
     * 横幅广告展示失败
     */
    void onBannerShowFailed(AdErrorCode err);

    /**
     * 横幅广告被点击
     */
    void onBannerClicked();

    /**
     * 横幅广告被关闭
     */
    void onBannerClosed();
}
