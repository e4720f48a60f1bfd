/*
 * Wires SpaceApp into the app lifecycle: the virtual core starts with the base context in
 * attachBaseContext, which runs before onCreate triggers the rest of the setup.
 */
package org.jz.virtual;

import android.app.Application;
import android.content.Context;

import org.jz.virtual.utils.Logger;

public class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);

        SpaceApp.attachContext(base);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        Logger.verbose("appboot","BaseApplication onCreate");

        SpaceApp.initApplication(this);
    }
}
