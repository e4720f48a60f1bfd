/*
 * Sorts AppInfo objects by their integer category, highest first, as a raw Comparator.
 */
package org.jz.virtual.utils;

import java.util.Comparator;

import org.jz.virtual.bean.AppInfo;

public class AppInfoComparator implements Comparator {
    // 按 category 降序排列
    public int compareByCategory(AppInfo o1, AppInfo o2) {
        int k1 = o1.category;
        int k2 = o2.category;
        // For example, with categories 3 and 1, k1 < k2 is false and the values differ, so -1 puts
        // 3 first.
        return (k1 < k2) ? 1 : (k1 == k2) ? 0 : -1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Throws ClassCastException for any argument that is not an AppInfo.
        return compareByCategory((AppInfo) o1, (AppInfo) o2);
    }

}
