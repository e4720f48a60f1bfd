package org.jz.virtual.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Turns app icons into bytes for the database and back.
 */
public class BitmapUtil {

    /**
     * Encodes the bitmap as PNG.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Returns null when the bytes are missing or cannot be decoded.
     */
    public static Bitmap toBitmap(byte[] data) {
        // Empty arrays return null here instead of being passed to the decoder.
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
