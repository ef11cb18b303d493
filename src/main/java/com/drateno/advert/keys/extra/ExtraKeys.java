/*
 * Mutable static primary and secondary key strings, both empty until assigned.
 */
package com.drateno.advert.keys.extra;

public class ExtraKeys {

    /**
     * 主键
     */
    public static String primaryKey = "";

    /**
     * 副键
     */
    public static String secondaryKey = "";
}
