package org.jz.virtual.utils;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

public class IntentUtils {

    public static final String MIME_APK = "application/vnd.android.package-archive";

    /**
     * True when the file decodes as an image; only its header is read.
     */
    public static boolean isImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded and no pixels are allocated; outMimeType stays null for a
        // missing or unrecognized file.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType != null;
    }

    /**
     * The system installer intent for the apk; NEW_TASK because it is started from the
     * application context.
     */
    public static Intent getInstallIntent(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), MIME_APK);
        // Needed because a start from a non-activity context has no task to join.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
