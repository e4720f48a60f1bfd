// Stand-in for the virtual-app engine's VASettings: only holds the two switches the app sets
// before startup; this stand-in does not act on them.
package com.lody.virtual.client.stub;

public class VASettings {

    public static boolean ENABLE_IO_REDIRECT;

    public static boolean ENABLE_INNER_SHORTCUT;
}
