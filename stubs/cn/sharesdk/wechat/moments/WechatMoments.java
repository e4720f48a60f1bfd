package cn.sharesdk.wechat.moments;

/**
 * Stand-in for the share SDK's WechatMoments platform: its name.
 */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
