/*
 * The three outcomes of a config load: cached configs, freshly fetched ones, or one error message
 * per failed key.
 */
package com.galribex.interfaces;

import com.galribex.util.obj.AdRation;

import java.util.List;

/**
 * Receives the configs that ConfigReportManager loads.
 */
public interface ConfigInterface {

    void onConfigLoadedFromCache(List<AdRation> list);

    void onConfigLoadedFromInternet(List<AdRation> list);

    void onConfigLoadedFialed(String error);
}
