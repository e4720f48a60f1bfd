/*
 * Prefixes a task description's label with the current virtual user's name in brackets while
 * keeping its icon and primary colour; for example, label Mail under user Work becomes [Work]
 * Mail. A null description is returned as is.
 */
package org.jz.virtual.delegate;

import android.annotation.TargetApi;
import android.app.ActivityManager.TaskDescription;
import android.os.Build;

import com.lody.virtual.client.hook.delegate.TaskDescriptionDelegate;
import com.lody.virtual.os.VUserManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TaskDescriptionPrefixDelegate implements TaskDescriptionDelegate {

    @Override
    public TaskDescription getTaskDescription(TaskDescription description) {
        TaskDescription output = description;
        if (description != null) {
            final String prefix = "[" + VUserManager.get().getUserName() + "] ";
            String label = description.getLabel() != null ? description.getLabel() : "";
            // This check keeps the prefix from being added twice when a description passes through
            // again; an already prefixed one is returned unchanged.
            if (!label.startsWith(prefix)) {
                // A null label has become "" above, so it gets the prefix alone.
                label = prefix + label;
                output = new TaskDescription(label, description.getIcon(), description.getPrimaryColor());
            }
        }
        return output;
    }
}
