/*
 * Holds eight public string ID constants, ID_1 to ID_8, with no behaviour of their own.
 */
package org.jz.virtual.utils;

public class ConfigIds {
    public static final String ID_1 = "YOUR_APP_ID";
    public static final String ID_2 = "YOUR_PLACEMENT_ID_2";
    public static final String ID_3 = "YOUR_PLACEMENT_ID_3";
    public static final String ID_4 = "YOUR_PLACEMENT_ID_4";
    public static final String ID_5 = "YOUR_PLACEMENT_ID_5";

    public static final String ID_6 = "YOUR_PLACEMENT_ID_3";
    public static final String ID_7 = "YOUR_PLACEMENT_ID_7";
    public static final String ID_8 = "YOUR_PLACEMENT_ID_8";
}
