package com.drateno.advert.entity;

/**
 * Why an ad could not be shown; passed to the app's ad callbacks.
 */
public class AdErrorCode {
}
