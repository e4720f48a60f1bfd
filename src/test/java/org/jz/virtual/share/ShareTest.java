/*
 * Checks ShareManager's share dialog under Robolectric. A GridDialog shows six preset items, and
 * each item click goes through performItemClick followed by idling the main looper. Outcomes are
 * read from shadow toasts, the clipboard and started activities. Share targets are faked by
 * installing a package and giving one of its activities an ACTION_SEND text/plain filter that
 * package-manager queries then find. The last preset item opens a MaxHeightListDialog listing the
 * send apps.
 */
package org.jz.virtual.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.R;
import org.jz.virtual.TestSupport;
import org.jz.virtual.dialog.GridDialog;
import org.jz.virtual.dialog.MaxHeightListDialog;
import org.jz.virtual.host.Phone;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // ShareManager is given a set-up activity so the dialogs it builds can be shown.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A phone app that takes ACTION_SEND text.
     */
    private ComponentName installSendApp(String packageName, String label) throws Exception {
        Phone.installApp(app, packageName, label, "#1AAD19");
        ComponentName send = new ComponentName(packageName, packageName + ".Send");
        // The activity has to exist in the shadow package manager before a filter can be attached.
        // The DEFAULT category is needed for an implicit ACTION_SEND intent to resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(send);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(send, filter);
        return send;
    }

    private AdapterView<?> showShareGrid() {
        // Shares null content; the dialog is fetched back as the latest one shown.
        ShareManager.getInstance(activity).showShareDialog(null);
        GridDialog grid = (GridDialog) ShadowDialog.getLatestDialog();
        assertTrue(grid.isShowing());
        return (AdapterView<?>) grid.findViewById(R.id.dialog_center_gridview);
    }

    private void choose(AdapterView<?> view, int position) {
        // The position also serves as the item id. Idling the main looper runs work the click
        // handler posted before the test inspects its effects.
        view.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theShareDialogShowsTheSixPresetItems() {
        ListAdapter items = (ListAdapter) showShareGrid().getAdapter();
        // Positions follow the labels array, and the tests below click by index: 1 for the second
        // preset, 4 for copy, 5 for more.
        assertEquals(6, items.getCount());
        int[] labels = {R.string.wechatmoments, R.string.wechat, R.string.qzone, R.string.qq, R.string.copy, R.string.more};
        for (int i = 0; i < labels.length; i++) {
            ShareItem item = (ShareItem) items.getItem(i);
            assertEquals(app.getString(labels[i]), item.getLabel());
            assertTrue(item.getIcon() != null);
            TextView name = (TextView) items.getView(i, null, null).findViewById(R.id.share_item_name);
            assertEquals(app.getString(labels[i]), name.getText().toString());
        }
    }

    @Test
    public void aPlatformItemSharesThroughItsAppOrToastsWhenThePhoneLacksIt() throws Exception {
        // With the item's package not installed, the click must only toast share_error_info. After
        // installing it with a send activity, the same click starts ACTION_SEND aimed at that
        // package, with text ending in the share URL.
        choose(showShareGrid(), 1);
        assertEquals(app.getString(R.string.share_error_info), ShadowToast.getTextOfLatestToast());

        installSendApp("com.tencent.mm", "微信");
        choose(showShareGrid(), 1);
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.tencent.mm", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.share_website_url)));
    }

    @Test
    public void copyPutsTheShareUrlOnTheClipboard() {
        choose(showShareGrid(), 4);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.share_website_url), clipboard.getText().toString());
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreListsTheOtherSendAppsAndStartsTheChosenOne() throws Exception {
        installSendApp("com.tencent.mm", "微信");
        ComponentName mail = installSendApp("com.example.mail", "邮件");
        // With both packages installed, the more list has exactly one row, the mail app, so the
        // package already behind a preset item is left out.
        choose(showShareGrid(), 5);
        MaxHeightListDialog more = (MaxHeightListDialog) ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        AdapterView<?> rows = (AdapterView<?>) more.findViewById(R.id.dialog_center_listview);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("邮件", ((ShareItem) rows.getAdapter().getItem(0)).getLabel());

        // Choosing the row starts the mail activity explicitly with share_text, a space, then the
        // URL, and must dismiss the list dialog.
        choose(rows, 0);
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(mail, shared.getComponent());
        assertEquals(app.getString(R.string.share_text) + " " + app.getString(R.string.share_website_url),
                shared.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(!more.isShowing());
    }

    @Test
    public void aShareWithoutUrlToastsAndStartsNothing() {
        ShareItem item = new ShareItem();
        item.setPackageName("com.example.mail");
        // An empty ShareContent carries no URL, so launchShare toasts share_info_exception and
        // starts nothing, even though the item names a package.
        ShareManager.getInstance(activity).launchShare(item, new ShareContent());
        assertEquals(app.getString(R.string.share_info_exception), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
