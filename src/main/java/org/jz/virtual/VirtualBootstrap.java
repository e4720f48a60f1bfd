/*
 * Stores the application, then runs only SpaceApp's virtual core setup.
 */
package org.jz.virtual;

import android.app.Application;

public class VirtualBootstrap extends SpaceApp {

    public static void setApplication(Application app) {

        application = app;

        initVirtualCore();
    }
}
