/*
 * Plain mutable data for one network entry, with public fields that are read and assigned
 * directly; the tests build entries by setting type and weight.
 */
package com.galribex.util.obj;

/**
 * One ad network entry of a key's config.
 */
public class Ration {

    /** The network: 998 and 997 (adfill) are served by the network that is here. */
    public int type;
    /**
     * Relative share in weighted dispatch; in the tests, a ration with weight 100 among others
     * with 0 is always the one picked.
     */
    public double weight;
    /** The app key, e.g. "abc". */
    public String parentKey;
    /** The app key with the form's suffix, e.g. "abc_banner". */
    public String suffixKey;
    public String startReportUrl;
    /** The app id the network knows the app by. */
    public String appId;
}
