/*
 * The entry point for sharing. Each instance builds a dialog helper and initializes MobSDK for an
 * Activity. It then dispatches either to a platform ShareTask chosen by ShareAppName, or to an
 * explicit ACTION_SEND intent aimed at one resolved activity. getInstance overwrites the static
 * instance and activity on every call, so each caller gets a new manager with its own dialog
 * helper. release clears those static references along with the helper.
 */
package org.jz.virtual.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.io.File;

import org.jz.virtual.R;
import org.jz.virtual.SpaceApp;
import org.jz.virtual.share.platform.QZoneShare;
import org.jz.virtual.share.platform.QqShare;
import org.jz.virtual.share.platform.ShareTask;
import org.jz.virtual.share.platform.WechatMomentsShare;
import org.jz.virtual.share.platform.WechatShare;
import org.jz.virtual.utils.ToastUtil;
import org.jz.virtual.utils.device.DeviceInfo;

public class ShareManager {
    public static final int TYPE_TEXT = 0x0;
    public static final String MIME_TEXT = "text/plain";
    public static final int TYPE_IMAGE = 0x1;
    public static final String MIME_IMAGE = "image/*";
    public static final int DELAY_MS = 400;  //抓图延时时间
    private static ShareManager instance = null;
    private static Activity activity;
    private Handler handler = new Handler();  //用于主线程执行抓图
    /**
     * Reset to null at the start of each shareTo, so an appName that createTarget does not map
     * leaves nothing to run.
     */
    private ShareTask shareTarget;
    private static final String SHARE_IMAGE_NAME = "share.png";
    /**
     * Read once when the class loads, so shareImagePath keeps the storage root found at that
     * moment.
     */
    private static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String shareImagePath = new StringBuilder().append(externalStorageRoot).append(File.separator).append(SHARE_IMAGE_NAME).toString();
    private ShareDialogHelper dialogHelper;

    private ShareManager(Activity act) {
        dialogHelper = new ShareDialogHelper(act);

        MobSDK.init(act);
    }

    public static ShareManager getInstance(Activity act) {
        activity = act;
        instance = new ShareManager(activity);
        return instance;
    }

    /**
     * Any other appName, including null for COPY, MORE or resolved items, leaves shareTarget as it
     * was.
     */
    private void createTarget(ShareAppName appName, ShareContent content) {
        if (appName == ShareAppName.QQ) {
            shareTarget = new QqShare(content);
        } else if (appName == ShareAppName.Wechat) {
            shareTarget = new WechatShare(content);
        } else if (appName == ShareAppName.WechatMoments) {
            shareTarget = new WechatMomentsShare(content);
        } else if (appName == ShareAppName.QZONE) {
            shareTarget = new QZoneShare(content);
        }
    }

    /**
     * Returns null for a null item, null content or an empty URL; launchShare turns that null into
     * an error toast.
     */
    private Intent buildIntent(ShareItem item, ShareContent content) {
        if (content == null || item == null
                || TextUtils.isEmpty(content.getUrl())) {
            return null;
        }
        return createIntent(item, content);
    }

    /**
     * Overwrites every field with fixed placeholder values, the text type and the
     * storage-directory image path.
     */
    private void fillDefaults(ShareContent content) {
        content.setShareType(TYPE_TEXT);
        content.setTitle("标题");
        content.setText("内容");
        content.setUrl("http://www.baidu.com");
        content.setImagePath(getSharePicPath());

    }

    /**
     * The text extra joins text and URL with one space; for example, text "Try" and URL "u" give
     * "Try u".
     */
    private Intent createIntent(ShareItem item, ShareContent content) {
        // createIntent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(MIME_TEXT);

        // fill intent
        intent.putExtra(Intent.EXTRA_TEXT,
                content.getText() + " " + content.getUrl());
        // Extra launch flags, added alongside NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        // Needed because launchShare starts this intent from the application context, which has no
        // task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String packageName = item.getPackageName();
        ComponentName componetName = new ComponentName(packageName,
                item.getActivityName());
        // setComponent names the exact activity, and setPackage pins the intent to that same
        // package.
        intent.setPackage(packageName);
        intent.setComponent(componetName);

        return intent;
    }

    /**
     * Unlike shareImagePath, this path is built from DeviceInfo's storage directory on each call.
     */
    private String getSharePicPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(DeviceInfo.getStorageDir()).append(File.separator)
                .append(SHARE_IMAGE_NAME);

        return sb.toString();
    }

    public ShareContent newContent() {
        return new ShareContent();
    }

    public ShareContent newContentWithUrl(String url) {
        return new ShareContent();
    }

    /**
     * Starts the intent from the application context, not the stored activity. Failures such as a
     * missing target activity are caught and shown as a toast.
     */
    protected void launchShare(ShareItem item, ShareContent content) {
        Context context = SpaceApp.getApplication().getApplicationContext();
        Intent intent = buildIntent(item, content);
        if (intent == null) {
            ToastUtil.showToast(context, ToastUtil.getString(R.string.share_info_exception));
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(context, ToastUtil.getString(R.string.share_error_info));
        }
    }

    /**
     * Returns silently when content is null or release has cleared the static instance.
     */
    protected void shareTo(ShareItem item, ShareContent content) {
        if (content == null || instance == null)
            return;
        shareTarget = null;
        createTarget(item.getAppName(), content);
        if (shareTarget != null) {
            shareTarget.share();
        }
    }

    public void showShareDialog(ShareContent content) {
        dialogHelper.show(content);
    }

    public void dismissDialog() {
        dialogHelper.dismissAll();
    }

    /**
     * Afterwards, shareTo on any manager returns early until getInstance runs again, because it
     * checks the static instance.
     */
    public void release() {
        try {
            dialogHelper = null;
            activity = null;
            instance = null;
        } catch (Exception e) {
        }
    }

    /**
     * Shows the progress dialog right away, then runs onShareDelayed after DELAY_MS (400 ms) on
     * the looper of the thread that created this manager.
     */
    public void shareWithDelay(final ShareContent content) {
        dialogHelper.showScreenShotDialog();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onShareDelayed(content);
            }
        }, DELAY_MS);
    }

    private void onShareDelayed(ShareContent content) {
    }

    private void onSharePrepared(ShareContent content){
    }

    /**
     * Preset platform targets; createTarget maps each constant to its own ShareTask class.
     */
    public enum ShareAppName {
        QZONE,
        QQ,
        Wechat,
        WechatMoments
    }
}
