/*
 * Builds ShareItem lists from two sources: a fixed set of preset entries, and the device's
 * ACTION_SEND text/plain activities. The resolved path queries the package manager and converts
 * each ResolveInfo with an icon, label and sort index. It drops any item whose package name
 * contains one of the share_item_sort keys. resolvedItems is cleared on each buildItems call and
 * then appended to the caller's list, so clearing that list is the caller's job.
 */
package org.jz.virtual.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jz.virtual.R;
import org.jz.virtual.SpaceApp;

public class ShareItemBuilder {
    /**
     * Starts at -1 and is overwritten with the type passed to buildItems.
     */
    private int shareType = -1;
    private List<ShareItem> resolvedItems = new ArrayList<ShareItem>();
    private List<ShareItem> presetItems = new ArrayList<ShareItem>();
    /**
     * Loaded once in the constructor from the share_item_sort string array; matches against them
     * are substring tests.
     */
    private String[] sortKeys;
    private Context context;

    // Returns the key array length when no key matches a non-empty array
    private int indexOfSortKey(String name) {
        // Example with keys {a, b, c} and name "xbx": i=0 misses and sets index to 3, then i=1
        // matches and returns 1. With an empty key array the loop never runs and -1 is returned.
        int index = -1;
        for (int i = 0, size = sortKeys.length; i < size; i++) {
            if (name.contains(sortKeys[i])) {
                return i;
            }
            index = size;
        }
        return index;
    }

    private Drawable loadAppIcon(ActivityInfo info) {
        // An activity without its own icon falls back to the launcher icon of this app.
        Drawable icon = info.loadIcon(this.context.getPackageManager());
        if (icon == null) {
            icon = context.getResources().getDrawable(R.drawable.ic_launcher);
        }
        return icon;
    }

    private String getString(int resId) {
        return this.context.getResources().getString(resId);
    }

