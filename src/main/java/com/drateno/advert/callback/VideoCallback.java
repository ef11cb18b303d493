package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

/**
 * Receives video ad events; the close event reports whether playback finished.
 */
public interface VideoCallback {

    /**
     * 视频广告展示成功
     */
    void onVideoShow();

    /**
     * 视频广告展示失败
     */
    void onVideoShowFailed(AdErrorCode err);

    /**
     * 视频广告被点击
     */
    void onVideoClicked();

    /**
     * 视频广告关闭
     * @param completed {@code true}视频是否播放完整
     */
    void onVideoClosed(boolean completed);
}
