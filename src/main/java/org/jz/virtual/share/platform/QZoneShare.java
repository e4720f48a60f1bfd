/*
 * Shares content to QZone: setup, called from the ShareTask constructor, builds fresh share
 * params, looks up the QZone platform through ShareSDK and hands both to prepareShare.
 */
package org.jz.virtual.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import org.jz.virtual.share.ShareContent;

public class QZoneShare extends ShareTask{
    public QZoneShare(ShareContent content) {
        super(content);
    }

    @Override
    protected void setup() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(QZone.NAME);
        prepareShare(shareParams, platform, content);
    }
}