    private List<ResolveInfo> queryShareActivities() {
        // Matches activities that accept ACTION_SEND of text/plain in the default category, the
        // same MIME type createIntent later sends.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setType(ShareManager.MIME_TEXT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return this.context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * @param info
     * @return 返回ShareItem
     */
    private ShareItem toShareItem(ResolveInfo info) {
        ShareItem shareItem = new ShareItem();
        ActivityInfo actInfo = info.activityInfo;

        Drawable icon = loadAppIcon(actInfo);
        String label = loadAppLabel(info);
        String activityName = actInfo.name;
        // The sort index tests the activity class name, while the filter in collectResolved tests
        // the package name.
        int sortOrder = indexOfSortKey(activityName);

        shareItem.setPackageName(actInfo.packageName);
        shareItem.setActivityName(activityName);
        shareItem.setIcon(icon);
        shareItem.setLabel(label);
        shareItem.setSortOrder(sortOrder);

        return shareItem;
    }

    /**
     * Returns true when any sort key is a substring of the item's package name; with an empty key
     * array it returns false and nothing is filtered.
     */
    private boolean matchesSortKey(ShareItem shareItem) {
        boolean isSortKeyMatch = false;
        for (int i = 0; i < sortKeys.length; i++) {
            String sortKey = sortKeys[i];
            if (shareItem.getPackageName().contains(sortKey)) {
                isSortKeyMatch = true;
                break;
            }
        }

        return isSortKeyMatch;
    }

    private Drawable loadDrawable(int resId) {
        return this.context.getResources().getDrawable(resId);
    }

    /**
     * Prefers the intent filter's own label resource, read from the target package's resources.
     * Any lookup failure is swallowed and leaves label null, and an empty label falls back to the
     * activity label from the package manager.
     */
    private String loadAppLabel(ResolveInfo ri) {
        String label = null;
        PackageManager pm = this.context.getPackageManager();
        String packageName = ri.activityInfo.packageName;
        int labelRes = ri.labelRes;
        if (packageName != null && labelRes != 0) {
            try {
                label = pm.getResourcesForApplication(packageName).getString(
                        labelRes);
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(label)) {
            label = ri.activityInfo.loadLabel(pm).toString();
        }

        return label;
    }

    /**
     * Keeps the package manager's order; no sorting by sortOrder happens here.
     */
    private void collectResolved(List<ResolveInfo> resolveInfos) {
        if (!resolveInfos.isEmpty()) {
            int N = resolveInfos.size();
            for (int i = 0; i < N; i++) {
                ResolveInfo ri = resolveInfos.get(i);
                ShareItem item = toShareItem(ri);
                // 过滤已经预设定的
                if (!matchesSortKey(item)) {
                    resolvedItems.add(item);
                }
            }
        }
    }

    public ShareItemBuilder() {
        // Uses the application context so the builder holds no Activity; SpaceApp's application
        // must exist before construction.
        context = SpaceApp.getApplication().getApplicationContext();
        sortKeys = context.getResources()
                .getStringArray(R.array.share_item_sort);
    }

    /**
     * Appends six items in display order: WechatMoments, Wechat, QZONE, QQ, copy and more. Only
     * the four SHARE items carry an appName, which ShareManager.createTarget maps to a platform
     * task; COPY and MORE carry just an icon, a label and an action.
     */
    public void buildPresetItems(List<ShareItem> presetItemList) {
        ShareItem si_wechat_pengyouquan = new ShareItem();
        String friends = getString(R.string.wechatmoments);
        si_wechat_pengyouquan.setIcon(loadDrawable(R.drawable.share_pengyouquan));
        si_wechat_pengyouquan.setLabel(friends);
        si_wechat_pengyouquan.setAction(AcitonType.SHARE);
        si_wechat_pengyouquan.setAppName(ShareManager.ShareAppName.WechatMoments);

        ShareItem si_wechat = new ShareItem();
        String wechat = getString(R.string.wechat);
        si_wechat.setIcon(loadDrawable(R.drawable.share_weixin));
        si_wechat.setLabel(wechat);
        si_wechat.setAction(AcitonType.SHARE);
        si_wechat.setAppName(ShareManager.ShareAppName.Wechat);

        ShareItem si_qq_qqkongjian = new ShareItem();
        String qqkongjian = getString(R.string.qzone);
        si_qq_qqkongjian.setIcon(loadDrawable(R.drawable.share_qqkongjian));
        si_qq_qqkongjian.setLabel(qqkongjian);
        si_qq_qqkongjian.setAction(AcitonType.SHARE);
        si_qq_qqkongjian.setAppName(ShareManager.ShareAppName.QZONE);

        ShareItem si_qq_qqhaoyou = new ShareItem();
        String qqhaoyou = getString(R.string.qq);
        si_qq_qqhaoyou.setIcon(loadDrawable(R.drawable.share_qqhaoyou));
        si_qq_qqhaoyou.setLabel(qqhaoyou);
        si_qq_qqhaoyou.setAction(AcitonType.SHARE);
        si_qq_qqhaoyou.setAppName(ShareManager.ShareAppName.QQ);

        ShareItem si_copylink = new ShareItem();
        String copy = getString(R.string.copy);
        si_copylink.setIcon(loadDrawable(R.drawable.share_fuzhi));
        si_copylink.setLabel(copy);
        si_copylink.setAction(AcitonType.COPY);

        ShareItem si_more = new ShareItem();
        String more = getString(R.string.more);
        si_more.setIcon(loadDrawable(R.drawable.share_gengduo));
        si_more.setLabel(more);
        si_more.setAction(AcitonType.MORE);

        presetItemList.add(si_wechat_pengyouquan);
        presetItemList.add(si_wechat);
        presetItemList.add(si_qq_qqkongjian);
        presetItemList.add(si_qq_qqhaoyou);
        presetItemList.add(si_copylink);
        presetItemList.add(si_more);
    }

    /**
     * Stores the share type, runs a fresh activity query and appends the filtered results to
     * shareList without clearing it first.
     */
    public void buildItems(List<ShareItem> shareList, int shareType) {
        this.shareType = shareType;
        List<ResolveInfo> resolveInfos = queryShareActivities();
        resolvedItems.clear();
        collectResolved(resolveInfos);
        shareList.addAll(resolvedItems);
    }
}
