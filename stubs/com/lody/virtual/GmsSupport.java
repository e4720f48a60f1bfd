// Stand-in for the virtual-app engine's GmsSupport: here it only tells whether a package
// belongs to the Google Play services / Play Store family, from a fixed list of names.
package com.lody.virtual;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GmsSupport {

    private static final Set<String> GMS_FAMILY = new HashSet<>(Arrays.asList(
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.gsf.login",
            "com.android.vending",
            "com.google.android.play.games",
            "com.google.android.backuptransport"));

    public static boolean isGmsFamilyPackage(String packageName) {
        return packageName != null && GMS_FAMILY.contains(packageName);
    }
}
