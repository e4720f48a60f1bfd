/*
 * Checks what launching the manifest's application sets up. SpaceApp holds the BaseApplication
 * instance, and VirtualCore is started with IO redirect on, inner shortcuts off, this app's
 * request, component, phone-info and task-description delegates, and two outside packages visible.
 * The test also checks the download manager's task limit and observer interval, and that startup
 * starts UpdateService.
 */
package org.jz.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lieying.download.manager.DownloadMgr;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.stub.VASettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.delegate.AppInstallListener;
import org.jz.virtual.delegate.NoopComponentDelegate;
import org.jz.virtual.delegate.PassThroughPhoneInfoDelegate;
import org.jz.virtual.delegate.TaskDescriptionPrefixDelegate;
import org.jz.virtual.policy.UpdateService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Drops singletons left over from earlier tests, so the checks below see only this
        // application's startup.
        TestSupport.reset();
    }

    @Test
    public void manifestApplicationStartsEngineDownloaderAndUpdateService() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        assertEquals(app, SpaceApp.getApplication());

        VirtualCore core = VirtualCore.get();
        assertTrue(core.isStartup());
        assertTrue(VASettings.ENABLE_IO_REDIRECT);
        assertFalse(VASettings.ENABLE_INNER_SHORTCUT);
        assertTrue(core.getAppRequestListener() instanceof AppInstallListener);
        assertTrue(core.getComponentDelegate() instanceof NoopComponentDelegate);
        assertTrue(core.getPhoneInfoDelegate() instanceof PassThroughPhoneInfoDelegate);
        assertTrue(core.getTaskDescriptionDelegate() instanceof TaskDescriptionPrefixDelegate);
        // Packages outside the engine that apps running inside it are allowed to see.
        assertTrue(core.isOutsidePackageVisible("com.tencent.mm"));
        assertTrue(core.isOutsidePackageVisible("com.whatsapp"));

        // One download at a time, with an observer interval setting of 500.
        assertEquals(1, DownloadMgr.Setting.getMaxDownloadTask());
        assertEquals(500, DownloadMgr.Setting.getObserverSpaceTime());

        // The first service the application started, as recorded by Robolectric.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
    }
}
