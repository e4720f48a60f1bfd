/*
 * Stand-in for a share SDK platform (the real SDK cannot be had here). share() hands the text and
 * URL to the platform's app through ACTION_SEND when the phone has that app, and otherwise
 * reports an error on ACTION_SHARE to the listener.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import com.mob.MobSDK;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String packageName;
    private PlatformActionListener listener;

    Platform(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    static String packageOf(String name) {
        if ("Wechat".equals(name) || "WechatMoments".equals(name)) {
            return "com.tencent.mm";
        } else if ("QQ".equals(name)) {
            return "com.tencent.mobileqq";
        } else if ("QZone".equals(name)) {
            return "com.qzone";
        } else if ("SinaWeibo".equals(name)) {
            return "com.sina.weibo";
        }
        return null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        Context context = MobSDK.getContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, params.getText() + " " + params.getUrl());
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (packageName == null || context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " is not installed"));
            }
            return;
        }
        context.startActivity(intent);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /**
     * What to share.
     */
    public static class ShareParams {
        private String title;
        private String text;
        private String titleUrl;
        private String url;
        private String imagePath;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
