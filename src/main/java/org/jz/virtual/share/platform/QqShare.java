/*
 * Shares content to QQ: setup runs inside the ShareTask constructor, creating new params, fetching
 * the QQ platform from ShareSDK and passing both to prepareShare.
 */
package org.jz.virtual.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import org.jz.virtual.share.ShareContent;

public class QqShare extends ShareTask {
    public QqShare(ShareContent content) {
        super(content);
    }

    @Override
    protected void setup() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(QQ.NAME);
        prepareShare(shareParams, platform, content);
    }
}
