/*
 * Collects static helpers for color parsing, string lookup through SpaceApp, two styles of reused
 * toast, file copying and a storage-state check. Each toast method keeps one Toast in a static
 * field, so later calls change the text of the existing toast instead of making new ones.
 * showToast also tracks the last message and time to throttle repeats.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.jz.virtual.SpaceApp;

public class ToastUtil {
    public static final int INVALID_COLOR = -1;

    /**
     * Returns INVALID_COLOR (-1) for null, empty or unparseable input. Color.parseColor accepts
     * forms such as #RRGGBB and named colors.
     */
    public static int parseColor(String color) {
        int rst = ToastUtil.INVALID_COLOR;
        try {
            if (!TextUtils.isEmpty(color)) {
                rst = Color.parseColor(color);
            }
        } catch (Exception e) {

        }
        return rst;
    }

    public static String getString(int resId) {
        return SpaceApp.getApplication().getResources().getString(resId);
    }

    private static Toast mToast = null;
    private static long mLastShowTime = 0;
    private static long mCurrentTime = 0;
    private static String mLastMessage;

    /**
     * Reuses a single toast; the first message is stored in mLastMessage like any other.
     */
    public static void showToast(Context context, String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            mToast.show();
            mLastMessage = msg;
            mCurrentTime = System.currentTimeMillis();
        } else {
            mCurrentTime = System.currentTimeMillis();
            // A repeat of the last message is shown again only if more than 1 ms has passed since
            // the previous call: calls at 1000 and 1001 ms show once. Every call, shown or not,
            // moves mLastShowTime forward.
            if (msg.equals(mLastMessage)) {
                if (mCurrentTime - mLastShowTime > 1) {
                    mToast.show();
                }
            } else {
                mLastMessage = msg;
                mToast.setText(msg);
                mToast.show();
            }
        }
        mLastShowTime = mCurrentTime;
    }

    /**
     * Returns true once the file is copied; false when the source is missing or the copy fails,
     * which is also logged. Both streams are closed either way.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                        FileOutputStream fs = new FileOutputStream(newPath)) {
                    // Copies in 1444-byte chunks; a 3000-byte file typically reads as 1444, 1444
                    // and 112 bytes, with the running total printed after each.
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount reports false.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static Toast mReusableToast;

    /**
     * The first call creates the toast with this context; later calls only replace its text before
     * showing it again.
     */
    public static void showReusableToast(Context context, String msg) {
        if(mReusableToast == null){
            mReusableToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        }else{
            mReusableToast.setText(msg);
        }
        mReusableToast.show();
    }

}
