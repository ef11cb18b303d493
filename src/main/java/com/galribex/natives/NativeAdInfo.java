/*
 * Holds the title of one native ad, fixed at construction and only read afterwards.
 */
package com.galribex.natives;

/**
 * One native ad's content, as the network gives it.
 */
public class NativeAdInfo {

    private final String title;

    public NativeAdInfo(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
