/*
 * Shares content to WeChat Moments: setup, run from the ShareTask constructor, creates new params,
 * gets the WechatMoments platform from ShareSDK and passes both to prepareShare.
 */
package org.jz.virtual.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.jz.virtual.share.ShareContent;

public class WechatMomentsShare extends ShareTask {
    public WechatMomentsShare(ShareContent content) {
        super(content);
    }

    @Override
    protected void setup() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(WechatMoments.NAME);
        prepareShare(shareParams, platform, content);
    }
}
