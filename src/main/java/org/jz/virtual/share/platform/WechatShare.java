/*
 * Shares content to a WeChat chat: setup, run from the ShareTask constructor, creates new params,
 * gets the Wechat platform from ShareSDK and passes both to prepareShare.
 */
package org.jz.virtual.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.jz.virtual.share.ShareContent;

public class WechatShare extends ShareTask {
    public WechatShare(ShareContent content) {
        super(content);
    }

    @Override
    protected void setup() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(Wechat.NAME);
        prepareShare(shareParams, platform, content);
    }
}
