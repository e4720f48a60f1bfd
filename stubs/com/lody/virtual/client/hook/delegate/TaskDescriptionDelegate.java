// Stand-in for the virtual-app engine's TaskDescriptionDelegate: lets an app rewrite the recents
// entry of the apps inside the engine. VirtualCore only stores the delegate here.
package com.lody.virtual.client.hook.delegate;

import android.app.ActivityManager;

public interface TaskDescriptionDelegate {

    ActivityManager.TaskDescription getTaskDescription(ActivityManager.TaskDescription oldTaskDescription);
}
