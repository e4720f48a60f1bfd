/*
 * Runs the share UI for one Activity. The constructor builds a grid of preset items, and show
 * fills a fresh ShareContent from string resources, rebuilds the list of other ACTION_SEND
 * handlers and opens the grid. A grid tap dismisses the grid and, by the item's AcitonType, copies
 * the link, opens the second list, or passes the item to ShareManager for a platform share. A tap
 * in the second list launches the chosen app's activity through ShareManager. shareItems and
 * moreItems back the adapters and are indexed by tapped position, so they must stay unchanged
 * while their dialog is visible.
 */
package org.jz.virtual.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jz.virtual.R;
import org.jz.virtual.SpaceApp;
import org.jz.virtual.dialog.DialogUtils;
import org.jz.virtual.dialog.GridDialog;
import org.jz.virtual.dialog.MaxHeightListDialog;
import org.jz.virtual.dialog.ProgressDialog;
import org.jz.virtual.dialog.SingleChoiceDialog;
import org.jz.virtual.utils.ResourceHelper;
import org.jz.virtual.utils.ToastUtil;

public class ShareDialogHelper {
    private Activity activity;

    private GridDialog shareDialog;
    private MaxHeightListDialog moreDialog;
    /**
     * Created lazily by ensureScreenShotDialog and set to null after a dismiss, so each show cycle
     * builds a new one.
     */
    private ProgressDialog screenShotDialog;  //抓图dialog

    /**
     * The same list the grid adapter wraps, so a tapped position indexes it directly.
     */
    private List<ShareItem> shareItems = new ArrayList<ShareItem>();
    private List<ShareItem> moreItems = new ArrayList<ShareItem>();
    /**
     * Replaced on every show call and read by both click listeners, so a tap uses the content from
     * the latest show.
     */
    private ShareContent shareContent;

    private ShareItemBuilder itemBuilder = new ShareItemBuilder();

    private GridDialog.GridItemClickCallback shareItemClickListener = new GridDialog.GridItemClickCallback() {
        @Override
        public void onItemChosen(AdapterView<?> parent, View view, int position,
                                 long id) {
            // Dismissing before acting means the more dialog or share target opens with the grid
            // already closed.
            ShareItem item = shareItems.get(position);
            shareDialog.dismiss();
            if (item.getAction() == AcitonType.COPY) {
                copyLink();
            } else if (item.getAction() == AcitonType.MORE) {
                showMoreDialog();
            } else if (item.getAction() == AcitonType.SHARE) {
                // getInstance builds a new ShareManager on each call, and that manager builds
                // another ShareDialogHelper and initializes MobSDK again.
                ShareManager share = ShareManager.getInstance(activity);
                share.shareTo(item, shareContent);
            }
        }
    };

    private SingleChoiceDialog.ItemClickCallback moreItemClickListener = new SingleChoiceDialog.ItemClickCallback() {
        @Override
        public void onItemChosen(AdapterView<?> parent, View view, int position,
                                 long id) {
            ShareItem item = moreItems.get(position);
            moreDialog.dismiss();
            ShareManager share = ShareManager.getInstance(activity);
            share.launchShare(item, shareContent);
        }
    };

    /**
     * Rebuilds the second dialog from scratch. Clearing moreItems first matters because buildItems
     * appends, so repeated show calls would otherwise stack duplicate entries.
     */
    private void initMoreDialog(int shareType) {
        moreItems.clear();
        // The builder stores the share type, but no list order here depends on it.
        itemBuilder.buildItems(moreItems, shareType);

        moreDialog = new MaxHeightListDialog(activity);
        moreDialog.setTitle(R.string.moreshare);
        ShareListAdapter adapter = new ShareListAdapter(activity, moreItems);
        // The adapter then inflates the list row layout that carries a divider view.
        adapter.setDividerVisible(true);
        moreDialog.setAdapter(adapter);

        // A null listener makes the cancel button only close the dialog.
        moreDialog.setPositiveButton(R.string.dialog_cancel, null);
        moreDialog.setItemClickCallback(moreItemClickListener);
    }

    /**
     * Puts plain text on the system clipboard and confirms with a toast.
     */
    private void copyToClipboard(String text) {
        ClipboardManager cb = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cb.setText(text);
        ToastUtil.showToast(activity, "复制链接成功");
    }

