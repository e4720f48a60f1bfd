/*
 * Implements every ComponentDelegate hook as an empty method, so application and activity
 * lifecycle callbacks and outgoing broadcasts run with no added behaviour. Registering it puts a
 * delegate in place without changing what any component does.
 */
package org.jz.virtual.delegate;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lody.virtual.client.hook.delegate.ComponentDelegate;

public class NoopComponentDelegate implements ComponentDelegate {
    @Override
    public void beforeApplicationCreate(Application application) {
    }

    @Override
    public void afterApplicationCreate(Application application) {
    }

    @Override
    public void beforeActivityCreate(Activity activity) {
    }

    @Override
    public void beforeActivityResume(Activity activity) {
    }

    @Override
    public void beforeActivityPause(Activity activity) {
    }

    @Override
    public void beforeActivityDestroy(Activity activity) {
    }

    @Override
    public void afterActivityCreate(Activity activity) {
    }

    @Override
    public void afterActivityResume(Activity activity) {
    }

    @Override
    public void afterActivityPause(Activity activity) {
    }

    @Override
    public void afterActivityDestroy(Activity activity) {
    }

    /**
     * The intent is neither read nor altered here.
     */
    @Override
    public void onSendBroadcast(Intent intent) {
    }
}
