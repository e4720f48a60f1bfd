/*
 * Folder names that Preferences joins under external storage to build its download path.
 */
package org.jz.virtual.utils;

public class PathConstants {

    public static String rootFolder = "FoldSpace";

    public static String downloadFolder = "download";


    public static String upgradeFolder = "upgrade";
}
