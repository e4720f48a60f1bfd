/*
 * Decodes bitmaps from files and byte arrays with BitmapFactory, using RGB_565 and downsampling to
 * cut memory. The byte-array methods share one path: getScaleOptions reads only the image bounds,
 * sizes a target box from the screen's share of a 1280x1920 design, and sets inSampleSize.
 * decodeBytes then decodes with those options, or with plain RGB_565 options when building them
 * failed. A lazily created singleton serves the instance methods; saveBitmapToFile writes PNGs.
 */
package org.jz.virtual.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jz.virtual.utils.device.DeviceInfo;

/**
 * Bitmap decoder,
 * support load bitmap from file & byte array.
 */

public class BitmapDecoder {
	private static final String LOG_TAG = "LYBitmapHelper";

	/**
	 * Created by the first getInstance call; the class keeps no per-instance state, so every
	 * caller shares it.
	 */
	private static BitmapDecoder instance;

	/**
	 * Reference screen: the icon sizes below are in this space and are scaled by the real screen
	 * width and height in getScaleOptions.
	 */
	private static final int DESIGN_WIDTH = 1280;
	private static final int DESIGN_HEIGHT = 1920;

	/**
	 * Target box side, in design pixels, for decodeLargeBytes; the next two serve decodeIconBytes
	 * and decodeThumbBytes.
	 */
	private static final int LARGE_ICON_SIZE = 168;
	private static final int SMALL_ICON_SIZE = 78;
	private static final int THUMB_ICON_SIZE = 78;

	//Large bitmap has width larger than 720px or height lager than 60px
	private static final int SCALE_LIMIT_WIDTH = 720;
	private static final int SCALE_LIMIT_HEIGHT = 60;

	public static BitmapDecoder getInstance() {
		if (null == instance) {
			instance = new BitmapDecoder();
		}
		return instance;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if(null != bitmap && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}

	/**
	 * The first pass only fills outWidth and outHeight. Images past either limit decode as RGB_565
	 * (2 bytes per pixel), others with default options. An unreadable file reports -1 for both
	 * sizes, falls to the default decode, and yields null.
	 */
	public Bitmap decodeFile(String filePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap;
		BitmapFactory.decodeFile(filePath, opts);
		int outWidth = opts.outWidth;
		int outHeight = opts.outHeight;
		if (outWidth > SCALE_LIMIT_WIDTH || outHeight > SCALE_LIMIT_HEIGHT) {
			opts = createRgbOptions();
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} else {
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		return bitmap;
	}

    public Bitmap decodeBytes(byte[] data, BitmapFactory.Options opts) {
        Bitmap out = null;
        // Null options fall back to RGB_565 with no sampling; this is the path taken when
        // getScaleOptions threw.
        if (opts == null) {
            opts = createRgbOptions();
        }
        try {
            // An empty array returns null. A null array throws NullPointerException inside the
            // try, which is printed, and also returns null.
            if (0 != data.length) {
                out = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return out;
    }

    public Bitmap decodeLargeBytes(byte[] data) {
        BitmapFactory.Options opts = null;
        try {
            // Any failure reading the bounds leaves opts null, so decodeBytes decodes at full
            // size.
            opts = getScaleOptions(data, LARGE_ICON_SIZE, LARGE_ICON_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeBytes(data, opts);
    }

	public Bitmap decodeThumbBytes(byte[] data) {
		BitmapFactory.Options opts = null;
		try {
			opts = getScaleOptions(data, THUMB_ICON_SIZE,
					THUMB_ICON_SIZE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decodeBytes(data, opts);
	}

    /**
     * Same flow as decodeLargeBytes with a 78-pixel design box; decodeThumbBytes uses an equal
     * size.
     */
    public Bitmap decodeIconBytes(byte[] data) {
        BitmapFactory.Options opts = null;
        try {
            opts = getScaleOptions(data, SMALL_ICON_SIZE, SMALL_ICON_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeBytes(data, opts);
	}

    /**
     * No sampling at all: full resolution, RGB_565.
     */
    public Bitmap decodeFullBytes(byte[] data) {
        return decodeBytes(data, createRgbOptions());
    }

    private BitmapFactory.Options createRgbOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    private BitmapFactory.Options getScaleOptions(byte[] data,
                                                  int desiredWidth, int desiredHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = true;
        DisplayMetrics displayMetrics = DeviceInfo.getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // image dimension by BitmapFactory.Options
        {
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }

        int outWidth = opts.outWidth;
        int outHeight = opts.outHeight;

        // Scales the design box to this screen with integer division: on 1080x1920, a 168 box
        // becomes 1080*168/1280 = 141 wide and 1920*168/1920 = 168 high.
        int maxWidth = screenWidth * desiredWidth / DESIGN_WIDTH;
        int maxHeight = screenHeight * desiredHeight / DESIGN_HEIGHT;

        // If Necessary, scale down bitmap that is too large.
        float scale = 1f;
        if (outWidth > maxWidth || outHeight > maxHeight) {
            // Determine how much to scale down the image
            float scaleWidth = (float) maxWidth / outWidth;
            float scaleHeight = (float) maxHeight / outHeight;
            // The smaller ratio keeps both sides inside the box. Example: a 564x336 image against
            // 141x168 gives 0.25 and 0.5, so scale is 0.25. An image already inside keeps 1.
            scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        }
        // Sample size from the scale factor
        opts.inSampleSize = Math.round(1.0f / scale);
        // Cleared so the returned options drive a real pixel decode rather than another
        // bounds-only pass.
        opts.inJustDecodeBounds = false;
        Logger.debug(LOG_TAG, "getScaleOptions outWidth = " + outWidth
                + " , outHeight = " + outHeight + " , maxWidth = " + maxWidth
                + " , maxHeight = " + maxHeight + " , scale = " + scale
                + " , screenWidth = " + screenWidth + " , screenHeidth = "
                + screenHeight + " ,opts.inSampleSize = " + opts.inSampleSize);

        return opts;
    }

	/**
	 * Any existing file is deleted and replaced by a PNG, for which the quality 90 is ignored.
	 * Write failures are printed and the File is still returned, so a returned File does not show
	 * that the write succeeded.
	 */
	public static File saveBitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
