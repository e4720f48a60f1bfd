/*
 * Checks the app's dialog classes under Robolectric against a plain Activity. It covers the
 * upgrade text dialog, two list dialogs, a grid dialog, and the progress and loading dialogs. A
 * shared DialogCallback writes every event it receives as a string into calls. Each test then
 * compares the whole list, so the order of callbacks and any missing or extra ones are all checked
 * along with titles, messages, colours and whether the dialog is still showing.
 */
package org.jz.virtual.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.R;
import org.jz.virtual.TestSupport;
import org.jz.virtual.share.ShareItem;
import org.jz.virtual.share.ShareListAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    /**
     * Events in arrival order, for example "click" or "selected 1", compared as a single string
     * such as "[chosen 1, selected 1]".
     */
    private final List<String> calls = new ArrayList<String>();

    private final DialogCallback callback = new DialogCallback() {
        @Override
        public void onViewClick(View v) {
            calls.add("click");
        }

        @Override
        public void onSelected(int index) {
            calls.add("selected " + index);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Two rows with labels only, so positions 0 and 1 are the only valid item clicks.
     */
    private ShareListAdapter twoRows() {
        List<ShareItem> items = new ArrayList<ShareItem>();
        for (String label : new String[]{"一", "二"}) {
            ShareItem item = new ShareItem();
            item.setLabel(label);
            items.add(item);
        }
        return new ShareListAdapter(activity, items);
    }

    private String text(BaseDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        // Resolves a colour resource to its ARGB int so it can be compared directly with
        // getCurrentTextColor or ColorDrawable.getColor.
        return activity.getResources().getColor(id);
    }

    @Test
    public void theUpgradeTextDialogIsStyledAndItsButtonsCallBackAndDismiss() {
        DialogUtils.showUpgradeDialog(activity, callback, "新版本说明");
        TextDialog dialog = (TextDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.upgrade_install_title), text(dialog, R.id.dialog_title));
        assertEquals("新版本说明", text(dialog, R.id.message_confirm));
        // Masking keeps only the horizontal bits, because getGravity also carries vertical
        // gravity.
        assertEquals(Gravity.LEFT, ((TextView) dialog.findViewById(R.id.message_confirm)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(activity.getString(R.string.upgrade_start_upgrade), text(dialog, R.id.positive));
        assertEquals(color(R.color.main_color), ((TextView) dialog.findViewById(R.id.positive)).getCurrentTextColor());
        assertEquals(color(R.color.dialog_title_bgcolor), ((ColorDrawable) dialog.findViewById(R.id.dialog_title).getBackground()).getColor());

        // The positive button both calls onViewClick and dismisses the dialog.
        dialog.findViewById(R.id.positive).performClick();
        assertEquals("[click]", calls.toString());
        assertFalse(dialog.isShowing());

        DialogUtils.showUpgradeDialog(activity, callback, "新版本说明");
        TextDialog again = (TextDialog) ShadowDialog.getLatestDialog();
        again.findViewById(R.id.negative).performClick();
        // The list still holds one "click", so the negative button dismisses without calling back.
        assertEquals("[click]", calls.toString());
        assertFalse(again.isShowing());
    }

    @Test
    public void listDialogsReportTheChosenRowToTheirCallbacks() {
        // MaxHeightListDialog is a SingleChoiceDialog, so both go through identical steps. calls
        // is cleared on each pass so each one is checked on its own.
        for (SingleChoiceDialog dialog : new SingleChoiceDialog[]{new SingleChoiceDialog(activity), new MaxHeightListDialog(activity)}) {
            calls.clear();
            dialog.setTitle(R.string.moreshare);
            dialog.setAdapter(twoRows());
            dialog.setPositiveButton(R.string.dialog_cancel, callback);
            dialog.setItemClickCallback(new SingleChoiceDialog.ItemClickCallback() {
                public void onItemChosen(AdapterView<?> parent, View view, int position, long id) {
                    calls.add("chosen " + position);
                }
            });
            dialog.buildDialog().show();
            assertEquals(activity.getString(R.string.moreshare), text(dialog, R.id.dialog_title));
            assertEquals(color(R.color.content_textcolor), ((TextView) dialog.findViewById(R.id.dialog_title)).getCurrentTextColor());
            AdapterView<?> rows = (AdapterView<?>) dialog.findViewById(R.id.dialog_center_listview);
            // A click on row 1 with a null view and id 1 only records the choice. The following
            // positive click then reports that row through onSelected rather than onViewClick.
            rows.performItemClick(null, 1, 1);
            dialog.findViewById(R.id.positive).performClick();
            assertEquals("[chosen 1, selected 1]", calls.toString());
            assertFalse(dialog.isShowing());
        }
        MaxHeightListDialog max = new MaxHeightListDialog(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        // The list height is 360 dp converted to pixels and truncated by the int cast; at density
        // 1.0 that is 360 px.
        assertEquals((int) (360 * density), max.buildDialog().findViewById(R.id.dialog_center_listview).getLayoutParams().height);
    }

    @Test
    public void theGridDialogSelectsItsItemBeforeItCallsBack() {
        final GridDialog dialog = new GridDialog(activity);
        final ShareListAdapter adapter = twoRows();
        dialog.setTitle(R.string.share);
        dialog.setAdapter(adapter);
        dialog.setPositiveButton(R.string.dialog_cancel, callback);
        dialog.setItemClickCallback(new GridDialog.GridItemClickCallback() {
            public void onItemChosen(AdapterView<?> parent, View view, int position, long id) {
                calls.add("chosen " + position);
            }
        });
        dialog.buildDialog().show();
        ((AdapterView<?>) dialog.findViewById(R.id.dialog_center_gridview)).performItemClick(null, 0, 0);
        dialog.findViewById(R.id.positive).performClick();
        assertEquals("[chosen 0, selected 0]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressAndLoadingDialogsShowTheirMessage() {
        // createProgressDialog only configures the dialog, so buildDialog().show() is needed
        // before it is showing.
        ProgressDialog progress = DialogUtils.createProgressDialog(activity, "请稍候");
        progress.buildDialog().show();
        assertTrue(progress.isShowing());
        assertEquals("请稍候", text(progress, R.id.message));

        LoadingDialog loading = new LoadingDialog(activity);
        loading.showWithMessage("正在添加…");
        assertTrue(loading.isShowing());
        assertEquals("正在添加…", ((TextView) loading.findViewById(R.id.message)).getText().toString());
        // The loading window's width is set to the full default display width.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), loading.getWindow().getAttributes().width);
    }
}
