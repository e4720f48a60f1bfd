/*
 * Stand-in for the share SDK's platform registry: a platform is found by its name.
 */
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name, Platform.packageOf(name));
    }
}