    private void loadShareItems() {
        //加载预设渠道
        itemBuilder.buildPresetItems(shareItems);
    }

    /**
     * Clearing before loading keeps the six preset items from doubling if this runs again.
     */
    private void initShareDialog() {
        shareItems.clear();
        loadShareItems();

        shareDialog = new GridDialog(activity);
        shareDialog.setTitle(R.string.share);

        ShareListAdapter adapter = new ShareListAdapter(activity, shareItems);
        shareDialog.setAdapter(adapter);
        shareDialog.setPositiveButton(R.string.dialog_cancel, null);
        shareDialog.setItemClickCallback(shareItemClickListener);
    }

    private void ensureScreenShotDialog() {
        if (screenShotDialog == null) {
            String message = activity.getString(R.string.screen_shot_operator);
            screenShotDialog = DialogUtils.createProgressDialog(activity, message);
        }

    }

    /**
     * A null or empty URL falls back to the share_website_url string, so the clipboard always
     * receives some text.
     */
    private void copyLink() {
        String url = shareContent.getUrl();
        if (TextUtils.isEmpty(url)) {
            copyToClipboard(activity.getString(R.string.share_website_url));
        } else {
            copyToClipboard(shareContent.getUrl());
        }
    }

    /**
     * Decodes the launcher icon and writes it as a JPEG at quality 100 into shareCache under the
     * app's data directory, then returns the file's absolute path. mkdir creates only that last
     * directory level.
     */
    private String saveIconToCache() {
        Context cxt = SpaceApp.getApplication();
        Bitmap bitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ic_launcher);
        String cacheStr = "/data/data/" + cxt.getPackageName()
                + "/shareCache/";
        File cacheFile = new File(cacheStr);
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }
        String icon = "jdb_icon.jpg";
        cacheFile = new File(cacheFile, icon);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cacheFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cacheFile.getAbsolutePath();
    }

    /**
     * Only the grid is built here; the second list and the progress dialog are created later, from
     * show.
     */
    public ShareDialogHelper(Activity activity) {
        this.activity = activity;
        initShareDialog();
    }

    /**
     * Needs moreDialog from initMoreDialog, which show runs before the grid can be tapped.
     */
    private void showMoreDialog() {
        moreDialog.buildDialog().show();
    }

    /**
     * Does nothing while the grid is already visible, so a second call cannot reset shareContent
     * under an open dialog.
     */
    public void show(ShareContent content) {
        if (!shareDialog.isShowing()) {
            showScreenShotDialog();

            shareContent = new ShareContent();
            shareContent.setShareType(ShareManager.TYPE_IMAGE);
            shareContent.setTitle(ResourceHelper.getInstance().getString(activity,
                    R.string.share_title));
            shareContent.setText(ResourceHelper.getInstance().getString(activity,
                    R.string.share_text));
            shareContent.setUrl(ResourceHelper.getInstance().getString(activity,
                    R.string.share_website_url));
            // Rebuilt on every show, so apps that now accept ACTION_SEND appear in the second
            // list.
            initMoreDialog(shareContent.getShareType());

            // The progress dialog covers only the preparation above and is dismissed before the
            // grid appears.
            dismissScreenShotDialog();

            shareDialog.buildDialog().show();
        }
    }

    /**
     * The null check after ensureScreenShotDialog covers a factory that returns no dialog.
     */
    public void showScreenShotDialog() {
        ensureScreenShotDialog();
        if (screenShotDialog == null)
            return;

        if (!screenShotDialog.isShowing()) {
            screenShotDialog.buildDialog().show();
        }
    }

    /**
     * Nulling after dismiss makes the next showScreenShotDialog build a fresh dialog; a dialog
     * that is not showing is kept.
     */
    public void dismissScreenShotDialog() {
        if (screenShotDialog != null && screenShotDialog.isShowing()) {
            screenShotDialog.dismiss();
            screenShotDialog = null;
        }
    }

    /**
     * Null checks cover the lazily created dialogs; screenShotDialog is dismissed here but the
     * field keeps its reference.
     */
    public void dismissAll() {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        if (moreDialog != null) {
            moreDialog.dismiss();
        }
        if (screenShotDialog != null) {
            screenShotDialog.dismiss();
        }
    }
}
