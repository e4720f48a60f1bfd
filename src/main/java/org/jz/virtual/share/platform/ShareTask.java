/*
 * Base for one-shot social shares through ShareSDK. The constructor stores the content and then
 * calls the subclass setup, which must create shareParams, look up platform and call prepareShare.
 * prepareShare copies title, text, URL and image path into the params and attaches the listener,
 * and share then sends the params if both fields are set. Only errors get a reaction: the listener
 * forwards the action code to a Handler, which shows a toast when that code is the share action.
 */
package org.jz.virtual.share.platform;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import org.jz.virtual.R;
import org.jz.virtual.SpaceApp;
import org.jz.virtual.share.ShareContent;
import org.jz.virtual.utils.ToastUtil;

public abstract class ShareTask {
    protected ShareContent content;
    protected Platform.ShareParams shareParams;
    protected Platform platform;

    private final int messageWhat = Platform.ACTION_SHARE;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a message whose what equals messageWhat shows the error toast, so any other
            // action code from onError is dropped silently.
            if (msg.what == messageWhat) {
                ToastUtil.showToast(SpaceApp.getApplication().getApplicationContext(), ToastUtil.getString(R.string.share_error_info));
            }
        }
    };

    private PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // task complete
        }

        // Hands the action code to the handler instead of toasting here, so the toast runs on the
        // handler's looper thread whatever thread calls onError.
        @Override
        public void onError(Platform platform, int i, final Throwable throwable) {
            // show error
            handler.sendEmptyMessage(i);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            // nothing
        }
    };

    public ShareTask(ShareContent content) {
        this.content = content;
        // Field initializers have already run at this point, so handler and platformListener exist
        // when the subclass setup calls prepareShare.
        setup();
    }

    protected abstract void setup();

    protected void prepareShare(Platform.ShareParams shareParams, Platform platform, ShareContent content) {
        // prepare params
        fillParams(shareParams, content);
        platform.setPlatformActionListener(platformListener);
    }

    protected void fillParams(Platform.ShareParams shareParams, ShareContent content) {
        shareParams.setTitle(content.getTitle());
        shareParams.setText(content.getText());
        shareParams.setTitleUrl(content.getUrl());
        shareParams.setUrl(content.getUrl());
        shareParams.setImagePath(content.getImagePath());
        shareParams.setShareType(4);
    }

    public void share() {
        // Covers a subclass setup that left either field unset; share is then a silent no-op.
        if (null != platform && null != shareParams) {
            platform.share(shareParams);
        }
    }
}
