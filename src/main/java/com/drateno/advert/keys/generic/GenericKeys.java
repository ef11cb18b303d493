/*
 * Holds primary and secondary key strings in mutable static fields, initially empty.
 */
package com.drateno.advert.keys.generic;

public class GenericKeys {

    /**
     * 主键
     */
    public static String primaryKey = "";

    /**
     * 副键
     */
    public static String secondaryKey = "";
}
