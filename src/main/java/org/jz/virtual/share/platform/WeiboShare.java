/*
 * Shares content to Sina Weibo: setup, run from the ShareTask constructor, creates new params,
 * gets the SinaWeibo platform from ShareSDK and passes both to prepareShare.
 */
package org.jz.virtual.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.jz.virtual.share.ShareContent;

public class WeiboShare extends ShareTask {
    public WeiboShare(ShareContent content) {
        super(content);
    }

    @Override
    protected void setup() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        prepareShare(shareParams, platform, content);
    }
}
