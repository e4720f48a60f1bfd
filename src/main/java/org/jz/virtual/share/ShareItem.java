/*
 * Data for one entry in the share grid or list. It holds an icon and label for display and an
 * AcitonType that decides what a grid tap does. It also holds either a ShareManager.ShareAppName
 * for preset platform targets, or a package and activity name for resolved ACTION_SEND handlers.
 * sortOrder holds the index of the first matching key in the share_item_sort array.
 */
package org.jz.virtual.share;

import android.graphics.drawable.Drawable;

public class ShareItem {
    private Drawable icon;
    private String label;
    /**
     * Stays null for items built from resolved activities, which appear only in the second list,
     * where the action is not read.
     */
    private AcitonType action;
    private ShareManager.ShareAppName appName;
    private String packageName;
    private String activityName;
    private int sortOrder;

    public String getActivityName() {
        return activityName;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAction(AcitonType action) {
        this.action = action;
    }

    public void setAppName(ShareManager.ShareAppName appName) {
        this.appName = appName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public AcitonType getAction() {
        return action;
    }

    public ShareManager.ShareAppName getAppName() {
        return appName;
    }

}
